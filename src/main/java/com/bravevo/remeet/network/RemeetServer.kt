/*
 * Builds the single Retrofit client and Service proxy for server calls once, in the object's
 * initializer. The logging interceptor is added first, so its BASIC lines are written before the
 * ticket header is attached. Bodies are converted with Gson.
 */
package com.bravevo.remeet.network

import com.google.gson.GsonBuilder
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.util.XLog
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RemeetServer {
    /**
     * The remeet.server system property can override the root, which must end with "/" so BASE_URL
     * joins correctly.
     */
    private val DOMAIN = System.getProperty("remeet.server", "https://203.0.113.10/")
    private val BASE_URL = DOMAIN + "remeet/api/"
    private val DEFAULT_TIMEOUT = 45

    private val retrofit: Retrofit

    val service: Service

    init {
        //手动创建一个OkHttpClient并设置超时时间
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(DEFAULT_TIMEOUT.toLong(), TimeUnit.SECONDS)
        // In OkHttp a zero timeout means no limit, so only connecting is bounded, by 45 seconds.
        builder.writeTimeout(0, TimeUnit.SECONDS)
        builder.readTimeout(0, TimeUnit.SECONDS)

        val interceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message -> XLog.i("server", message) })
        interceptor.level = HttpLoggingInterceptor.Level.BASIC
        builder.addInterceptor(interceptor)

        builder.addInterceptor { chain ->
            val original = chain.request()
            // User.TOKEN is read on each request, so a token set after login applies without
            // rebuilding the client.
            if (User.TOKEN.isEmpty()) {
                // 登陆前
                chain.proceed(original)
            } else {
                val request = original.newBuilder()
                        .headers(original.headers())
                        .header("ticket", User.TOKEN)
                        .method(original.method(), original.body())
                        .build()
                chain.proceed(request)
            }

        }

        //创建Retrofit
        retrofit = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
                .build()

        //创建Service接口
        service = retrofit.create(Service::class.java)
    }

    fun getDownloadFilePath(name: String, memberId: String): String {
        return name
    }
}
