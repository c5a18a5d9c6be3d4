/*
 * Keeps the logged-in user's session data (token, id, nickname, status, photos, WhatsApp and pix
 * key type) in one Preferences DataStore and exposes each value as a Flow. Every instance goes
 * through the shared Context.dataStore, so they all read and write the same file. Writes are
 * suspend edits. Flow reads re-emit after each change, while getTipoChavePix reads only the
 * current value.
 */
package com.fenteno.oficial.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Declared at top level so the process holds a single DataStore for "user_prefs", since two
 * DataStore instances on one file are not allowed.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user_prefs")

class UserPreferences(private val context: Context) {

    // Chaves
    companion object {
        val TOKEN_KEY: Preferences.Key<String> = stringPreferencesKey("token")
        val USER_ID_KEY: Preferences.Key<Int> = intPreferencesKey("usuario_id")
        val APELIDO_KEY: Preferences.Key<String> = stringPreferencesKey("apelido")
        val STATUS_KEY: Preferences.Key<String> = stringPreferencesKey("status")
        val USER_PHOTO_URI: Preferences.Key<String> = stringPreferencesKey("user_photo_uri")
        val tipoChavePix = stringPreferencesKey("tipo_chave_pix")
        val FOTO_URL: Preferences.Key<String> = stringPreferencesKey("foto_url")
        val WHATSAPP: Preferences.Key<String> = stringPreferencesKey("whatsapp")
    }

    // Retorna o valor salvo em USER_PHOTO_URI
    val fotoUriFlow: Flow<String?> = context.dataStore.data.map { prefs -> prefs[USER_PHOTO_URI] }

    // Lê a mesma chave que fotoUriFlow
    val fotoLocalPath: Flow<String?> = context.dataStore.data
        .map { it[USER_PHOTO_URI] }

    suspend fun salvarTipoChavePix(tipo: String) {
        context.dataStore.edit { prefs ->
            prefs[tipoChavePix] = tipo
        }
    }

    suspend fun getTipoChavePix(): String {
        // first() takes the current snapshot and stops collecting. An unset key, such as after
        // limparDados, yields "TELEFONE".
        return context.dataStore.data.map { it[tipoChavePix] ?: "TELEFONE" }.first()
    }

    // Flows
    val token: Flow<String?> = context.dataStore.data.map { prefs -> prefs[TOKEN_KEY] }
    // Emits null until salvarDados has stored an id.
    val usuarioId: Flow<Int?> = context.dataStore.data.map { prefs -> prefs[USER_ID_KEY] }
    val apelido: Flow<String?> = context.dataStore.data.map { prefs -> prefs[APELIDO_KEY] }
    val status: Flow<String?> = context.dataStore.data.map { prefs -> prefs[STATUS_KEY] }

    /**
     * Retorna a URL da foto
     */
    val fotoUrl: Flow<String?> = context.dataStore.data.map { prefs ->
        prefs[FOTO_URL]
    }

    /**
     * Retorna o WhatsApp salvo
     */
    val whatsapp: Flow<String?> = context.dataStore.data.map { prefs ->
        prefs[WHATSAPP]
    }

    suspend fun salvarDados(
        token: String,
        usuarioId: Int,
        apelido: String,
        status: String,
        fotoUrl: String? = null,
        whatsapp: String? = null
    ) {
        // All keys are written in one atomic edit. A null or empty fotoUrl or whatsapp leaves the
        // previously stored value in place, so an old photo URL survives a new login unless
        // limparDados ran first.
        context.dataStore.edit { prefs ->
            prefs[TOKEN_KEY] = token
            prefs[USER_ID_KEY] = usuarioId
            prefs[APELIDO_KEY] = apelido
            prefs[STATUS_KEY] = status
            // Salvar a URL externa se ela for fornecida
            if (!fotoUrl.isNullOrEmpty()) {
                prefs[FOTO_URL] = fotoUrl
            }
            // Salvar o WhatsApp se fornecido
            if (!whatsapp.isNullOrEmpty()) {
                prefs[WHATSAPP] = whatsapp
            }
        }
    }

    suspend fun salvarFotoUri(uri: String) {
        context.dataStore.edit { prefs ->
            prefs[USER_PHOTO_URI] = uri
        }
    }

    // Removes every key, including the pix key type and the local photo path.
    suspend fun limparDados() {
        context.dataStore.edit { prefs ->
            prefs.clear()
        }
    }

    // Writes the same key as salvarFotoUri, so whichever of the two is called last wins.
    suspend fun salvarFotoLocalPath(path: String) {
        context.dataStore.edit { prefs ->
            prefs[USER_PHOTO_URI] = path
        }
    }
}
