/*
 * Shows a Pix charge and polls its payment status from a coroutine keyed on the charge's txid. The
 * loop and the layout share the flag pago: the ViewModel's callback sets it, the Column switches
 * to the success view, and the loop ends and sends the purchase confirmation. Ticket ids come from
 * the back-stack entry that navigated here, and the QR image is decoded from base64 once per
 * value.
 */
package com.fenteno.oficial.ui.screens

import android.graphics.BitmapFactory
import android.util.Base64
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.fenteno.oficial.R
import com.fenteno.oficial.model.GerarCobrancaPixResponse
import com.fenteno.oficial.ui.navigation.Screen
import com.fenteno.oficial.ui.theme.GreenPrimary
import com.fenteno.oficial.viewmodel.UserViewModel
import kotlinx.coroutines.delay

/**
 * Shows a Pix charge (value, QR code, copy-paste code) and asks every 3 s whether it is paid. Once
 * paid, the purchase confirmation goes out with the tickets the entry below handed on (none for
 * scratch cards, so nothing is sent) and the success view offers the way back to Home.
 */
@Composable
fun TelaPixPagamento(
    navController: NavController,
    qrCodeData: GerarCobrancaPixResponse,
    userViewModel: UserViewModel
) {
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    var pago by remember { mutableStateOf(false) }
    val bilhetes = remember {
        // Read once. The previous screen must have stored "bilhetes_ids" in its savedStateHandle
        // before navigating; a missing entry or key gives an empty list.
        navController.previousBackStackEntry?.savedStateHandle?.get<List<Int>>("bilhetes_ids").orEmpty()
    }
    // qrcode holds a base64 PNG; a value that does not decode shows no image.
    val qrCode = remember(qrCodeData.qrcode) {
        // Keyed on the qrcode string, so decoding runs once rather than on every recomposition.
        // runCatching turns both a bad base64 string and a null bitmap from decodeByteArray into
        // null.
        runCatching {
            val bytes = Base64.decode(qrCodeData.qrcode, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size).asImageBitmap()
        }.getOrNull()
    }

    // The first check comes 3 s after the screen appears. Leaving the screen cancels the coroutine
    // during its delay, and the confirmation is then not sent.
    LaunchedEffect(qrCodeData.txid) {
        // Checked after each call. The callback only ever sets pago to true, so a false result
        // keeps polling every 3 s.
        while (!pago) {
            delay(3000)
            userViewModel.verificarStatusPagamento(qrCodeData.txid) { if (it) pago = true }
        }
        // Reached only once the loop ends because pago turned true. The phone number and nickname
        // are read from the ViewModel at that moment, not at screen entry.
        userViewModel.enviarMensagemConfirmacaoCompra(
            telefone = userViewModel.whatsapp.value,
            apelido = userViewModel.apelido.value,
            bilhetes = bilhetes
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFFF7FFB6), GreenPrimary)))
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        if (pago) {
            Image(
                painter = painterResource(id = R.drawable.coelho_parabens),
                contentDescription = "Mascote parabéns",
                modifier = Modifier.size(180.dp)
            )
            Text(
                text = "Pagamento confirmado!",
                color = Color(0xFF2E7D32),
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
            // Pops every entry above the existing Home entry, this screen included.
            // launchSingleTop keeps a second Home from being pushed on top.
            Button(onClick = {
                navController.navigate(Screen.Home.route) {
                    popUpTo(Screen.Home.route) { inclusive = false }
                    launchSingleTop = true
                }
            }) {
                Text("Voltar ao início")
            }
        } else {
            Text("Pagamento via PIX", fontSize = 22.sp, fontWeight = FontWeight.Bold)
            // format uses the default locale, so 20.0 shows as "R$ 20.00" under an English locale
            // and with a comma under Portuguese ones.
            Text("Valor: R\$ %.2f".format(qrCodeData.valor), fontSize = 20.sp)
            qrCode?.let { Image(bitmap = it, contentDescription = "QR Code PIX", modifier = Modifier.size(240.dp)) }
            Text(qrCodeData.copiaecola, textAlign = TextAlign.Center)
            Button(onClick = {
                clipboard.setText(AnnotatedString(qrCodeData.copiaecola))
                Toast.makeText(context, "Código copiado!", Toast.LENGTH_SHORT).show()
            }) {
                Text("Copiar código")
            }
            Text("Aguardando pagamento...", fontWeight = FontWeight.SemiBold)
        }
    }
}
