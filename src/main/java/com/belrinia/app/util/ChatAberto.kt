package com.belrinia.app.util

/**
 * Sabe QUAL tela de chat está de fato aberta: a conversa de um pedido ou o
 * suporte, e se o app está visível.
 */
object ChatAberto {

    /** true enquanto qualquer tela do app está visível. */
    @Volatile
    var appVisivel: Boolean = false

    /** O pedido da conversa aberta agora; null se nenhuma está aberta. */
    @Volatile
    var pedidoId: String? = null

    /**
     * Se a tela aberta agora é o SUPORTE. Entrar no pedido e entrar no suporte
     * são os dois estados mutuamente exclusivos do chat.
     */
    @Volatile
    private var vendoSuporte: Boolean = false

    /** true se a conversa desse pedido está visível agora. */
    fun estaVendo(pedidoId: String): Boolean = appVisivel && this.pedidoId == pedidoId

    /** true se o chat do suporte está visível agora. */
    fun suporteSendoVisto(): Boolean = appVisivel && vendoSuporte

    /**
     * Clearing the support flag keeps this order as the only chat counted as open.
     */
    fun entrouNoPedido(id: String) {
        pedidoId = id
        vendoSuporte = false
    }

    /**
     * Drops the order id, so estaVendo is false for every order while support is open.
     */
    fun entrouNoSuporte() {
        vendoSuporte = true
        pedidoId = null
    }

    /** Sai da conversa. Idempotente. */
    fun saiu() {
        // appVisivel is left alone because visibility is tracked apart from which chat is open.
        pedidoId = null
        vendoSuporte = false
    }
}
