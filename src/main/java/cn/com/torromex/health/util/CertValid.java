/*
 * Holds a certificate's validity bounds and checks them against the clock at each call, so the
 * same instance can answer differently over time.
 */
package cn.com.torromex.health.util;

/**
 * 证书有效期判断：notBefore/notAfter 为毫秒时间戳，与当前时间比较。
 */
public class CertValid {

    /**
     * 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms. This exceeds int range, so the 30L keeps the
     * product in long arithmetic.
     */
    private static final long DAYS_30 = 30L * 24 * 60 * 60 * 1000;

    private final Long notBefore;
    private final Long notAfter;

    public CertValid(Long notBefore, Long notAfter) {
        this.notBefore = notBefore;
        this.notAfter = notAfter;
    }

    /**
     * 当前时间在有效期内
     */
    public boolean isVolid() {
        long now = System.currentTimeMillis();
        return notBefore != null && notAfter != null && notBefore <= now && now <= notAfter;
    }

    /**
     * 已进入到期前30天(可更新)：距失效不足30天
     */
    public boolean isVolidAfter30Day() {
        // Only notAfter is compared, so this is also true for an expired certificate; with
        // notAfter 10 days ahead, the result is true.
        return notAfter != null && System.currentTimeMillis() + DAYS_30 >= notAfter;
    }
}
