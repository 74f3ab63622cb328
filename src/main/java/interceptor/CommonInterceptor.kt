package interceptor

import app.support.PreferencesStore
import com.stone.destiny.DestinyApplication
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the session token, app version and channel to every request, as the main client does.
 */
class CommonInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            // The raw token, without "Bearer"; "" when logged out.
            .addHeader("Authorization", PreferencesStore.getString2("http_token", ""))
            .addHeader("currVersion", DestinyApplication.getVersionName())
            .addHeader("channel", DestinyApplication.getChannelName())
            .build()
        return chain.proceed(request)
    }
}
