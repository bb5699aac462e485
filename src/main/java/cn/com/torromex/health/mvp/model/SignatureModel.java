/*
 * Drives the signing screen against the Config.QRDOMAIN host. It pages signature records by
 * department, document type, status and ordering, and loads document types and sign counts. It
 * also signs several records in one request and downloads a voice file's raw bytes. Server calls
 * read the authorization token, and some also read the organization, from SPUtil. Each returns an
 * unsent Observable, so nothing is fetched until a subscriber attaches.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.DocTypeResponse;
import cn.com.torromex.health.http.response.SignCountResponse;
import cn.com.torromex.health.http.response.SignDatasResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.ISignatureContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 描述：签章Model
 */
public class SignatureModel implements ISignatureContract.ISignatureModel {

    /**
     * Every call in this class goes to Config.QRDOMAIN through getNewRetrofit, except downloadVoice,
     * which fetches the given URL directly.
     */
    @Override
    public Observable<SignDatasResponse> getSignatureData(String departmentContent, int docTypeContent, String status, int page1, int size1, int orderByType) {
        String token=SPUtil.get("AUTHORIZATION",String.class);
        UserOrgResponse.UserOrg userOrg=SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        Api api= RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class);
        // page1, size1 and orderByType are forwarded unchanged; this method does no range checking
        // on the paging values.
        return api.getSignatureData(token,userOrg.getId(),departmentContent,docTypeContent,status,page1,size1,orderByType);
    }

    @Override
    public Observable<DocTypeResponse> getDocType() {
        // The document-type list is requested without a token or organization id.
        Api api= RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class);
        return api.getDocType();
    }




    @Override
    public Observable<BaseResponse> doBatchSign(List<String> check, String signature,String pwd) {
        // The selected ids are joined with commas and no trailing separator, so ["a","b","c"]
        // becomes "a,b,c", one id gives "a", and an empty list gives "".
        StringBuffer stringBuffer=new StringBuffer();
        for (int i=0;i<check.size();i++){
            if (i<check.size()-1) {
                stringBuffer.append(check.get(i));
                stringBuffer.append(",");
            }else {
                stringBuffer.append(check.get(i));
            }
        }
        String token=SPUtil.get("AUTHORIZATION",String.class);
        Api api= RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class);
        // signature and pwd are sent alongside the joined ids in one batch request.
        return api.doBatchSign(token,stringBuffer.toString(),signature,pwd);
    }

    @Override
    public Observable<byte[]> downloadVoice(String path) {
        // The download runs inside map, so it happens on whatever thread emits the path, which is
        // the subscribing thread unless the caller adds subscribeOn.
        return Observable.just(path)
                .map(s -> download(s));
    }

    /**
     * Throws on a non-200 status or any exception, so subscribers receive the cause as the error.
     */
    private byte[] download(String url) {
        byte[] data = null;
        HttpURLConnection conn = null;
        try {
            URL url1 = new URL(url);
            conn = (HttpURLConnection) url1
                    .openConnection();
            conn.setRequestMethod("GET");
            // Connect and read are each limited to 15 * 1000 = 15000 ms.
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.setUseCaches(false);
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inStream = conn.getInputStream();
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                // The body is copied in chunks of up to 1024 bytes until read returns -1, so the
                // whole response is held in memory.
                while ((len = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                data = outStream.toByteArray();
                outStream.close();
                inStream.close();
            } else {
                // This IOException is caught by the catch below and rethrown wrapped in a
                // RuntimeException.
                throw new IOException("Unexpected response code: " + conn.getResponseCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrowing unchecked lets the map lambda throw; RxJava then sends this
            // RuntimeException, with the original as its cause, to onError.
            throw new RuntimeException(e);
        } finally {
            // Reached on both 200 and other statuses, and also when an exception is thrown.
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Every path without a 200 response throws, so a returned value always holds the
        // downloaded bytes, possibly empty.
        return data;
    }

    @Override
    public Observable<SignCountResponse> getSignData() {
        String token=SPUtil.get("AUTHORIZATION",String.class);
        UserOrgResponse.UserOrg userOrg=SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        Api api= RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class);
        // Sign counts are scoped to the stored organization, which must already be saved under
        // USERORG.
        return api.getSignData(token,userOrg.getId());
    }

    @Override
    public void onDestroy() {

    }
}
