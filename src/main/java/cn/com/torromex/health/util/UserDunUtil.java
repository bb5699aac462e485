/*
 * Builds an "&"-joined name from the ends of the cached user id, a caller-given time string, the
 * cached organisation id and the phone number.
 */
package cn.com.torromex.health.util;

import android.text.TextUtils;

import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.util.LogUtils;
import cn.com.torromex.util.SPUtil;

public class UserDunUtil {

    /**
     * 生成用户名称
     */
    public static String getUserName(String dateTime) {
        // If either cached object is missing, the exception is thrown before the assignment, so
        // the result stays the empty string and is logged that way.
        String ret = "";
        try {
            UserResponse.User user = SPUtil.get("USER", UserResponse.User.class);
            UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
            // Joins the last 8 characters of the user id, the last 8 of dateTime, the last 8 of
            // the organisation id and the last 4 of the phone. An empty or null part still keeps
            // its "&" separator.
            ret = cal(user.getId(), 8) + "&" + cal(dateTime, 8) + "&" + cal(userOrg.getId(), 8) + "&" + cal(user.getCellphone(), 4);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        LogUtils.info("拼凑的值:" + ret);
        return ret;
    }

    /**
     * 截取
     */
    private static String cal(String str, int len) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        if (str.length() <= len) {
            return str;
        }
        String ret = str;
        try {
            ret = str.substring(str.length() - len);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return ret;
    }


}
