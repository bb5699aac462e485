/*
 * Holds the settings for a login screen: back-button and logo resources as int ids, a title, the
 * domain (hospital) to log into, the allowed login types, and a listener for the login outcome.
 * Lombok generates getters, setters, toString, a builder and both constructors. The listener field
 * gets no getter or setter, so it can only be supplied through the builder or the all-args
 * constructor.
 */
package cn.com.torromex.health.config;

import cn.com.torromex.health.entity.LoginType;

import java.io.Serializable;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class LoginConfig implements Serializable {

    /*--------------------------------------------------------------------
    * 配置项参数
    *--------------------------------------------------------------------*/

    /**
     * 返回按钮图标
     */
    private int backIcon;

    /**
     * 是否显示返回按钮
     */
    private boolean showBack;

    /**
     * 登录页logo
     */
    private int logo;

    /**
     * 登录页标题
     */
    private String title;

    /**
     * 用户登录的域名（医院）
     */
    private String domain;

    /**
     * 登录方式
     */
    private List<LoginType> loginTypes;

    /**
     * 登录回调
     */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private OnLoginListener mOnLoginListener;

    /**
     * Receives the outcome of a login attempt, with a success flag and the login type that was
     * used.
     */
    public interface OnLoginListener{

        /**
         * 登录回调
         */
        void onResult(boolean success, LoginType loginType);
    }

}
