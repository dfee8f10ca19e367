/*
 * Holds the fixed, parameterless composable lambdas used by the promotions screen. These cover the
 * coupon list headings and empty-state text, the texts and buttons of the delete-coupon and
 * remove-video dialogs, the edit and delete menu entries, the video action buttons, and two
 * labels. Each lambda captures nothing and always draws the same content, so one instance can be
 * reused on every recomposition. The receiver types (LazyItemScope, RowScope) only make a lambda
 * fit slots that expect that scope; none of the bodies use the scope.
 */
package com.belrinia.app.ui.promocoes

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Keeping each lambda as a property of one object creates it once, and every caller passes that
 * same instance. An internal object limits use to this module.
 */
internal object ComposableSingletonsPromocoesScreen {
  val textoNovoCupom: @Composable () -> Unit = { Text("Novo cupom") }

  /**
   * The content description is null because the icon sits beside the "Novo cupom" text. The back
   * icon below has no neighbouring text, so it carries its own description.
   */
  val iconeNovoCupom: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Add, contentDescription = null) }

  val iconeVoltar: @Composable () -> Unit = { Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar") }

  val tituloCupons: @Composable LazyItemScope.() -> Unit = { Text(text = "Cupons de desconto", style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)) }

  val semCupons: @Composable LazyItemScope.() -> Unit = { Text(text = "Você ainda não criou nenhum cupom. Toque em “Novo cupom”, escolha a palavra-chave e quanto de desconto ele dá.", style = MaterialTheme.typography.bodyMedium) }

  /**
   * Putting the 8 dp Spacer inside this item adds space above the video section heading without
   * needing a separate list item.
   */
  val tituloVideo: @Composable LazyItemScope.() -> Unit = { Spacer(modifier = Modifier.height(8.dp)); Text(text = "Vídeo em janela", style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)) }

  /**
   * The dialog body tells the user that past orders keep their discount and that a linked video
   * stays but stops being removed automatically. Any change to how deletion behaves must be
   * matched in this wording.
   */
  val textoExcluirCupom: @Composable () -> Unit = { Text(text = "Ele deixa de funcionar no seu link. Os pedidos que já usaram o cupom continuam com o desconto registrado. Se houver um vídeo ligado a ele, o vídeo continua, mas deixa de ser excluído sozinho.") }

  /**
   * The error colour marks the destructive choice, while the cancel button keeps the default
   * colour.
   */
  val botaoConfirmarExclusao: @Composable RowScope.() -> Unit = { Text(text = "Excluir", color = MaterialTheme.colorScheme.error) }

  val botaoCancelarExclusao: @Composable RowScope.() -> Unit = { Text(text = "Cancelar") }

  val tituloRemoverVideo: @Composable () -> Unit = { Text(text = "Remover o vídeo?") }

  val textoRemoverVideo: @Composable () -> Unit = { Text(text = "A janela com vídeo deixa de aparecer no seu cardápio.") }

  val botaoConfirmarRemocao: @Composable RowScope.() -> Unit = { Text(text = "Remover", color = MaterialTheme.colorScheme.error) }

  val botaoCancelarRemocao: @Composable RowScope.() -> Unit = { Text(text = "Cancelar") }

  val menuEditar: @Composable () -> Unit = { Text("Editar") }

  val iconeEditar: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Edit, contentDescription = null) }

  val menuExcluir: @Composable () -> Unit = { Text(text = "Excluir", color = MaterialTheme.colorScheme.error) }

  val iconeExcluir: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Delete, contentDescription = null, tint = MaterialTheme.colorScheme.error) }

  /**
   * This button uses an 8 dp gap after its 18 dp icon. The shorter video buttons below use 6 dp.
   */
  val botaoEscolherVideo: @Composable RowScope.() -> Unit = { Icon(imageVector = Icons.Default.VideoLibrary, contentDescription = null, modifier = Modifier.size(18.dp)); Spacer(modifier = Modifier.width(8.dp)); Text("Escolher vídeo da galeria") }

  val botaoTrocarVideo: @Composable RowScope.() -> Unit = { Icon(imageVector = Icons.Default.VideoLibrary, contentDescription = null, modifier = Modifier.size(18.dp)); Spacer(modifier = Modifier.width(6.dp)); Text("Trocar") }

  val botaoDadosVideo: @Composable RowScope.() -> Unit = { Icon(imageVector = Icons.Default.Edit, contentDescription = null, modifier = Modifier.size(18.dp)); Spacer(modifier = Modifier.width(6.dp)); Text("Dados") }

  /**
   * Both the icon tint and the text use the error colour, so the whole button reads as
   * destructive, matching the dialog's "Remover" button.
   */
  val botaoRemoverVideo: @Composable RowScope.() -> Unit = { Icon(imageVector = Icons.Default.Delete, contentDescription = null, modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.error); Spacer(modifier = Modifier.width(6.dp)); Text("Remover vídeo", color = MaterialTheme.colorScheme.error) }

  val rotuloTituloVideo: @Composable () -> Unit = { Text("Título da janela (opcional)") }

  /**
   * This label tells the user that a video without a coupon never expires.
   */
  val opcaoSemCupom: @Composable () -> Unit = { Text("Sem cupom (o vídeo não expira)") }
}
