package cn.com.torromex.mobile.shield.sdk.interfaces;

import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;

/**
 * 手机盾操作结果回调。它也是 SDK 的 BaseListener，CertModel 直接把它交给 SDK；
 * 这里的 onSuccess 不抛受检异常。
 */
public interface CallBack extends BaseListener {

    @Override
    void onSuccess(String message);

    @Override
    void onError(String error);
}
