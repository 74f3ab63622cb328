package network

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Hands each response body, read as text, to [handleResponse]. The response passed on carries a
 * fresh copy of that body, so it can still be read downstream.
 */
abstract class BaseInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        val responseBody = response.body ?: return response
        val body = responseBody.string()
        val copy = response.newBuilder().body(body.toResponseBody(responseBody.contentType())).build()
        return handleResponse(copy, request, request.url.toString(), body)
    }

    abstract fun handleResponse(originResponse: Response, request: Request, url: String, body: String): Response
}
