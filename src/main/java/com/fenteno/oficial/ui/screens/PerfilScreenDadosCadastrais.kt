/*
 * Shows the profile's registration-data card: a logo, a bold title, then one label-and-value row
 * per user field read from the UserViewModel. Date of birth, CPF, WhatsApp and CEP go through the
 * formatting helpers before display, and the other fields are shown as stored. The card writes to
 * only one piece of state, the caller-owned mostrarMeusDados flag, which the Fechar button sets to
 * false. Whoever reads that flag is responsible for actually hiding the card.
 */
package com.fenteno.oficial.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenteno.oficial.R
import com.fenteno.oficial.utils.formatarCep
import com.fenteno.oficial.utils.formatarCpf
import com.fenteno.oficial.utils.formatarDataBr
import com.fenteno.oficial.utils.formatarWhatsapp
import com.fenteno.oficial.viewmodel.UserViewModel

/**
 * Conteudo do card "Dados Cadastrais" exibido na tela de perfil.
 */
internal class PerfilScreenDadosCadastrais(
    private val model: UserViewModel,
    private val mostrarMeusDados: MutableState<Boolean>,
) {
    /**
     * As an operator, an instance can be called like a function by the screen that owns the flag.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // The scroll modifier comes before the padding, so the 18dp inset scrolls with the
        // content. This lets the header and eleven rows still be reached when they are taller than
        // the space the card gets.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(18.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(R.drawable.login_image),
                contentDescription = "Logo do Pr\u00eamio Mania",
                modifier = Modifier
                    .height(80.dp)
                    .padding(bottom = 12.dp),
            )
            Text(
                text = "Dados Cadastrais",
                color = MaterialTheme.colorScheme.primary,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(16.dp))
            // The rows follow this fixed order, and each takes the current value of its view-model
            // field at composition time.
            dado("Nome", model.nome.value)
            dado("Apelido", model.apelido.value)
            // The four formatted fields pass their raw values through the helpers, and the helpers
            // decide the displayed text.
            dado("Data de Nascimento", formatarDataBr(model.dataNascimento.value))
            dado("Sexo", model.sexo.value)
            dado("CPF", formatarCpf(model.cpf.value))
            dado("WhatsApp", formatarWhatsapp(model.whatsapp.value))
            dado("CEP", formatarCep(model.cep.value))
            dado("Rua", model.rua.value)
            dado("Bairro", model.bairro.value)
            dado("Cidade", model.cidade.value)
            dado("UF", model.uf.value)
            Spacer(Modifier.height(24.dp))
            // Closing only sets the shared flag to false. It clears no data, so reopening shows
            // the same fields.
            Button(
                onClick = { mostrarMeusDados.value = false },
                modifier = Modifier.align(Alignment.CenterHorizontally),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = Color.White,
                ),
            ) {
                Text("Fechar")
            }
        }
    }
}

// Uma linha dos dados cadastrais: o rótulo pequeno e o valor abaixo dele
@Composable
private fun dado(label: String, valor: String) {
    // The row fills the width so that both texts start at the left edge, even though the parent
    // column centres its children. The 4dp vertical padding separates consecutive rows.
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(text = label, color = Color.Gray, fontSize = 13.sp)
        Text(text = valor, color = Color.DarkGray, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
    }
}
