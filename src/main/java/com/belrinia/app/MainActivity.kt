package com.belrinia.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.compose.rememberNavController
import com.belrinia.app.service.ServicoAvisos
import com.belrinia.app.ui.navigation.NavGraph
import com.belrinia.app.ui.theme.BelriNiaTheme
import com.belrinia.app.util.ChatAberto
import com.belrinia.app.util.Notificacoes
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/** Hospeda o grafo de navegação e reage ao login/logout. */
class MainActivity : ComponentActivity() {
    /**
     * Destino pendente vindo de um toque numa notificação. Fica em estado de Compose de
     * propósito: quando uma notificação chega com o app aberto, cai em onNewIntent (a activity
     * já existe e não recompõe sozinha), e precisa virar pra Compose navegar.
     */
    private var destino by mutableStateOf<String?>(null)

    /** Pede a permissão de notificações; o resultado não é usado. */
    private val pedirPermissaoDeAvisos = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { /* o usuário decide; não há o que fazer se recusar */ }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = application as BelriNiaApp
        destino = destinoDe(intent)

        // Channels are created before the service can start, since notifications on API 26+ need
        // an existing channel.
        Notificacoes.criarCanais(this)
        pedirPermissaoDeAvisosSePreciso()

        // O serviço de avisos só existe enquanto há sessão.
        lifecycleScope.launch {
            // Collection stops at onStop and restarts at onStart, and distinctUntilChanged starts
            // fresh each time, so every return to the foreground calls iniciar or parar again for
            // the current session.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                app.sessaoManager.sessaoFlow
                    .map { it != null }
                    .distinctUntilChanged()
                    .collect { logado ->
                        if (logado) ServicoAvisos.iniciar(this@MainActivity)
                        else ServicoAvisos.parar(this@MainActivity)
                    }
            }
        }

        setContent {
            BelriNiaTheme {
                Surface(Modifier.fillMaxSize()) {
                    val navController = rememberNavController()
                    NavGraph(
                        navController = navController,
                        app = app,
                        destinoAbrir = destino,
                        aoAbrirDestino = { destino = null },
                    )
                }
            }
        }
    }

    // Intent novo com a activity já aberta: atualiza o destino pendente.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the launch intent so later getIntent calls see this one, not the one the
        // activity was created with.
        setIntent(intent)
        destino = destinoDe(intent)
    }

    // Marca o app como visível enquanto está em primeiro plano.
    override fun onStart() {
        super.onStart()
        ChatAberto.appVisivel = true
    }

    override fun onStop() {
        // Cleared before super.onStop, so the flag is already false while the stop runs.
        ChatAberto.appVisivel = false
        super.onStop()
    }

    /**
     * Returns "kind:value", such as "chat:42". The first non-blank extra wins, so an intent with
     * both abrir_chat and abrir_pedido opens the chat. Returns null for a null intent or when all
     * three are missing or blank.
     */
    private fun destinoDe(intent: Intent?): String? {
        // Ordem de prioridade: suporte, chat, pedido.
        intent?.getStringExtra("abrir_suporte")?.takeIf { it.isNotBlank() }
            ?.let { return "suporte:$it" }
        intent?.getStringExtra("abrir_chat")?.takeIf { it.isNotBlank() }
            ?.let { return "chat:$it" }
        intent?.getStringExtra("abrir_pedido")?.takeIf { it.isNotBlank() }
            ?.let { return "pedido:$it" }
        return null
    }

    private fun pedirPermissaoDeAvisosSePreciso() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33; below that nothing is
        // requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        val concedida = ContextCompat.checkSelfPermission(
            this, Manifest.permission.POST_NOTIFICATIONS,
        ) == PackageManager.PERMISSION_GRANTED
        if (!concedida) {
            pedirPermissaoDeAvisos.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}
