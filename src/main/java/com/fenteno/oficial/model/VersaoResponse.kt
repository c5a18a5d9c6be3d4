/*
 * Carries the server's current version code and name, the APK location and a forced-update flag.
 */
package com.fenteno.oficial.model

data class VersaoResponse(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val forcarAtualizacao: Boolean
)
