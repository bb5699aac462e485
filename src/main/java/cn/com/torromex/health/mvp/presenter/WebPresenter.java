/*
 * Loads protocol content from WebModel in two ways: by id alone, or by type plus an explicit
 * token. Both overloads deliver to the same getProtocolResult callback, so the view cannot tell
 * which one ran. Each request runs on an io thread and is refused early with an error when there
 * is no network. A response reaches the view on the main thread only if isTokenVolid accepts it.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.IWebContract;
import cn.com.torromex.health.mvp.model.WebModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class WebPresenter extends BasePresenter<IWebContract.IWebView, IWebContract.IWebModel> {
    public WebPresenter(IWebContract.IWebView mIView) {
        inject(mIView, new WebModel());
    }

    public void getProtocol(int id) {

        mRxDispos = mIModel.getProtocol(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected())
                        throw new Exception("网络异常");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                })
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response))
                    mIView.getProtocolResult(response);
                }, mErrorHander);
    }

    /**
     * Same flow as the id-only overload, except the caller supplies the token, which is handed to
     * the model together with the type.
     */
    public void getProtocol(int type, String token){
        mRxDispos = mIModel.getProtocol(type, token).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected())
                        throw new Exception("网络异常");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                })
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response))
                    mIView.getProtocolResult(response);
                }, mErrorHander);
    }
}
