/*
 * MVP contract for applying for an electronic seal and for creating a system seal image. applySign
 * sends an alias, a key and a sign string and emits a SignetApplyResponse. createSysSign takes no
 * arguments and emits a CreateImgResponse. Each has a matching view callback.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.CreateImgResponse;
import cn.com.torromex.health.http.response.SignetApplyResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface ISignApplyContract extends IContract {

    interface ISignApplyView extends IContract.IView{

        /**
         * 电子印章申请回调
         * @param response
         */
        void applySignResult(SignetApplyResponse response);

        /**
         * 创建系统印鉴回调
         * @param response
         */
        void createSysSignResult(CreateImgResponse response);

    }

    interface ISignApplyModel extends IContract.IModel{

        Observable<SignetApplyResponse> applySign(String alias, String key, String sign);

        Observable<CreateImgResponse> createSysSign();

    }

}
