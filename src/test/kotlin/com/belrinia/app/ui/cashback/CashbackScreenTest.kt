/*
 * Renders the cashback screen on its own inside a NavHost and checks its summary, its on/off
 * switch and rule editing against the stub server. Setup turns cashback on, creates a product and
 * an order for Ana, and marks the order delivered. All of this goes through the API before the
 * screen is composed, so the first load already has her balance. Edits made on screen are then
 * read back from the server.
 */
package com.belrinia.app.ui.cashback

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.navigation.compose.*
import androidx.test.core.app.ApplicationProvider
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.remote.RetrofitClient
import com.belrinia.app.data.remote.dto.*
import com.belrinia.app.teste.ServidorStub
import com.belrinia.app.ui.navigation.Screen
import com.belrinia.app.ui.theme.BelriNiaTheme
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h1400dp")
class CashbackScreenTest {
    @get:Rule val regra = createAndroidComposeRule<ComponentActivity>()
    private val app: BelriNiaApp get() = ApplicationProvider.getApplicationContext()
    companion object { @BeforeClass @JvmStatic fun servidor() = ServidorStub.iniciar() }

    /**
     * Polls the composition for up to 10 seconds until some node shows exactly this text.
     */
    private fun esperar(texto: String) =
        regra.waitUntil(10_000) { regra.onAllNodesWithText(texto).fetchSemanticsNodes().isNotEmpty() }

    @Test fun resumoComSaldoDoClienteDesligaEEditaRegras() {
        val sessao = ServidorStub.cadastrarLoja(app)
        val bearer = "Bearer ${sessao.token}"
        // Cashback de 5% ligado; a Ana recebe um pedido de R$ 80,00: R$ 4,00 de saldo na entrega.
        runBlocking { with(RetrofitClient.api) {
            salvarCashback(bearer, CashbackConfigRequest(ativo = true))
            criarProduto(bearer, ProdutoDto("p1", "X-Burger", null, 40.0, null, null, true))
            val pedido = criarPedido(sessao.slug, NovoPedidoRequest("Ana", "11987654321", null,
                listOf(ItemPedidoDto("p1", "X-Burger", 2, 40.0)), "PIX")).body()!!
            // The order totals 2 × R$ 40 = R$ 80. The test expects the R$ 4,00 balance only once
            // the order has this ENTREGUE status.
            atualizarStatusPedido(bearer, pedido.id, AtualizarStatusPedidoRequest("ENTREGUE"))
        } }
        regra.setContent { BelriNiaTheme { val nav = rememberNavController()
            NavHost(nav, startDestination = Screen.Cashback.route) {
                composable(Screen.Cashback.route) { CashbackScreen(app, nav) } } } }

        esperar("Ana")
        // The raw phone 11987654321 is expected formatted, with the area code in brackets and a
        // hyphen.
        regra.onNodeWithText("(11) 98765-4321").assertExists()
        regra.onAllNodesWithText("R$ 4,00").assertCountEquals(3) // creditado, em aberto e o saldo da Ana
        regra.onNodeWithText("Ligado").assertExists()

        // The switch is the only toggleable node, and flipping it must change the label to
        // Desligado.
        regra.onNode(isToggleable()).performClick()
        esperar("Desligado")

        regra.onNodeWithText("Editar regras").performClick()
        // The field is matched by a label containing Porcentagem, and the value is typed with a
        // decimal comma.
        regra.onNode(hasSetTextAction() and hasText("Porcentagem", substring = true)).performTextReplacement("2,5")
        regra.onNodeWithText("Salvar").performClick()
        esperar("Cashback 2,5%")
        val salvo = runBlocking { RetrofitClient.api.buscarCashback(bearer).body()!!.config }
        // Both edits must have reached the server: off after the switch, and 2,5 parsed as 2.5.
        assertEquals(false to 2.5, salvo.ativo to salvo.percentual)
    }
}
