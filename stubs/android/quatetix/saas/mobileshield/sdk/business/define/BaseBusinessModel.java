// Stands in for the mobile-shield certificate SDK (quatetix.saas.mobileshield), which no registry serves.
package quatetix.saas.mobileshield.sdk.business.define;

import android.content.Context;

import java.util.List;

import quatetix.saas.mobileshield.sdk.NotBuilt;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;

/** Shared body of the SM2 and RSA models: every operation reports NotBuilt. */
abstract class BaseBusinessModel implements BusinessModel {
    protected final Context context;
    protected final String ip;
    protected final String appKey;

    BaseBusinessModel(Context context, String ip, String appKey) {
        this.context = context;
        this.ip = ip;
        this.appKey = appKey;
    }

    @Override
    public void generateKey(int keyType, String userTag, String pin, String certDn, BaseListener listener) {
        listener.onError(NotBuilt.MESSAGE);
    }

    @Override
    public void generateCSR(int keyType, String userTag, String pin, String certDn, String hashAlg, BaseListener listener) {
        listener.onError(NotBuilt.MESSAGE);
    }

    @Override
    public void getPublicKey(int keyType, String userTag, BaseListener listener) {
        listener.onError(NotBuilt.MESSAGE);
    }

    @Override
    public void keyExist(int keyType, String userTag, BaseListener listener) {
        listener.onError(NotBuilt.MESSAGE);
    }

    @Override
    public void checkPin(int keyType, String userTag, String pin, BaseListener listener) {
        listener.onError(NotBuilt.MESSAGE);
    }

    @Override
    public void changePin(int keyType, String userTag, String oldPin, String newPin, BaseListener listener) {
        listener.onError(NotBuilt.MESSAGE);
    }

    @Override
    public void sign(int keyType, String userTag, String pin, byte[] data, BaseListener listener) {
        listener.onError(NotBuilt.MESSAGE);
    }

    @Override
    public void signPKCS7(int keyType, String userTag, String pin, byte[] data, String signCert, String hashAlg, BaseListener listener) {
        listener.onError(NotBuilt.MESSAGE);
    }

    @Override
    public void batchSignP7(int keyType, String userTag, String pin, List<String> data, String signCert, String hashAlg, BatchSignListener listener) {
        listener.onError(NotBuilt.CODE, NotBuilt.MESSAGE);
    }

    @Override
    public boolean verifyPKCS7(byte[] data, byte[] pkcs7) {
        throw NotBuilt.error();
    }

    @Override
    public void localVerify(int keyType, String userTag, byte[] hash, String signature, BaseListener listener) {
        listener.onError(NotBuilt.MESSAGE);
    }

    @Override
    public byte[] SM3DataWithPublicKey(byte[] publicKey, byte[] data) {
        throw NotBuilt.error();
    }

    @Override
    public byte[] DEREncodeSM2Signature(byte[] rawSignature) {
        throw NotBuilt.error();
    }

    @Override
    public byte[] DERDecodeSM2Signature(byte[] derSignature) {
        throw NotBuilt.error();
    }

    @Override
    public byte[] SM2CertEncrypt(byte[] plain, byte[] cert) {
        throw NotBuilt.error();
    }

    @Override
    public void decDataByEncCert(int keyType, String userTag, String pin, byte[] cipher, byte[] userSeal, byte[] encPriKey,
                                 int publicKeyLen, int encPriKeyLen, byte[] iv, BaseListener listener) {
        listener.onError(NotBuilt.MESSAGE);
    }
}
