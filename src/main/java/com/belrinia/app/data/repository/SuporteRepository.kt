/*
 * Keeps one support-chat message list in a StateFlow. REST calls fill it, either for a signed-in
 * user with a bearer token or for a visitor known by device id, and a Socket.IO connection adds
 * pushed messages. Loads replace the whole list sorted by enviadoEm. Sends and pushed messages go
 * through adicionar, which skips ids already present. Suspend methods return null on success and
 * an error string otherwise. conectar drops any earlier socket before opening a new one.
 */
package com.belrinia.app.data.repository

import com.belrinia.app.data.remote.ApiService
import com.belrinia.app.data.remote.RetrofitClient
import com.belrinia.app.data.remote.dto.SuporteEnviarRequest
import com.belrinia.app.data.remote.dto.SuporteMensagemDto
import com.belrinia.app.data.remote.dto.SuporteVisitanteEnviarRequest
import com.belrinia.app.util.chamarApi
import io.socket.client.IO
import io.socket.client.Socket
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.json.JSONObject

class SuporteRepository(private val api: ApiService) {
    private var socket: Socket? = null

    private val _mensagens = MutableStateFlow<List<SuporteMensagemDto>>(emptyList())
    val mensagens: StateFlow<List<SuporteMensagemDto>> = _mensagens.asStateFlow()

    fun limpar() { _mensagens.value = emptyList() }

    /**
     * If the result has neither a body nor an exception, the fixed Portuguese fallback text is
     * returned.
     */
    suspend fun carregar(token: String): String? {
        val r = chamarApi { api.listarMensagensSuporte("Bearer $token") }
        r.getOrNull()?.body()?.let { lista ->
            _mensagens.value = lista.sortedBy { it.enviadoEm }
            return null
        }
        return r.exceptionOrNull()?.message ?: "Não foi possível carregar o suporte."
    }

    suspend fun naoLidas(token: String): Int {
        val r = chamarApi { api.suporteNaoLidas("Bearer $token") }
        // A failure or a missing body both read as 0, so callers can't tell an error from no
        // unread messages.
        return r.getOrNull()?.body()?.total ?: 0
    }

    suspend fun enviar(token: String, texto: String): String? {
        val limpo = texto.trim()
        // Blank text is dropped without any request and reported as success (null).
        if (limpo.isEmpty()) return null
        val r = chamarApi { api.enviarMensagemSuporte("Bearer $token", SuporteEnviarRequest(limpo)) }
        // The server's copy is merged through adicionar, so a copy that already arrived over the
        // socket is not duplicated.
        r.getOrNull()?.body()?.let { adicionar(it); return null }
        return r.exceptionOrNull()?.message ?: "Não foi possível enviar a mensagem."
    }

    suspend fun carregarVisitante(deviceId: String): String? {
        val r = chamarApi { api.listarMensagensSuporteVisitante(deviceId) }
        r.getOrNull()?.body()?.let { lista ->
            _mensagens.value = lista.sortedBy { it.enviadoEm }
            return null
        }
        return r.exceptionOrNull()?.message ?: "Não foi possível carregar o suporte."
    }

    suspend fun enviarVisitante(deviceId: String, contato: String, texto: String): String? {
        val limpo = texto.trim()
        if (limpo.isEmpty()) return null
        val r = chamarApi {
            api.enviarMensagemSuporteVisitante(SuporteVisitanteEnviarRequest(deviceId, contato.trim(), limpo))
        }
        r.getOrNull()?.body()?.let { adicionar(it); return null }
        return r.exceptionOrNull()?.message ?: "Não foi possível enviar a mensagem."
    }

    fun conectarVisitante(deviceId: String) = conectar(deviceId, "entrar_visitante")

    private fun adicionar(m: SuporteMensagemDto) {
        // update retries this lambda if the list changed meanwhile, so socket callbacks and
        // coroutine sends don't overwrite each other; for example, [a, b] receiving b again stays
        // [a, b].
        _mensagens.update { atual ->
            if (atual.any { it.id == m.id }) atual
            else (atual + m).sortedBy { it.enviadoEm }
        }
    }

    fun conectar(vendedorId: String, eventoEntrada: String = "entrar_vendedor") {
        // Clearing the old socket first stops its listeners from adding messages for a previous
        // id.
        desconectar()
        val opts = IO.Options().apply { reconnection = true; forceNew = true }
        val s = IO.socket(RetrofitClient.baseUrl.trimEnd('/'), opts)
        // The join event is emitted on every connect, so the room is joined again after an
        // automatic reconnection.
        s.on(Socket.EVENT_CONNECT) { s.emit(eventoEntrada, vendedorId) }
        s.on("suporte_mensagem") { args ->
            val o = args.firstOrNull() as? JSONObject ?: return@on
            val id = o.optString("id")
            // Deduplication relies on id, so payloads without one are ignored; a missing enviadoEm
            // falls back to the local clock.
            if (id.isEmpty()) return@on
            adicionar(SuporteMensagemDto(id, o.optString("remetente"), o.optString("texto"), o.optLong("enviadoEm", System.currentTimeMillis())))
        }
        s.connect()
        socket = s
    }

    fun desconectar() {
        // off() removes every listener before disconnecting, so late events cannot reach
        // adicionar.
        socket?.off(); socket?.disconnect(); socket = null
    }
}
