/*
 * Presenter for a signing-preview screen: most methods wrap a single model call in the same chain:
 * io scheduler, main-thread delivery, a connectivity check, an isTokenVolid gate before the view
 * callback, and clearing of the shared mRxDispos in doFinally. doQueryP7Sign chains three steps.
 * It fetches the data to sign from the server, signs it as PKCS#7 with the user's SM2 certificate
 * and PIN through DunService, then posts the signature back with the device ID and user name. The
 * user name is always derived from userId through UserDunUtil.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.IPreViewDataContract;
import cn.com.torromex.health.mvp.model.PreViewDataModel;
import cn.com.torromex.health.util.UserDunUtil;
import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.ErrorUtil;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PreViewDataPresenter extends BasePresenter<IPreViewDataContract.IPreViewDataView, IPreViewDataContract.IPreViewDataModel> {

	public PreViewDataPresenter(IPreViewDataContract.IPreViewDataView view) {
		// Each presenter is given its own new PreViewDataModel together with the view.
		inject(view, new PreViewDataModel());
	}

	public void doDataSign(String signatureDataStr, String userId, String signId) {
		mRxDispos = mIModel.doDataSign(signatureDataStr, userId, signId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(disposable -> {
					// An exception thrown here ends the chain, and mErrorHander receives it
					// instead of the view getting a result.
					if (!DeviceUtil.isNetworkConnected()) {
						throw new Exception("网络异常");
					}
				})
				.doFinally(() -> {
					mRxDispos = null;
				})
				.subscribe(response -> {
					// When isTokenVolid returns false, the view is not told about this response.
					if (isTokenVolid(mIView, response)) {
						mIView.doDataSignResult(response);
					}
				}, mErrorHander);
	}

	public void getCertUn(String userId) {
		// The query uses the user name derived from userId together with this device's ID.
		mRxDispos = mIModel.getCertUn(UserDunUtil.getUserName(userId), DeviceUtil.getDeviceID())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(disposable -> {
					if (!DeviceUtil.isNetworkConnected()) {
						throw new Exception("网络异常");
					}
				})
				.doFinally(() -> {
					mRxDispos = null;
				})
				.subscribe(response -> {
					if (isTokenVolid(mIView, response)) {
						mIView.getCertUnResult(response);
					}
				}, mErrorHander);
	}


	public void doQueryP7Sign(String signId, String pin, String userId) {
		mRxDispos = mIModel.doQueryP7Sign(signId)
				.flatMap(response -> {
					if (!response.isSuccess()) {
						// A failed query response becomes an ApiException carrying the server's
						// code and message; a non-numeric code makes parseInt throw instead.
						throw new ApiException(Integer.parseInt(response.getResult_code()), response.getResult_msg());
					}

					return Observable.<String>create(emitter -> {
						// The user name is resolved when this inner stream is subscribed, after
						// the query has succeeded.
						String userName = UserDunUtil.getUserName(userId);
						DunService.getInstance().signPkcs7WithUserName(userName,
								SCCACertAlgType.SM2(),
								response.getBody().getToSign(),
								pin,
								new CallBack() {
									@Override
									public void onSuccess(String s) {
										emitter.onNext(s);
										emitter.onComplete();
									}

									@Override
									public void onError(String s) {
										// SDK errors, such as a wrong PIN, are turned into a
										// readable message through ErrorUtil and carry code -1.
										emitter.onError(new ApiException(-1, ErrorUtil.getErrorMsg(s)));
									}
								});
					})
							.subscribeOn(AndroidSchedulers.mainThread());
				})
				.flatMap(p7Data -> {
					// The PKCS#7 signature is posted with the same signId, so the server can match
					// it to the queried data.
					return mIModel.doP7Sign(signId, DeviceUtil.getDeviceID(), p7Data, UserDunUtil.getUserName(userId))
							.subscribeOn(Schedulers.io());
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(disposable -> {
					if (!DeviceUtil.isNetworkConnected()) {
						throw new Exception("网络异常");
					}
					// The loading indicator covers the whole query-sign-post sequence and is
					// hidden in doFinally on success, error or disposal.
					mIView.showLoading(false, "");
				})
				.doFinally(() -> {
					mIView.dissLoading();
					mRxDispos = null;
				})
				.subscribe(response -> {
					if (isTokenVolid(mIView, response)) {
						mIView.doP7SignResult(response);
					}
				}, mErrorHander);
	}

	public void doAbabdonSign(String signId) {
		// Same single-call pattern; only the model call and the view callback differ.
		mRxDispos = mIModel.doAbabdonSign(signId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(disposable -> {
					if (!DeviceUtil.isNetworkConnected()) {
						throw new Exception("网络异常");
					}
				})
				.doFinally(() -> {
					mRxDispos = null;
				})
				.subscribe(response -> {
					if (isTokenVolid(mIView, response)) {
						mIView.doAbabdonSignResult(response);
					}
				}, mErrorHander);
	}


	public void getReveivers(String signId) {
		// The receivers for signId are fetched without a loading indicator.
		mRxDispos = mIModel.getReveivers(signId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(disposable -> {
					if (!DeviceUtil.isNetworkConnected()) {
						throw new Exception("网络异常");
					}
				})
				.doFinally(() -> {
					mRxDispos = null;
				})
				.subscribe(response -> {
					if (isTokenVolid(mIView, response)) {
						mIView.getReveiversResult(response);
					}
				}, mErrorHander);
	}


	public void doQueryNoSign(String userId) {
		// Lists the pending sign requests for userId through the same single-call pattern.
		mRxDispos = mIModel.doQueryNoSign(userId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(disposable -> {
					if (!DeviceUtil.isNetworkConnected()) {
						throw new Exception("网络异常");
					}
				})
				.doFinally(() -> {
					mRxDispos = null;
				})
				.subscribe(response -> {
					if (isTokenVolid(mIView, response)) {
						mIView.doQueryNoSignResult(response);
					}
				}, mErrorHander);
	}


	public void getCertCi() {
		// Takes no arguments; the model alone decides what to request.
		mRxDispos = mIModel.getCertCi()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(disposable -> {
					if (!DeviceUtil.isNetworkConnected()) {
						throw new Exception("网络异常");
					}
				})
				.doFinally(() -> {
					mRxDispos = null;
				})
				.subscribe(response -> {
					if (isTokenVolid(mIView, response)) {
						mIView.getCertCiResult(response);
					}
				}, mErrorHander);
	}
}
