/*
 * Builds and caches one shared Retrofit instance, using the RxJava2 call adapter and
 * ResultConverter over a lazily created OkHttpClient. The base URL is read from DOMAIN only when
 * the cached instance is built, so setDomain must run before the first getRetrofit. changeDomain
 * drops the cache and rebuilds it for a new domain. getNewRetrofit builds a separate, uncached
 * instance for another base URL on the same client.
 */
package cn.com.torromex.http;

import cn.com.torromex.http.factory.ResultConverter;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 访问服务器的工具类。
 */

public abstract class RetrofitUtils {

    private static OkHttpClient mOkHttpClient;
    private static Retrofit mRetrofit;

    private static String DOMAIN = "";

    /**
     * Only stores the value; a Retrofit already cached keeps its old base URL until changeDomain
     * rebuilds it.
     */
    public static void setDomain(String domain) {
        DOMAIN = domain;
    }

    public static Retrofit getRetrofit() {
        // The class lock makes the null checks and the build happen once across threads, and it is
        // the same lock changeDomain holds while it clears and rebuilds.
        synchronized (RetrofitUtils.class) {

            if (mOkHttpClient == null) {
                mOkHttpClient = OkHttp3Utils.getOkHttpClient();
            }

            if (mRetrofit == null) {
                mRetrofit = new Retrofit.Builder()
                        .baseUrl(DOMAIN)
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(ResultConverter.create())
                        .client(mOkHttpClient)
                        .build();

            }
        }
        return mRetrofit;
    }


    /**
     * Clearing, storing the domain and rebuilding all happen under one lock, so no other caller
     * can build from the old DOMAIN in between.
     */
    public static void changeDomain(String domain) {
        synchronized (RetrofitUtils.class) {
            if (mRetrofit != null) {
                mRetrofit = null;
            }
            setDomain(domain);
            getRetrofit();
        }
    }

    /**
     * Each call returns a new instance that is not stored, so repeated calls with the same URL
     * build again.
     */
    public static Retrofit getNewRetrofit(String baseUrl) {
        if (mOkHttpClient == null) {
            mOkHttpClient = OkHttp3Utils.getOkHttpClient();
        }

        Retrofit newRetorfit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ResultConverter.create())
                .client(mOkHttpClient)
                .build();

        return newRetorfit;
    }

}
