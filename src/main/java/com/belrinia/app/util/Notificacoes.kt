/*
 * Builds and posts the app's local notifications for new orders, customer chat messages and
 * support replies, and builds the ongoing "app active" notification that callers display
 * themselves. criarCanais registers the four channels that the builders name, so on Android 8+ it
 * has to run before anything is posted. Each posting method builds a notification, gets a tap
 * intent from abrirApp that opens MainActivity with a screen extra, and passes it to mostrar,
 * which checks permission first. Notification ids come from the order id, so a newer notification
 * for the same order replaces the older one, and limparPedido or limparMensagens can cancel it.
 */
package com.belrinia.app.util

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.belrinia.app.MainActivity
import com.belrinia.app.R
import com.belrinia.app.data.local.entity.PedidoEntity
import com.belrinia.app.data.remote.dto.ItemPedidoDto
import com.google.gson.Gson
import java.text.NumberFormat
import java.util.Locale

/**
 * Notificações locais do app:
 *  - pedido novo
 *  - mensagem nova de cliente
 *  - mensagem nova do suporte
 *  - um aviso fixo de "app ativo" para continuar recebendo pedidos e mensagens.
 */
object Notificacoes {

    /**
     * Channel ids persist on the device with the user's settings, so renaming one creates a new
     * channel and leaves the old one behind.
     */
    private const val CANAL_PEDIDOS = "pedidos"
    private const val CANAL_MENSAGENS = "mensagens"
    private const val CANAL_SUPORTE = "suporte"
    private const val CANAL_SERVICO = "servico"

    const val ID_SERVICO = 1

    /**
     * abrirApp stores the order id under one of these keys, or "1" when no id is given.
     */
    const val EXTRA_PEDIDO = "abrir_pedido"
    const val EXTRA_CHAT = "abrir_chat"
    const val EXTRA_SUPORTE = "abrir_suporte"

    fun criarCanais(ctx: Context) {
        // Channels exist only from API 26; on older versions the builders' priority and defaults
        // take their place.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = ctx.getSystemService(NotificationManager::class.java) ?: return

        // Creating a channel whose id already exists does not change the importance or vibration
        // it already has; only the name and description are updated.
        nm.createNotificationChannel(
            NotificationChannel(CANAL_PEDIDOS, "Pedidos novos", NotificationManager.IMPORTANCE_HIGH).apply {
                description = "Aviso quando um cliente faz um pedido pelo seu link"
                enableVibration(true)
                // The pattern waits 0 ms, vibrates 400 ms, pauses 200 ms, then vibrates 400 ms.
                vibrationPattern = longArrayOf(0, 400, 200, 400)
            }
        )
        nm.createNotificationChannel(
            NotificationChannel(CANAL_MENSAGENS, "Mensagens dos clientes", NotificationManager.IMPORTANCE_HIGH).apply {
                description = "Aviso quando um cliente manda mensagem no chat do pedido"
                enableVibration(true)
            }
        )
        nm.createNotificationChannel(
            NotificationChannel(CANAL_SUPORTE, "Suporte", NotificationManager.IMPORTANCE_HIGH).apply {
                description = "Respostas da equipe de suporte"
                enableVibration(true)
            }
        )
        // Low importance lets the ongoing notification stay in the bar without sound or a heads-up
        // popup.
        nm.createNotificationChannel(
            NotificationChannel(CANAL_SERVICO, "Avisos ativos", NotificationManager.IMPORTANCE_LOW).apply {
                description = "Fica na barra para o app continuar recebendo pedidos e mensagens"
                setShowBadge(false)
            }
        )
    }

    /** Há permissão de notificar? (Android 13+ exige POST_NOTIFICATIONS). */
    fun permitido(ctx: Context): Boolean {
        // Below Android 13 the runtime permission does not exist, so only the app-level switch
        // checked by areNotificationsEnabled matters.
        val permOk = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
        return permOk && NotificationManagerCompat.from(ctx).areNotificationsEnabled()
    }

    /**
     * codigo is the request code; distinct codes keep one PendingIntent per target, so
     * FLAG_UPDATE_CURRENT for one order does not overwrite another order's extra.
     */
    private fun abrirApp(ctx: Context, extra: String?, pedidoId: String?, codigo: Int): PendingIntent {
        val intent = Intent(ctx, MainActivity::class.java).apply {
            // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity is brought forward and
            // receives the intent instead of a second instance being stacked.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
            // A null extra, as in servico, opens the app with no screen extra.
            if (extra != null) putExtra(extra, pedidoId ?: "1")
        }
        return PendingIntent.getActivity(
            ctx, codigo, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * The prefixes keep the two kinds apart for the same order: order "42" hashes "p-42" for the
     * order and "m-42" for its chat.
     */
    private fun idPedido(pedidoId: String) = "p-$pedidoId".hashCode()
    private fun idMensagem(pedidoId: String) = "m-$pedidoId".hashCode()

    private fun mostrar(ctx: Context, id: Int, n: Notification) {
        // Without permission the notification is dropped silently; callers get no signal.
        if (!permitido(ctx)) return
        try {
            NotificationManagerCompat.from(ctx).notify(id, n)
        } catch (_: SecurityException) {
            // Permissão retirada entre o check e o notify — ignora.
        }
    }

    /** Nome da forma de pagamento para mostrar (nos avisos e no detalhe do pedido). */
    fun nomeDoPagamento(forma: String) = when (forma) {
        "DINHEIRO" -> "Dinheiro"
        "PIX" -> "Pix"
        "CARTAO_NA_ENTREGA" -> "Cartão na entrega"
        else -> forma
    }

    /**
     * A new formatter is built on each read and formats values as Brazilian reais with a comma
     * decimal.
     */
    private val moeda: NumberFormat
        get() = NumberFormat.getCurrencyInstance(Locale.forLanguageTag("pt-BR"))

    fun novoPedido(ctx: Context, pedido: PedidoEntity) {
        // Bad or missing JSON falls back to an empty list. The title then reads "0 itens" and the
        // expanded text is only the summary line.
        val itens = runCatching {
            Gson().fromJson(pedido.itensJson, Array<ItemPedidoDto>::class.java).toList()
        }.getOrDefault(emptyList())
        val totalItens = itens.sumOf { it.quantidade }
        val resumoItens = itens.joinToString("\n") { "${it.quantidade}x ${it.nomeProduto}" }
        // Example: quantities 2 and 1 with total 25.0 and "PIX" give "3 itens · R$ 25,00 · Pix".
        val topo = "$totalItens ${if (totalItens == 1) "item" else "itens"} · " +
            "${moeda.format(pedido.total)} · ${nomeDoPagamento(pedido.formaPagamento)}"

        val n = NotificationCompat.Builder(ctx, CANAL_PEDIDOS)
            .setSmallIcon(R.drawable.ic_notificacao)
            .setContentTitle("Novo pedido de ${pedido.clienteNome}")
            .setContentText(topo)
            .setStyle(NotificationCompat.BigTextStyle().bigText(
                if (resumoItens.isBlank()) topo else "$topo\n$resumoItens"
            ))
            .setCategory(NotificationCompat.CATEGORY_EVENT)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setWhen(pedido.criadoEm)
            .setAutoCancel(true)
            .setContentIntent(abrirApp(ctx, EXTRA_PEDIDO, pedido.id, idPedido(pedido.id)))
            .build()

        mostrar(ctx, idPedido(pedido.id), n)
    }

    fun novaMensagem(ctx: Context, pedido: PedidoEntity, texto: String) {
        val n = NotificationCompat.Builder(ctx, CANAL_MENSAGENS)
            .setSmallIcon(R.drawable.ic_notificacao)
            .setContentTitle("${pedido.clienteNome} mandou uma mensagem")
            .setContentText(texto)
            .setStyle(NotificationCompat.BigTextStyle().bigText(texto))
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setAutoCancel(true)
            .setContentIntent(abrirApp(ctx, EXTRA_CHAT, pedido.id, idMensagem(pedido.id)))
            .build()

        // Since the id depends only on the order, each new message replaces the previous one for
        // that order, and only the latest text is shown.
        mostrar(ctx, idMensagem(pedido.id), n)
    }

    fun suporte(ctx: Context, texto: String) {
        val n = NotificationCompat.Builder(ctx, CANAL_SUPORTE)
            .setSmallIcon(R.drawable.ic_notificacao)
            .setContentTitle("Suporte BelriNia")
            .setContentText(texto)
            .setStyle(NotificationCompat.BigTextStyle().bigText(texto))
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setAutoCancel(true)
            .setContentIntent(abrirApp(ctx, EXTRA_SUPORTE, "1", idSuporte()))
            .build()

        mostrar(ctx, idSuporte(), n)
    }

    /** Notificação fixa de "app ativo". */
    fun servico(ctx: Context): Notification =
        NotificationCompat.Builder(ctx, CANAL_SERVICO)
            .setSmallIcon(R.drawable.ic_notificacao)
            .setContentTitle("BelriNia ativo")
            .setContentText("Você será avisado de novos pedidos e mensagens.")
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)
            .setSilent(true)
            .setContentIntent(abrirApp(ctx, null, null, 0))
            .build()

    fun limparPedido(ctx: Context, pedidoId: String) {
        // Recomputes the same hash id used when posting; if nothing with that id is showing,
        // nothing happens.
        NotificationManagerCompat.from(ctx).cancel(idPedido(pedidoId))
    }

    fun limparMensagens(ctx: Context, pedidoId: String) {
        NotificationManagerCompat.from(ctx).cancel(idMensagem(pedidoId))
    }

    /**
     * A constant id shared by every support notification, unlike the per-order hashed ids.
     */
    private fun idSuporte() = 9999
}
