/*
 * Lays out the update prompt as an illustration, a title, an explanation and a button. Pressing
 * the button passes the current APK URL to the permission-or-update helper and then closes the
 * prompt by clearing the shared dialog flag. The function is an extension on ColumnScope, so it
 * must be placed inside a parent column. It arranges its own items in a nested column that fills
 * the width and centers them horizontally.
 */
package com.fenteno.oficial.ui.screens

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenteno.oficial.R
import com.fenteno.oficial.ui.theme.GreenPrimary
import com.fenteno.oficial.utils.solicitarPermissaoOuAtualizar

@Composable
fun ColumnScope.UpdateAvailableContent(
    context: Context,
    urlApk: MutableState<String>,
    mostrarDialog: MutableState<Boolean>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The illustration is a bundled drawable drawn at a fixed 130 dp.
        Image(
            painter = painterResource(id = R.drawable.coelho_download),
            contentDescription = "Lucky Download",
            modifier = Modifier.size(130.dp)
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = "Atualização Disponível",
            color = GreenPrimary,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The two line breaks leave a blank line between the two sentences.
        Text(
            text = "Uma nova versão do Prêmio Mania está disponível.\n\nAtualize para continuar.",
            color = Color.DarkGray,
            fontSize = 19.sp,
            textAlign = TextAlign.Center,
            lineHeight = 22.sp
        )
        Spacer(modifier = Modifier.height(20.dp))

        // The URL is read when the button is clicked, not when the prompt is composed, so a value
        // set later is still used. The dialog flag is cleared after the helper call without
        // checking its result.
        Button(
            onClick = {
                solicitarPermissaoOuAtualizar(context, urlApk.value)
                mostrarDialog.value = false
            },
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = Color.White
            ),
            contentPadding = PaddingValues(horizontal = 24.dp, vertical = 10.dp)

        ) {
            Text("Atualizar agora", fontSize = 12.sp)
        }
    }
}
