/*
 * Lists the available login methods, each pairing an Android mipmap icon resource id with a
 * display label, so a login screen can show an icon and a caption for every option.
 */
package cn.com.torromex.health.entity;

import cn.com.torromex.health.R;

import java.io.Serializable;

public enum LoginType implements Serializable {
    SMS(R.mipmap.ic_login_sms,"短信登录"),
    ACCOUNT(R.mipmap.ic_login_account,"账号登录"),
    CERT(R.mipmap.ic_login_cert,"证书登录"),
    WEIXIN(R.mipmap.ic_login_weixin,"微信"),
    ZFB(R.mipmap.ic_login_zfb,"支付宝"),
    ;

    private int resId;
    private String content;

    LoginType(int resId, String content) {
        this.resId = resId;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public int getResId() {
        return resId;
    }
}
