package com.fenteno.oficial.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.fenteno.oficial.viewmodel.UserViewModel

/**
 * Wrapper giving the profile voucher content a white, elevated card. The dialog flag is
 * passed as the same MutableState, so any write inside the content reaches the caller.
 */
@Composable
internal fun PerfilValeCard(
    userViewModel: UserViewModel,
    mostrarDialogoInfoVale: MutableState<Boolean>
) {
    Card(
        modifier = Modifier
            .padding(horizontal = 0.dp, vertical = 12.dp)
            .fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 12.dp)
    ) {
        PerfilInfoValeContent(
            userViewModel = userViewModel,
            mostrarDialogoInfoVale = mostrarDialogoInfoVale
        )(this)
    }
}
