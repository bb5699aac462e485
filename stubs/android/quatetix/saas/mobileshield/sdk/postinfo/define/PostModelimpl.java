// Stands in for the mobile-shield certificate SDK (quatetix.saas.mobileshield), which no registry serves.
package quatetix.saas.mobileshield.sdk.postinfo.define;

import android.content.Context;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.util.encoders.Base64;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import quatetix.saas.mobileshield.sdk.AddressConfig;
import quatetix.saas.mobileshield.sdk.business.define.KeyVault;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;

/**
 * The shield service's calls: JSON POSTs to http://AddressConfig.business_ip:business_port/mobileshield/...
 * (the company id and secret given to CertModel.init go along as appId/appKey). A refusal reaches the
 * listener as the service's error code when it is one ("0x..."), else as its message.
 */
public class PostModelimpl implements PostModel {
    static final String NETWORK_ERROR = "0x0a000001";
    private final Context context;
    private final String ip;
    private final String appKey;

    public PostModelimpl(Context context, String ip, String appKey) {
        this.context = context;
        this.ip = ip;
        this.appKey = appKey;
    }

    @Override
    public void register(String userTag, String realIp, String phoneNo, String email, String extraInfo, ILoginReturnListener listener) throws Exception {
        JSONObject r = post("user/register", new JSONObject().put("userTag", userTag).put("password", realIp)
                .put("phoneNo", phoneNo).put("email", email).put("extraInfo", extraInfo), listener::onError);
        if (r != null) {
            listener.onSuccess();
        }
    }

    /** Succeeds when the user name is free; "0X08000000" when it is registered already. */
    @Override
    public void canRegisterUser(String userTag, ILoginReturnListener listener) throws Exception {
        if (post("user/canRegister", new JSONObject().put("userTag", userTag), listener::onError) != null) {
            listener.onSuccess();
        }
    }

    /**
     * Records the user's certificates with the service once the sign certificate's public key is the
     * user's key on this phone.
     */
    @Override
    public void recordCert(String userTag, int keyType, String algType, int recordType, String encKeyType, String base64Cert, String guid,
                           ILoginReturnListener listener) throws Exception {
        KeyVault vault = new KeyVault(context);
        if (!vault.exists(keyType, userTag)) {
            listener.onError("用户密钥不存在");
            return;
        }
        SubjectPublicKeyInfo spki;
        try {
            spki = new X509CertificateHolder(Base64.decode(base64Cert)).getSubjectPublicKeyInfo();
        } catch (Exception e) {
            listener.onError("证书格式错误");
            return;
        }
        byte[] mine = vault.publicKey(keyType, userTag);
        if (!Arrays.equals(mine, spki.getPublicKeyData().getOctets()) && !Arrays.equals(mine, spki.getEncoded())) {
            listener.onError("证书与本地密钥不匹配");
            return;
        }
        JSONObject body = new JSONObject().put("userTag", userTag).put("keyType", keyType).put("algType", algType)
                .put("recordType", recordType).put("signCert", base64Cert);
        if (recordType == 0) {
            body.put("encCert", encKeyType).put("encPrivate", guid);
        }
        if (post("cert/record", body, listener::onError) != null) {
            listener.onSuccess();
        }
    }

    @Override
    public void getCert(String userTag, int keyType, String algType, ICertInfoReturnListener listener) throws Exception {
        JSONObject r = post("cert/get", new JSONObject().put("userTag", userTag).put("keyType", keyType).put("algType", algType), listener::onError);
        if (r != null) {
            CertInfoDataBean data = new CertInfoDataBean();
            data.info = new CertInfoDataBean.Info();
            data.info.signCert = r.optString("signCert", null);
            data.info.encCert = r.optString("encCert", null);
            data.info.encPrivate = r.optString("encPrivate", null);
            listener.onSuccess(data);
        }
    }

    @Override
    public void getCertInfo(String userTag, int keyType, String algType, ICertListReturnListener listener) throws Exception {
        JSONObject r = post("cert/info", new JSONObject().put("userTag", userTag).put("keyType", keyType).put("algType", algType), listener::onError);
        if (r != null) {
            CertBaseDataBean data = new CertBaseDataBean();
            data.cert = new CertBaseDataBean.Cert();
            data.cert.seriealNum = r.optString("seriealNum", null);
            listener.onSuccess(data);
        }
    }

    interface OnError {
        void onError(String code);
    }

    /** The reply's body (an empty object when it has none), or null once onError has been told. */
    private JSONObject post(String path, JSONObject body, OnError onError) {
        JSONObject reply;
        try {
            body.put("appId", ip).put("appKey", appKey);
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + AddressConfig.business_ip + ":" + AddressConfig.business_port
                    + "/mobileshield/" + path).openConnection();
            c.setConnectTimeout(10_000);
            c.setReadTimeout(30_000);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                byte[] b = new byte[8192];
                for (int n; in != null && (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
            }
            reply = new JSONObject(buf.toString("UTF-8"));
        } catch (Exception e) {
            onError.onError(NETWORK_ERROR);
            return null;
        }
        if (!reply.optBoolean("success")) {
            String code = reply.optString("result_code");
            onError.onError(code.toLowerCase().startsWith("0x") ? code : reply.optString("result_msg", code));
            return null;
        }
        JSONObject out = reply.optJSONObject("body");
        return out == null ? new JSONObject() : out;
    }
}
