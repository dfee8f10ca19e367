package com.belrinia.app.data.remote

import com.belrinia.app.BuildConfig
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    /**
     * Endereço do servidor (REST e socket.io): BuildConfig.BASE_URL, ou a propriedade de sistema
     * "belrinia.baseUrl" quando definida (execuções e testes contra o servidor de stubs/).
     */
    val baseUrl: String = System.getProperty("belrinia.baseUrl") ?: BuildConfig.BASE_URL

    // Disparado quando o back-end responde 401 em uma requisicao enviada com token (exceto o logout), recebendo o token que falhou.
    @Volatile
    var aoSessaoExpirar: ((tokenQueFalhou: String) -> Unit)? = null

    private val logging = HttpLoggingInterceptor().apply {
        // With NONE, this interceptor logs nothing.
        level = HttpLoggingInterceptor.Level.NONE
    }

    private val interceptorSessaoExpirada = Interceptor { chain ->
        val requisicao = chain.request()
        // The request goes out first. The 401 check runs only on the response received, and that
        // response is returned unchanged whatever the callback does.
        val resposta = chain.proceed(requisicao)
        val tokenEnviado = requisicao.header("Authorization")
        // Matched by suffix, so a 401 from any path ending in auth/logout never fires the
        // callback.
        val isLogout = requisicao.url.encodedPath.endsWith("auth/logout")
        if (resposta.code == 401 && tokenEnviado != null && !isLogout) {
            // Passes the raw token: a leading "Bearer " is removed and spaces are trimmed.
            aoSessaoExpirar?.invoke(tokenEnviado.removePrefix("Bearer ").trim())
        }
        resposta
    }

    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(interceptorSessaoExpirada)
        .addInterceptor(logging)
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    // Cliente separado com limites de tempo maiores para uploads demorados; o cliente acima mantem o limite de 20s.
    private val okHttpUploadLongo = OkHttpClient.Builder()
        .addInterceptor(interceptorSessaoExpirada)
        .connectTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(3, TimeUnit.MINUTES)
        .readTimeout(3, TimeUnit.MINUTES)
        .build()

    // Mesmo ApiService, usando o cliente com limites de tempo maiores.
    val apiUploadLongo: ApiService by lazy {
        // Has no logging interceptor but shares the 401 callback.
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpUploadLongo)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    val api: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
