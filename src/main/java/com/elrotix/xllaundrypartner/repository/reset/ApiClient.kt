/*
 * Builds Retrofit clients for the backend and decodes the error bodies of failed responses.
 * createRetrofit and getClient share one OkHttp setup with 60-second connect, read and write
 * timeouts and basic request logging, and both store their result in the retrofit field.
 * createRetrofit always replaces that field, while getClient builds a plainer instance (default
 * Gson, no RxJava adapter) only when none exists yet. getError reads the field, so one of the two
 * builders must run first or it throws UninitializedPropertyAccessException.
 */
package com.elrotix.xllaundrypartner.repository.reset

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.elrotix.xllaundrypartner.repository.response.ErrorApiResponse

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Converter
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    // The system property api.base.url, when set, points the app at another backend.
    val baseURL: String get() = System.getProperty("api.base.url") ?: "https://api.service-backend.example/api/"
    private var REQUEST_TIMEOUT = 60
    /**
     * One interceptor object serves every client built here; each getHttpLogClient call sets its
     * level again and adds it to a fresh builder.
     */
    private var logging: HttpLoggingInterceptor = HttpLoggingInterceptor()

    lateinit var retrofit: Retrofit

    private fun getHttpLogClient(): OkHttpClient {


        val httpClient = OkHttpClient().newBuilder()
            .connectTimeout(REQUEST_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .readTimeout(REQUEST_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .writeTimeout(REQUEST_TIMEOUT.toLong(), TimeUnit.SECONDS)

        logging.level = HttpLoggingInterceptor.Level.BASIC
        httpClient.addInterceptor(logging)
        return httpClient.build()
    }

    fun createRetrofit(): Retrofit {
        // Lenient Gson accepts loosely formed JSON, such as unquoted names or single-quoted
        // strings, that strict parsing would reject.
        val gson: Gson = GsonBuilder().setLenient().create()
        val retrofit = Retrofit.Builder()
            .baseUrl(baseURL)
            .client(getHttpLogClient())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        this.retrofit = retrofit

        return retrofit
    }

    fun getClient(): Retrofit {

        // Leaves an instance from createRetrofit untouched, so getClient can hand back a client
        // that has the RxJava adapter and lenient Gson.
        if (!this::retrofit.isInitialized) {
            val retrofit = Retrofit.Builder()
                .baseUrl(baseURL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(getHttpLogClient())
                .build()

            this.retrofit = retrofit
        }

        return retrofit
    }

    fun getError(response: Response<*>, errorMessage: String): ErrorApiResponse {
        // The converter comes from whichever Retrofit was stored last, so error bodies are parsed
        // with that instance's Gson settings.
        val converter: Converter<ResponseBody, ErrorApiResponse> = retrofit
            .responseBodyConverter(
                ErrorApiResponse::class.java,
                arrayOfNulls<Annotation>(0)
            )

        // If the error body is missing or fails to parse, or conversion yields null and the !!
        // throws, a fallback is built whose second Error carries code 209 and the caller's
        // errorMessage.
        val error: ErrorApiResponse = try {
            converter.convert(response.errorBody())!!
        } catch (e: Exception) {
            ErrorApiResponse(
                ErrorApiResponse.Error(1, "", "", ""),
                ErrorApiResponse.Error(209, "", "$errorMessage", ""),
                ""
            )
        }

        return error
    }


}
