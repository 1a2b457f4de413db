/*
 * Declares the app's Retrofit HTTP calls. Each returns an unexecuted Call with a raw ResponseBody
 * that the caller must parse. Relative paths resolve against the base URL set in RetrofitClient.
 */
package com.selnelor.landscape.firephotoframes.v1.api

import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface ApiService {

    @GET("appServices/getAppsHub.php")
    fun getAppsHub(): Call<ResponseBody>

    @FormUrlEncoded
    @POST("appServices/getHouseAds.php")
    fun getHouseAds(@Field("pkgname") packageName: String): Call<ResponseBody>

    @POST
    fun postPayload(@Url url: String, @Body jsonBody: JsonObject): Call<ResponseBody>

    @GET
    fun getFromUrl(@Url url: String): Call<ResponseBody>
}
