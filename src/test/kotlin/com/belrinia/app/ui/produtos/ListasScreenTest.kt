/*
 * Checks the lists (categories) screen against local data created through the app's repositories.
 * The first test renames a list and expects its product to follow the new name, both on screen and
 * in the local store. The second gives a list the name Sem_lista while one product has no list. It
 * expects both that list and the line for products without a list to be shown.
 */
package com.belrinia.app.ui.produtos

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.teste.ServidorStub
import com.belrinia.app.ui.navigation.Screen
import com.belrinia.app.ui.theme.BelriNiaTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ListasScreenTest {
    @get:Rule val regra = createAndroidComposeRule<ComponentActivity>()
    private val app: BelriNiaApp get() = ApplicationProvider.getApplicationContext()

    companion object { @BeforeClass @JvmStatic fun servidor() = ServidorStub.iniciar() }

    @Test fun renomearUmaListaLevaOsSeusProdutos() {
        val sessao = ServidorStub.cadastrarLoja(app)
        // Setup runs through the repositories on the IO dispatcher, off the main thread.
        // getOrThrow fails the test if the list is not created, and novoProduto is asserted to
        // return null.
        runBlocking(Dispatchers.IO) {
            app.categoriaRepository.criar(sessao.token, "Bebidas").getOrThrow()
            assertNull(app.produtoRepository.novoProduto(sessao.vendedorId, "Suco", "", 6.0, "Bebidas", null, sessao.token))
        }
        regra.setContent {
            BelriNiaTheme {
                val nav = rememberNavController()
                NavHost(nav, startDestination = Screen.Listas.route) {
                    composable(Screen.Listas.route) { ListasScreen(app, nav) }
                }
            }
        }
        // Waits for the Bebidas list to show its count of one product.
        regra.waitUntil(10_000) { regra.onAllNodesWithText("1 produto").fetchSemanticsNodes().isNotEmpty() }
        // There is only one list, so the only Renomear button is the one for Bebidas.
        regra.onNodeWithContentDescription("Renomear").performClick()
        regra.onNode(hasSetTextAction()).performTextReplacement("Sucos")
        regra.onNodeWithText("Salvar").performClick()
        // Once the dialog has closed, the rename is taken as done and the local data is read.
        regra.waitUntil(10_000) { regra.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }

        // Reads the local products once, and single() requires exactly one; the rename must have
        // moved it to Sucos.
        val produto = runBlocking(Dispatchers.IO) { app.produtoRepository.observarProdutos(sessao.vendedorId).first().single() }
        assertEquals("Sucos", produto.categoria)
        regra.onNodeWithText("Sucos").assertExists()
        // No node may still show the old list name.
        assertEquals(0, regra.onAllNodesWithText("Bebidas").fetchSemanticsNodes().size)
    }

    /** Uma lista chamada "Sem_lista" convive com a linha dos produtos sem lista. */
    @Test fun listaComONomeDaLinhaSemListaAbreATela() {
        val sessao = ServidorStub.cadastrarLoja(app)
        runBlocking(Dispatchers.IO) {
            app.categoriaRepository.criar(sessao.token, "Sem_lista").getOrThrow()
            assertNull(app.produtoRepository.novoProduto(sessao.vendedorId, "Suco", "", 6.0, "", null, sessao.token))
        }
        // No NavHost here: the screen gets a bare controller, since this test never navigates.
        regra.setContent { BelriNiaTheme { ListasScreen(app, rememberNavController()) } }
        // The empty category puts Suco on the line for products without a list.
        regra.waitUntil(10_000) { regra.onAllNodesWithText("1 produto está sem lista.").fetchSemanticsNodes().isNotEmpty() }
        // The list named Sem_lista must still be shown next to that line.
        regra.onNodeWithText("Sem_lista").assertExists()
    }
}
