package cn.com.torromex.health.config;

import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.util.SPUtil;

/**
 * Server addresses and the SPUtil keys of the stored PINs, plus the organisation switches read
 * from stored state.
 */
public class Config {
    /**
     * The platform server's base URL; the Application sets it from R.string.domain.
     */
    public static String DOMAIN = "";
    /**
     * The chosen hospital's base URL (the organisation's url), set when an organisation is picked
     * or restored from "USERORG".
     */
    public static String QRDOMAIN = "";

    /**
     * The biometric keys are fixed, not per user: they are read before anyone is logged in (splash
     * and login screens), and the stored nonce carries the phone it belongs to.
     */
    public static String getFacePin() {
        return "FACE_PIN";
    }

    public static String getFingerPin() {
        return "FINGER_PIN";
    }

    public static String getFreeNonce() {
        return "FREE_NONCE";
    }

    /**
     * The saved certificate PIN belongs to the logged-in user ("USER" phone), so a later user on
     * the same device never signs with it. Logout keeps it.
     */
    public static String getCertPin() {
        UserResponse.User user = SPUtil.get("USER", UserResponse.User.class);
        return "CERT_PIN_" + (user == null || user.getCellphone() == null ? "" : user.getCellphone());
    }

    /**
     * Whether the user has PIN-free signing on in the stored organisation ("active", which
     * PinFreeActivity keeps in USERORG after the server's answer).
     */
    public static boolean getPinFree() {
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
        return userOrg != null && userOrg.getActive() == 1;
    }

    /**
     * Whether the organisation bans certificate use, as stored under "BANCERT" from its config
     * ("1" or "true"; a failed config call stores 0).
     */
    public static boolean getBanCert() {
        String banCert = SPUtil.get("BANCERT", String.class);
        return "1".equals(banCert) || "true".equalsIgnoreCase(banCert);
    }
}
