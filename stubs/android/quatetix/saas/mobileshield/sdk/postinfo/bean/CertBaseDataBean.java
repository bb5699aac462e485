// Stands in for the mobile-shield certificate SDK (quatetix.saas.mobileshield), which no registry serves.
package quatetix.saas.mobileshield.sdk.postinfo.bean;

/** Basic information of a user's certificate, as the shield service returns it. */
public class CertBaseDataBean {
    public Cert cert;

    public static class Cert {
        public String seriealNum;
    }
}
