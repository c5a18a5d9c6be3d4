/*
 * Shows a bottom sheet where the user enters a withdrawal amount, a Pix key and its type, then
 * submits a withdrawal request. Amount keystrokes are reduced to a digit string in rawInput, which
 * is read as cents; a LaunchedEffect turns that into the currency text shown in the field. On
 * confirm, the code checks the minimum amount first, then checks for a blank key. For a phone key
 * it normalizes the number, then passes the amount, key and phone flag to onConfirmarSaque
 * together with a result callback. isLoading locks the button until that callback reports; success
 * closes the sheet, and a blank key opens an in-sheet message whose close button also dismisses.
 */
package com.ixnovel.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenteno.oficial.R
import com.fenteno.oficial.ui.theme.GreenPrimary
import java.text.NumberFormat
import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ModalSaquePix(
    valor: Float,
    chavePix: String?,
    tipoChaveSalva: TipoChavePix,
    onDismiss: () -> Unit,
    onConfirmarSaque: (valor: Double, chave: String?, isCelular: Boolean, onResultado: (sucesso: Boolean) -> Unit) -> Unit
) {
    // With skipPartiallyExpanded false, the sheet may rest half open before being dragged fully
    // up.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)
    // Digits only, read as cents. This is the one source for the amount: both the shown text and
    // the submitted value are rebuilt from it.
    var rawInput   by remember { mutableStateOf("") }
    // Seeded once from chavePix, or empty if it is null. remember has no key, so a later change to
    // chavePix does not reset what the user typed.
    var chavePixInput by remember { mutableStateOf(chavePix.orEmpty()) }
    // Seeded once from tipoChaveSalva, on the same terms as the key field.
    var tipoSelecionado by remember { mutableStateOf(tipoChaveSalva) }
    var erro       by remember { mutableStateOf<String?>(null) }
    // A pt-BR currency formatter is created once and shared by the initial text and the
    // LaunchedEffect.
    val format     = remember { NumberFormat.getCurrencyInstance(Locale("pt", "BR")) }

    // estados para notificação
    var mostrarNotificacao by remember { mutableStateOf(false) }
    // This default title is never shown by the current flow, because the blank-key path overwrites
    // it before the message opens.
    var tituloNotificacao  by remember { mutableStateOf("Atenção!") }
    var mensagemNotificacao by remember { mutableStateOf("") }
    var sucessoNotificacao by remember { mutableStateOf(false) }

    // Estado para loading do botão
    var isLoading by remember { mutableStateOf(false) }

    // valorFormatado com cursor colocado no fim
    var valorFormatado by remember {
        // The field starts at the formatted zero amount with the cursor at the end, so typed
        // digits land after the existing ones.
        mutableStateOf(
            TextFieldValue(
                text = format.format(0.0),
                selection = TextRange(format.format(0.0).length)
            )
        )
    }

    // atualiza quando rawInput muda
    LaunchedEffect(rawInput) {
        // The digits are divided by 100 to get reais: rawInput "12345" gives 123.45, shown roughly
        // as R$ 123,45. An empty rawInput gives 0 and the zero amount. The nine-digit cap keeps
        // the value at most 9999999.99, which fits a Long. Because this runs as an effect keyed on
        // rawInput, the new text appears after the frame in which the input changed.
        val digits = rawInput.filter { it.isDigit() }.toLongOrNull() ?: 0L
        val texto = format.format(digits / 100.0)
        valorFormatado = TextFieldValue(
            text = texto,
            selection = TextRange(texto.length)
        )
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState       = sheetState
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(24.dp)
            ) {
                Text(
                    "Solicitar Saque",
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 25.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(16.dp))

                Text("Valor do saque (mínimo R$50):")
                // The field always shows valorFormatado, never the raw typed text. Each edit
                // strips every non-digit from the whole new text, currency prefix included. Typing
                // 6 after "R$ 123,45" yields "123456" (1234.56), and a backspace yields "1234"
                // (12.34). An edit that would exceed nine digits is ignored, so the field keeps
                // its old value.
                OutlinedTextField(
                    value         = valorFormatado,
                    onValueChange = { novo ->
                        val digits = novo.text.filter { it.isDigit() }
                        if (digits.length <= 9) rawInput = digits
                    },
                    modifier      = Modifier.fillMaxWidth(),
                    textStyle = MaterialTheme.typography.titleLarge.copy(
                        color = GreenPrimary,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold
                    ),
                    placeholder   = { Text("R$ 0,00") },
                    keyboardOptions = KeyboardOptions.Default.copy(
                        keyboardType   = KeyboardType.Number
                    ),
                    singleLine    = true,
                )

                Spacer(Modifier.height(16.dp))

                // The clipboard is captured here during composition, because the paste button's
                // onClick runs outside a composable context.
                val clipboard = LocalClipboardManager.current

                // Campo editável + botão de colar + seleção de tipo
                Text("Chave Pix:")
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Free text is taken here; trimming and phone normalization happen only on
                    // submit.
                    OutlinedTextField(
                        value         = chavePixInput,
                        onValueChange = { chavePixInput = it },
                        modifier      = Modifier.weight(1f),
                        textStyle = MaterialTheme.typography.titleLarge.copy(
                            color = Color.Black,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold
                        ),
                        placeholder   = { Text("Insira sua chave Pix") },
                        keyboardOptions = KeyboardOptions.Default.copy(
                            keyboardType   = KeyboardType.Text
                        ),
                        singleLine    = true,
                    )
                    Spacer(Modifier.width(8.dp))
                    // A paste replaces the whole key. If the clipboard is empty, blank or has no
                    // text, the current key is left unchanged.
                    Button(
                        onClick = {
                            val texto = clipboard.getText()?.text.orEmpty()
                            if (texto.isNotBlank()) {
                                chavePixInput = texto
                            }
                        },
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp)
                    ) { Text("Colar") }
                }

                Spacer(Modifier.height(12.dp))

                Text("Tipo da chave Pix:")
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // One option is drawn per enum constant. The row and its RadioButton both set
                    // tipoSelecionado, so tapping the label works the same as tapping the circle.
                    TipoChavePix.values().forEach { tipo ->
                        Row(
                            Modifier
                                .selectable(
                                    selected = (tipo == tipoSelecionado),
                                    onClick = { tipoSelecionado = tipo }
                                ),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            RadioButton(
                                selected = (tipo == tipoSelecionado),
                                onClick = { tipoSelecionado = tipo }
                            )
                            // The label text comes from each enum constant.
                            Text(tipo.label)
                        }
                    }
                }

                // Shown only while non-null. It is set by the minimum check and cleared before each
                // submission.
                erro?.let {
                    Spacer(Modifier.height(8.dp))
                    Text(it, color = MaterialTheme.colorScheme.error)
                }

                Spacer(Modifier.height(24.dp))
                // The amount is rebuilt from rawInput with the same cents rule as the display, so
                // what is sent matches what is shown. The minimum check runs before the key check.
                // So a low amount with a blank key shows only the inline error, not the message
                // card.
                Button(
                    onClick = {
                        val raw = rawInput.filter { it.isDigit() }
                        val valorReais = (raw.toLongOrNull() ?: 0L) / 100.0
                        var chave = chavePixInput.trim()

                        // Below the stated minimum nothing is sent; the message shows in the sheet.
                        if (valorReais < 50.0) {
                            // For example, 4999 in rawInput is 49.99 and stops here, while 5000 is
                            // exactly 50.0 and passes.
                            erro = "O valor mínimo para saque é R$50,00."
                            return@Button
                        }

                        // Se vazio -> mostra notificação de erro
                        if (chave.isBlank()) {
                            // A blank key opens the message card in its error look, with the alert
                            // image and the title in the error colour. erro is left as it was on
                            // this path.
                            tituloNotificacao = "Erro ao sacar"
                            mensagemNotificacao = "Informe uma chave Pix válida para receber."
                            sucessoNotificacao = false
                            mostrarNotificacao = true
                            return@Button
                        }

                        val isCelular = tipoSelecionado == TipoChavePix.TELEFONE

                        if (isCelular) {
                            // Only phone keys are reduced to digits. Eleven digits get the +55
                            // prefix, so "(11) 98765-4321" becomes "+5511987654321". "+55 11
                            // 98765-4321" reduces to thirteen digits and is sent without a plus.
                            // Other key types are sent only trimmed.
                            chave = chave.filter { it.isDigit() }
                            if (chave.length == 11) chave = "+55$chave"
                        }

                        erro = null
                        isLoading = true // Inicia loading

                        onConfirmarSaque(valorReais,chave, isCelular) { sucesso -> // Callback para resultado
                            // The caller tells whether the withdrawal went through; the sheet
                            // closes only then.
                            isLoading = false
                            // isLoading is set before the call and cleared only here. If the
                            // caller never invokes this callback, the button stays disabled.
                            sucessoNotificacao = sucesso
                            // Resultado do saque
                            if (sucessoNotificacao) {
                                // Only success closes the sheet. On false, the sheet stays open
                                // with its inputs kept and the button enabled again.
                                onDismiss()
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    // Disabled while a request is in flight, so a second tap sends nothing.
                    enabled = !isLoading
                ) {
                    // While waiting, a spinner replaces the label at the same spot, and enabled is
                    // false.
                    if (isLoading) {
                        // Spinner visível no centro
                        CircularProgressIndicator(
                            modifier = Modifier.size(24.dp),
                            color = Color.White,
                            strokeWidth = 3.dp
                        )
                    } else {
                        Text("Confirmar Saque")
                    }
                }

                // This box is the last child of the Column, so it is laid out below the button in
                // the remaining space rather than layered over the form.
                if (mostrarNotificacao) {
                    Box(
                        Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.6f))
                            .padding(16.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(containerColor = Color.White),
                            elevation = CardDefaults.cardElevation(12.dp)
                        ) {
                            Column(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(24.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // The image, and the title colour below, follow
                                // sucessoNotificacao: the congratulation image when it is true,
                                // the alert image otherwise.
                                Image(
                                    painter = painterResource(
                                        id = if (sucessoNotificacao)
                                            R.drawable.coelho_parabens
                                        else
                                            R.drawable.ic_coelho_alerta
                                    ),
                                    contentDescription = "Lucky Icon",
                                    modifier = Modifier.size(120.dp)
                                )
                                Spacer(Modifier.height(16.dp))

                                Text(
                                    text = tituloNotificacao,
                                    color = if (sucessoNotificacao)
                                        GreenPrimary
                                    else
                                        MaterialTheme.colorScheme.error,
                                    fontSize = 28.sp,
                                    fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.Center
                                )
                                Spacer(Modifier.height(8.dp))

                                // The text comes from mensagemNotificacao, which is set together
                                // with the title before mostrarNotificacao is turned on.
                                Text(
                                    text = mensagemNotificacao,
                                    color = Color.DarkGray,
                                    fontSize = 17.sp,
                                    textAlign = TextAlign.Center,
                                    lineHeight = 22.sp
                                )
                                Spacer(Modifier.height(20.dp))

                                // botão Fechar
                                Button(
                                    onClick = {
                                        mostrarNotificacao = false
                                        onDismiss()
                                    },
                                    shape = RoundedCornerShape(12.dp),
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = MaterialTheme.colorScheme.primary,
                                        contentColor = Color.White
                                    ),
                                    contentPadding = PaddingValues(horizontal = 24.dp, vertical = 10.dp)
                                ) {
                                    // The click handler above hides the message and also calls
                                    // onDismiss, so closing the message asks the caller to close
                                    // the whole sheet.
                                    Text("Fechar")
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
