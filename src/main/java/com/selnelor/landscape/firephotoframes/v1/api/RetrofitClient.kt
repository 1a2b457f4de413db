/*
 * Builds one Retrofit instance on first access, aimed at the server root with a Gson converter,
 * and hands that same instance to every later caller.
 */
package com.selnelor.landscape.firephotoframes.v1.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    private var retrofit : Retrofit? = null

    val client: Retrofit?
        get() {

            if (retrofit == null){
                retrofit = Retrofit.Builder()
                    .baseUrl("http://apps-server.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            }

            return retrofit
        }
}
