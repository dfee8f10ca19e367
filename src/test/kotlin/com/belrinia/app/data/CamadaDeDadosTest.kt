/*
 * Tests the local storage layer in-process, without the stub server: the order DAO from
 * AppDatabase and the sessaoManager of the running BelriNiaApp. Before every test, limpar empties
 * all tables and ends the session, so no test sees rows or a stored session left by another. The
 * first test writes two orders, changes one, and reads them back through the flow, the lookup and
 * the existence check. The second stores a session and follows statusAcessoFlow as the access
 * fields change, then logs out.
 */
package com.belrinia.app.data

import androidx.test.core.app.ApplicationProvider
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.local.AppDatabase
import com.belrinia.app.data.local.entity.PedidoEntity
import com.belrinia.app.util.StatusAcesso
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CamadaDeDadosTest {

    /**
     * The typed val needs the test application to be a BelriNiaApp, or the cast fails.
     */
    private val app: BelriNiaApp = ApplicationProvider.getApplicationContext()
    private val db = AppDatabase.getInstance(app)

    @Before
    fun limpar() = runBlocking(Dispatchers.IO) {
        db.clearAllTables()
        app.sessaoManager.encerrarSessao()
    }

    /**
     * Only id and criadoEm vary, so the ordering test depends on the creation time alone. desconto
     * 2.0 and cupomTitulo "OFF2" are the values read back below.
     */
    private fun pedido(id: String, criadoEm: Long) = PedidoEntity(
        id = id, vendedorId = "v1", clienteNome = "Ana", clienteTelefone = "11999990000",
        enderecoEntrega = null, itensJson = "[]", formaPagamento = "pix", status = "pendente",
        criadoEm = criadoEm, total = 25.5, desconto = 2.0, cupomTitulo = "OFF2",
    )

    @Test
    fun pedidoGravadoVoltaDoBancoDoMaisNovoAoMaisAntigo() = runBlocking {
        val dao = db.pedidoDao()
        dao.salvar(pedido("p1", 1_000))
        dao.salvar(pedido("p2", 2_000))
        // The status and location updates address p1 by id after it was inserted.
        dao.atualizarStatus("p1", "pronto")
        dao.atualizarLocalizacao("p1", -23.5, -46.6, 10.0, 3_000)

        // first() takes the current list for vendor v1. p2 (criadoEm 2000) comes before p1 (1000).
        val lista = dao.observarPedidos("v1").first()
        assertEquals(listOf("p2", "p1"), lista.map { it.id })
        val p1 = dao.buscar("p1")!!
        assertEquals("pronto", p1.status)
        assertEquals(3_000L, p1.localizacaoEm)
        // A delta of 0.0 requires the double to be exactly 2.0.
        assertEquals(2.0, p1.desconto, 0.0)
        assertEquals("OFF2", p1.cupomTitulo)
        assertEquals(1, dao.existe("p2"))
    }

    @Test
    fun sessaoGuardadaDizOStatusDeAcesso() = runBlocking {
        val sessao = app.sessaoManager
        val agora = System.currentTimeMillis()
        // The trial ends 60 000 ms from agora, so the first status read is TRIAL_ATIVO.
        sessao.salvarSessao("tok", "v1", "loja-da-ana", "Loja da Ana", agora + 60_000, false, "http://x/logo.png")
        assertEquals("tok", sessao.tokenAtual())
        assertEquals("Loja da Ana", sessao.sessaoAtual()!!.nomeLoja)
        assertEquals(StatusAcesso.TRIAL_ATIVO, sessao.statusAcessoFlow.first())

        // An expiry 1 ms before agora gives TRIAL_EXPIRADO, and passing true afterwards gives
        // ASSINANTE.
        sessao.atualizarAcesso(agora - 1, null)
        assertEquals(StatusAcesso.TRIAL_EXPIRADO, sessao.statusAcessoFlow.first())
        sessao.atualizarAcesso(null, true)
        assertEquals(StatusAcesso.ASSINANTE, sessao.statusAcessoFlow.first())

        // The device id is read before logout so it can be compared with the one read after.
        val aparelho = sessao.deviceId()
        sessao.encerrarSessao()
        assertNull(sessao.sessaoAtual())
        assertEquals("o logout preserva o id do aparelho", aparelho, sessao.deviceId())
    }
}
