// Stands in for the mobile-shield certificate SDK (quatetix.saas.mobileshield), which no registry serves.
package quatetix.saas.mobileshield.sdk.business.define;

import java.util.List;

import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;

/** Device-bound key operations; keyType is SCCACertAlgType.getVal(), hashAlg SCCACertAlgType.getHashAlg(). */
public interface BusinessModel {
    void generateKey(int keyType, String userTag, String pin, String certDn, BaseListener listener) throws Exception;

    void generateCSR(int keyType, String userTag, String pin, String certDn, String hashAlg, BaseListener listener) throws Exception;

    void getPublicKey(int keyType, String userTag, BaseListener listener) throws Exception;

    void keyExist(int keyType, String userTag, BaseListener listener) throws Exception;

    void checkPin(int keyType, String userTag, String pin, BaseListener listener) throws Exception;

    void changePin(int keyType, String userTag, String oldPin, String newPin, BaseListener listener) throws Exception;

    void sign(int keyType, String userTag, String pin, byte[] data, BaseListener listener) throws Exception;

    void signPKCS7(int keyType, String userTag, String pin, byte[] data, String signCert, String hashAlg, BaseListener listener) throws Exception;

    void batchSignP7(int keyType, String userTag, String pin, List<String> data, String signCert, String hashAlg, BatchSignListener listener) throws Exception;

    boolean verifyPKCS7(byte[] data, byte[] pkcs7) throws Exception;

    void localVerify(int keyType, String userTag, byte[] hash, String signature, BaseListener listener) throws Exception;

    byte[] SM3DataWithPublicKey(byte[] publicKey, byte[] data);

    byte[] DEREncodeSM2Signature(byte[] rawSignature);

    byte[] DERDecodeSM2Signature(byte[] derSignature);

    byte[] SM2CertEncrypt(byte[] plain, byte[] cert) throws Exception;

    void decDataByEncCert(int keyType, String userTag, String pin, byte[] cipher, byte[] userSeal, byte[] encPriKey,
                          int publicKeyLen, int encPriKeyLen, byte[] iv, BaseListener listener) throws Exception;
}
