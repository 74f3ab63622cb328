package app.api;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Plain GET requests of the main client, outside the server's JSON API.
 */
public interface ApiService {
    /**
     * Downloads any URL; range is a header value such as "bytes=1024-" to resume. Streaming keeps
     * the body out of memory.
     */
    @Streaming
    @GET
    Call<ResponseBody> download(@Url String path, @Header("Range") String range);

    /**
     * The public IP lookup; its "var returnCitySN = {...}" script body is unwrapped by the
     * client's converter into a JsonObject whose "cip" is the address.
     */
    @GET("https://pv.sohu.com/cityjson?ie=utf-8")
    Observable<JsonObject> getClientIp();
}
