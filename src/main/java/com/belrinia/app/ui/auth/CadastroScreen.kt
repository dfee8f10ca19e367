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
import androidx.compose.material3.FilterChip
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
import com.belrinia.app.BuildConfig
import com.belrinia.app.domain.model.TipoNegocio
import com.belrinia.app.ui.navigation.Screen
import kotlinx.coroutines.launch

/** Nome de cada tipo de negócio na tela. */
private fun TipoNegocio.rotulo() = when (this) {
    TipoNegocio.LANCHONETE -> "Lanchonete"
    TipoNegocio.RESTAURANTE -> "Restaurante"
    TipoNegocio.DELIVERY_AUTONOMO -> "Delivery autônomo"
    TipoNegocio.OUTRO -> "Outro"
}

@Composable
fun CadastroScreen(
    app: BelriNiaApp,
    navController: NavHostController
) {
    var nomeEmpresa by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var senha by remember { mutableStateOf("") }
    var telefone by remember { mutableStateOf("") }
    var tipo by remember { mutableStateOf(TipoNegocio.LANCHONETE) }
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
        Text("Criar conta", style = MaterialTheme.typography.headlineSmall)
        Text("Teste grátis por ${BuildConfig.TRIAL_DIAS} dias.", style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(24.dp))

        OutlinedTextField(
            value = nomeEmpresa,
            onValueChange = { nomeEmpresa = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Nome da empresa") },
            singleLine = true
        )
        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("E-mail") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
        )
        OutlinedTextField(
            value = senha,
            onValueChange = { senha = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Senha") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
        )
        OutlinedTextField(
            value = telefone,
            onValueChange = { telefone = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Telefone") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
        )
        Spacer(Modifier.height(12.dp))
        Text("Tipo de negócio", style = MaterialTheme.typography.labelLarge)
        TipoNegocio.entries.forEach { opcao ->
            FilterChip(
                selected = tipo == opcao,
                onClick = { tipo = opcao },
                label = { Text(opcao.rotulo()) }
            )
        }
        Spacer(Modifier.height(16.dp))

        Button(
            onClick = {
                if (listOf(nomeEmpresa, email, senha, telefone).any { it.isBlank() }) {
                    erro = "Preencha todos os campos"
                    return@Button
                }
                erro = null
                carregando = true
                scope.launch {
                    app.authRepository.cadastrar(nomeEmpresa.trim(), email.trim(), senha, telefone.trim(), tipo.name).fold(
                        onSuccess = {
                            carregando = false
                            navController.navigate(Screen.Home.route) { popUpTo(0) }
                        },
                        onFailure = { e ->
                            carregando = false
                            erro = e.message ?: "Não foi possível criar a conta"
                        }
                    )
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !carregando
        ) {
            Text(if (carregando) "Criando..." else "Criar conta")
        }

        erro?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(top = 8.dp)) }

        TextButton(onClick = { navController.popBackStack() }) {
            Text("Já tenho conta")
        }
    }
}
