// Stands in for the mobile-shield certificate SDK (quatetix.saas.mobileshield), which no registry serves.
package quatetix.saas.mobileshield.sdk;

/** Addresses of the shield service, set by DunService.configSdkAddress. */
public class AddressConfig {
    public static String post_url;
    public static String business_ip;
    public static int business_port;
}
