package com.belrinia.app.ui.components

import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.remote.RetrofitClient
import com.belrinia.app.teste.ServidorStub
import com.belrinia.app.ui.navigation.Screen
import com.belrinia.app.ui.theme.BelriNiaTheme
import com.belrinia.app.util.diasRestantesTrial
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h1400dp")
class HomeScreenTest {
    @get:Rule val regra = createAndroidComposeRule<ComponentActivity>()
    private val app: BelriNiaApp get() = ApplicationProvider.getApplicationContext()
    companion object { @BeforeClass @JvmStatic fun servidor() = ServidorStub.iniciar() }

    @Test fun depoisDoCadastroMostraTesteGratisAtalhosESeloDoSuporte() {
        val sessao = ServidorStub.cadastrarLoja(app)
        // O suporte responde pelo stub: uma mensagem não lida para o selo do atalho.
        val corpo = """{"vendedorId":"${sessao.vendedorId}","texto":"Olá!"}""".toRequestBody("application/json".toMediaType())
        OkHttpClient().newCall(Request.Builder().url(RetrofitClient.baseUrl + "suporte/responder").post(corpo).build())
            .execute().use { assertEquals(201, it.code) }

        regra.setContent { BelriNiaTheme { val nav = rememberNavController()
            NavHost(nav, startDestination = Screen.Home.route) {
                composable(Screen.Home.route) { HomeScreen(app, nav) }
                composable(Screen.Cashback.route) { Text("tela cashback") } } } }

        regra.waitUntil(10_000) { regra.onAllNodesWithText("Faltam 5 dias de teste grátis").fetchSemanticsNodes().isNotEmpty() }
        regra.onNodeWithText(sessao.nomeLoja, substring = true).assertExists()
        regra.onNodeWithText("Compre agora").assertExists()
        regra.onNodeWithText("Perfil").assertExists()
        regra.waitUntil(10_000) { regra.onAllNodesWithText("1").fetchSemanticsNodes().isNotEmpty() }
        regra.onNodeWithText("Cashback").performClick()
        regra.onNodeWithText("tela cashback").assertExists()
    }

    @Test fun diasRestantesContamODiaComecado() {
        val agora = System.currentTimeMillis()
        val dia = 24L * 60 * 60 * 1000
        assertEquals(5, diasRestantesTrial(agora + 5 * dia))
        assertEquals(2, diasRestantesTrial(agora + dia + 60_000))
        assertEquals(1, diasRestantesTrial(agora + 60_000))
        assertEquals(0, diasRestantesTrial(agora - dia))
    }
}
