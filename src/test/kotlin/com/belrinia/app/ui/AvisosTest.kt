/*
 * Tests ServicoAvisos and the loss of the session, against the stub server. POST_NOTIFICATIONS is
 * granted before each test, and the service, if one was built, is destroyed after it. Orders and
 * customer messages come from outside the app, through the API without a token or through
 * ServidorStub.post. The test polls Robolectric's shadow NotificationManager for a notification by
 * title, then launches MainActivity with the intent stored in it. The last test restarts the
 * server so the token is forgotten, and the next navigation must land on login with the local
 * session cleared.
 */
package com.belrinia.app.ui

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.remote.RetrofitClient
import com.belrinia.app.data.remote.dto.ItemPedidoDto
import com.belrinia.app.data.remote.dto.NovoPedidoRequest
import com.belrinia.app.data.remote.dto.PedidoDto
import com.belrinia.app.data.remote.dto.ProdutoDto
import com.belrinia.app.service.ServicoAvisos
import com.belrinia.app.teste.ServidorStub
import com.belrinia.app.teste.abrirApp
import com.belrinia.app.teste.esperar
import com.belrinia.app.util.SessaoAtual
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** Jobs 22 e 23: avisos do serviço em tempo real, o toque no aviso, e a sessão que expira. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class AvisosTest {

    @get:Rule val tela = createEmptyComposeRule(effectContext = StandardTestDispatcher())
    private val app: BelriNiaApp = ApplicationProvider.getApplicationContext()
    /**
     * The getter fetches NotificationManager again on every access.
     */
    private val avisos get() = app.getSystemService(NotificationManager::class.java)!!
    private var servico: ServiceController<ServicoAvisos>? = null

    companion object {
        @BeforeClass @JvmStatic fun servidor() = ServidorStub.iniciar()
    }

    @Before
    fun permitirAvisos() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    @After
    fun pararServico() { servico?.destroy() }

    private fun pedidoDe(sessao: SessaoAtual, cliente: String): PedidoDto = runBlocking {
        // Product p1 at 20.0 is created first so the order's item refers to a stored product.
        // Repeated calls reuse the same id.
        RetrofitClient.api.criarProduto("Bearer ${sessao.token}", ProdutoDto("p1", "Pastel", null, 20.0, null, null, true))
        // body()!! fails the test when the order response has no body.
        RetrofitClient.api.criarPedido(
            sessao.slug, NovoPedidoRequest(cliente, "11988887777", null, listOf(ItemPedidoDto("p1", "Pastel", 1, 0.0)), "PIX")
        ).body()!!
    }

    /**
     * Returns the most recent notification with this exact title, or null. The absence checks
     * depend on that null.
     */
    private fun aviso(titulo: String): Notification? =
        shadowOf(avisos).allNotifications.lastOrNull { it.extras.getString(Notification.EXTRA_TITLE) == titulo }

    private fun esperarAviso(titulo: String): Notification {
        // Notifications arrive asynchronously from the server, so this polls for up to 20 s.
        tela.waitUntil(20_000) { aviso(titulo) != null }
        return aviso(titulo)!!
    }

    /** Liga o serviço como a MainActivity o liga, e espera ele entrar na sala do vendedor. */
    private fun ligarServico() {
        // The service is created and then started with flags 0 and startId 1.
        servico = Robolectric.buildService(ServicoAvisos::class.java).create().startCommand(0, 1)
        // There is no readiness signal to wait for, only a fixed 1.5 s allowance. Events sent
        // before the service has joined could go unseen.
        Thread.sleep(1_500)
    }

    @Test
    fun pedidoNovoAvisaEOToqueAbreODetalhe() {
        val sessao = ServidorStub.cadastrarLoja(app)
        // The service is started before the order is placed, so the new order reaches it live.
        ligarServico()
        val pedido = pedidoDe(sessao, "Ana")
        val aviso = esperarAviso("Novo pedido de Ana")

        // savedIntent is the Intent wrapped in the notification's PendingIntent. Its abrir_pedido
        // extra must be the order id.
        val toque = shadowOf(aviso.contentIntent).savedIntent
        assertEquals(pedido.id, toque.getStringExtra("abrir_pedido"))
        abrirApp(toque)
        // The order has a null address, so the detail screen shows the pickup text.
        tela.esperar("O cliente vai retirar o pedido na loja.")
    }

    @Test
    fun mensagemDoClienteAvisaMenosComOChatDelaNaTela() {
        val sessao = ServidorStub.cadastrarLoja(app)
        // Here the order exists before the service starts, so only the message is expected to
        // notify.
        val pedido = pedidoDe(sessao, "Bia")
        ligarServico()
        ServidorStub.post("pedidos/${pedido.id}/mensagens", """{"texto": "Tem troco?", "remetente": "cliente"}""")
        val aviso = esperarAviso("Bia mandou uma mensagem")
        assertEquals(pedido.id, shadowOf(aviso.contentIntent).savedIntent.getStringExtra("abrir_chat"))

        abrirApp(shadowOf(aviso.contentIntent).savedIntent)
        tela.esperar("Tem troco?")
        // Opening the chat from the notification must remove that notification.
        assertTrue("abrir o chat limpa o aviso", aviso("Bia mandou uma mensagem") == null)
        ServidorStub.post("pedidos/${pedido.id}/mensagens", """{"texto": "Pago em dinheiro", "remetente": "cliente"}""")
        tela.esperar("Pago em dinheiro")
        // The 1 s pause lets any late notification arrive before the check that none was posted.
        Thread.sleep(1_000)
        assertTrue("nenhum aviso com o chat na tela", aviso("Bia mandou uma mensagem") == null)
    }

    @Test
    fun servidorQueEsqueceOTokenLevaDeVoltaAoLogin() {
        ServidorStub.cadastrarLoja(app)
        abrirApp()
        tela.esperar("Acesso rápido")
        // After the restart the server no longer knows the stored token.
        ServidorStub.reiniciar()
        // The next request is made with the forgotten token, and the app falls back to the login
        // screen.
        tela.onAllNodesWithText("Pedidos").onFirst().performClick()
        tela.esperar("Entrar")
        assertEquals(null, runBlocking { app.sessaoManager.sessaoAtual() })
    }
}
