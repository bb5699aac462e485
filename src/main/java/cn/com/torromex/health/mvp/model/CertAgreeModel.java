/*
 * Loads a protocol text and saves the user's agreement to it, together with identity and contact
 * details. Both calls go through the default Retrofit instance.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.CertAgreeResponse;
import cn.com.torromex.health.http.response.ProtocolResponse;
import cn.com.torromex.health.mvp.contract.ICertAgreeContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

public class CertAgreeModel implements ICertAgreeContract.ICertAgreeModel {
    @Override
    public Observable<ProtocolResponse> getProtocol(int protocol) {
        // The protocol fetch takes only the protocol number, with no token.
        Api api = RetrofitUtils.getRetrofit().create(Api.class);
        return api.doGetProtocol(protocol);
    }

    @Override
    public Observable<CertAgreeResponse> doSaveAgree(String protocol, String protocolId, String oldName, String idNumber, String phone, String address, String email) {
        Api api = RetrofitUtils.getRetrofit().create(Api.class);
        // The token is read at call time and placed first; the seven caller values follow in
        // parameter order.
        return api.doSaveAgree(SPUtil.get("AUTHORIZATION", String.class),protocol, protocolId,oldName, idNumber, phone, address, email);
    }

    @Override
    public void onDestroy() {

    }
}
