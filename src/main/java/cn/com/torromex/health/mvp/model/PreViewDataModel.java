/*
 * Supplies the signing preview screen. It renders a remote image into a Bitmap and wraps the
 * certificate and signing requests: receivers, a no-sign query by organization, certificate data,
 * P7 signing data, P7 or raw-data signature submission, and abandoning a business number. Every
 * network method reads the stored AUTHORIZATION token when it is called. doP7Sign and getCertCi
 * also need a stored USERORG entry. All use the Config.QRDOMAIN Retrofit instance except
 * getCertCi, which uses the default one.
 */
package cn.com.torromex.health.mvp.model;

import android.content.Context;
import android.graphics.Bitmap;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.BooleanResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.P7SignResponse;
import cn.com.torromex.health.http.response.ReceiversResponse;
import cn.com.torromex.health.http.response.SignDataResponse;
import cn.com.torromex.health.http.response.UserOrgCiResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IPreViewDataContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;

import io.reactivex.Observable;

public class PreViewDataModel implements IPreViewDataContract.IPreViewDataModel {
    /**
     * The Glide load runs inside map, so it happens on whatever scheduler the subscription runs
     * on. get() blocks until the bitmap is ready, and Glide rejects it on the main thread, so
     * subscribe on a background scheduler. A failed load is thrown from map and reaches onError.
     */
    @Override
    public Observable<Bitmap> getPreViewData(Context context, String imageUrl) {
        // Loads the image synchronously at its original size, bypassing all caches
        return Observable.just(imageUrl)
                .map(url ->
                        Glide.with(context)
                                .asBitmap()
                                .load(url)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL)
                                .get());
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public Observable<ReceiversResponse> getReveivers(String certSn) {
        String token = SPUtil.get("AUTHORIZATION",String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getReveivers(token,certSn);
    }

    /**
     * The organization id comes from the caller here, not from USERORG.
     */
    @Override
    public Observable<BooleanResponse> doQueryNoSign(String orgId) {
        String token = SPUtil.get("AUTHORIZATION",String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doQueryNoSign(token,orgId);
    }

    @Override
    public Observable<CertResponse> getCertUn(String certSn,String certType) {
        String token = SPUtil.get("AUTHORIZATION",String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doQueryCertUN(token,certSn,certType);
    }

    /**
     * signData is passed straight through to getP7Sign; nothing in this method changes it.
     */
    @Override
    public Observable<P7SignResponse> doQueryP7Sign(String signData) {
        String token = SPUtil.get("AUTHORIZATION",String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getP7Sign(token,signData);
    }

    /**
     * Of the three signing submissions, only this one adds the stored organization id; doDataSign
     * and doAbabdonSign send the business number without it.
     */
    @Override
    public Observable<SignDataResponse> doP7Sign(String businessNo,String base64SignValue,String certCode,String signClassName) {
        String token = SPUtil.get("AUTHORIZATION",String.class);
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        String orgId = userOrg.getId();
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doP7Sign(token,businessNo,base64SignValue,certCode,signClassName,orgId);
    }

    /**
     * rawValue is forwarded as given, with no local signing or encoding.
     */
    @Override
    public Observable<SignDataResponse> doDataSign(String businessNo,String rawValue,String certCode) {
        String token = SPUtil.get("AUTHORIZATION",String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doDataSign(token,businessNo,rawValue,certCode);
    }

    @Override
    public Observable<SignDataResponse> doAbabdonSign(String businessNo) {
        String token = SPUtil.get("AUTHORIZATION",String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doAbabdonDataSign(token,businessNo);
    }

    /**
     * Uses the default Retrofit instance, while the other requests here use Config.QRDOMAIN, so
     * changing the instance changes which base address receives it.
     */
    @Override
    public Observable<UserOrgCiResponse> getCertCi() {
        String token = SPUtil.get("AUTHORIZATION",String.class);
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        String orgid = userOrg.getId();
        return RetrofitUtils.getRetrofit().create(Api.class).getCertCi(token,orgid);
    }
}
