package com.belrinia.app.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import java.util.Locale

/**
 * Abrir coisas no app certo a partir do delivery.
 *
 * Aqui o destino é o **app**: navegação turn-by-turn até o cliente, a discagem,
 * o WhatsApp. Cada função tenta o aplicativo combinado e cai para o navegador se
 * ele não estiver instalado.
 */
object Mapas {

    /**
     * Pinning this package makes startActivity throw when Maps is missing. That sends each
     * function to its browser fallback.
     */
    private const val PACOTE_GOOGLE_MAPS = "com.google.android.apps.maps"

    /** Inicia a [intent], tratando a ausência de app como um `false` e não como um crash. */
    private fun iniciar(contexto: Context, intent: Intent): Boolean {
        // Da Activity, abre na pilha dela; de fora dela, exige o flag de tarefa nova.
        if (contexto !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // A SecurityException, such as from an unexported or permission-guarded target, also
        // counts as a failure rather than a crash.
        return try {
            contexto.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        } catch (e: SecurityException) {
            false
        }
    }

    /** Coordenada como a URI de mapa espera: ponto decimal, não vírgula. */
    private fun formatar(valor: Double): String = String.format(Locale.US, "%.6f", valor)

    /**
     * Abre a navegação turn-by-turn até o ponto. `google.navigation:` pede rota assim
     * que o app abre, em vez de só mostrar o pino. Volta `false` se nem o browser
     * conseguir abrir.
     */
    fun abrirRota(contexto: Context, latitude: Double, longitude: Double): Boolean {
        // Locale.US keeps the decimal point. For example, -23.5 gives "-23.500000" and not
        // "-23,500000", which would clash with the comma between latitude and longitude.
        val coordenadas = "${formatar(latitude)},${formatar(longitude)}"

        // mode=d requests driving directions.
        val navegacao = Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=$coordenadas&mode=d"))
            .setPackage(PACOTE_GOOGLE_MAPS)
        if (iniciar(contexto, navegacao)) return true

        val navegacaoNoNavegador = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://www.google.com/maps/dir/?api=1&destination=$coordenadas&travelmode=driving"),
        )
        return iniciar(contexto, navegacaoNoNavegador)
    }

    /** Marca o ponto no mapa sem pedir rota. */
    fun abrirNoMapa(contexto: Context, latitude: Double, longitude: Double, rotulo: String): Boolean {
        val coordenadas = "${formatar(latitude)},${formatar(longitude)}"

        // q=lat,lng(label) drops a pin with that label. The label is encoded so spaces and
        // parentheses don't break the URI.
        val noAppDoMapa = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("geo:$coordenadas?q=$coordenadas(${Uri.encode(rotulo)})"),
        ).setPackage(PACOTE_GOOGLE_MAPS)
        if (iniciar(contexto, noAppDoMapa)) return true

        val noNavegador =
            Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/search/?api=1&query=$coordenadas"))
        return iniciar(contexto, noNavegador)
    }

    /** Mapa por texto de endereço. */
    fun abrirEndereco(contexto: Context, endereco: String): Boolean {
        // Encoding keeps spaces, commas and '#' in the address from splitting the URI.
        val consulta = Uri.encode(endereco)

        // geo:0,0 with q searches by text instead of centering on a coordinate.
        val noAppDoMapa = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=$consulta"))
            .setPackage(PACOTE_GOOGLE_MAPS)
        if (iniciar(contexto, noAppDoMapa)) return true

        val noNavegador = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/search/?api=1&query=$consulta"))
        return iniciar(contexto, noNavegador)
    }

    /** Só os dígitos sobrevivem. */
    private fun soDigitos(telefone: String): String = telefone.filter { it.isDigit() }

    /**
     * Abre o discador com o número já lançado, sem iniciar a chamada.
     */
    fun ligar(contexto: Context, telefone: String): Boolean {
        val numero = soDigitos(telefone)
        // With no digits there is nothing to dial, so nothing is launched.
        if (numero.isEmpty()) return false
        return iniciar(contexto, Intent(Intent.ACTION_DIAL, Uri.parse("tel:$numero")))
    }

    /**
     * `wa.me` entende número internacional e acha o app instalado. Número curto
     * recebe o "55" do Brasil.
     */
    fun abrirWhatsApp(contexto: Context, telefone: String): Boolean {
        val digitos = soDigitos(telefone)
        if (digitos.isEmpty()) return false
        // Up to 11 digits is taken as a national number. For example, "(11) 91234-5678" becomes
        // "5511912345678". Longer input is taken to already carry a country code.
        val numero = if (digitos.length <= 11) "55$digitos" else digitos
        return iniciar(contexto, Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/$numero")))
    }
}
