/*
 * Answers feature switches from the organisation UI configuration tree stored under "UICONFIG" in
 * SPUtil. Each query reads the list again. Top-level checks scan the first layer, and nested
 * checks walk a path of values through child lists. A missing or empty list, or any exception,
 * answers false.
 */
package cn.com.torromex.health.util;

import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.util.SPUtil;

import java.util.List;

public class UiConfigUtil {

    /**
     * 检查第一层级中是否包含指定的值
     *
     * @param targetValue 目标值
     * @return 是否包含
     */
    private static boolean hasConfigValue(String targetValue) {
        try {
            List<UserOrgResponse.UiConfig> configList =
                    SPUtil.getList("UICONFIG", UserOrgResponse.UiConfig.class);

            if (configList == null || configList.isEmpty()) {
                return false;
            }

            for (UserOrgResponse.UiConfig item : configList) {
                // A null item makes getValue throw; the catch then returns false for the whole
                // check.
                if (targetValue.equals(item.getValue())) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 检查嵌套层级中是否包含指定的值
     *
     * @param path 层级路径数组，如 {"层级1", "层级2", "层级3"}
     * @return 是否包含
     */
    private static boolean hasNestedConfigValue(String... path) {
        if (path == null || path.length == 0) {
            return false;
        }

        try {
            List<UserOrgResponse.UiConfig> configList =
                    SPUtil.getList("UICONFIG", UserOrgResponse.UiConfig.class);

            if (configList == null || configList.isEmpty()) {
                return false;
            }

            return checkNested(configList, path, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only the first sibling whose value matches is followed. Example: for path
     * {"SignConfig","PasswordFreeAutoSign"}, it finds the top-level "SignConfig" and then searches
     * only that item's children. If that item has no children, the break returns false, and later
     * siblings with the same value are never examined.
     */
    private static boolean checkNested(List<UserOrgResponse.UiConfig> list, String[] path, int depth) {
        for (UserOrgResponse.UiConfig item : list) {
            if (item == null) continue;

            if (path[depth].equals(item.getValue())) {
                if (depth == path.length - 1) {
                    return true;
                }
                List<UserOrgResponse.UiConfig> children = item.getChildren();
                if (children != null && !children.isEmpty()) {
                    return checkNested(children, path, depth + 1);
                }
                break;
            }
        }
        return false;
    }

    /**
     * 是否显示签署日志
     */
    public static boolean isSignLog() {
        return hasConfigValue("SignLog");
    }

    /**
     * 是否显示签署配置
     */
    public static boolean isSignConfig() {
        return hasConfigValue("SignConfig");
    }

    /**
     * 是否自动签字
     */
    public static boolean isPasswordFreeAutoSign() {
        // True only when "PasswordFreeAutoSign" sits directly under the top-level "SignConfig".
        return hasNestedConfigValue("SignConfig", "PasswordFreeAutoSign");
    }

    /**
     * 扫一扫是否启用自动识别签署
     */
    public static boolean isScanOrOpenAutoSign() {
        // Three levels deep, so it implies isPasswordFreeAutoSign is true as well.
        return hasNestedConfigValue("SignConfig", "PasswordFreeAutoSign", "ScanQrOpenAutoSign");
    }

    /**
     * 是否开启免密签署
     */
    public static boolean isPasswordFreeSan() {
        return hasNestedConfigValue("SignConfig", "PasswordFreeSan");
    }

    /**
     * 是否显示自动签署时间段设置
     */
    public static boolean isCustomizeAutoSignTimePeriod() {
        return hasNestedConfigValue("SignConfig", "PasswordFreeAutoSign", "CustomizeAutoSignTimePeriod");
    }


    /**
     * 证书管理
     */
    public static boolean isCert() {
        return hasConfigValue("Cert");
    }

    /**
     * 移动证书
     */
    public static boolean isMobileCert() {
        return hasNestedConfigValue("Cert", "MobileCert");
    }

    /**
     * 业务授权签署
     */
    public static boolean isAuthSign() {
        return hasNestedConfigValue("AppModule", "AuthSign");
    }

    /**
     * 电子管理基础数据
     */
    public static boolean isElectBaseData() {
        return hasNestedConfigValue("ElecManage", "ElectBaseData");
    }

    /**
     * 弹出框
     */
    public static boolean isCertAgreePrompt() {
        return hasNestedConfigValue("AppModule", "CertAgreePrompt");
    }

    /**
     * 生物识别
     */
    public static boolean isBiometricSign() {
        // Returns true without reading the stored configuration.
        return true;
    }
}
