/*
 * Parses each response body as JSON and reports business errors to the crash reporter without
 * changing the response. A report is sent only when the top-level "code" is not 200 and a nested
 * "data" object has a "code" other than 0. It records the URL, request header names, response
 * headers and body as user data, then posts an exception carrying the same details. A body that
 * fails to parse is posted too, and the original response is returned unchanged.
 */
package com.brideno.common.net.interceptor

import com.tencent.bugly.crashreport.CrashReport
import network.BaseInterceptor
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import app.toast.AppContext

class ResponseErrorInterceptor:BaseInterceptor(){

    override fun handleResponse(
        originResponse: Response,
        request: Request,
        url:String,
        body: String
    ): Response {
        try {
            val bodyObj = JSONObject(body)
            // A missing or non-integer "code" reads as -1, so {"msg":"x"} counts as a failure
            // here, but it is still not reported unless a "data" object follows.
            if (bodyObj.optInt("code",-1)!=200){
                val dataObj = bodyObj.optJSONObject("data")
                // A "data" object without its own "code" also reads -1, so it is reported.
                if (dataObj!=null&&dataObj.optInt("code",-1)!=0){
                    val jsonObject = JSONObject().apply {
                        put("请求头", request.headers.names().toString())
                        put("响应头", originResponse.headers.toString())
                        put("响应数据", bodyObj.toString())
                    }
                    CrashReport.putUserData(AppContext.getApplication(),"Url",url)
                    CrashReport.putUserData(AppContext.getApplication(),"请求头", request.headers.names().toString())
                    CrashReport.putUserData(AppContext.getApplication(),"响应头",originResponse.headers.toString())
                    CrashReport.putUserData(AppContext.getApplication(),"响应数据",bodyObj.toString())
                    // toString(2) indents the JSON by two spaces so the report is readable.
                    CrashReport.postCatchedException(HttpException(jsonObject.toString(2)))
                }
            }

        }catch (
            e:Exception
        ){
            // A non-JSON body throws JSONException from the parse above and is reported here.
            CrashReport.postCatchedException(e)
            e.printStackTrace()
        }
        return originResponse
    }
}
