package cn.com.torromex.mvp;

import android.app.Activity;

/**
 * Base of every screen contract: the view side each screen implements and the model side each
 * model implements.
 */
public interface IContract {

    interface IView {
        void showLoading(boolean cancle, String content);

        void dissLoading();

        void onError(String errMsg);

        Activity getActivity();
    }

    interface IModel {
        /**
         * Releases whatever the model holds; called once by the presenter's onDestroy.
         */
        void onDestroy();
    }
}
