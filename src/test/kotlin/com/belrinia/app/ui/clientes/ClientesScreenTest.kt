/*
 * Renders the customers screen on its own inside a NavHost against the stub server and covers its
 * two tabs. Bia orders through the store link with virarCliente set, so she is expected among the
 * customers who accepted on the menu. The other tab starts empty. A customer added there through
 * the form must be shown formatted and must also reach the server.
 */
package com.belrinia.app.ui.clientes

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
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@OptIn(ExperimentalCoroutinesApi::class, ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h1400dp")
class ClientesScreenTest {
    // Efeitos num dispatcher que enfileira: o que volta do Room segue na thread principal.
    @get:Rule val regra = createAndroidComposeRule<ComponentActivity>(effectContext = StandardTestDispatcher())
    private val app: BelriNiaApp get() = ApplicationProvider.getApplicationContext()
    companion object { @BeforeClass @JvmStatic fun servidor() = ServidorStub.iniciar() }

    private fun esperar(texto: String) =
        regra.waitUntil(10_000) { regra.onAllNodesWithText(texto).fetchSemanticsNodes().isNotEmpty() }

    @Test fun quemAceitouNoCardapioEMinhaListaComNovoCliente() {
        val sessao = ServidorStub.cadastrarLoja(app)
        val bearer = "Bearer ${sessao.token}"
        // A Bia pede pelo link e marca "Quero ser cliente".
        runBlocking { with(RetrofitClient.api) {
            criarProduto(bearer, ProdutoDto("p1", "X-Burger", null, 40.0, null, null, true))
            // virarCliente = true is the opt-in that should place Bia in the first tab.
            criarPedido(sessao.slug, NovoPedidoRequest("Bia", "44999990000", "Rua A, 1",
                listOf(ItemPedidoDto("p1", "X-Burger", 1, 40.0)), "PIX", virarCliente = true))
        } }
        regra.setContent { BelriNiaTheme { val nav = rememberNavController()
            NavHost(nav, startDestination = Screen.Clientes.route) {
                composable(Screen.Clientes.route) { ClientesScreen(app, nav) } } } }

        esperar("Bia")
        // The count reads 1 because Bia is the only customer who opted in.
        regra.onNodeWithText("1 cliente(s)").assertExists()
        regra.onNodeWithText("(44) 99999-0000").assertExists()

        regra.onNodeWithText("Minha lista").performClick()
        // Bia's opt-in is not expected in Minha lista, so that tab starts empty.
        esperar("Nenhum cliente cadastrado.")
        regra.onNodeWithText("+").performClick()
        regra.onNode(hasSetTextAction() and hasText("Nome")).performTextInput("Carla")
        // Phone is matched by substring, so a longer label still matches the field.
        regra.onNode(hasSetTextAction() and hasText("Telefone", substring = true)).performTextInput("4433334444")
        regra.onNodeWithText("Salvar").performClick()
        esperar("Carla")
        // The ten digits 4433334444 are expected as (44) 3333-4444, unlike Bia's eleven-digit
        // number.
        regra.onNodeWithText("(44) 3333-4444").assertExists()
        // The screen already shows Carla, so this loop only polls the server's customer list, for
        // up to 10 seconds.
        regra.waitUntil(10_000) { runBlocking { RetrofitClient.api.listarClientes(bearer).body()!!.any { it.nome == "Carla" } } }
    }
}
