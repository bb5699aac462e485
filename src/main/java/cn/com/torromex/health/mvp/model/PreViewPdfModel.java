/*
 * Supplies the PDF preview screen with a bitmap rendered by Glide from a URL, plus a set of
 * certificate and signing requests built on Retrofit. Every network method reads the stored
 * AUTHORIZATION value when it is called and passes it as the first API argument. doP1Sign also
 * reads the stored USERORG object for its id. All requests except getCertCi go through the client
 * from getNewRetrofit(Config.QRDOMAIN), and getCertCi uses the default getRetrofit() client. Each
 * method hands an Observable back to its caller, and onDestroy holds nothing to release.
 */
package cn.com.torromex.health.mvp.model;

import android.content.Context;
import android.graphics.Bitmap;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.BooleanResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.P1SignResponse;
import cn.com.torromex.health.http.response.ReceiversResponse;
import cn.com.torromex.health.http.response.SignDataResponse;
import cn.com.torromex.health.http.response.UserOrgCiResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IPreViewPdfContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

public class PreViewPdfModel implements IPreViewPdfContract.IPreViewPdfModel {
    @Override
    public void onDestroy() {

    }

    @Override
    public Observable<Bitmap> getPreViewData(Context context,String url) {
        // The Glide load runs inside map, so it happens on whatever thread subscribes. get()
        // blocks until the bitmap is ready, and Glide rejects that blocking call on the main
        // thread, so the subscriber must move the work to a background scheduler. Both caches are
        // skipped, so every subscription downloads and decodes again. SIZE_ORIGINAL keeps the
        // image at its full pixel size. A load failure reaches the subscriber as onError.
        return Observable.just(url).map(mUrl ->
            Glide.with(context).asBitmap().load(mUrl)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get()
        );
    }

    @Override
    public Observable<ReceiversResponse> getReveivers(String revId) {
        // The token is read when this method is called, not when the Observable is subscribed. A
        // request that is already built keeps the value it read, even if the stored value changes
        // later.
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getReveivers(token,revId);
    }

    @Override
    public Observable<CertResponse> getCertUn(String uid, String types) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doQueryCertUN(token,uid,types);
    }

    @Override
    public Observable<BooleanResponse> doQueryNoSign(String certUid) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doQueryNoSign(token,certUid);
    }

    @Override
    public Observable<P1SignResponse> doQueryP1Sign(String accountId) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getP1Sign(token,accountId);
    }

    @Override
    public Observable<SignDataResponse> doP1Sign(String chainbizNum, String data, String serial, String address) {
        // The stored org object's id is used with no check, so USERORG must be saved before this
        // runs.
        String orgId = SPUtil.get("USERORG",UserOrgResponse.UserOrg.class).getId();
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doP1Sign(token,chainbizNum,data,serial,address,orgId);
    }

    @Override
    public Observable<SignDataResponse> doPdfSign(String data, String chainbizNum, String serial) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doPdfSign(token,data,chainbizNum,serial);
    }

    @Override
    public Observable<SignDataResponse> doAbabdonSign(String accountId) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doAbabdonDataSign(token,accountId);
    }

    @Override
    public Observable<ResponseBody> getPdf(String url) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getPdfFile(token,url);
    }

    @Override
    public Observable<UserOrgCiResponse> getCertCi(String accountId) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // Unlike every other request in this class, this one uses the default getRetrofit() client
        // rather than the QRDOMAIN one.
        return RetrofitUtils.getRetrofit().create(Api.class).getCertCi(token,accountId);
    }
}
