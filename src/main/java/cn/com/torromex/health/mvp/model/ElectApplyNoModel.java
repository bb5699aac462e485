/*
 * Requests getCiData for a user name and ID number and fetches the category list. Both go through
 * the default Retrofit instance with the stored AUTHORIZATION token, and no state is held.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.CategoryResponse;
import cn.com.torromex.health.http.response.ElectOcrResponse;
import cn.com.torromex.health.mvp.contract.IElectApplyNoContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

public class ElectApplyNoModel implements IElectApplyNoContract.IElectApplyNoModel {
    @Override
    public void onDestroy() {

    }

    @Override
    public Observable<ElectOcrResponse> getCiData(String userName, String idNumber) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // Name and ID number go to the server as given, with no trimming or check for empty values
        // here.
        return RetrofitUtils.getRetrofit().create(Api.class).getCiData(token, userName, idNumber);
    }

    @Override
    public Observable<CategoryResponse> getCategory() {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).getCategory(token);
    }
}
