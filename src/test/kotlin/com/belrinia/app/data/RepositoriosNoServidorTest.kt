/*
 * Runs the app's auth, product and order repositories against the stub server, which is started
 * once for the class and reached through RetrofitClient. Each test registers its own store with a
 * random name through ServidorStub.cadastrarLoja, so tests can share one server without clashing.
 * One test goes from logout to a failed login and then a good one. The other writes products and
 * an order directly through the API and checks what the repositories bring back into local
 * storage.
 */
package com.belrinia.app.data

import androidx.test.core.app.ApplicationProvider
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.remote.RetrofitClient
import com.belrinia.app.data.remote.dto.ItemPedidoDto
import com.belrinia.app.data.remote.dto.NovoPedidoRequest
import com.belrinia.app.data.remote.dto.ProdutoDto
import com.belrinia.app.teste.ServidorStub
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Os repositórios do app contra o servidor de stubs/. */
@RunWith(RobolectricTestRunner::class)
class RepositoriosNoServidorTest {

    private val app: BelriNiaApp = ApplicationProvider.getApplicationContext()

    companion object {
        // iniciar starts node only when no live process is stored, so every class running in the
        // same JVM reuses one server.
        @BeforeClass @JvmStatic fun servidor() = ServidorStub.iniciar()
    }

    @Test
    fun cadastroLogoutLoginESenhaErrada() = runBlocking(Dispatchers.IO) {
        val sessao = ServidorStub.cadastrarLoja(app, senha = "segredo1")
        val email = ServidorStub.emailDe(sessao.nomeLoja)

        app.authRepository.logout()
        assertEquals(null, app.sessaoManager.sessaoAtual())
        // login returns a Result. A wrong password gives a failure whose message is the text shown
        // to the user.
        val errada = app.authRepository.login(email, "outra-senha")
        assertEquals("E-mail ou senha incorretos.", errada.exceptionOrNull()?.message)
        assertTrue(app.authRepository.login(email, "segredo1").isSuccess)
        assertEquals(sessao.slug, app.sessaoManager.sessaoAtual()!!.slug)
    }

    @Test
    fun produtoSalvoVoltaPeloSincronizarEPedidoDoClienteChega() = runBlocking(Dispatchers.IO) {
        val sessao = ServidorStub.cadastrarLoja(app)
        val bearer = "Bearer ${sessao.token}"
        // The same id x1 is posted twice, at 20.0 and then 22.0. The stored product keeps the
        // second price.
        RetrofitClient.api.criarProduto(bearer, ProdutoDto("x1", "X-Burger", "pão e carne", 20.0, "Lanches", null, true))
        RetrofitClient.api.criarProduto(bearer, ProdutoDto("x1", "X-Burger", "pão e carne", 22.0, "Lanches", null, true))

        app.produtoRepository.sincronizarDoServidor(sessao.vendedorId, sessao.token)
        // single() fails if the sync stored no product or more than one.
        val produto = app.produtoRepository.observarProdutos(sessao.vendedorId).first().single()
        // Pairing each value with the text puts that text into the failure output.
        assertEquals("o segundo POST do mesmo id atualiza" to 22.0, "o segundo POST do mesmo id atualiza" to produto.preco)

        // The order is placed by slug without a token, like a customer. It has two X-Burgers with
        // an item price of 0.0.
        RetrofitClient.api.criarPedido(
            sessao.slug,
            NovoPedidoRequest("Ana", "11988887777", null, listOf(ItemPedidoDto("x1", "X-Burger", 2, 0.0)), "PIX")
        )
        val novos = app.pedidoRepository.sincronizarEDevolverNovos(sessao.vendedorId, sessao.token)
        // The expected total of 44.0 is 2 × 22.0, so the price comes from the stored product, not
        // from the item's 0.0.
        assertEquals(listOf("Ana" to 44.0), novos.map { it.clienteNome to it.total })
        // The second sync finds the order already stored locally and returns nothing.
        assertTrue("já existe: não é novo", app.pedidoRepository.sincronizarEDevolverNovos(sessao.vendedorId, sessao.token).isEmpty())
    }
}
