package com.fenteno.oficial.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Directions
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocationCity
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenteno.oficial.utils.CampoFormato

@Composable
fun MensagemErro(mensagem: String, visivel: Boolean) {
    // Entry takes 300 ms and exit 200 ms. The row stays composed until the exit animation ends, so
    // hiding it is not immediate.
    AnimatedVisibility(
        visible = visivel,
        enter = fadeIn(animationSpec = tween(300)) + slideInVertically(animationSpec = tween(300)),
        exit = fadeOut(animationSpec = tween(200)) + slideOutVertically(animationSpec = tween(200))
    ) {
        // Modifier order matters here. The first padding is an outer gap placed above the tinted
        // box, while the padding after background adds space inside it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 7.dp)
                .background(
                    color = MaterialTheme.colorScheme.error.copy(alpha = 0.08f),
                    shape = RoundedCornerShape(8.dp)
                )
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Rounded.ErrorOutline,
                contentDescription = "Erro",
                tint = MaterialTheme.colorScheme.error
            )
            Spacer(Modifier.width(6.dp))
            Text(
                text = mensagem,
                color = MaterialTheme.colorScheme.error,
                fontSize = 16.sp
            )
        }
    }
}

/**
 * The caller owns the MutableState fields and the invalid flags. This composable only shows them
 * and writes typed text back, and it runs no validation of its own.
 */
@Composable
fun FormularioDadosPessoais(
    nome: MutableState<TextFieldValue>,
    apelido: MutableState<TextFieldValue>,
    dataNascimento: MutableState<TextFieldValue>,
    idadeInvalida: Boolean,
    sexoSelecionado: String,
    onSexoSelecionado: (String) -> Unit,
    dataNascimentoInvalida: Boolean,
    nomeInvalido: Boolean
) {
    var expanded by remember { mutableStateOf(false) }

    SeçãoFormulario("📌 Dados Pessoais")

    CampoTexto(
        label = "Nome Completo",
        state = nome,
        icon = Icons.Default.Person,
        obrigatorio = true,
        invalido = nomeInvalido,
        mensagemErro = "Digite seu nome completo"
    )

    CampoApelido(apelido = apelido)

    CampoDataNascimento(
        dataNascimento,
        idadeInvalida,
        dataNascimentoInvalida
    )

    CampoSexoPersonalizado(
        sexoSelecionado = sexoSelecionado,
        onSexoSelecionado = onSexoSelecionado,
    )
}

@Composable
fun FormularioContato(
    cpf: MutableState<TextFieldValue>,
    whatsapp: MutableState<TextFieldValue>,
    cpfInvalido: Boolean,
    cpfJaCadastrado: Boolean,
    whatsappJaCadastrado: Boolean,
    whatsappInvalido: Boolean,
    onCpfCorrigido: () -> Unit,
    onLimparErrosCPF: () -> Unit,
    forcarVerificacaoCPF: () -> Unit
) {
    SeçãoFormulario("📞 Informações de Contato")
    CampoCPF(
        cpf,
        cpfInvalido || cpfJaCadastrado,
        when {
            cpfInvalido -> "CPF inválido"
            cpfJaCadastrado -> "CPF já cadastrado"
            else -> ""
        },
        onCpfCorrigido,
        onLimparErrosCPF,
        forcarVerificacaoCPF
    )
    // Same pattern as the CPF field. The invalid message wins over already registered, and the
    // field shows as an error if either flag is set.
    CampoWhatsapp(
        whatsapp,
        whatsappJaCadastrado || whatsappInvalido,
        if (whatsappInvalido) "WhatsApp está ERRADO" else if (whatsappJaCadastrado) "WhatsApp já cadastrado" else ""
    )
}

@Composable
fun FormularioEndereco(
    cep: MutableState<TextFieldValue>,
    uf: MutableState<TextFieldValue>,
    cidade: MutableState<TextFieldValue>,
    bairro: MutableState<TextFieldValue>,
    rua: MutableState<TextFieldValue>,
    cidadeInvalida: Boolean,
    cepInvalido: Boolean
) {
    SeçãoFormulario("🏠 Endereço")

    // CEP opens a numeric keyboard and uses the CEP format. Its error text is shown only when
    // cepInvalido is true.
    CampoTexto(
        "CEP", cep, Icons.Default.LocationOn, KeyboardType.Number, formato = CampoFormato.CEP,
        invalido = cepInvalido, developerMode = true, mensagemErro = "CEP não encontrado. Verifique o número."
    )
    // UF is the only address field marked optional. Cidade, Bairro and Rua are required.
    CampoTexto(
        "UF", uf, Icons.Default.Map, formato = CampoFormato.UF, obrigatorio = false
    )
    CampoTexto(
        "Cidade", cidade, Icons.Default.LocationCity, obrigatorio = true, invalido = cidadeInvalida,
        mensagemErro = "Nome da cidade inválido"
    )
    CampoTexto(
        "Bairro/Localidade",
        bairro,
        Icons.Default.Home,
        obrigatorio = true
    )
    CampoTexto(
        "Rua",
        rua,
        Icons.Default.Directions,
        obrigatorio = true
    )

}
