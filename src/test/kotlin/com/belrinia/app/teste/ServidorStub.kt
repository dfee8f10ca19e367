package com.belrinia.app.teste

import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.remote.RetrofitClient
import com.belrinia.app.util.SessaoAtual
import java.io.File
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * O servidor de stubs/ para os testes: um processo node por JVM de teste, na porta que o surefire
 * dá em belrinia.stub.porta (a mesma do belrinia.baseUrl que o app lê). O processo e o seu log
 * ficam nas propriedades do sistema, que todas as sandboxes do Robolectric compartilham.
 */
object ServidorStub {
    private const val PROCESSO = "belrinia.stub.processo"
    private const val LOG = "belrinia.stub.log"

    fun iniciar() = synchronized(System.getProperties()) {
        val atual = System.getProperties()[PROCESSO] as Process?
        if (atual == null || !atual.isAlive) subir()
    }

    /** Derruba e sobe o servidor de novo na mesma porta: ele esquece todo o seu estado. */
    fun reiniciar() = synchronized(System.getProperties()) {
        (System.getProperties()[PROCESSO] as Process?)?.apply { destroy(); waitFor(10, TimeUnit.SECONDS) }
        subir()
    }

    /** Um POST de JSON ao servidor pelo lado que não é o app (o cliente, o suporte), sem token. */
    fun post(caminho: String, json: String) {
        val corpo = json.toRequestBody("application/json".toMediaType())
        OkHttpClient().newCall(Request.Builder().url(RetrofitClient.baseUrl + caminho).post(corpo).build()).execute().use {
            check(it.isSuccessful) { "POST $caminho: ${it.code} ${it.body?.string()}" }
        }
    }

    /** As linhas que o servidor escreveu até agora. */
    @Suppress("UNCHECKED_CAST")
    fun log(): List<String> = System.getProperties()[LOG] as List<String>? ?: emptyList()

    private fun subir() {
        val porta = System.getProperty("belrinia.stub.porta") ?: error("sem belrinia.stub.porta")
        val processo = ProcessBuilder("node", "--require", File("src/test/resources/relogio.js").absolutePath, "server.js")
            .directory(File("stubs"))
            .redirectErrorStream(true)
            .apply { environment()["PORT"] = porta }
            .start()
        val log = CopyOnWriteArrayList<String>()
        val leitor = processo.inputStream.bufferedReader()
        while (true) {
            val linha = leitor.readLine() ?: error("o servidor de stubs parou: $log")
            log += linha
            if (linha.startsWith("stub ouvindo em ")) break
        }
        Thread { leitor.forEachLine { log += it } }.apply { isDaemon = true }.start()
        System.getProperties()[PROCESSO] = processo
        System.getProperties()[LOG] = log
        Runtime.getRuntime().addShutdownHook(Thread { processo.destroy() })
    }

    /** Cadastra uma loja nova no servidor pelo AuthRepository do app; a sessão fica guardada. */
    fun cadastrarLoja(app: BelriNiaApp, senha: String = "segredo1"): SessaoAtual = runBlocking {
        val marca = UUID.randomUUID().toString().take(8)
        app.authRepository.cadastrar("Loja $marca", emailDe("Loja $marca"), senha, "11999990000", "LANCHONETE")
            .getOrThrow()
        app.sessaoManager.sessaoAtual()!!
    }

    /** Uma loja cadastrada há 6 dias (src/test/resources/relogio.js): o seu teste grátis já acabou. */
    fun cadastrarLojaDeSeisDiasAtras(app: BelriNiaApp): SessaoAtual {
        val processo = System.getProperties()[PROCESSO] as Process
        val alternarRelogio = { ProcessBuilder("kill", "-USR2", processo.pid().toString()).start().waitFor(); Thread.sleep(300) }
        alternarRelogio()
        try {
            return cadastrarLoja(app)
        } finally {
            alternarRelogio()
        }
    }

    /** O e-mail com que [cadastrarLoja] cadastrou a loja deste nome. */
    fun emailDe(nomeLoja: String) = nomeLoja.replace(" ", "").lowercase() + "@teste.com"
}
