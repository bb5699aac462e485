/*
 * Declares a model with two RxJava Observable requests and a view with one callback for each kind
 * of response they emit.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.CategoryResponse;
import cn.com.torromex.health.http.response.ElectOcrResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

/**
 * 描述：电子证照信息编号契约
 */
public interface IElectApplyNoContract extends IContract {

    interface IElectApplyNoModel extends IModel {

        Observable<ElectOcrResponse> getCiData(String type, String imgId);

        Observable<CategoryResponse> getCategory();
    }

    interface IElectApplyNoView extends IView {

        /**
         * The category is not in getCiData's Observable, so the code joining model and view must
         * supply it with the response.
         */
        void getCiDataResult(ElectOcrResponse response, CategoryResponse.Category category);

        void getCategoryResult(CategoryResponse response);
    }
}
