package cn.com.torromex.http;

import cn.com.torromex.util.LogUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The HTTP client every Retrofit instance shares.
 */
public class OkHttp3Utils {

    /**
     * Checks certificates and host names against the platform's trusted authorities. The Api's
     * client-side "LOG_LEVEL" header is dropped before the request goes out, and each exchange is
     * logged by method, path (no query: it may carry a token) and status.
     */
    public static OkHttpClient getOkHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request().newBuilder().removeHeader("LOG_LEVEL").build();
                    Response response = chain.proceed(request);
                    LogUtils.info(request.method() + " " + request.url().encodedPath() + " -> " + response.code());
                    return response;
                })
                .build();
    }
}
