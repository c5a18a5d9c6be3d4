package com.fenteno.oficial.network

import com.fenteno.oficial.utils.Constants
import java.lang.reflect.Type
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Criado no primeiro uso, sobre o Constants.BASE_URL daquele momento.
 */
object RetrofitInstance {
    val api: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(Constants.BASE_URL)
            .client(OkHttpClient())
            .addConverterFactory(TextoSimplesConverterFactory)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}

/**
 * Respostas declaradas como String (o regulamento) chegam como texto puro, não como JSON.
 */
private object TextoSimplesConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? =
        if (type == String::class.java) Converter<ResponseBody, String> { it.string() } else null
}
