package com.belrinia.app.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.ui.navigation.Screen
import kotlinx.coroutines.launch

@Composable
fun EsqueciSenhaScreen(
    app: BelriNiaApp,
    navController: NavHostController
) {
    var email by remember { mutableStateOf("") }
    var carregando by remember { mutableStateOf(false) }
    var erro by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Esqueci minha senha", style = MaterialTheme.typography.headlineSmall)
        Text("Enviaremos um código para o seu e-mail.", style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(24.dp))

        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("E-mail") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
        )
        Spacer(Modifier.height(16.dp))

        Button(
            onClick = {
                erro = null
                carregando = true
                scope.launch {
                    val enviado = email.trim()
                    app.authRepository.esqueciSenha(enviado).fold(
                        onSuccess = {
                            carregando = false
                            navController.navigate(Screen.RedefinirSenha.rota(enviado))
                        },
                        onFailure = { e ->
                            carregando = false
                            erro = e.message ?: "Não foi possível enviar o código"
                        }
                    )
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !carregando && email.isNotBlank()
        ) {
            Text(if (carregando) "Enviando..." else "Enviar código")
        }

        erro?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(top = 8.dp)) }

        TextButton(onClick = { navController.popBackStack() }) {
            Text("Voltar ao login")
        }
    }
}
