/*
 * Gathers the network work behind the signing list: certificate, sign-data, document-type and
 * count queries, and batch signing. The batch calls take two forms: one joins ids into one string,
 * and another merges per-item toSign and dataType from the server into the caller's
 * BatchSignResponse. batchSign then posts a list of such items with a device id. Server calls read
 * stored values when the method runs and, except getDocType, send the stored token, all on the
 * Config.QRDOMAIN Retrofit instance. downloadVoice skips Retrofit and fetches raw bytes over
 * HttpURLConnection.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.BatchSignResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.DocTypeResponse;
import cn.com.torromex.health.http.response.SignCountResponse;
import cn.com.torromex.health.http.response.SignDatasResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.ISignContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 签名列表
 **/
public class SignModel implements ISignContract.ISignModel {

    @Override
    public Observable<CertResponse> getCertUn(String keyStr, String status) {
        String authorization = SPUtil.get("AUTHORIZATION", String.class);
        // keyStr and status are passed through unchanged; no org id is sent with this query.
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doQueryCertUN(authorization, keyStr, status);
    }

    @Override
    public Observable<SignDatasResponse> getSignData(String docType, int status, String startTime, int pageNum, int pageSize, int signStatus) {
        String authorization = SPUtil.get("AUTHORIZATION", String.class);
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
        String orgId = userOrg.getId();
        // The paging and filter values go straight to the Api; no range checks on pageNum or
        // pageSize are made here.
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getSignatureData(authorization, orgId, docType, status, startTime, pageNum, pageSize, signStatus);
    }

    @Override
    public Observable<DocTypeResponse> getDocType() {
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getDocType();
    }

    @Override
    public Observable<BaseResponse> doBatchSign(List<String> stringList, String dataType, String deviceId) {
        StringBuilder builder = new StringBuilder();
        // Joins the ids with commas and no trailing comma: ["a","b","c"] gives "a,b,c", one id
        // gives "a", an empty list gives an empty string.
        for (int i = 0; i < stringList.size(); i++) {
            if(i < stringList.size() - 1){
                builder.append(stringList.get(i)).append(",");
            }else{
                builder.append(stringList.get(i));
            }
        }
        String authorization = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doBatchSign(authorization, builder.toString(), dataType, deviceId);
    }


    @Override
    public Observable<byte[]> downloadVoice(String url) {
        // download runs inside map, so it executes on whatever thread the subscription runs on,
        // and the RuntimeException it throws reaches the subscriber as onError.
        return Observable.just(url).map(this::download);
    }

    /**
     * Throws if the response code is not 200 or if any exception is thrown. The exception is
     * printed and passed on to the subscriber.
     */
    private byte[] download(String url) {
        byte[] bytes = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection)
                    new URL(url).openConnection();
            conn.setRequestMethod("GET"); // 指定请求种类
            conn.setConnectTimeout(15000); // 超时时间
            conn.setReadTimeout(15000);
            conn.setUseCaches(false);
            conn.connect();

            int code = conn.getResponseCode();
            // Only status 200 counts as success; any other code, including other 2xx codes,
            // becomes an IOException that the catch below wraps.
            if (200 == code) {
                try (InputStream inputStream = conn.getInputStream()) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // Reads in 1024-byte chunks and writes only len bytes each time, so a short
                    // last read adds no stale buffer data.
                    while ((len = inputStream.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                    bytes = baos.toByteArray();
                    baos.close();
                }
            } else {
                throw new IOException("Unexpected response code: " + code);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, including the non-200 IOException, is printed and then rethrown, so
            // bytes is returned only after a complete read.
            throw new RuntimeException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bytes;
    }

    @Override
    public Observable<SignCountResponse> getSignCount() {
        String authorization = SPUtil.get("AUTHORIZATION", String.class);
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
        String orgId = userOrg.getId();
        // Count query by org id only; the Api method here is getSignData, not the getSignatureData
        // used above.
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getSignData(authorization, orgId);
    }

    @Override
    public Observable<BatchSignResponse> getBatchSign(BatchSignResponse batchSignResponse) {
        // Collects each item's dataId in body order; these ids are the whole request.
        List<String> ids = new ArrayList<>();
        for (BatchSignResponse.Original original : batchSignResponse.getBody()) {
            ids.add(original.getDataId());
        }
        String authorization = SPUtil.get("AUTHORIZATION", String.class);
        // The mapper merges the server reply into the caller's own BatchSignResponse and returns
        // that object, so the caller's items keep their other fields.
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getToSignBatch(authorization, ids).map(new Function<BatchSignResponse, BatchSignResponse>() {
            @Override
            public BatchSignResponse apply(BatchSignResponse batchSignResponse1) throws Exception {
                // For each reply item, finds the first caller item with the same dataId and copies
                // toSign and dataType. For example, caller items A and B with a reply holding only
                // B leave A's values as they were. The scan costs reply size times caller size.
                for (BatchSignResponse.Original original1 : batchSignResponse1.getBody()) {
                    for (BatchSignResponse.Original original : batchSignResponse.getBody()) {
                        if(original1.getDataId().equals(original.getDataId())){
                            original.setToSign(original1.getToSign());
                            original.setDataType(original1.getDataType());
                            break;
                        }
                    }
                }
                // Status fields come from the reply, so the returned object reports the server's
                // success, code and message while keeping the caller's list.
                batchSignResponse.setSuccess(batchSignResponse1.isSuccess());
                batchSignResponse.setResult_code(batchSignResponse1.getResult_code());
                batchSignResponse.setResult_msg(batchSignResponse1.getResult_msg());
                return batchSignResponse;
            }
        });
    }

    @Override
    public Observable<BaseResponse> batchSign(List<BatchSignResponse.Original> original, String deviceId) {
        //构建json请求参数
        Map<String, Object> value = new HashMap<>();
        value.put("deviceId", deviceId);
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
        String orgId = userOrg.getId();
        value.put("orgId", orgId);
        // fastjson serializes the list under "data" through each item's getters, so fields such as
        // toSign and dataType, when set, end up in the body.
        value.put("data", original);
        //创建requestbody即请求体
        RequestBody requestBody = RequestBody.create(JSON.toJSON(value).toString(), MediaType.parse("application/json"));
        //获取authorization
        String authorization = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getToSignBatchCheck(authorization, requestBody);
    }

    @Override
    public void onDestroy() {
    }
}
