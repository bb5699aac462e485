package cn.com.torromex.health;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.ApplyCertResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.util.UserDunUtil;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.SPUtil;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Shared steps for tests of the certificate PIN and the mobile shield. */
public final class ShieldFixture {
    /** The certificate PIN the seed users hold on the server (shield.json). */
    public static final String PIN = "123456";

    private ShieldFixture() {
    }

    /**
     * For the logged-in user (AppTestBase.loginAs) in the stored organisation: the server's PIN is set to
     * PIN (api/cert/setPin), the shield makes a key and P10 under PIN, the server's CA issues a one-year device certificate from caId, the shield imports
     * it and the server puts it in force, as DunCertStateActivity does. Returns the certificate's id;
     * the shield user name is UserDunUtil.getUserName(caId).
     */
    public static String deviceCert(String caId) {
        String token = AppTestBase.token();
        Api api = AppTestBase.hospitalApi();
        assertTrue(api.doSetPin(token, okhttp3.RequestBody.create("{\"pin\":\"" + PIN + "\"}",
                okhttp3.MediaType.get("application/json"))).blockingFirst().isSuccess());
        String userName = UserDunUtil.getUserName(caId);
        UserResponse.User user = SPUtil.get("USER", UserResponse.User.class);
        String csr = shield(cb -> DunService.getInstance().getP10CsrWithUsername(userName, SCCACertAlgType.SM2(), PIN,
                "EXAMPLE", "123456", user.getCellphone(), "contact@mail.example", cb));
        ApplyCertResponse issued = api.doApplyDunCert(token, "1", SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId(),
                caId, DeviceUtil.getDeviceID(), csr, userName, "1").blockingFirst();
        assertTrue(issued.getResult_msg(), issued.isSuccess());
        shield(cb -> DunService.getInstance().importCertWithUsername(userName, issued.getBody().getSignCert(), SCCACertAlgType.SM2(),
                issued.getBody().getEncCert(), issued.getBody().getEncKey(), cb));
        assertTrue(api.doCertOk(token, issued.getBody().getCertId()).blockingFirst().isSuccess());
        return issued.getBody().getCertId();
    }

    /** Runs a shield call (its answer comes before it returns) and gives its result; fails on its error. */
    public static String shield(java.util.function.Consumer<CallBack> call) {
        String[] out = new String[2];
        call.accept(new CallBack() {
            @Override
            public void onSuccess(String message) {
                out[0] = message == null ? "" : message;
            }

            @Override
            public void onError(String error) {
                out[1] = error;
            }
        });
        assertTrue("shield error: " + out[1], out[1] == null && out[0] != null);
        return out[0];
    }

    /** Types the PIN on the PIN pad (SccaKeyBoard) open last; six digits submit it. */
    public static void typePin(String pin) {
        Dialog pad = pinPad();
        assertNotNull("no PIN pad open", pad);
        ViewGroup keys = pad.findViewById(R.id.keyboard_ll_keys);
        for (char digit : pin.toCharArray()) {
            key(keys, String.valueOf(digit)).performClick();
        }
    }

    /** The PIN pad (SccaKeyBoard) open last, or null. */
    public static Dialog pinPad() {
        Dialog pad = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.keyboard_ll_keys) != null) {
                pad = d;
            }
        }
        return pad;
    }

    private static View key(ViewGroup keys, String label) {
        for (int i = 0; i < keys.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) keys.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                if (label.equals(((TextView) row.getChildAt(j)).getText().toString())) {
                    return row.getChildAt(j);
                }
            }
        }
        throw new AssertionError("no key " + label);
    }
}
