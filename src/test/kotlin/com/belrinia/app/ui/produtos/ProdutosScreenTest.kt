/*
 * Checks that the products screen and the product repository stay in step with the stub server.
 * One test creates a product only on the server and expects the screen to list it with its list
 * and price. The other test runs the repository without any UI. It expects an edit the server
 * refused to survive a sync from the server and to be sent later by sincronizarPendentes.
 */
package com.belrinia.app.ui.produtos

import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.remote.RetrofitClient
import com.belrinia.app.data.remote.dto.ProdutoDto
import com.belrinia.app.teste.ServidorStub
import com.belrinia.app.ui.navigation.Screen
import com.belrinia.app.ui.theme.BelriNiaTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProdutosScreenTest {
    @get:Rule val regra = createAndroidComposeRule<ComponentActivity>()
    private val app: BelriNiaApp get() = ApplicationProvider.getApplicationContext()

    companion object { @BeforeClass @JvmStatic fun servidor() = ServidorStub.iniciar() }

    @Test fun mostraNaSuaListaUmProdutoQueOServidorTem() {
        val sessao = ServidorStub.cadastrarLoja(app)
        // The product exists only on the server, so the screen must fetch it into the device's
        // list.
        runBlocking {
            RetrofitClient.api.criarProduto(
                "Bearer ${sessao.token}",
                ProdutoDto("p-burger", "X-Burger", "Pão e carne", 25.0, "Lanches", null, true),
            )
        }
        regra.setContent {
            BelriNiaTheme {
                val nav = rememberNavController()
                NavHost(nav, startDestination = Screen.Produtos.route) {
                    composable(Screen.Produtos.route) { ProdutosScreen(app, nav) }
                    composable(Screen.ProdutoForm.route) { Text("form") }
                    composable(Screen.Listas.route) { Text("listas") }
                }
            }
        }
        regra.waitUntil(10_000) { regra.onAllNodesWithText("X-Burger").fetchSemanticsNodes().isNotEmpty() }
        // The header shows the list name with its product count, and single() fails on zero or
        // duplicate matches.
        regra.onAllNodesWithText("Lanches · 1").fetchSemanticsNodes().single()
        // 25.0 is expected as Brazilian currency, shown exactly once.
        regra.onAllNodesWithText("R$ 25,00").fetchSemanticsNodes().single()
    }

    /** Uma edição que o servidor recusou fica pendente: a sincronização não a desfaz e depois a envia. */
    @Test fun edicaoRecusadaPeloServidorFicaPendente() = runBlocking(Dispatchers.IO) {
        val sessao = ServidorStub.cadastrarLoja(app)
        val repo = app.produtoRepository
        // Suco is created with the valid token, and novoProduto is asserted to return null.
        assertNull(repo.novoProduto(sessao.vendedorId, "Suco", "", 6.0, "Bebidas", null, sessao.token))
        val suco = repo.observarProdutos(sessao.vendedorId).first().single()
        // The toggle is sent with a token the server refuses, and a non-null result is expected
        // for that refusal.
        assertNotNull(repo.alternarDisponibilidade(suco, "token-recusado"))
        // Syncing from the server must not overwrite the refused local change, which stays
        // unavailable.
        repo.sincronizarDoServidor(sessao.vendedorId, sessao.token)
        assertFalse(repo.buscarPorId(suco.id)!!.disponivel)
        // With the valid token the pending toggle is sent, so the server must also report Suco as
        // unavailable.
        repo.sincronizarPendentes(sessao.token)
        assertFalse(RetrofitClient.api.listarMeusProdutos("Bearer ${sessao.token}").body()!!.single().disponivel)
    }
}
