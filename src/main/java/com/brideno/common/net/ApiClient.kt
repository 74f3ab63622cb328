/*
 * Singleton that builds one Retrofit instance for the app's base URL on first use. It is backed by
 * an OkHttp client with the common headers, any registered interceptors and 60-second timeouts.
 * Interceptors must be added before the first createService or getRetrofit call, because the
 * client is built only once.
 */
package com.brideno.common.net

import com.stone.destiny.DestinyApplication
import interceptor.CommonInterceptor
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

class ApiClient private constructor() {

  private val interceptors: MutableList<Interceptor> = mutableListOf()
  private val headerInterceptor = Interceptor {
    addHeaders(it)
  }
  private lateinit var retrofit: Retrofit

  companion object {

    /**
     * Kotlin's lazy is synchronized by default, so concurrent first calls get the same instance.
     */
    private val lazyInstance = lazy {
      ApiClient()
    }

    fun getInstance(): ApiClient = lazyInstance.value

    private fun addHeaders(chain: Interceptor.Chain): okhttp3.Response {
      val builder = chain
          .request()
          .newBuilder()
      builder.addHeader("Content-Type", "application/json")
      builder.addHeader("charset", "UTF-8")
      builder.addHeader("Accept-Language", "zh-CN,zh;q=0.9")
      return chain.proceed(builder.build())
    }
  }

  fun addInterceptor(interceptor: Interceptor): ApiClient {
    interceptors.add(interceptor)
    return this
  }

  fun <T> createService(service: Class<T>): T {
    return getRetrofit().create(service)
  }

  @Synchronized
  fun getRetrofit(): Retrofit {
    // The synchronized check keeps a single Retrofit even when several threads request it first.
    if (!this::retrofit.isInitialized) {
      retrofit = Retrofit.Builder().run {
        baseUrl(DestinyApplication.getBaseUrl())
        // Scalars is registered before Gson, so String and primitive bodies are handled as plain
        // text rather than parsed as JSON.
        addConverterFactory(ScalarsConverterFactory.create())
        addConverterFactory(GsonConverterFactory.create())
        addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        client(createHttpClient())
      }.build()
    }
    return retrofit
  }

  private fun createHttpClient(): OkHttpClient {
    return OkHttpClient.Builder().apply {
      addInterceptor(CommonInterceptor())
      addInterceptor(headerInterceptor)
      // Application interceptors run in the order they are added, so custom ones see the common
      // headers and logging runs last.
      interceptors.forEach {
        addInterceptor(it)
      }
      addInterceptor(createLoggingInterceptor())
      connectTimeout(60, TimeUnit.SECONDS)
      readTimeout(60, TimeUnit.SECONDS)
      writeTimeout(60, TimeUnit.SECONDS)
      retryOnConnectionFailure(true)
    }.build()
  }

  private fun createLoggingInterceptor(): HttpLoggingInterceptor {
    return HttpLoggingInterceptor().apply {
      // NONE turns off logging of requests and responses.
      level = HttpLoggingInterceptor.Level.NONE
    }
  }
}
