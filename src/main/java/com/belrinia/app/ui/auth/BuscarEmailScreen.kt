/*
 * Renders a Compose form where the user types a company name and asks the app's auth repository
 * for the e-mail addresses registered under it. Four remembered state values drive the screen: the
 * typed name, a loading flag, the result list and an error message. The button launches the lookup
 * in the composition's coroutine scope, and the Result callbacks update that state, which
 * recomposes the error text, the bulleted results and the reset-password link. Two text buttons
 * move on to the forgot-password route or pop the back stack.
 */
package com.belrinia.app.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.ui.navigation.Screen
import kotlinx.coroutines.launch

@Composable
fun BuscarEmailScreen(
    app: BelriNiaApp,
    navController: NavHostController
) {
    // This holds the field's raw text. It is trimmed only when sent to the repository, so a name
    // with surrounding spaces still enables the button.
    var nomeEmpresa by remember { mutableStateOf("") }
    // While true, the button is disabled and reads "Buscando...", so a second search cannot start
    // until the first one returns.
    var carregando by remember { mutableStateOf(false) }
    var resultados by remember { mutableStateOf<List<String>>(emptyList()) }
    var erro by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Não lembro meu e-mail", style = MaterialTheme.typography.headlineSmall)
        Text("Digite o nome da empresa que você cadastrou.", style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(24.dp))

        OutlinedTextField(
            value = nomeEmpresa,
            onValueChange = { nomeEmpresa = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Nome da empresa") }
        )
        Spacer(Modifier.height(16.dp))

        // Clearing erro before launching hides an earlier message during the new search. The
        // button is enabled only when nothing is loading and the name has non-whitespace text.
        Button(
            onClick = {
                erro = null
                carregando = true
                scope.launch {
                    // Both branches reset carregando. A successful but empty list is shown as an
                    // error message rather than as an empty result area.
                    app.authRepository.buscarEmailPorEmpresa(nomeEmpresa.trim()).fold(
                        onSuccess = { list ->
                            carregando = false
                            resultados = list
                            if (list.isEmpty()) erro = "Nenhuma empresa encontrada com esse nome"
                        },
                        onFailure = { e ->
                            carregando = false
                            erro = e.message ?: "Erro ao buscar"
                        }
                    )
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !carregando && nomeEmpresa.isNotBlank()
        ) {
            Text(if (carregando) "Buscando..." else "Buscar")
        }

        erro?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(top = 8.dp)) }

        resultados.forEach { nome ->
            Text("• $nome", modifier = Modifier.padding(top = 8.dp))
        }

        // The reset link appears only after a search has returned at least one name.
        if (resultados.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            TextButton(onClick = { navController.navigate(Screen.EsqueciSenha.route) }) {
                Text("Quero redefinir a senha")
            }
        }

        // This leaves the screen by popping the back stack rather than navigating to a fixed
        // route.
        TextButton(onClick = { navController.popBackStack() }) {
            Text("Voltar ao login")
        }
    }
}
