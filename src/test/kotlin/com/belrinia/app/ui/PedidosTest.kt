/*
 * Drives the whole app under Robolectric against the stub server to check the seller's order flow:
 * new orders appearing live, the order detail, the chat for each order, and the home shortcut with
 * the bottom bar. Each test registers a store through ServidorStub and seeds data directly through
 * the Retrofit API. It then opens the app with abrirApp and waits for text on screen with esperar.
 * Server state is read back through the same API to confirm that taps reached it, and
 * ServidorStub.post plays the customer's side. The stub server is started once for the class,
 * before any test runs.
 */
package com.belrinia.app.ui

import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.remote.RetrofitClient
import com.belrinia.app.data.remote.dto.ItemPedidoDto
import com.belrinia.app.data.remote.dto.NovoPedidoRequest
import com.belrinia.app.data.remote.dto.PedidoDto
import com.belrinia.app.data.remote.dto.ProdutoDto
import com.belrinia.app.teste.ServidorStub
import com.belrinia.app.teste.abrirApp
import com.belrinia.app.teste.esperar
import com.belrinia.app.util.SessaoAtual
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** Jobs 16 a 18: pedidos que chegam na hora, o detalhe do pedido e o chat com o cliente; job 7: atalho e barra. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class PedidosTest {

    /**
     * The rule hosts no activity of its own, because abrirApp launches the app. Effects are queued
     * on a StandardTestDispatcher instead of running at once.
     */
    @get:Rule val tela = createEmptyComposeRule(effectContext = StandardTestDispatcher())
    private val app: BelriNiaApp = ApplicationProvider.getApplicationContext()

    companion object {
        @BeforeClass @JvmStatic fun servidor() = ServidorStub.iniciar()
    }

    /** Uma loja com um produto de R$ 20 e um pedido de [cliente] com 2 dele. */
    private fun pedidoDe(sessao: SessaoAtual, cliente: String, endereco: String? = "Rua das Flores, 10"): PedidoDto = runBlocking {
        RetrofitClient.api.criarProduto("Bearer ${sessao.token}", ProdutoDto("p1", "Pastel", null, 20.0, "Salgados", null, true))
        RetrofitClient.api.criarPedido(
            sessao.slug,
            NovoPedidoRequest(cliente, "11988887777", endereco, listOf(ItemPedidoDto("p1", "Pastel", 2, 0.0)), "PIX")
        ).body()!!
    }

    @Test
    fun pedidoNovoApareceNaHoraDoMaisNovoAoMaisAntigo() {
        val sessao = ServidorStub.cadastrarLoja(app)
        pedidoDe(sessao, "Ana")
        abrirApp()
        tela.esperar("Acesso rápido")
        // onFirst is needed because the label can match more than one node; the first match opens
        // the order list.
        tela.onAllNodesWithText("Pedidos").onFirst().performClick()
        tela.esperar("Ana")

        // Bruno's order is created after the list is already on screen, so it can only appear
        // through a live update.
        pedidoDe(sessao, "Bruno")
        tela.esperar("Bruno")
        // A smaller top coordinate is higher on screen, so Bruno's top must be less than Ana's.
        // single() also proves that each name is shown exactly once.
        val nomes = tela.onAllNodesWithText("Ana").fetchSemanticsNodes().single().boundsInRoot.top to
            tela.onAllNodesWithText("Bruno").fetchSemanticsNodes().single().boundsInRoot.top
        assertEquals("o mais novo fica em cima", true, nomes.second < nomes.first)
    }

    @Test
    fun atalhoPedidosDaHomeEInicioNaBarraVoltaAHome() {
        ServidorStub.cadastrarLoja(app)
        abrirApp()
        tela.esperar("Acesso rápido")
        // The shortcut text sits inside a merged node, so it is looked up in the unmerged tree.
        tela.onNodeWithText("Acompanhe em tempo real", useUnmergedTree = true).performClick()
        tela.esperar("Nenhum pedido ainda", substring = true)
        tela.onNodeWithText("Início").performClick()
        tela.esperar("Acesso rápido")
        tela.onAllNodesWithText("Nenhum pedido ainda", substring = true).assertCountEquals(0)
    }

    @Test
    fun detalheMudaOStatusLigaEMostraALocalizacaoAoVivo() {
        val sessao = ServidorStub.cadastrarLoja(app)
        val pedido = pedidoDe(sessao, "Carla")
        // The abrir_pedido extra opens this order's detail directly, without going through the
        // list.
        val cena = abrirApp(Intent(app, com.belrinia.app.MainActivity::class.java).putExtra("abrir_pedido", pedido.id))
        tela.esperar("Procurar endereço no Google Maps")
        tela.onAllNodesWithText("R$ 40,00").assertCountEquals(3) // o item, o subtotal e o total

        tela.onNodeWithText("Em preparo").performClick()
        // Polls the server for up to 20 seconds until this store's only order reports EM_PREPARO.
        tela.waitUntil(20_000) {
            runBlocking { RetrofitClient.api.listarPedidos("Bearer ${sessao.token}") }.body()!!.single().status == "EM_PREPARO"
        }

        tela.onNodeWithText("Ligar").performClick()
        // Robolectric records the started intent instead of dialing, and the tap must produce an
        // ACTION_DIAL intent.
        cena.onActivity { assertEquals(Intent.ACTION_DIAL, shadowOf(it).nextStartedActivity.action) }

        // Posts a position as the customer's side would. The route link is expected only after a
        // location arrives.
        ServidorStub.post("pedidos/${pedido.id}/localizacao", """{"latitude": -23.55, "longitude": -46.63, "precisao": 12}""")
        tela.esperar("Abrir rota no Google Maps")

        // Back must return to the list, where Carla is shown. Going home must then leave no node
        // with her name.
        tela.onNodeWithContentDescription("Voltar").performClick()
        tela.esperar("Carla")
        tela.onNodeWithText("Início").performClick()
        tela.esperar("Acesso rápido")
        tela.onAllNodesWithText("Carla").assertCountEquals(0)
    }

    @Test
    fun chatEnviaComoVendedorERecebeOClienteNaHora() {
        val sessao = ServidorStub.cadastrarLoja(app)
        val pedido = pedidoDe(sessao, "Davi", endereco = null)
        // Davi's order has no address, and the abrir_chat extra opens its chat directly.
        abrirApp(Intent(app, com.belrinia.app.MainActivity::class.java).putExtra("abrir_chat", pedido.id))
        tela.esperar("Chat do pedido")
        tela.onNodeWithText("Mensagem").performTextInput("Seu pedido já vai sair")
        tela.onNodeWithContentDescription("Enviar mensagem").performClick()
        tela.esperar("Seu pedido já vai sair")
        // Reads the chat as stored on the server, so each call reflects the latest messages.
        val mensagens = { runBlocking { RetrofitClient.api.listarMensagens("Bearer ${sessao.token}", pedido.id) }.body()!! }
        // Waits until the seller's message is stored before the customer replies, which fixes the
        // order checked at the end.
        tela.waitUntil(20_000) { mensagens().isNotEmpty() }

        ServidorStub.post("pedidos/${pedido.id}/mensagens", """{"texto": "Obrigado!", "remetente": "cliente"}""")
        tela.esperar("Obrigado!")
        // Senders are listed in server order: the seller's message first, then the customer's.
        assertEquals(listOf("vendedor", "cliente"), mensagens().map { it.remetente })
    }
}
