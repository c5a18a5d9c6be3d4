package com.fenteno.oficial.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Description
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The compose compiler already wraps each composable function below in a ComposableLambda, so it
// is handed on as it is: wrapped twice, a RowScope lambda failed its arity cast when invoked.
@Suppress("UNUSED_PARAMETER")
private fun composableLambdaInstance(key: Int, tracked: Boolean, block: Any): Any = block

// A cast written with `as` to a receiver lambda type checks the arity of a ComposableLambda and
// fails (it counts as arity 2); through this unchecked cast only the plain JVM type is checked.
@Suppress("UNCHECKED_CAST")
private fun <T> Any.comoConteudo(): T = this as T

// Shared composable lambdas (button contents, icons) used by the profile screen.
object `ComposableSingletons$PerfilScreenKt` {

  /**
   * Each lambda is held in an object so every caller gets the same instance instead of a new
   * lambda on each composition. The white tint suits a dark or colored background. "Sair" is what
   * accessibility services read for this icon.
   */
  internal val iconeSairBranco: @Composable () -> Unit = composableLambdaInstance(
    1031096965, false,
    @Composable fun() {
      Icon(
        imageVector = Icons.AutoMirrored.Filled.Logout,
        contentDescription = "Sair",
        tint = Color.White
        )
    }) as @Composable () -> Unit

  internal val iconeFechar: @Composable () -> Unit = composableLambdaInstance(
    -1563586615, false,
    @Composable fun() {
      // With no tint given, the icon takes the ambient content color of the component it sits in.
      Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Fechar"
        )
    }) as @Composable () -> Unit

  /**
   * The RowScope receiver lets this fill a Row-based content slot such as a Material3 Button, so
   * its children lay out side by side. Every label here uses 18.sp, so buttons on this screen
   * match in size.
   */
  internal val textoCadastro: @Composable RowScope.() -> Unit = composableLambdaInstance(
    -342599221, false,
    @Composable fun RowScope.() {
      Text(
        text = "Cadastro",
        fontSize = 18.sp
        )
    }).comoConteudo()

  internal val textoLogin: @Composable RowScope.() -> Unit = composableLambdaInstance(
    -68590820, false,
    @Composable fun RowScope.() {
      Text(
        text = "Login",
        fontSize = 18.sp
        )
    }).comoConteudo()

  internal val textoEntendiResgate: @Composable RowScope.() -> Unit = composableLambdaInstance(
    -200298619, false,
    @Composable fun RowScope.() {
      Text(
        text = "Entendi",
        fontSize = 18.sp
        )
    }).comoConteudo()

  internal val textoAguarde: @Composable RowScope.() -> Unit = composableLambdaInstance(
    -1767981588, false,
    @Composable fun RowScope.() {
      Text(
        text = "Aguarde",
        fontSize = 18.sp
        )
    }).comoConteudo()

  internal val textoOk: @Composable RowScope.() -> Unit = composableLambdaInstance(
    -1910971100, false,
    @Composable fun RowScope.() {
      Text(
        text = "OK",
        fontSize = 18.sp
        )
    }).comoConteudo()

  internal val textoCancelarExclusao: @Composable RowScope.() -> Unit = composableLambdaInstance(
    1567473710, false,
    @Composable fun RowScope.() {
      // Same text as textoCancelarSaida, but a separate instance, so editing one leaves the other
      // unchanged.
      Text(
        text = "Cancelar",
        color = Color.Gray,
        fontSize = 18.sp
        )
    }).comoConteudo()

  internal val textoConfirmarExclusao: @Composable RowScope.() -> Unit = composableLambdaInstance(
    1258865303, false,
    @Composable fun RowScope.() {
      // The red label stands apart from the gray "Cancelar" choice offered next to it.
      Text(
        text = "Sim, excluir minha conta",
        color = Color.Red,
        fontSize = 18.sp
        )
    }).comoConteudo()

  internal val conteudoPainelAdmin: @Composable RowScope.() -> Unit = composableLambdaInstance(
    1476309384, false,
    @Composable fun RowScope.() {
      // The 26.dp icon plus the 8.dp spacer put the text 34.dp from the start of the row.
      Icon(
        imageVector = Icons.Default.AdminPanelSettings,
        contentDescription = "Admin",
        modifier = Modifier.size(26.dp)
        )
      Spacer(Modifier.width(8.dp))
      Text(
        text = "Painel Admin",
        fontSize = 18.sp
        )
    }).comoConteudo()

  internal val conteudoRegulamento: @Composable RowScope.() -> Unit = composableLambdaInstance(
    -1778519311, false,
    @Composable fun RowScope.() {
      Icon(
        imageVector = Icons.Default.Description,
        contentDescription = "Regulamento",
        modifier = Modifier.size(26.dp)
        )
      Spacer(Modifier.width(8.dp))
      Text(
        text = "Regulamento",
        fontSize = 18.sp
        )
    }).comoConteudo()

  internal val conteudoSair: @Composable RowScope.() -> Unit = composableLambdaInstance(
    -1842242639, false,
    @Composable fun RowScope.() {
      // At 24.dp this icon is 2.dp smaller than the admin and regulamento icons, so the text
      // starts 32.dp in rather than 34.dp.
      Icon(
        imageVector = Icons.AutoMirrored.Filled.Logout,
        contentDescription = "Sair",
        modifier = Modifier.size(24.dp)
        )
      Spacer(Modifier.width(8.dp))
      // maxLines = 1 keeps the label from wrapping when the button is narrow.
      Text(
        text = "Sair",
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1
        )
    }).comoConteudo()

  internal val textoCancelarSaida: @Composable RowScope.() -> Unit = composableLambdaInstance(
    1606746348, false,
    @Composable fun RowScope.() {
      Text(
        text = "Cancelar",
        color = Color.Gray,
        fontSize = 18.sp
        )
    }).comoConteudo()

  internal val textoConfirmarSaida: @Composable RowScope.() -> Unit = composableLambdaInstance(
    -544784427, false,
    @Composable fun RowScope.() {
      // Red sets the confirming label apart from the gray "Cancelar" in textoCancelarSaida.
      Text(
        text = "Sim, quero sair",
        color = Color.Red,
        fontSize = 18.sp
        )
    }).comoConteudo()

  internal val textoFechar: @Composable RowScope.() -> Unit = composableLambdaInstance(
    993384445, false,
    @Composable fun RowScope.() {
      Text(
        text = "Fechar",
        fontSize = 18.sp
        )
    }).comoConteudo()

  internal val textoEntendiSaldo: @Composable RowScope.() -> Unit = composableLambdaInstance(
    1913406272, false,
    @Composable fun RowScope.() {
      // textoEntendiResgate, textoEntendiSaldo and textoEntendiNotificacao show the same text but
      // are separate instances, so changing one does not change the others.
      Text(
        text = "Entendi",
        fontSize = 18.sp
        )
    }).comoConteudo()

  internal val textoEntendiNotificacao: @Composable RowScope.() -> Unit = composableLambdaInstance(
    1089724801, false,
    @Composable fun RowScope.() {
      Text(
        text = "Entendi",
        fontSize = 18.sp
        )
    }).comoConteudo()

  internal val iconeSairBrancoNaLinha: @Composable RowScope.() -> Unit = composableLambdaInstance(
    1037919664, false,
    @Composable fun RowScope.() {
      // Same icon as iconeSairBranco, but typed with a RowScope receiver so it fits a Row-based
      // slot.
      Icon(
        imageVector = Icons.AutoMirrored.Filled.Logout,
        contentDescription = "Sair",
        tint = Color.White
        )
    }).comoConteudo()

  internal val iconeFecharNaLinha: @Composable RowScope.() -> Unit = composableLambdaInstance(
    1230758562, false,
    @Composable fun RowScope.() {
      // Matches iconeFechar with a RowScope receiver. The tint again comes from the surrounding
      // content color.
      Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Fechar"
        )
    }).comoConteudo()

  internal val conteudoPainelAdminCopia: @Composable RowScope.() -> Unit = composableLambdaInstance(
    -557638141, false,
    @Composable fun RowScope.() {
      // Copy of conteudoPainelAdmin's content; both must be edited to keep the two buttons alike.
      Icon(
        imageVector = Icons.Default.AdminPanelSettings,
        contentDescription = "Admin",
        modifier = Modifier.size(26.dp)
        )
      Spacer(Modifier.width(8.dp))
      Text(
        text = "Painel Admin",
        fontSize = 18.sp
        )
    }).comoConteudo()

  internal val conteudoRegulamentoCopia: @Composable RowScope.() -> Unit = composableLambdaInstance(
    -1381319612, false,
    @Composable fun RowScope.() {
      // Copy of conteudoRegulamento's content; the 26.dp icon and 8.dp gap give the same 34.dp text
      // offset.
      Icon(
        imageVector = Icons.Default.Description,
        contentDescription = "Regulamento",
        modifier = Modifier.size(26.dp)
        )
      Spacer(Modifier.width(8.dp))
      Text(
        text = "Regulamento",
        fontSize = 18.sp
        )
    }).comoConteudo()

  internal val conteudoSairCopia: @Composable RowScope.() -> Unit = composableLambdaInstance(
    2089966213, false,
    @Composable fun RowScope.() {
      // Copy of conteudoSair; keep the 24.dp size and single-line label in step with it.
      Icon(
        imageVector = Icons.AutoMirrored.Filled.Logout,
        contentDescription = "Sair",
        modifier = Modifier.size(24.dp)
        )
      Spacer(Modifier.width(8.dp))
      Text(
        text = "Sair",
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1
        )
    }).comoConteudo()
}
