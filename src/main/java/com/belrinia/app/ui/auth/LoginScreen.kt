package com.belrinia.app.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.ui.navigation.Screen
import kotlinx.coroutines.launch

@Composable
fun LoginScreen(
    app: BelriNiaApp,
    navController: NavHostController
) {
    var email by remember { mutableStateOf("") }
    var senha by remember { mutableStateOf("") }
    var carregando by remember { mutableStateOf(false) }
    var erro by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("BelriNia", style = MaterialTheme.typography.headlineLarge, color = MaterialTheme.colorScheme.primary)
        Text("Entre na sua loja", style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(24.dp))

        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("E-mail") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
        )
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(
            value = senha,
            onValueChange = { senha = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Senha") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
        )
        Spacer(Modifier.height(16.dp))

        Button(
            onClick = {
                erro = null
                carregando = true
                scope.launch {
                    app.authRepository.login(email.trim(), senha).fold(
                        onSuccess = {
                            carregando = false
                            navController.navigate(Screen.Home.route) { popUpTo(0) }
                        },
                        onFailure = { e ->
                            carregando = false
                            erro = e.message ?: "Não foi possível entrar"
                        }
                    )
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !carregando && email.isNotBlank() && senha.isNotBlank()
        ) {
            Text(if (carregando) "Entrando..." else "Entrar")
        }

        erro?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(top = 8.dp)) }

        Spacer(Modifier.height(8.dp))
        TextButton(onClick = { navController.navigate(Screen.Cadastro.route) }) {
            Text("Criar conta com teste grátis")
        }
        TextButton(onClick = { navController.navigate(Screen.EsqueciSenha.route) }) {
            Text("Esqueci minha senha")
        }
        TextButton(onClick = { navController.navigate(Screen.BuscarEmail.route) }) {
            Text("Não lembro meu e-mail")
        }
        TextButton(onClick = { navController.navigate(Screen.SuporteVisitante.route) }) {
            Text("Falar com o suporte")
        }
    }
}
