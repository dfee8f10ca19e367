/*
 * Keeps a foreground service alive that follows the login session, opens one Socket.IO connection
 * per session token and turns server events into notifications. onStartCommand promotes the
 * service to foreground and launches a single coroutine that watches the session; each new token
 * closes the old socket before a new one opens, and a null session stops the service. Every
 * connect first runs recuperar to catch up on missed orders, unread support messages and client
 * chat messages, and joins order rooms. Socket callbacks and IO-dispatcher coroutines both touch
 * salas and avisados, so both are concurrent sets.
 */
package com.belrinia.app.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.local.entity.MensagemChatEntity
import com.belrinia.app.data.remote.RetrofitClient
import com.belrinia.app.data.remote.dto.PedidoDto
import com.belrinia.app.util.ChatAberto
import com.belrinia.app.util.Notificacoes
import com.belrinia.app.util.SessaoAtual
import com.google.gson.Gson
import io.socket.client.IO
import io.socket.client.Socket
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Serviço de primeiro plano que mantém a escuta em tempo real ativa com o app
 * minimizado ou fechado. Avisa (1) sobre pedidos novos de clientes, (2) sobre
 * mensagens de clientes no chat e (3) sobre novas mensagens do suporte.
 */
class ServicoAvisos : Service() {

    private val escopo = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val gson = Gson()

    private var socket: Socket? = null
    /**
     * Holds the order ids whose room was joined on the current socket. It is cleared on connect
     * and on disconnect, so every room is joined again on a fresh connection.
     */
    private val salas = ConcurrentHashMap.newKeySet<String>()
    /**
     * Holds the dedup keys prefixed "p-", "m-", "s-" and "s-nl-". Catch-up and live events share
     * these keys, so one item notifies once. The set survives reconnects.
     */
    private val avisados = ConcurrentHashMap.newKeySet<String>()

    private var tarefaSessao: Job? = null

    private val app: BelriNiaApp
        get() = application as BelriNiaApp

    override fun onCreate() {
        super.onCreate()
        Notificacoes.criarCanais(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notificacao = Notificacoes.servico(this)
        // On API 34 and later, startForeground must be given a service type, so the special-use
        // type is passed through ServiceCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ServiceCompat.startForeground(
                this,
                Notificacoes.ID_SERVICO,
                notificacao,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
            )
        } else {
            @Suppress("DEPRECATION")
            startForeground(Notificacoes.ID_SERVICO, notificacao)
        }

        // Repeated start commands reach this line, so the guard keeps a second session collector
        // from being launched.
        if (tarefaSessao == null) {
            tarefaSessao = escopo.launch { acompanharSessao() }
        }
        // Asks the system to recreate the service after it is killed.
        return START_STICKY
    }

    /** Quando a sessão existe, conecta; quando desaparece, desconecta e para. */
    private suspend fun acompanharSessao() {
        // Re-emissions that keep the same token are filtered out, so they do not reconnect.
        // Calling desconectar first means at most one socket is live.
        app.sessaoManager.sessaoFlow
            .distinctUntilChangedBy { it?.token }
            .collect { sessao ->
                desconectar()
                if (sessao == null) stopSelf() else conectar(sessao)
            }
    }

    // ---- Conexão em tempo real ----

    private fun conectar(sessao: SessaoAtual) {
        // Reconnect attempts begin at 2 s and back off to at most 20 s. forceNew gives this socket
        // its own connection manager.
        val opcoes = IO.Options().apply {
            reconnection = true
            reconnectionDelay = 2_000
            reconnectionDelayMax = 20_000
            forceNew = true
        }
        val s = IO.socket(RetrofitClient.baseUrl.trimEnd('/'), opcoes)

        // This runs on every connect, including automatic reconnects.
        s.on(Socket.EVENT_CONNECT) {
            salas.clear()
            s.emit("entrar_vendedor", sessao.vendedorId)
            escopo.launch { recuperar(sessao, s) } // pega o que perdeu enquanto caiu
        }
        s.on("novo_pedido") { args ->
            val json = args.firstOrNull() as? JSONObject ?: return@on
            escopo.launch { aoNovoPedido(sessao, s, json) }
        }
        s.on("nova_mensagem") { args ->
            val json = args.firstOrNull() as? JSONObject ?: return@on
            escopo.launch { aoNovaMensagem(sessao, json) }
        }
        s.on("suporte_mensagem") { args ->
            val json = args.firstOrNull() as? JSONObject ?: return@on
            // Runs directly on the socket's callback thread, since it makes no suspending calls.
            aoMensagemSuporte(json)
        }

        s.connect()
        socket = s
    }

    private fun desconectar() {
        socket?.let {
            it.off()
            it.disconnect()
        }
        socket = null
        salas.clear()
    }

    private fun entrarNaSala(s: Socket, pedidoId: String) {
        // add returns false for an id that is already joined, so "entrar_pedido" is emitted at
        // most once per order per connection.
        if (salas.add(pedidoId)) s.emit("entrar_pedido", pedidoId)
    }

    /** true apenas na primeira vez que este aviso é processado neste ciclo. */
    private fun primeiraVez(chave: String): Boolean {
        // Keeps memory bounded by dropping every key once the count passes 500. After that, an
        // item seen earlier can be notified again.
        if (avisados.size > 500) avisados.clear()
        return avisados.add(chave)
    }

    // ---- Recuperação: o que chegou enquanto o app estava fechado ----

    private suspend fun recuperar(sessao: SessaoAtual, s: Socket) {
        val agora = System.currentTimeMillis()

        // 1) Pedidos novos que entraram enquanto estava offline
        val novos = app.pedidoRepository.sincronizarEDevolverNovos(sessao.vendedorId, sessao.token)
        // Only orders still "RECEBIDO" and created less than 6 h ago notify. An order created 7 h
        // earlier is synced but stays silent.
        novos.filter { it.status == "RECEBIDO" && agora - it.criadoEm < JANELA_MS }
            .forEach { p ->
                if (primeiraVez("p-${p.id}")) Notificacoes.novoPedido(this, p)
            }

        // 2) Mensagens do suporte não lidas
        val naoLidas = app.suporteRepository.naoLidas(sessao.token)
        // The key holds the count, so 2 unread notify once. A later rise to 3 makes the key
        // "s-nl-3", which notifies again.
        if (naoLidas > 0 && !ChatAberto.suporteSendoVisto() && primeiraVez("s-nl-$naoLidas")) {
            val texto = if (naoLidas == 1) "Você tem 1 mensagem nova do suporte."
            else "Você tem $naoLidas mensagens novas do suporte."
            Notificacoes.suporte(this, texto)
        }

        // 3) Mensagens de cliente nos pedidos em andamento (recentes)
        val emAndamento = app.pedidoRepository.pedidosEmAndamento(sessao.vendedorId)
        // Rooms are joined before the message history is fetched, so messages sent meanwhile still
        // arrive as live events.
        emAndamento.forEach { p -> entrarNaSala(s, p.id) }
        emAndamento.forEach { p ->
            val nova = app.chatRepository.novasMensagensDeCliente(p.id, sessao.token)
                .lastOrNull { agora - it.enviadoEm < JANELA_MS }
            if (nova != null && !ChatAberto.estaVendo(p.id) && primeiraVez("m-${nova.id}")) {
                Notificacoes.novaMensagem(this, p, nova.texto)
            }
        }
    }

    // ---- Eventos em tempo real ----

    private suspend fun aoNovoPedido(sessao: SessaoAtual, s: Socket, json: JSONObject) {
        // A payload Gson cannot parse is silently dropped.
        val dto = runCatching { gson.fromJson(json.toString(), PedidoDto::class.java) }
            .getOrNull() ?: return
        if (dto.id.isNullOrBlank()) return

        entrarNaSala(s, dto.id)
        // The order is saved before the dedup check, so a repeated event still updates the local
        // record.
        val entidade = app.pedidoRepository.salvarPedidoRecebido(sessao.vendedorId, dto)
        if (primeiraVez("p-${dto.id}")) {
            Notificacoes.novoPedido(this, entidade)
        }
    }

    private suspend fun aoNovaMensagem(sessao: SessaoAtual, json: JSONObject) {
        // Events from any sender other than "cliente" are ignored.
        if (json.optString("remetente") != "cliente") return
        val id = json.optString("id")
        val pedidoId = json.optString("pedidoId")
        if (id.isEmpty() || pedidoId.isEmpty()) return

        // If the payload has no enviadoEm, the current time is used.
        val msg = MensagemChatEntity(
            id, pedidoId, "cliente", json.optString("texto"),
            json.optLong("enviadoEm", System.currentTimeMillis())
        )
        // The message is stored even when its chat is open or it was already notified.
        app.chatRepository.guardarMensagem(msg)

        if (ChatAberto.estaVendo(pedidoId)) return // já está na tela desse chat
        if (!primeiraVez("m-$id")) return

        // If the order cannot be found or synced, no notification is shown. The "m-" key has
        // already been used by then.
        val pedido = app.pedidoRepository.buscarOuSincronizar(
            sessao.vendedorId, sessao.token, pedidoId
        ) ?: return
        Notificacoes.novaMensagem(this, pedido, msg.texto)
    }

    private fun aoMensagemSuporte(json: JSONObject) {
        if (json.optString("remetente") != "suporte") return
        val id = json.optString("id")
        if (id.isEmpty() || ChatAberto.suporteSendoVisto()) return
        if (!primeiraVez("s-$id")) return
        Notificacoes.suporte(this, json.optString("texto"))
    }

    // ---- Ciclo de vida ----

    override fun onDestroy() {
        desconectar()
        // The scope is cancelled after disconnecting, so pending handler coroutines stop with the
        // service.
        escopo.cancel()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * JANELA_MS is 6 × 60 × 60 × 1000 = 21,600,000 ms.
     */
    companion object {
        /** Janela em que pedidos e mensagens recuperados ainda geram aviso (6h). */
        private const val JANELA_MS = 6 * 60 * 60 * 1_000L

        fun iniciar(contexto: Context) {
            val intent = Intent(contexto, ServicoAvisos::class.java)
            // Any exception from starting the service is swallowed, so callers get no sign that it
            // failed to start.
            runCatching {
                ContextCompat.startForegroundService(contexto, intent)
            }
        }

        fun parar(contexto: Context) {
            contexto.stopService(Intent(contexto, ServicoAvisos::class.java))
        }
    }
}
