/*
 * Wraps a three-field configuration body in a BaseResponse subclass and adds formatTime, which
 * turns the cycle unit text into a Chinese display label. formatTime reads only the unit and never
 * the value field.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

public class OrgConfigResponse extends BaseResponse {
    private Body body;

    @Override
    public String toString() {
        return "OrgConfigResponse(body=" + this.getBody() + ")";
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public Body getBody() {
        return this.body;
    }

    public static class Body implements Serializable {
        private String appNoSecretSignCycleUnit;
        private String appNoSecretSignCycleValue;
        private String banCert;

        @Override
        public String toString() {
            // Prints the value before the unit, which is the reverse of their declaration order.
            return "OrgConfigResponse.Body(appNoSecretSignCycleValue=" + this.getAppNoSecretSignCycleValue() +
                    ", appNoSecretSignCycleUnit=" + this.getAppNoSecretSignCycleUnit() + ", banCert=" +
                    this.getBanCert() + ")";
        }

        public void setAppNoSecretSignCycleUnit(String appNoSecretSignCycleUnit) {
            this.appNoSecretSignCycleUnit = appNoSecretSignCycleUnit;
        }

        public void setAppNoSecretSignCycleValue(String appNoSecretSignCycleValue) {
            this.appNoSecretSignCycleValue = appNoSecretSignCycleValue;
        }

        public void setBanCert(String banCert) {
            this.banCert = banCert;
        }

        public String getAppNoSecretSignCycleValue() {
            return this.appNoSecretSignCycleValue;
        }

        public String getAppNoSecretSignCycleUnit() {
            return this.appNoSecretSignCycleUnit;
        }

        public String getBanCert() {
            return this.banCert;
        }

        /**
         * Switches on the exact unit text, case-sensitively: month gives 月, hour gives 小时, and
         * anything else, such as Month, falls to the default 未知格式. A null unit makes the String
         * switch throw NullPointerException before any case is checked.
         */
        public String formatTime() {
            switch (appNoSecretSignCycleUnit) {
                case "year":
                    return "年";
                case "month":
                    return "月";
                case "week":
                    return "周";
                case "day":
                    return "天";
                case "hour":
                    return "小时";
                default:
                    return "未知格式";
            }
        }
    }
}
