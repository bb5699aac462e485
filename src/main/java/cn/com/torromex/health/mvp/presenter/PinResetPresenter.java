/*
 * Presenter for the PIN-reset flow, where each public method builds one RxJava chain that calls
 * the model on the io scheduler, delivers to the view on the main thread and stores its
 * subscription in the shared mRxDispos field. Most chains check connectivity when subscribed, send
 * errors to mErrorHander, and pass a response to the view only if isTokenVolid accepts it.
 * doReissueCert loads the device's certificates and, one after another, builds a CSR with the new
 * PIN through DunService, sends it to the server, imports the returned certificates locally and
 * confirms them with doCertOk. doUpdateAgree first reads the local certificate serial number, then
 * posts the agreement, and reports failure as a BaseResponse instead of through mErrorHander.
 */
package cn.com.torromex.health.mvp.presenter;

import android.text.TextUtils;

import cn.com.torromex.health.entity.Cert;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.mvp.contract.IPinResetContract;
import cn.com.torromex.health.mvp.model.PinResetModel;
import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.LogUtils;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;

//找回驱动密码
public class PinResetPresenter extends BasePresenter<IPinResetContract.IPinResetView, IPinResetContract.IPinResetModel> {


	public PinResetPresenter(IPinResetContract.IPinResetView view) {
		// Each presenter is given its own new PinResetModel together with the view.
		inject(view, new PinResetModel());
	}


	public void doSendCode(String phone, String type) {
		mRxDispos = mIModel.doSendCode(phone, type)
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
					// doFinally runs on completion, error or disposal, so mRxDispos is null once
					// the request has ended.
					mRxDispos = null;
				})
				.subscribe(response -> {
					// When isTokenVolid returns false, doSendCodeResult is not called for this
					// response.
					if (isTokenVolid(mIView, response)) {
						mIView.doSendCodeResult(response);
					}
				}, mErrorHander);
	}

	public void doValidateCode(String code) {
		mRxDispos = mIModel.doValidateCode(code)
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
						mIView.doValidateCodeResult(response);
					}
				}, mErrorHander);
	}

	public void getDunCert() {
		// The certificate lookup is keyed by this device's ID, so only certificates tied to this
		// device come back.
		mRxDispos = mIModel.getCert(DeviceUtil.getDeviceID())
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
						mIView.getCertResult(response);
					}
				}, mErrorHander);
	}

	//同意证书使用协议
	public void doUpdateAgree(String userId, String userName, String agreeType) {
		mRxDispos = Observable
				.<String>create(emitter -> {
					// This bridges the SDK callback into the stream: the SM2 certificate stored
					// under userName yields its serial number or an error.
					DunService.getInstance().getCertInfoDetailWithUsername(userName, SCCACertAlgType.SM2(), new ICertListReturnListener() {
						@Override
						public void onSuccess(CertBaseDataBean dataBean) {
							LogUtils.info("证书序列号:" + dataBean.cert.seriealNum);
							// The serial number is the only item emitted, so the flatMap below
							// posts the agreement exactly once.
							emitter.onNext(dataBean.cert.seriealNum);
							emitter.onComplete();
						}

						@Override
						public void onError(String s) {
							emitter.onError(new Throwable(s));
						}
					});
				})
				.subscribeOn(AndroidSchedulers.mainThread())
				.flatMap(sn -> {
					// The SDK lookup stays on the main thread because the subscribeOn nearest the
					// create takes effect; only this server call is moved to io.
					return mIModel.doUpdateAgree(userId, sn, agreeType)
							.subscribeOn(Schedulers.io());
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(response -> {
					mIView.doUpdateAgreeResult(response);
				}, throwable -> {
					// Any failure, from the SDK or the server, becomes a failed response with code
					// "-1" and the error's message. The view therefore handles both outcomes in
					// doUpdateAgreeResult.
					BaseResponse response = new BaseResponse();
					response.setSuccess(false);
					response.setResult_msg(throwable.getMessage());
					response.setResult_code("-1");
					mIView.doUpdateAgreeResult(response);
				});
	}


	//重置驱动密码
	public void doResetCertPin(String userName, String newPin) {
		mRxDispos = mIModel.doResetPin(userName, newPin)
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
						mIView.doResetPinResult(response, userName);
					}
				}, mErrorHander);
	}

	//重载私钥 ->获取CSR ->导入证书
	public void doReissueCert(String newPin) {
		mRxDispos = mIModel.getCert(DeviceUtil.getDeviceID())
				.flatMap(response -> {
					// A non-numeric result code would make parseInt throw, which also ends the
					// chain with an error.
					if (!response.isSuccess()) {
						throw new ApiException(Integer.parseInt(response.getResult_code()), response.getResult_msg());
					}

					List<Cert> certList = response.getBody();
					if (certList == null || certList.isEmpty()) {
						// A null or empty list fails with code 10001 instead of reporting zero
						// certificates reset.
						throw new ApiException(10001, "没有需要重置的证书");
					}

					// concatMap reissues the certificates one at a time in list order. The first
					// failure stops the rest and goes to mErrorHander, so the certificates before
					// it stay reissued.
					return Observable.fromIterable(certList)
							.concatMap(cert -> {
								return reissueCertObservable(cert, newPin);
							})
							.toList()
							.map(strings -> {
								BaseResponse baseResponse = new BaseResponse();
								baseResponse.setResult_code("0");
								baseResponse.setResult_msg("成功重置" + strings.size() + "个证书");
								baseResponse.setSuccess(true);
								return baseResponse;
							}).toObservable();
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(disposable -> {
					if (!DeviceUtil.isNetworkConnected()) {
						throw new Exception("网络异常");
					}
					// The loading indicator is shown here and hidden in doFinally, so it covers
					// the whole multi-certificate run.
					mIView.showLoading(false, "");
				})
				.doFinally(() -> {
					mIView.dissLoading();
					mRxDispos = null;
				})
				.subscribe(response -> {
					if (isTokenVolid(mIView, response)) {
						// newPin is returned to the view together with the summary response.
						mIView.doReissueCertResult(response, newPin);
					}
				}, mErrorHander);
	}

	/**
	 * Reissues one certificate in four steps: SDK CSR from the new PIN, server reissue, SDK import
	 * of the returned certificates, server confirmation. Any step's error ends this certificate's
	 * stream.
	 */
	private Observable<BaseResponse> reissueCertObservable(Cert cert, String newPin) {
		return Observable.create(emitter -> {
			// The stored user supplies the cellphone number for the CSR. If no user is stored, the
			// call on it throws inside create and this certificate's stream fails.
			UserResponse.User user = SPUtil.get("USER", UserResponse.User.class);
			DunService.getInstance().getP10CsrWithUsername(cert.getDunUsername(), SCCACertAlgType.SM2(), newPin, "ExampleOrg", "123456", user.getCellphone(), "user@mail.example", new CallBack() {
				@Override
				public void onSuccess(String s) {
					emitter.onNext(s);
					emitter.onComplete();
				}

				@Override
				public void onError(String s) {
					// SDK failures are wrapped as code 1024 with the SDK's message.
					emitter.onError(new ApiException(1024, s));
				}
			});
		})
				.subscribeOn(AndroidSchedulers.mainThread())
				.flatMap(csr -> {
					// The create has no type witness, so the CSR arrives as Object and is cast to
					// String.
					return mIModel.doReissueCert(cert.getId(), (String) csr).subscribeOn(Schedulers.io());
				})
				.flatMap(response -> {
					if (!response.isSuccess()) {
						throw new ApiException(Integer.parseInt(response.getResult_code()), response.getResult_msg());
					}
					// The signing certificate, encryption certificate and encryption key from the
					// server response are imported under the certificate's user name.
					return Observable.<String>create(emitter -> {
						DunService.getInstance().importCertWithUsername(cert.getDunUsername(),
								response.getBody().getSignCert(), SCCACertAlgType.SM2(), response.getBody().getEncCert(), response.getBody().getEncKey(), new CallBack() {
									@Override
									public void onSuccess(String data) {
										// The server's certificate ID is emitted, not the SDK's
										// data, so the next step confirms the server-side record.
										emitter.onNext(response.getBody().getCertId());
										emitter.onComplete();
									}

									@Override
									public void onError(String data) {
										emitter.onError(new ApiException(1024, "导入证书失败"));
									}
								});
					})
							.subscribeOn(AndroidSchedulers.mainThread());
				})
				.flatMap(certId -> {
					// An empty ID after a successful import fails with code 10087 instead of
					// calling doCertOk.
					if (TextUtils.isEmpty(certId)) {
						throw new ApiException(10087, "未知原因导致导入证书失败");
					} else {
						return mIModel.doCertOk(certId).subscribeOn(Schedulers.io());
					}
				})
				.subscribeOn(Schedulers.io());
	}
}
