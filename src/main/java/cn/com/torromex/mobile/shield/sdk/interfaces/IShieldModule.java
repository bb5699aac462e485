/*
 * Declares the phone-shield operations callers use: SDK setup, login and registration, key and CSR
 * generation, certificate import and lookup, PIN check and change, signing, encryption, decryption
 * and teardown. Most operations take a username and an SCCACertAlgType to select the key, and
 * results arrive through a callback or SDK listener. getVersion and getDeviceID are the only
 * methods that return a value.
 */
package cn.com.torromex.mobile.shield.sdk.interfaces;

import android.content.Context;

import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;

import java.util.List;

import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;

/**
 * 手机盾对外接口(DunService 实现)
 */
public interface IShieldModule {

    /**
     * Company setup takes an Android Context; server addresses are set separately through
     * configSdkAddress.
     */
    void configSdkCompanyId(Context ctx, String companyId, String companySecret, String dxn);

    void configSdkAddress(String post_url, String business_ip, int business_port);

    /**
     * Login and registration report through the SDK's ILoginReturnListener, not CallBack.
     */
    void verifyWithUsername(String username, ILoginReturnListener listener);

    void registWithUsername(String username, String password, String comname, String phone, String email, ILoginReturnListener listener);

    void generateKey(String username, SCCACertAlgType certAlg, String pin, CallBack callBack);

    void generateCsr(String username, SCCACertAlgType certAlg, String pin, CallBack callBack);

    void getP10CsrWithUsername(String username, SCCACertAlgType certAlg, String pin, CallBack callBack);

    /**
     * Overload that also carries company, password, phone and email alongside the CSR request.
     */
    void getP10CsrWithUsername(String userName, SCCACertAlgType certAlg, String pin, String comname, String password, String phone, String email, CallBack callBack);

    void importCertWithUsername(String username, String certData, SCCACertAlgType certAlg, String pin, String cardSN, CallBack callBack);

    /**
     * Certificate info and the certificate list arrive through SDK listeners rather than CallBack.
     */
    void getCertWithUsername(String username, SCCACertAlgType certAlg, ICertInfoReturnListener listener);

    void getCertInfoDetailWithUsername(String username, SCCACertAlgType certAlg, ICertListReturnListener listener);

    void getPublicKeyWithUsername(String username, SCCACertAlgType certAlg, CallBack callBack);

    void keyExistWithUsername(String username, SCCACertAlgType certAlg, CallBack callBack);

    /**
     * PIN-taking operations here include the check, change, every sign and every decrypt call.
     * Neither encrypt call takes a PIN.
     */
    void pinCheckWithUsername(String username, SCCACertAlgType certAlg, String pin, CallBack callBack);

    void changePin(String username, SCCACertAlgType certAlg, String oldPin, String newPin, CallBack callBack);

    void p1SignWithUserName(String username, SCCACertAlgType certAlg, String rawData, String pin, CallBack callBack);

    void p1Sign_GBWithUserName(String username, SCCACertAlgType certAlg, String rawData, String pin, CallBack callBack);

    /**
     * Byte-array variant of the GB signature, for binary input instead of a string.
     */
    void p1Sign_GBWithUserNameByte(String username, SCCACertAlgType certAlg, byte[] rawData, String pin, CallBack callBack);

    void signPkcs7WithUserName(String username, SCCACertAlgType certAlg, String rawData, String pin, CallBack callBack);

    /**
     * Signs a whole list with one PIN and reports through the SDK's BatchSignListener.
     */
    void batchSignP7(String username, SCCACertAlgType alg, List<String> rawDataList, String pin, BatchSignListener callBack);

    void signPkcs7WithUserNameByte(String username, SCCACertAlgType certAlg, byte[] rawData, String pin, CallBack callBack);

    void pubKeyEncryptWithUsername(String username, SCCACertAlgType certAlg, String plainText, CallBack callBack);

    void priKeyDecryptWithUsername(String username, SCCACertAlgType certAlg, String cipherText, String pin, CallBack callBack);

    void certEncryptWithUserName(String username, SCCACertAlgType certAlg, String plainText, CallBack callBack);

    void certDecodeWithUserName(String username, SCCACertAlgType certAlg, String cipherText, String pin, CallBack callBack);

    void certDecodeWithUserNameByte(String username, SCCACertAlgType certAlg, byte[] cipherText, String pin, CallBack callBack);

    String getVersion();

    String getDeviceID();

    void destory();
}
