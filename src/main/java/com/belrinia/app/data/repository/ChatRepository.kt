/*
 * Keeps each order's chat in the local DAO store, which callers read through observarMensagens,
 * and fills it from REST calls (history, polling and sending) and from a Socket.IO connection
 * joined to the order's room. conectar must run before live messages arrive, and it first tears
 * down any previous socket and coroutine scope, so only one order is followed at a time. Sending
 * stores a temporary local row, then replaces it with the server's copy.
 */
package com.belrinia.app.data.repository

import com.belrinia.app.data.local.dao.ChatDao
import com.belrinia.app.data.local.entity.MensagemChatEntity
import com.belrinia.app.data.remote.ApiService
import com.belrinia.app.data.remote.RetrofitClient
import com.belrinia.app.data.remote.dto.EnviarMensagemRequest
import com.belrinia.app.util.chamarApi
import io.socket.client.IO
import io.socket.client.Socket
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Repositório do chat: envio/histórico via API REST e mensagens em tempo real
 * via Socket.IO, na mesma sala do pedido.
 */
class ChatRepository(
    private val dao: ChatDao,
    private val api: ApiService,
) {
    fun observarMensagens(pedidoId: String): Flow<List<MensagemChatEntity>> =
        dao.observarMensagens(pedidoId)

    /**
     * socket and escopo are set together in conectar and cleared together in desconectar.
     */
    private var socket: Socket? = null
    private var escopo: CoroutineScope? = null

    /** Conecta ao servidor e entra na sala do pedido. */
    fun conectar(pedidoId: String) {
        desconectar()
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        escopo = scope
        val opts = IO.Options().apply {
            reconnection = true
            forceNew = true
        }
        val s = IO.socket(RetrofitClient.baseUrl.trimEnd('/'), opts)
        // Runs on every connect, including automatic reconnections, so the room is rejoined each
        // time.
        s.on(Socket.EVENT_CONNECT) { s.emit("entrar_pedido", pedidoId) }
        s.on("nova_mensagem") { args ->
            val json = args.firstOrNull() as? JSONObject ?: return@on
            // Events without an id are dropped.
            val id = json.optString("id").takeIf { it.isNotEmpty() } ?: return@on
            // A missing pedidoId defaults to the current order and passes, while any other order's
            // message is ignored.
            if (json.optString("pedidoId", pedidoId) != pedidoId) return@on
            val msg = MensagemChatEntity(
                id = id,
                pedidoId = pedidoId,
                remetente = json.optString("remetente"),
                texto = json.optString("texto"),
                enviadoEm = json.optLong("enviadoEm", System.currentTimeMillis()),
            )
            // The listener is not a coroutine, so the save runs in escopo, and cancelling it in
            // desconectar drops pending saves.
            scope.launch { dao.salvar(msg) }
        }
        s.connect()
        socket = s
    }

    suspend fun guardarMensagem(mensagem: MensagemChatEntity) {
        dao.salvar(mensagem)
    }

    /**
     * Busca mensagens do servidor que ainda não existem no Room e retorna apenas
     * as que são do cliente (remetente == "cliente").
     */
    suspend fun novasMensagensDeCliente(
        pedidoId: String,
        token: String,
    ): List<MensagemChatEntity> {
        // A failed call or null body gives an empty list, the same result as no new messages.
        val lista = chamarApi { api.listarMensagens("Bearer $token", pedidoId) }
            .getOrNull()?.body() ?: return emptyList()
        val novas = mutableListOf<MensagemChatEntity>()
        for (dto in lista) {
            // Only unseen ids are saved. For example, three server messages with one unseen
            // "cliente" message yield a list of one.
            if (dao.existe(dto.id) == 0) {
                val m = MensagemChatEntity(dto.id, dto.pedidoId, dto.remetente, dto.texto, dto.enviadoEm)
                dao.salvar(m)
                if (dto.remetente == "cliente") novas.add(m)
            }
        }
        return novas
    }

    /** Carrega o histórico do pedido via REST para o Room. */
    suspend fun carregarHistorico(pedidoId: String, token: String) {
        // On failure the store is left unchanged and nothing is reported.
        val lista = chamarApi { api.listarMensagens("Bearer $token", pedidoId) }
            .getOrNull()?.body() ?: return
        lista.forEach {
            dao.salvar(MensagemChatEntity(it.id, it.pedidoId, it.remetente, it.texto, it.enviadoEm))
        }
    }

    /** Envia uma mensagem (com eco otimista local). Retorna erro legível ou null. */
    suspend fun enviar(
        pedidoId: String,
        texto: String,
        remetente: String,
        token: String,
    ): String? {
        val clean = texto.trim()
        // Blank text returns null, the same as success, and stores nothing.
        if (clean.isEmpty()) return null
        val local = MensagemChatEntity(
            id = "local-${UUID.randomUUID()}",
            pedidoId = pedidoId,
            remetente = remetente,
            texto = clean,
            enviadoEm = System.currentTimeMillis(),
        )
        // The temporary row shows at once, before the server answers.
        dao.salvar(local)
        val result = chamarApi {
            api.enviarMensagem("Bearer $token", pedidoId, EnviarMensagemRequest(clean, remetente))
        }
        val saved = result.getOrNull()?.body()
        if (saved != null) {
            dao.salvar(MensagemChatEntity(saved.id, saved.pedidoId, saved.remetente, saved.texto, saved.enviadoEm))
        }
        // The temporary row is removed either way, so a failed send leaves no message behind.
        dao.remover(local.id)
        return if (saved != null) null else result.exceptionOrNull()?.message ?: "Não foi possível enviar a mensagem."
    }

    fun desconectar() {
        socket?.apply {
            // Listeners are removed first so no further events reach the scope being cancelled.
            off()
            disconnect()
        }
        socket = null
        escopo?.cancel()
        escopo = null
    }
}
