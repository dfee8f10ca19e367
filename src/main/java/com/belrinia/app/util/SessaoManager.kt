package com.belrinia.app.util

import android.content.Context
import android.provider.Settings
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.security.MessageDigest
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** O DataStore de preferências do app, onde a sessão fica guardada. */
private val Context.dataStore by preferencesDataStore(name = "sessao")

/**
 * Gerencia token + metadados da sessão no DataStore.
 *
 * ### device_id
 * Preferimos o Android ID (Settings.Secure.ANDROID_ID), usado apenas como
 * HASH, não o valor puro.
 *
 * Quando o Android ID não está disponível, caímos num UUID gerado e salvo
 * local.
 */
class SessaoManager(private val context: Context) {

    /**
     * These strings are the stored key names; renaming one orphans data already saved under it.
     */
    private object Chaves {
        val TOKEN = stringPreferencesKey("token")
        val VENDEDOR_ID = stringPreferencesKey("vendedor_id")
        val SLUG = stringPreferencesKey("slug")
        val NOME_LOJA = stringPreferencesKey("nome_loja")
        val TRIAL_EXPIRA_EM = longPreferencesKey("trial_expira_em")
        val ASSINATURA_ATIVA = booleanPreferencesKey("assinatura_ativa")
        val LOGO_URL = stringPreferencesKey("logo_url")
        val CHAVE_PIX = stringPreferencesKey("chave_pix")
        val DEVICE_ID = stringPreferencesKey("device_id")
    }

    val tokenFlow: Flow<String?> = context.dataStore.data.map { it[Chaves.TOKEN] }

    /**
     * The session is null unless token, vendedor_id and slug are all stored; the other fields fall
     * back to defaults.
     */
    val sessaoFlow: Flow<SessaoAtual?> = context.dataStore.data.map { prefs ->
        val token = prefs[Chaves.TOKEN] ?: return@map null
        val vendedorId = prefs[Chaves.VENDEDOR_ID] ?: return@map null
        val slug = prefs[Chaves.SLUG] ?: return@map null
        SessaoAtual(
            token = token,
            vendedorId = vendedorId,
            slug = slug,
            nomeLoja = prefs[Chaves.NOME_LOJA].orEmpty(),
            trialExpiraEm = prefs[Chaves.TRIAL_EXPIRA_EM] ?: 0L,
            logoUrl = prefs[Chaves.LOGO_URL],
            chavePix = prefs[Chaves.CHAVE_PIX],
        )
    }

    /**
     * Calculado a partir do próprio DataStore, não da rede.
     */
    val statusAcessoFlow: Flow<StatusAcesso> = context.dataStore.data.map { prefs ->
        val trialExpiraEm = prefs[Chaves.TRIAL_EXPIRA_EM] ?: 0L
        val assinatura = prefs[Chaves.ASSINATURA_ATIVA] ?: false
        when {
            assinatura -> StatusAcesso.ASSINANTE
            // A subscription wins over the trial; a missing expiry (0L) counts as expired. The
            // comparison uses the device clock.
            System.currentTimeMillis() < trialExpiraEm -> StatusAcesso.TRIAL_ATIVO
            else -> StatusAcesso.TRIAL_EXPIRADO
        }
    }

    suspend fun salvarSessao(
        token: String,
        vendedorId: String,
        slug: String,
        nomeLoja: String,
        trialExpiraEm: Long,
        assinaturaAtiva: Boolean,
        logoUrl: String? = null,
    ) {
        context.dataStore.edit { prefs ->
            prefs[Chaves.TOKEN] = token
            prefs[Chaves.VENDEDOR_ID] = vendedorId
            prefs[Chaves.SLUG] = slug
            prefs[Chaves.NOME_LOJA] = nomeLoja
            prefs[Chaves.TRIAL_EXPIRA_EM] = trialExpiraEm
            prefs[Chaves.ASSINATURA_ATIVA] = assinaturaAtiva
            // null/blank = "sem logo": remove o que estava salvo.
            if (!logoUrl.isNullOrBlank()) prefs[Chaves.LOGO_URL] = logoUrl
            else prefs.remove(Chaves.LOGO_URL)
        }
    }

    suspend fun salvarLogo(logoUrl: String?) {
        context.dataStore.edit { prefs ->
            // null/blank apaga o logo que estava salvo.
            if (!logoUrl.isNullOrBlank()) prefs[Chaves.LOGO_URL] = logoUrl
            else prefs.remove(Chaves.LOGO_URL)
        }
    }

    suspend fun salvarChavePix(chavePix: String?) {
        context.dataStore.edit { prefs ->
            // Igual ao logo_url acima: null/blank apaga a chave que estava salva.
            if (!chavePix.isNullOrBlank()) prefs[Chaves.CHAVE_PIX] = chavePix
            else prefs.remove(Chaves.CHAVE_PIX)
        }
    }

    /**
     * A null argument leaves that field untouched.
     */
    suspend fun atualizarAcesso(trialExpiraEm: Long?, assinaturaAtiva: Boolean?) {
        // Nothing to change, so the DataStore write is skipped.
        if (trialExpiraEm == null && assinaturaAtiva == null) return
        context.dataStore.edit { prefs ->
            if (trialExpiraEm != null) prefs[Chaves.TRIAL_EXPIRA_EM] = trialExpiraEm
            if (assinaturaAtiva != null) prefs[Chaves.ASSINATURA_ATIVA] = assinaturaAtiva
        }
    }

    suspend fun tokenAtual(): String? = context.dataStore.data.first()[Chaves.TOKEN]

    suspend fun sessaoAtual(): SessaoAtual? = sessaoFlow.first()

    /** ID estável do aparelho: ANDROID_ID hasheado quando disponível, senão um UUID fixo local. */
    suspend fun deviceId(): String = androidIdEstavel() ?: deviceIdAleatorio()

    /**
     * Se este aparelho tem ANDROID_ID utilizável.
     */
    fun deviceIdEhEstavel(): Boolean = androidIdEstavel() != null

    /** O UUID local salvo, consultado apenas quando há ANDROID_ID utilizável. */
    suspend fun deviceIdAntigo(): String? =
        if (androidIdEstavel() != null) context.dataStore.data.first()[Chaves.DEVICE_ID]
        else null

    private fun androidIdEstavel(): String? {
        // Any exception from the resolver is treated the same as a missing ANDROID_ID.
        val androidId = runCatching {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }.getOrNull()?.trim()?.lowercase()
        // ID vazio, curto demais ou todo zerado não identifica o aparelho;
        // nesses casos caímos no UUID próprio.
        if (androidId.isNullOrEmpty()) return null
        // Checked after trim and lowercase, so " 0000000000 " is also rejected.
        if (androidId.length < 8 || androidId.all { it == '0' }) return null
        // ANDROID_ID fixo conhecido: tratado como indisponível.
        if (androidId == "9774d56d682e549c") return null
        // The "belrinia:" prefix means the result differs from a plain SHA-256 of the same
        // ANDROID_ID, and the raw value never leaves this method.
        val hash = MessageDigest.getInstance("SHA-256")
            .digest("belrinia:$androidId".toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
        // SHA-256 yields 64 hex chars; only the first 40 are kept, so the id is always "aid-" plus
        // 40 hex characters (44 in total).
        return "aid-" + hash.take(40)
    }

    private suspend fun deviceIdAleatorio(): String {
        // Returning the stored value keeps the UUID stable across calls and restarts.
        val atual = context.dataStore.data.first()[Chaves.DEVICE_ID]
        if (atual != null) return atual
        val novo = UUID.randomUUID().toString()
        context.dataStore.edit { prefs ->
            // Só grava se nenhuma chamada paralela já gerou um ID.
            if (prefs[Chaves.DEVICE_ID] == null) prefs[Chaves.DEVICE_ID] = novo
        }
        // Re-read after the edit so that, when two calls race, both return whichever UUID was
        // written first rather than their own.
        return context.dataStore.data.first()[Chaves.DEVICE_ID] ?: novo
    }

    /** Logout: apaga token + metadados, mas preserva o device_id. */
    suspend fun encerrarSessao() {
        context.dataStore.edit { prefs ->
            val deviceId = prefs[Chaves.DEVICE_ID]
            prefs.clear()
            deviceId?.let { prefs[Chaves.DEVICE_ID] = it }
        }
    }
}
