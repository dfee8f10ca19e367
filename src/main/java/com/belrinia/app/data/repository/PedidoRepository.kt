package com.belrinia.app.data.repository

import com.belrinia.app.data.local.dao.PedidoDao
import com.belrinia.app.data.local.entity.PedidoEntity
import com.belrinia.app.data.remote.ApiService
import com.belrinia.app.data.remote.RetrofitClient
import com.belrinia.app.data.remote.dto.AtualizarStatusPedidoRequest
import com.belrinia.app.data.remote.dto.PedidoDto
import com.belrinia.app.util.chamarApi
import com.google.gson.Gson
import io.socket.client.IO
import io.socket.client.Socket
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import org.json.JSONObject

/**
 * Repositório de pedidos. Sincroniza com o servidor via [sincronizarComServidor];
 * se o servidor estiver indisponível, a interface continua exibindo os dados salvos localmente.
 */
class PedidoRepository(
    private val dao: PedidoDao,
    private val api: ApiService,
    private val gson: Gson = Gson()
) {
    fun observarPedidos(vendedorId: String): Flow<List<PedidoEntity>> = dao.observarPedidos(vendedorId)

    fun observarPedido(pedidoId: String): Flow<PedidoEntity?> = dao.observarPorId(pedidoId)

    private fun PedidoDto.paraEntidade(vendedorId: String) = PedidoEntity(
        id = id,
        vendedorId = vendedorId,
        clienteNome = clienteNome.orEmpty(),
        clienteTelefone = clienteTelefone.orEmpty(),
        enderecoEntrega = enderecoEntrega,
        itensJson = gson.toJson(itens),
        formaPagamento = formaPagamento.orEmpty(),
        status = status?.ifBlank { "RECEBIDO" } ?: "RECEBIDO",
        criadoEm = criadoEm,
        total = total,
        latitude = latitude,
        longitude = longitude,
        precisaoM = precisao,
        localizacaoEm = localizacaoEm,
        subtotal = subtotal,
        desconto = desconto,
        cupomTitulo = cupomTitulo,
        cashbackUsado = cashbackUsado,
        cashbackGanho = cashbackGanho,
        cashbackCreditado = cashbackCreditado
    )

    /** Puxa do servidor e grava localmente. Falha de rede é engolida. */
    suspend fun sincronizarComServidor(vendedorId: String, token: String) {
        sincronizarEDevolverNovos(vendedorId, token)
    }

    /** Igual ao acima, porém devolve os pedidos que ainda NÃO existiam localmente. */
    suspend fun sincronizarEDevolverNovos(vendedorId: String, token: String): List<PedidoEntity> {
        val resposta = runCatching {
            api.listarPedidos("Bearer $token")
        }.getOrNull() ?: return emptyList()
        val lista = resposta.body() ?: return emptyList()
        val novos = mutableListOf<PedidoEntity>()
        for (dto in lista) {
            val jaExistia = dao.existe(dto.id) > 0
            val entidade = dto.paraEntidade(vendedorId)
            dao.salvar(entidade)
            if (!jaExistia) novos.add(entidade)
        }
        return novos
    }

    /** Grava na hora um pedido que acabou de chegar pelo socket. */
    suspend fun salvarPedidoRecebido(vendedorId: String, dto: PedidoDto): PedidoEntity {
        val entidade = dto.paraEntidade(vendedorId)
        dao.salvar(entidade)
        return entidade
    }

    suspend fun pedidosEmAndamento(vendedorId: String): List<PedidoEntity> =
        dao.emAndamento(vendedorId)

    /**
     * Garante que o pedido exista localmente: procura no banco; se não achar, sincroniza
     * com o servidor e procura de novo.
     */
    suspend fun buscarOuSincronizar(vendedorId: String, token: String, pedidoId: String): PedidoEntity? {
        dao.buscar(pedidoId)?.let { return it }
        sincronizarEDevolverNovos(vendedorId, token)
        return dao.buscar(pedidoId)
    }

    /** Atualiza o status. Se o servidor aceitar, ajusta o cache local; senão devolve a mensagem de erro. */
    suspend fun atualizarStatus(pedidoId: String, novoStatus: String, token: String): String? {
        return chamarApi {
            api.atualizarStatusPedido("Bearer $token", pedidoId, AtualizarStatusPedidoRequest(novoStatus))
        }.fold(
            onSuccess = { dao.atualizarStatus(pedidoId, novoStatus); null },
            onFailure = { it.message ?: "Não foi possível atualizar o pedido." }
        )
    }

    /**
     * Escuta "novo_pedido" em tempo real na sala do vendedor. Emite quando chega um
     * pedido novo para que a interface atualize/avise na hora.
     */
    fun eventosDeNovoPedido(vendedorId: String): Flow<Unit> = callbackFlow {
        val opts = IO.Options().apply {
            reconnection = true
            forceNew = true
        }
        val socket: Socket = IO.socket(RetrofitClient.baseUrl.trimEnd('/'), opts)

        socket.on(Socket.EVENT_CONNECT) {
            socket.emit("entrar_vendedor", vendedorId)
            trySend(Unit) // emite também ao (re)conectar
        }
        socket.on("novo_pedido") { trySend(Unit) }

        socket.connect()
        awaitClose {
            socket.off()
            socket.disconnect()
        }
    }

    /** Escuta localização em tempo real na sala do vendedor. */
    fun eventosDeLocalizacao(vendedorId: String): Flow<EventoLocalizacao> = callbackFlow {
        val opts = IO.Options().apply {
            reconnection = true
            forceNew = true
        }
        val socket: Socket = IO.socket(RetrofitClient.baseUrl.trimEnd('/'), opts)

        socket.on(Socket.EVENT_CONNECT) {
            socket.emit("entrar_vendedor", vendedorId)
        }
        socket.on("localizacao_atualizada") { args ->
            val json = args.firstOrNull() as? JSONObject ?: return@on
            val pedidoId = json.optString("pedidoId")
            val lat = json.optDouble("latitude", Double.NaN)
            val lng = json.optDouble("longitude", Double.NaN)
            if (pedidoId.isEmpty() || lat.isNaN() || lng.isNaN()) return@on
            val precisao = json.optDouble("precisao", Double.NaN)
            trySend(
                EventoLocalizacao.Atualizada(
                    pedidoId = pedidoId,
                    latitude = lat,
                    longitude = lng,
                    precisaoM = if (precisao.isNaN()) null else precisao,
                    em = json.optLong("localizacaoEm", System.currentTimeMillis())
                )
            )
        }
        socket.on("localizacao_removida") { args ->
            val json = args.firstOrNull() as? JSONObject ?: return@on
            val pedidoId = json.optString("pedidoId")
            if (pedidoId.isNotEmpty()) trySend(EventoLocalizacao.Removida(pedidoId))
        }

        socket.connect()
        awaitClose {
            socket.off()
            socket.disconnect()
        }
    }

    suspend fun aplicarEvento(evento: EventoLocalizacao) {
        when (evento) {
            is EventoLocalizacao.Atualizada -> dao.atualizarLocalizacao(
                evento.pedidoId, evento.latitude, evento.longitude, evento.precisaoM, evento.em
            )
            is EventoLocalizacao.Removida -> dao.limparLocalizacao(evento.pedidoId)
        }
    }
}
