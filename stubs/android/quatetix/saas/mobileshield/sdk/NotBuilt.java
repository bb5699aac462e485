// Stands in for the mobile-shield certificate SDK (quatetix.saas.mobileshield), which no registry serves.
package quatetix.saas.mobileshield.sdk;

/** The error every SDK operation reports until the replacement does its work. */
public final class NotBuilt {
    public static final String MESSAGE = "mobile-shield SDK replacement: not built yet";
    public static final int CODE = 1;

    private NotBuilt() {
    }

    public static UnsupportedOperationException error() {
        return new UnsupportedOperationException(MESSAGE);
    }
}
