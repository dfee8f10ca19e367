/*
 * Fills in and submits the product form inside a NavHost and checks where the new product ends up.
 * The test starts on a placeholder route and moves to the form from outside the composition, so
 * that the form has a screen to go back to after saving. Returning to that placeholder marks the
 * save as finished. The product is then read from the server and from the local store, and the two
 * must match.
 */
package com.belrinia.app.ui.produtos

import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.remote.RetrofitClient
import com.belrinia.app.teste.ServidorStub
import com.belrinia.app.ui.theme.BelriNiaTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ProdutoFormScreenTest {
    // Os efeitos seguem na thread principal depois de uma chamada de rede, como no app.
    @get:Rule val regra = createAndroidComposeRule<ComponentActivity>(StandardTestDispatcher())
    private val app: BelriNiaApp get() = ApplicationProvider.getApplicationContext()

    companion object { @BeforeClass @JvmStatic fun servidor() = ServidorStub.iniciar() }

    @Test fun produtoCriadoPeloFormularioChegaAoServidorEAoAparelho() {
        val sessao = ServidorStub.cadastrarLoja(app)
        // Assigned during composition, so the test can navigate from outside it.
        lateinit var nav: NavHostController
        regra.setContent {
            BelriNiaTheme {
                nav = rememberNavController()
                NavHost(nav, startDestination = "inicio") {
                    composable("inicio") { Text("inicio") }
                    // The form is opened with Bebidas as its category argument.
                    composable("form") { ProdutoFormScreen(app, null, "Bebidas", nav) }
                }
            }
        }
        // Navigation runs on the UI thread after the first composition, so inicio stays on the
        // back stack.
        regra.runOnUiThread { nav.navigate("form") }
        regra.waitUntil(10_000) { regra.onAllNodesWithText("Novo produto").fetchSemanticsNodes().isNotEmpty() }
        regra.onNode(hasSetTextAction() and hasText("Nome *")).performTextReplacement("Suco de uva")
        // The price is typed with a decimal comma and must reach the server as 7.5.
        regra.onNode(hasSetTextAction() and hasText("Preço (R$) *")).performTextReplacement("7,50")
        // performScrollTo não termina com o StandardTestDispatcher; o clique vai pela ação de semântica.
        regra.onNodeWithText("Salvar produto").performSemanticsAction(SemanticsActions.OnClick)
        // Saving is expected to return to inicio, which shows that the save completed.
        regra.waitUntil(10_000) { regra.onAllNodesWithText("inicio").fetchSemanticsNodes().isNotEmpty() }

        val noServidor = runBlocking { RetrofitClient.api.listarMeusProdutos("Bearer ${sessao.token}").body()!!.single() }
        // The server copy must hold the typed name, the parsed price and the category passed to
        // the form.
        assertEquals(listOf("Suco de uva", 7.5, "Bebidas"), listOf(noServidor.nome, noServidor.preco, noServidor.categoria))
        val local = runBlocking(Dispatchers.IO) { app.produtoRepository.observarProdutos(sessao.vendedorId).first().single() }
        // The local row shares the server's id, so the form did not leave a separate local copy
        // with another id.
        assertEquals(noServidor.id, local.id)
    }
}
