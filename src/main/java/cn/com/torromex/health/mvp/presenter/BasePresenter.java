/*
 * Shared base for the app's presenters. It holds the view and model set by inject, the latest
 * RxJava subscription, and an error consumer that turns failures into user messages. Subclasses
 * pass mErrorHander to subscribe and call isTokenVolid on each BaseResponse before updating the
 * view. onDestroy disposes the subscription and releases the model and view.
 */
package cn.com.torromex.health.mvp.presenter;

import android.content.Intent;
import android.util.Log;

import cn.com.torromex.health.mvp.ui.activity.LoginActivity;
import cn.com.torromex.health.mvp.ui.activity.LoginSmsActivity;
import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;
import cn.com.torromex.mvp.IPresenter;
import cn.com.torromex.util.SPUtil;

import com.google.gson.JsonParseException;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

import retrofit2.HttpException;

public abstract class BasePresenter<V extends IContract.IView, M extends IContract.IModel> implements IPresenter {
    protected V mIView;
    protected M mIModel;
    /**
     * Holds one subscription. Each new request overwrites it, so onDestroy can dispose only the
     * most recent one.
     */
    protected Disposable mRxDispos;
    protected Consumer<Throwable> mErrorHander = new Consumer<Throwable>() {
        /**
         * Consume the given value.
         *
         * @param throwable the value
         */
        @Override
        public void accept(Throwable throwable) {
            Log.e("error", throwable.toString());
            // After onDestroy clears mIView, late errors are only logged.
            if (mIView == null) {
                return;
            }

            mIView.dissLoading();

            // The order of checks decides the message. ApiException shows its own message with no
            // prefix; the other types add a category before the exception's toString. For example,
            // an HttpException with code 500 falls through to "HTTP异常:".
            if (throwable instanceof ApiException) {
                mIView.onError(throwable.getMessage());
            } else if (throwable instanceof ConnectException) {
                mIView.onError("服务器异常:" + throwable.toString());
            } else if (throwable instanceof HttpException) {
                HttpException httpEx = (HttpException) throwable;
                // A 401 clears the stored AUTHORIZATION value, opens LoginSmsActivity and finishes
                // the current activity.
                if (httpEx.code() == 401) {
                    SPUtil.remove("AUTHORIZATION");
                    mIView.onError("登录信息异常,请重新登录");
                    mIView.getActivity().startActivity(new Intent(mIView.getActivity(), LoginSmsActivity.class));
                    mIView.getActivity().finish();
                } else if (httpEx.code() == 502) {
                    mIView.onError("服务器异常:" + throwable.toString());
                } else {
                    mIView.onError("HTTP异常:" + throwable.toString());
                }
            } else if (throwable instanceof ConnectTimeoutException || throwable instanceof SocketTimeoutException) {
                mIView.onError("连接超时:" + throwable.toString());
            } else if (throwable instanceof JsonParseException) {
                mIView.onError("解析异常:" + throwable.toString());
            } else {
                mIView.onError("未知异常:" + throwable.toString());
            }
        }
    };


    public void inject(V view, M model) {
        this.mIView = view;
        this.mIModel = model;
    }


    @Override
    public void onDestroy() {
        //检查rxjava订阅
        if (mRxDispos != null && !mRxDispos.isDisposed()) {
            mRxDispos.dispose();
            mRxDispos = null;
        }

        // The model releases its own resources before the reference is dropped, so the presenter
        // cannot issue requests after this.
        if (mIModel != null) {
            mIModel.onDestroy();
            mIModel = null;
        }

        if (mErrorHander != null) {
            mErrorHander = null;
        }

        mIView = null;
    }

    public boolean isTokenVolid(IContract.IView view, BaseResponse baseResponse) {
        // Only the server code "1105" marks an expired login. It clears AUTHORIZATION and opens
        // LoginActivity without finishing the current screen. It returns false so the caller skips
        // its view callback.
        if ("1105".equals(baseResponse.getResult_code())) {
            SPUtil.remove("AUTHORIZATION");
            view.onError("登录信息异常,请重新登录");
            Intent intent = new Intent(view.getActivity(), LoginActivity.class);
            view.getActivity().startActivity(intent);
            return false;
        }
        return true;
    }
}
