package com.fenteno.oficial

import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import com.fenteno.oficial.ui.navigation.AppNavigation
import com.fenteno.oficial.ui.theme.FenteNoTheme
import com.fenteno.oficial.viewmodel.BilheteViewModel
import com.fenteno.oficial.viewmodel.UserViewModel

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val dataUri = intent?.data

        if (dataUri != null) {
            Log.d("Indicação", "📥 URI recebida: $dataUri")

            // Caso o link venha com "?indicador=..."
            val indicadorParam = dataUri.getQueryParameter("indicador")
            // A query value without a dash skips this branch and falls through to path parsing.
            if (!indicadorParam.isNullOrBlank() && indicadorParam.contains("-")) {
                // Only the text before the first dash is kept, so "42-Loja" saves "42". It is
                // stored under "token_indicacao", the key the restore effect below reads.
                val idIndicador = indicadorParam.split("-").getOrNull(0)
                if (!idIndicador.isNullOrBlank()) {
                    // apply() updates the in-memory preferences at once, so the read in setContent
                    // sees this value even before the disk write ends.
                    getSharedPreferences("indicacao", MODE_PRIVATE)
                        .edit()
                        .putString("token_indicacao", idIndicador)
                        .apply()
                    Log.d("Indicação", "🔗 ID do indicador detectado via link web: $idIndicador")
                } else {
                    Log.w("Indicação", "⚠️ ID de indicador ausente ou inválido na query: $indicadorParam")
                }

            } else {
                // Caso o link venha como ".../indicar/NomeFantasia-ID"
                val host = dataUri.host ?: ""
                val path = dataUri.path ?: ""
                Log.d("Indicação", "🔍 Host da URI: $host")
                Log.d("Indicação", "📂 Caminho da URI: $path")

                if (host == "indicar" || path.startsWith("/indicar/")) {
                    // Handles both forms: path "/indicar/Loja-7" and host "indicar" with path
                    // "/Loja-7" each yield "Loja-7".
                    val token = path.removePrefix("/indicar/").removePrefix("/").trim()
                    if (token.isNotBlank()) {
                        getSharedPreferences("indicacao", MODE_PRIVATE)
                            .edit()
                            .putString("token_indicacao", token)
                            .apply()
                        Log.d("Indicação", "🎯 Token detectado e salvo via deep link: $token")
                    } else {
                        Log.w("Indicação", "⚠️ Token vazio no deep link.")
                    }
                } else {
                    Log.w("Indicação", "❌ Deep link não corresponde ao padrão esperado.")
                }
            }

        } else {
            // Nenhum intent.data: tenta recuperar do localStorage via WebView
            Log.d("Indicação", "⚠️ Nenhuma URI recebida no intent. Verificando localStorage via WebView...")

            // This WebView is never attached to the screen. It exists only to read that page's
            // localStorage.
            val webView = WebView(this)
            webView.settings.javaScriptEnabled = true
            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // The result comes back JSON-encoded, so a stored value arrives wrapped in
                    // quotes, which are stripped below.
                    webView.evaluateJavascript(
                        "(function() { return localStorage.getItem('token_indicacao'); })();"
                    ) { token ->
                        val cleanToken = token.replace("\"", "")
                        // Um item ausente no localStorage chega como o texto "null"
                        if (cleanToken.isNotBlank() && cleanToken != "null") {
                            getSharedPreferences("indicacao", MODE_PRIVATE)
                                .edit()
                                .putString("token_indicacao", cleanToken)
                                .apply()
                            // The read in setContent may have run already, so the shared
                            // ViewModel gets the token here too.
                            ViewModelProvider(this@MainActivity)[UserViewModel::class.java]
                                .salvarTokenIndicacao(cleanToken)
                            Log.d("Indicação", "🎯 Token recuperado via WebView: $cleanToken")
                        } else {
                            Log.d("Indicação", "ℹ️ Nenhum token encontrado via WebView.")
                        }
                        // Read once, so the off-screen WebView is done
                        webView.destroy()
                    }
                }
            }
            webView.loadUrl("https://referral-site.example/static/indicacao.html")
        }
        
        setContent {
            FenteNoTheme {
                val navController = rememberNavController()
                val userViewModel: UserViewModel = viewModel()
                val bilheteViewModel: BilheteViewModel = viewModel()
                // 🔄 Recarrega dados do usuário uma vez ao abrir o app
                LaunchedEffect(Unit) {
                    userViewModel.carregarDadosSalvos {
                        userViewModel.atualizarDadosUsuario()
                    }
                }
                // 📥 Recupera o token salvo do indicador (SharedPreferences -> ViewModel)
                LaunchedEffect(Unit) {
                    // This runs once on first composition and reads only what is already stored. A
                    // token that the WebView path saves later, after its page finishes loading,
                    // is handed to the ViewModel by that path.
                    val tokenSalvo = getSharedPreferences("indicacao", MODE_PRIVATE)
                        .getString("token_indicacao", null)

                    if (!tokenSalvo.isNullOrBlank()) {
                        userViewModel.salvarTokenIndicacao(tokenSalvo)
                        Log.d("Indicação", "✅ Token carregado do SharedPreferences para o ViewModel: $tokenSalvo")
                    } else {
                        Log.d("Indicação", "ℹ️ Nenhum token encontrado no SharedPreferences.")
                    }
                }
                AppNavigation(
                    navController = navController,
                    userViewModel = userViewModel,
                    bilheteViewModel = bilheteViewModel
                )
            }
        }
    }
}
