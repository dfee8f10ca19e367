/*
 * Checks the settings screen against the stub server: uploading and removing the logo, saving the
 * PIX key, and logging out. The gallery is replaced by an ActivityResultRegistry that answers at
 * once with a 2000x1000 JPEG written to the cache dir. The registry is provided through
 * LocalActivityResultRegistryOwner, so the screen's picker gets that photo. Each step is confirmed
 * both by a message on screen and by the profile fetched from the server. The last step expects
 * navigation to the login route and an empty stored session.
 */
package com.belrinia.app.ui.configuracoes

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.app.ActivityOptionsCompat
import androidx.navigation.compose.*
import androidx.test.core.app.ApplicationProvider
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.remote.RetrofitClient
import com.belrinia.app.teste.ServidorStub
import com.belrinia.app.ui.navigation.Screen
import com.belrinia.app.ui.theme.BelriNiaTheme
import java.io.File
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@OptIn(ExperimentalCoroutinesApi::class, ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h1400dp")
class ConfiguracoesScreenTest {
    // Efeitos num dispatcher que enfileira: o que volta do Room (logout) segue na thread principal.
    @get:Rule val regra = createAndroidComposeRule<ComponentActivity>(effectContext = StandardTestDispatcher())
    private val app: BelriNiaApp get() = ApplicationProvider.getApplicationContext()
    companion object { @BeforeClass @JvmStatic fun servidor() = ServidorStub.iniciar() }

    private fun esperar(texto: String) =
        regra.waitUntil(10_000) { regra.onAllNodesWithText(texto).fetchSemanticsNodes().isNotEmpty() }

    @Test fun logoReduzidaEnviadaERemovidaChavePixSalvaESairVaiProLogin() {
        val sessao = ServidorStub.cadastrarLoja(app)
        // Fetches the profile from the server on each call, so each later check sees the latest
        // values.
        val perfil = { runBlocking { RetrofitClient.api.perfil("Bearer ${sessao.token}").body()!! } }
        // A galeria devolve uma foto de 2000x1000.
        val foto = File(app.cacheDir, "foto.jpg").apply { outputStream().use {
            Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        // A registry that answers every launch at once with the photo's file Uri, in place of the
        // gallery.
        val galeria = object : ActivityResultRegistryOwner {
            override val activityResultRegistry = object : ActivityResultRegistry() {
                override fun <I, O> onLaunch(codigo: Int, c: ActivityResultContract<I, O>, e: I, o: ActivityOptionsCompat?) {
                    dispatchResult(codigo, Uri.fromFile(foto)) }
            }
        }
        regra.setContent { BelriNiaTheme { val nav = rememberNavController()
            NavHost(nav, startDestination = Screen.Configuracoes.route) {
                composable(Screen.Configuracoes.route) {
                    // The screen's launcher takes its registry from this composition local, so the
                    // fake registry handles Escolher logo.
                    CompositionLocalProvider(LocalActivityResultRegistryOwner provides galeria) { ConfiguracoesScreen(app, nav) } }
                // Placeholder for the login route that logging out navigates to.
                composable(Screen.Login.route) { Text("tela login") } } } }

        esperar("Escolher logo")
        regra.onNodeWithText("Escolher logo").performClick()
        esperar("Logo atualizada!")
        // Downloads the uploaded image from the logoUrl in the profile.
        val enviada = OkHttpClient().newCall(Request.Builder().url(perfil().logoUrl!!).build()).execute().use { it.body!!.bytes() }
        val logo = BitmapFactory.decodeByteArray(enviada, 0, enviada.size)
        // Scaling 2000x1000 so that the long side becomes 512 keeps the 2:1 ratio: 1000 × 512 /
        // 2000 = 256.
        assertEquals(512 to 256, logo.width to logo.height)

        regra.onNodeWithText("Remover logo").performClick()
        esperar("Logo removida.")
        regra.onNodeWithText("Escolher logo").assertExists()
        // After removal the profile has no logoUrl, and the pick button is shown again.
        assertNull(perfil().logoUrl)

        // The PIX key field is matched only by having a text action, so it is expected to be the
        // only text field here.
        regra.onNode(hasSetTextAction()).performTextInput("loja@pix.com")
        regra.onNodeWithText("Salvar chave PIX").performClick()
        esperar("Chave PIX salva!")
        assertEquals("loja@pix.com", perfil().chavePix)

        regra.onNodeWithText("Sair da conta").performClick()
        esperar("tela login")
        // Logging out must also clear the stored session, not only navigate away.
        assertNull(runBlocking { app.sessaoManager.sessaoAtual() })
    }
}
