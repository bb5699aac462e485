// Stands in for the mobile-shield certificate SDK (quatetix.saas.mobileshield), which no registry serves.
package quatetix.saas.mobileshield.sdk.postinfo.bean;

/** A user's certificates: Base64 sign and encryption certificates and the enveloped encryption key. */
public class CertInfoDataBean {
    public Info info;

    public static class Info {
        public String signCert;
        public String encCert;
        public String encPrivate;
    }
}
