package cn.com.torromex.http;

import cn.com.torromex.util.LogUtils;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The HTTP client every Retrofit instance shares.
 */
public class OkHttp3Utils {

    /**
     * Trusts every certificate and host name (hospital servers often run self-signed
     * certificates). The Api's client-side "LOG_LEVEL" header is dropped before the request goes
     * out, and each exchange is logged by method, path (no query: it may carry a token) and status.
     */
    public static OkHttpClient getUnsafeOkHttpClient() {
        try {
            X509TrustManager trustAll = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustAll}, new SecureRandom());
            return new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustAll)
                    .hostnameVerifier((hostname, session) -> true)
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
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
