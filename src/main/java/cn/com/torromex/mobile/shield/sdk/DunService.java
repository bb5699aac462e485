/*
 * Singleton facade for the mobile-shield SDK that keeps all configuration in static fields shared
 * by every reference to the class. configSdkCompanyId must run first: it stores the context and
 * company values and builds the CertModel that every operation forwards to. Each operation checks
 * that model, and when it is null it reports the fixed not-initialised message through the
 * caller's callback instead. Operations that use the private key, such as signing, decrypting and
 * changing the PIN, first call checkPin and start the real call only from its success callback,
 * forwarding any PIN error unchanged. destory clears all of this state.
 */
package cn.com.torromex.mobile.shield.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.com.torromex.mobile.shield.sdk.domain.CertModel;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.interfaces.IShieldModule;

import java.util.List;

import quatetix.saas.mobileshield.sdk.AddressConfig;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;

public class DunService implements IShieldModule {
    /**
     * Every field is static, so a DunService reference obtained before destory still reads the
     * current, possibly cleared, values.
     */
    private static Context mContext;
    private static String mCompanyId;
    private static String mCompanySecret;
    /**
     * Passed unchanged into the key-generation and CSR calls on CertModel.
     */
    private static String dxn;
    private static CertModel mCertModel;
    private static DunService mInstance;

    private DunService() {
    }

    /**
     * Creates the instance on first use, and again after destory has set mInstance to null.
     */
    public static synchronized DunService getInstance() {
        if (mInstance == null) {
            synchronized (DunService.class) {
                mInstance = new DunService();
            }
        }
        return mInstance;
    }

    /**
     * 根据公司的唯一标识配置渠道id
     *
     * @param ctx       上下文
     * @param companyId 公司唯一标识
     */
    @Override
    public void configSdkCompanyId(Context ctx, String companyId, String companySecret, String dxn) {
        // The context and company values are kept in fields so that configSdkAddress can rebuild
        // the model later with the same arguments.
        mContext = ctx;
        DunService.dxn = dxn;
        mCompanyId = companyId;
        mCompanySecret = companySecret;
        // Replaces any earlier model, so a second call starts from a newly initialised CertModel.
        mCertModel = CertModel.init(ctx, companyId, companySecret);
    }

    /**
     * 配置sdk地址
     */

    @Override
    public void configSdkAddress(String post_url, String business_ip, int business_port) {
        // These are static fields of the SDK's AddressConfig, shared by the whole process and not
        // by this instance alone.
        AddressConfig.post_url = post_url;
        AddressConfig.business_ip = business_ip;
        AddressConfig.business_port = business_port;
        AddressConfig.business_port = business_port;

        // The model is rebuilt after the addresses are written, using the context and company
        // values stored by configSdkCompanyId.
        mCertModel = CertModel.init(mContext, mCompanyId, mCompanySecret);
    }

    /**
     * ui:查询用户是否存在
     *
     * @param username 用户名
     * @param listener 回调
     */
    @Override
    public void verifyWithUsername(String username, final ILoginReturnListener listener) {
        // The same guard appears in every operation below: forward when a model exists, otherwise
        // report through the listener.
        if (mCertModel != null) {
            mCertModel.canRegisterUser(username, listener);
        } else {
            // When the listener is also null, the call does nothing and gives no signal at all.
            if (listener != null) {
                listener.onError("手机盾未初始化");
            }
        }

    }

    /**
     * ui: 立即注册
     *
     * @param username  用户名
     * @param password  密码
     * @param comname   公司唯一标识
     * @param phone     手机号
     * @param email     邮箱
     * @param listener  回调
     */
    @Override
    public void registWithUsername(String username, String password, String comname, String phone, String email, final ILoginReturnListener listener) {
        if (mCertModel != null) {
            mCertModel.register(username, password, comname, phone, email, listener);
        } else {
            if (listener != null) {
                listener.onError("手机盾未初始化");
            }
        }

    }


    /**
     * ui:生成密钥对
     *
     * @param username  用户名
     * @param certAlg   证书算法 :SCCACertAlgType.SM2CERT,SCCACertAlgType.RSACERT
     * @param pin       pin码
     * @param callBack  回调
     */
    @Override
    public void generateKey(String username, SCCACertAlgType certAlg, String pin, CallBack callBack) {
        if (mCertModel != null) {
            mCertModel.generateKey(username, pin, certAlg, dxn, callBack);
        } else {
            if (callBack != null) {
                callBack.onError("手机盾未初始化");
            }
        }

    }

    /**
     * ui:生成密钥对并传用户信息
     *
     * @param username  用户名
     * @param certAlg   证书算法 :SCCACertAlgType.SM2CERT,SCCACertAlgType.RSACERT
     * @param pin       pin码
     * @param callBack  回调
     */
    @Override
    public void generateCsr(String username, SCCACertAlgType certAlg, String pin, CallBack callBack) {
        if (mCertModel != null) {
            mCertModel.generateCsr(username, pin, certAlg, dxn, callBack);
        } else {
            if (callBack != null) {
                callBack.onError("手机盾未初始化");
            }
        }

    }

    /**
     * ui:获取CSR
     *
     * @param username    用户名
     * @param certAlg     证书算法 :SCCACertAlgType.SM2CERT,SCCACertAlgType.RSACERT
     * @param pin         pin码
     * @param callBack    回调
     */

    @Override
    public void getP10CsrWithUsername(String username, SCCACertAlgType certAlg, String pin, CallBack callBack) {
        if (mCertModel != null) {
            mCertModel.getCsr(username, pin, certAlg, dxn, callBack);
        } else {
            if (callBack != null) {
                callBack.onError("手机盾未初始化");
            }
        }
    }


    /**
     * ui:先注册再获取CSR (如果用户名已经存在，则直接获取CSR)
     *
     * @param userName  用户名
     * @param certAlg   证书算法 :SCCACertAlgType.SM2CERT,SCCACertAlgType.RSACERT
     * @param pin       pin码
     * @param comname   公司唯一标识
     * @param password  密码
     * @param phone     手机号
     * @param email     邮箱
     * @param callBack  回调
     */
    @Override
    public void getP10CsrWithUsername(final String userName, final SCCACertAlgType certAlg, final String pin, final String comname, final String password, final String phone, final String email, final CallBack callBack) {
        // Three paths follow. If the name is free, the user is registered and then the CSR is
        // fetched. If canRegisterUser fails with the one error string checked below, registration
        // is skipped and the CSR is fetched directly. Any other error goes straight to callBack.
        if (mCertModel != null) {
            mCertModel.canRegisterUser(userName, new ILoginReturnListener() {
                @Override
                public void onSuccess() {
                    // Runs only after canRegisterUser succeeds, so registration is attempted only
                    // for a name that check accepted.
                    mCertModel.register(userName, password, comname, phone, email, new ILoginReturnListener() {
                        @Override
                        public void onSuccess() {
                            // The CSR request starts only after registration has succeeded, so it
                            // uses the newly created user.
                            mCertModel.getCsr(userName, pin, certAlg, dxn, callBack);
                        }

                        @Override
                        public void onError(String error) {
                            // A registration failure ends the chain without any CSR request.
                            callBack.onError(error);
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    // 用户已存在时直接获取CSR
                    if (error.equals("0X08000000")) {
                        mCertModel.getCsr(userName, pin, certAlg, dxn, callBack);
                    } else {
                        // Every other error from canRegisterUser, including network or server
                        // failures, is passed on unchanged.
                        callBack.onError(error);
                    }
                }
            });
        } else {
            if (callBack != null) {
                callBack.onError("手机盾未初始化");
            }
        }
    }


    /**
     * ui:导入证书-----论证公钥
     *
     * @param username  用户名
     * @param certData  证书base64数据
     * @param certAlg   证书算法 :SCCACertAlgType.SM2CERT,SCCACertAlgType.RSACERT
     * @param pin       pin码
     * @param cardSN    硬件ID
     * @param callBack  回调
     */
    @Override
    public void importCertWithUsername(String username, String certData, SCCACertAlgType certAlg, String pin, String cardSN, CallBack callBack) {
        // certData is passed through unchanged together with cardSN, and no PIN check is made
        // before recording.
        if (mCertModel != null) {
            mCertModel.recordCert(username, certData, certAlg, pin, cardSN, callBack);
        } else {
            if (callBack != null) {
                callBack.onError("手机盾未初始化");
            }
        }
    }

    /**
     * ui:获取证书--------x509证书base64编码
     *
     * @param username  用户名
     * @param certAlg   证书算法 :SCCACertAlgType.SM2CERT,SCCACertAlgType.RSACERT
     * @param listener  回调
     */
    @Override
    public void getCertWithUsername(String username, SCCACertAlgType certAlg, final ICertInfoReturnListener listener) {
        if (mCertModel != null) {
            mCertModel.getCert(username, certAlg, listener);
        } else {
            if (listener != null) {
                listener.onError("手机盾未初始化");
            }
        }
    }

    /**
     * ui:获取证书详情
     *
     * @param username  用户名
     * @param certAlg   证书算法 :SCCACertAlgType.SM2CERT,SCCACertAlgType.RSACERT
     * @param listener  回调
     */
    @Override
    public void getCertInfoDetailWithUsername(String username, SCCACertAlgType certAlg, final ICertListReturnListener listener) {
        // Results arrive through an ICertListReturnListener, unlike getCertWithUsername, which
        // uses ICertInfoReturnListener.
        if (mCertModel != null) {
            mCertModel.getCertInfo(username, certAlg, listener);
        } else {
            if (listener != null) {
                listener.onError("手机盾未初始化");
            }
        }
    }

    /**
     * ui:获取证书公钥
     *
     * @param username  用户名
     * @param certAlg   证书算法 :SCCACertAlgType.SM2CERT,SCCACertAlgType.RSACERT
     * @param callBack  回调
     */
    @Override
    public void getPublicKeyWithUsername(String username, SCCACertAlgType certAlg, CallBack callBack) {
        if (mCertModel != null) {
            mCertModel.getPublicKey(username, certAlg, callBack);
        } else {
            if (callBack != null) {
                callBack.onError("手机盾未初始化");
            }
        }
    }

    /**
     * ui:查询证书是否存在
     *
     * @param username  用户名
     * @param certAlg   证书算法 :SCCACertAlgType.SM2CERT,SCCACertAlgType.RSACERT
     * @param callBack  回调
     */
    @Override
    public void keyExistWithUsername(String username, SCCACertAlgType certAlg, CallBack callBack) {
        // A plain existence query: no PIN is needed, so it forwards directly.
        if (mCertModel != null) {
            mCertModel.keyExist(username, certAlg, callBack);
        } else {
            if (callBack != null) {
                callBack.onError("手机盾未初始化");
            }
        }
    }

    /**
     * ui:校验Pin码
     *
     * @param username  用户名
     * @param certAlg   证书算法 :SCCACertAlgType.SM2CERT,SCCACertAlgType.RSACERT
     * @param pin       pin码
     * @param callBack  回调
     */
    @Override
    public void pinCheckWithUsername(String username, SCCACertAlgType certAlg, String pin, CallBack callBack) {
        // The result of checkPin goes straight to the caller. The other PIN-protected methods use
        // this same call only as a gate.
        if (mCertModel != null) {
            mCertModel.checkPin(username, pin, certAlg, callBack);
        } else {
            if (callBack != null) {
                callBack.onError("手机盾未初始化");
            }
        }
    }


    /**
     * ui:修改Pin码
     *
     * @param username  用户名
     * @param certAlg   证书算法 :SCCACertAlgType.SM2CERT,SCCACertAlgType.RSACERT
     * @param oldPin    旧pin码
     * @param newPin    新pin码
     * @param callBack  回调
     */
    @Override
    public void changePin(final String username, final SCCACertAlgType certAlg, final String oldPin, final String newPin, final CallBack callBack) {
        if (mCertModel != null) {
            // The old PIN is checked first. Its success message is discarded, and callBack
            // receives only the result of CertModel.changePin.
            mCertModel.checkPin(username, oldPin, certAlg, new CallBack() {
                @Override
                public void onSuccess(String message) {
                    // oldPin is passed again to changePin, so CertModel also receives the PIN that
                    // was just checked.
                    mCertModel.changePin(username, oldPin, certAlg, newPin, callBack);
                }

                @Override
                public void onError(String error) {
                    callBack.onError(error);
                }
            });
        } else {
            if (callBack != null) {
                callBack.onError("手机盾未初始化");
            }
        }
    }


    /**
     * ui:pkcs1签名------国标签名
     *
     * @param username  用户名
     * @param certAlg   证书算法 :SCCACertAlgType.SM2CERT,SCCACertAlgType.RSACERT
     * @param rawData   原文
     * @param pin       pin码
     * @param callBack  回调
     */
    @Override
    public void p1SignWithUserName(final String username, final SCCACertAlgType certAlg, final String rawData, final String pin, final CallBack callBack) {
        if (mCertModel != null) {
            // The PIN gate: a wrong PIN reaches callBack through onError, and p1Sign is never
            // called.
            mCertModel.checkPin(username, pin, certAlg, new CallBack() {
                @Override
                public void onSuccess(String message) {
                    // The string data is signed through p1Sign. The next two methods route to
                    // p1SignRaw and p1SignByteRaw instead.
                    mCertModel.p1Sign(username, pin, certAlg, rawData, callBack);
                }

                @Override
                public void onError(String error) {
                    callBack.onError(error);
                }
            });
        } else {
            if (callBack != null) {
                callBack.onError("手机盾未初始化");
            }
        }
    }

    /**
     * ui:pkcs1签名------国标签名
     *
     * @param username  用户名
     * @param certAlg   证书算法 :SCCACertAlgType.SM2CERT,SCCACertAlgType.RSACERT
     * @param rawData   原文
     * @param pin       pin码
     * @param callBack  回调
     */
    @Override
    public void p1Sign_GBWithUserName(final String username, final SCCACertAlgType certAlg, final String rawData, final String pin, final CallBack callBack) {
        if (mCertModel != null) {
            mCertModel.checkPin(username, pin, certAlg, new CallBack() {
                @Override
                public void onSuccess(String message) {
                    // Same gate as above, but the string data goes to p1SignRaw.
                    mCertModel.p1SignRaw(username, pin, certAlg, rawData, callBack);
                }

                @Override
                public void onError(String error) {
                    callBack.onError(error);
                }
            });
        } else {
            if (callBack != null) {
                callBack.onError("手机盾未初始化");
            }
        }
    }

    /**
     * ui:pkcs1签名------原文为字节数组
     *
     * @param username  用户名
     * @param certAlg   证书算法 :SCCACertAlgType.SM2CERT,SCCACertAlgType.RSACERT
     * @param rawData   原文字节数组
     * @param pin       pin码
     * @param callBack  回调
     */
    @Override
    public void p1Sign_GBWithUserNameByte(final String username, final SCCACertAlgType certAlg, final byte[] rawData, final String pin, final CallBack callBack) {
        if (mCertModel != null) {
            mCertModel.checkPin(username, pin, certAlg, new CallBack() {
                @Override
                public void onSuccess(String message) {
                    // Byte-array variant: rawData is passed to p1SignByteRaw without conversion.
                    mCertModel.p1SignByteRaw(username, pin, certAlg, rawData, callBack);
                }

                @Override
                public void onError(String error) {
                    callBack.onError(error);
                }
            });
        } else {
            if (callBack != null) {
                callBack.onError("手机盾未初始化");
            }
        }
    }

    /**
     * ui:pkcs7签名
     *
     * @param username  用户名
     * @param certAlg   证书算法 :SCCACertAlgType.SM2CERT,SCCACertAlgType.RSACERT
     * @param rawData   原文
     * @param pin       pin码
     * @param callBack  回调
     */
    @Override
    public void signPkcs7WithUserName(final String username, final SCCACertAlgType certAlg, final String rawData, final String pin, final CallBack callBack) {
        if (mCertModel != null) {
            mCertModel.checkPin(username, pin, certAlg, new CallBack() {
                @Override
                public void onSuccess(String message) {
                    // PKCS#7 signing of the string data through p7Sign after the PIN check.
                    mCertModel.p7Sign(username, pin, certAlg, rawData, callBack);
                }

                @Override
                public void onError(String error) {
                    callBack.onError(error);
                }
            });
        } else {
            if (callBack != null) {
                callBack.onError("手机盾未初始化");
            }
        }
    }

    /**
     * ui:批量签名
     * @param username      用户名
     * @param alg           证书算法 :SCCACertAlgType.SM2CERT,SCCACertAlgType.RSACERT
     * @param rawDataList   原文list
     * @param pin           pin码
     * @param callBack      回调
     */
    @Override
    public void batchSignP7(final String username, final SCCACertAlgType alg, final List<String> rawDataList, final String pin, final BatchSignListener callBack) {
        if (mCertModel != null) {
            // The whole list is covered by one PIN check before batchSignP7 starts.
            mCertModel.checkPin(username, pin, alg, new CallBack() {
                @Override
                public void onSuccess(String message) {
                    mCertModel.batchSignP7(username, pin, alg, rawDataList, callBack);
                }

                @Override
                public void onError(String error) {
                    // Both a PIN failure and the missing-model case report code 1, so only the
                    // message text tells them apart.
                    callBack.onError(1, error);
                }
            });
        } else {
            if (callBack != null) {
                callBack.onError(1, "手机盾未初始化");
            }
        }
    }


    /**
     * ui:pkcs7签名------原文为字节数组
     * @param username  用户名
     * @param certAlg   证书算法 :SCCACertAlgType.SM2CERT,SCCACertAlgType.RSACERT
     * @param rawData   原文字节数组
     * @param pin       pin码
     * @param callBack  回调
     */
    @Override
    public void signPkcs7WithUserNameByte(final String username, final SCCACertAlgType certAlg, final byte[] rawData, final String pin, final CallBack callBack) {
        if (mCertModel != null) {
            mCertModel.checkPin(username, pin, certAlg, new CallBack() {
                @Override
                public void onSuccess(String message) {
                    // The byte-array PKCS#7 path uses p7SignRaw, while the string version uses
                    // p7Sign.
                    mCertModel.p7SignRaw(username, pin, certAlg, rawData, callBack);
                }

                @Override
                public void onError(String error) {
                    callBack.onError(error);
                }
            });
        } else {
            if (callBack != null) {
                callBack.onError("手机盾未初始化");
            }
        }
    }

    /**
     * 公钥加密
     *
     * @param username  用户名
     * @param certAlg   证书算法 :SCCACertAlgType.SM2CERT,SCCACertAlgType.RSACERT
     * @param plainText 待加密数据
     * @param callBack  回调
     */
    @Override
    public void pubKeyEncryptWithUsername(String username, SCCACertAlgType certAlg, String plainText, CallBack callBack) {
        throw new IllegalStateException("not implements");
    }

    /**
     * 私钥数据解密
     * @param username   用户名
     * @param certAlg    证书算法
     * @param cipherText 密文
     * @param pin        pin码
     * @param callBack   回调
     */
    @Override
    public void priKeyDecryptWithUsername(String username, SCCACertAlgType certAlg, String cipherText, String pin, CallBack callBack) {
        throw new IllegalStateException("not implements");
    }

    /**
     * ui:证书加密-----base64编码
     *
     * @param username  用户名
     * @param certAlg   证书算法 :SCCACertAlgType.SM2CERT,SCCACertAlgType.RSACERT
     * @param plainText 原文
     * @param callBack  回调
     */
    @Override
    public void certEncryptWithUserName(String username, SCCACertAlgType certAlg, String plainText, CallBack callBack) {
        // Encryption takes no PIN, so it forwards directly without a checkPin gate. Note that the
        // argument order differs from the interface: plainText comes first.
        if (mCertModel != null) {
            mCertModel.SM4Encrypt(plainText, username, certAlg, callBack);
        } else {
            if (callBack != null) {
                callBack.onError("手机盾未初始化");
            }
        }
    }

    /**
     * ui:证书解密
     *
     * @param username    用户名
     * @param certAlg     证书算法 :SCCACertAlgType.SM2CERT,SCCACertAlgType.RSACERT
     * @param cipherText  密文
     * @param pin         pin码
     * @param callBack    回调
     */
    @Override
    public void certDecodeWithUserName(final String username, final SCCACertAlgType certAlg, final String cipherText, final String pin, final CallBack callBack) {
        if (mCertModel != null) {
            // The PIN is used twice: once as the gate here and again as an argument to SM4Decrypt.
            mCertModel.checkPin(username, pin, certAlg, new CallBack() {
                @Override
                public void onSuccess(String message) {
                    //校验pin通过
                    mCertModel.SM4Decrypt(cipherText, pin, username, certAlg, callBack);
                }

                @Override
                public void onError(String error) {
                    //验证pin失败
                    callBack.onError(error);
                }
            });
        } else {
            if (callBack != null) {
                callBack.onError("手机盾未初始化");
            }
        }
    }

    /**
     * ui:证书解密
     *
     * @param username    用户名
     * @param certAlg     证书算法 :SCCACertAlgType.SM2CERT,SCCACertAlgType.RSACERT
     * @param cipherText  密文
     * @param pin         pin码
     * @param callBack    回调
     */
    @Override
    public void certDecodeWithUserNameByte(final String username, final SCCACertAlgType certAlg, final byte[] cipherText, final String pin, final CallBack callBack) {
        if (mCertModel != null) {
            mCertModel.checkPin(username, pin, certAlg, new CallBack() {
                @Override
                public void onSuccess(String message) {
                    // Byte-array overload of SM4Decrypt, behind the same PIN gate as the string
                    // version.
                    mCertModel.SM4Decrypt(cipherText, pin, username, certAlg, callBack);
                }

                @Override
                public void onError(String error) {
                    callBack.onError(error);
                }
            });
        } else {
            if (callBack != null) {
                callBack.onError("手机盾未初始化");
            }
        }
    }

    @Override
    public String getVersion() {
        // The default "1.0.0" is returned both before configuration and when the package lookup
        // throws.
        if (mContext == null) {
            return "1.0.0";
        }
        try {
            // getPackageName() on the stored context gives the versionName of the host
            // application's package.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "1.0.0";
    }

    @Override
    public String getDeviceID() {
        if (mContext != null) {
            // The ID comes from the SDK's static helper. Before configSdkCompanyId, or after
            // destory, an empty string is returned instead.
            return BusinessModelSM2impl.getDeviceID(mContext);
        }
        return "";
    }

    @Override
    public void destory() {
        // After this runs, every operation reports the not-initialised error until
        // configSdkCompanyId is called again. The AddressConfig values written by configSdkAddress
        // are not touched.
        if (mCertModel != null) {
            mCertModel = null;
        }
        if (!TextUtils.isEmpty(mCompanyId)) {
            mCompanyId = null;
        }
        if (!TextUtils.isEmpty(mCompanySecret)) {
            mCompanySecret = null;
        }

        if (!TextUtils.isEmpty(dxn)) {
            dxn = null;
        }
        if (mContext != null) {
            mContext = null;
        }
        // Clearing the singleton makes the next getInstance create a new object. Because the
        // fields are static, old references see the same cleared state.
        if (mInstance != null) {
            mInstance = null;
        }

    }

    /**
     * Returns null before configuration or after destory, so callers must check it before use.
     */
    public CertModel getModel() {
        return mCertModel;
    }

}
