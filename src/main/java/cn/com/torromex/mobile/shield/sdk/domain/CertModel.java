/*
 * Puts two key-and-signing back ends and one server client behind a single facade. It registers
 * users, fetches certificates, creates keys and CSRs, signs, verifies, changes PINs, and encrypts
 * or decrypts data. init fills three static fields that every instance shares, so it must run
 * before any other call. getModel then picks the SM2 or RSA back end from the certificate type.
 * Each operation reports through a listener, and multi-step flows start their next step inside the
 * previous step's success callback: key check, then public key or certificate, then signing. Most
 * methods rethrow exceptions thrown by the delegates wrapped in RuntimeException, while failures
 * reported by the delegates flow back through the caller's onError.
 */
package cn.com.torromex.mobile.shield.sdk.domain;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.DigitalEnvelope;
import cn.com.torromex.mobile.shield.sdk.utils.LogUtils;
import cn.com.torromex.mobile.shield.sdk.utils.Threads;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import quatetix.saas.mobileshield.sdk.business.define.BusinessModel;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelRSAimpl;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModel;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModelimpl;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;

/**
 * <b>SDK主逻辑</b>
 *
 */
public class CertModel {
    /**
     * Back end for SM2 certificate types, set by init and returned by getModel when isSM2 is true;
     * it stays null until init runs.
     */
    private static BusinessModelSM2impl sm2Model;
    /**
     * Back end for every certificate type whose isSM2 is false, since getModel falls back to it.
     */
    private static BusinessModelRSAimpl rsaModel;
    /**
     * Server client used by register, canRegisterUser, getCertInfo, both getCert overloads and
     * recordCert.
     */
    private static PostModel postModel;

    /**
     * SDK初始化
     *
     * @param context 应用上下文(完整的)
     * @param ip      云盾服务ip地址(IP地址+端口)
     * @param appKey  云盾服务appkey
     * @return SDK主逻辑
     */
    public static CertModel init(Context context, String ip, String appKey) {
        // Each call replaces all three static fields, so a second init with other arguments also
        // redirects every CertModel instance created earlier, because none of them keep their own
        // references.
        sm2Model = new BusinessModelSM2impl(context, ip, appKey);
        rsaModel = new BusinessModelRSAimpl(context, ip, appKey);
        postModel = new PostModelimpl(context, ip, appKey);
        // The returned instance has no fields of its own and its methods read the static back
        // ends. Before init, getModel returns null and the first delegate call throws
        // NullPointerException, wrapped in RuntimeException where the call sits inside a try.
        return new CertModel();
    }

    /**
     * 默认使用RSA，若为SM2证书，则使用SM2
     *
     * @param certAlg 证书类型
     */
    public static BusinessModel getModel(SCCACertAlgType certAlg) {
        // Selection rests only on isSM2: an SM2 type returns sm2Model and any other type returns
        // rsaModel. A null certAlg throws NullPointerException here, before any listener is
        // called.
        return certAlg.isSM2() ? sm2Model : rsaModel;
    }

    /**
     * <b>注册用户</b>
     * 以用户分类号作为用户唯一标识，注册之前可先调用用户{@link #canRegisterUser(String, ILoginReturnListener)}检查用户权限。
     *
     * @param userTag      用户分类号，以用户分类号作为用户唯一标识
     * @param realIp       真实IP
     * @param phoneNo      手机号码
     * @param email        邮箱
     * @param extraInfo    附加信息
     * @param responseFunc SDK交互结果回调
     */
    public void register(String userTag, String realIp, String phoneNo, String email, String extraInfo, final ILoginReturnListener responseFunc) {
        try {
            // All fields pass through unchanged and the server reply goes straight to
            // responseFunc; only exceptions thrown during the call itself are wrapped as unchecked
            // ones.
            postModel.register(userTag, realIp, phoneNo, email, extraInfo, responseFunc);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * <b>检查用户权限/是否可注册用户</b>
     *
     * @param userTag      用户分类号，以用户分类号作为用户唯一标识
     * @param responseFunc SDK交互结果回调
     */
    public void canRegisterUser(String userTag, final ILoginReturnListener responseFunc) {
        try {
            // Only the user tag is sent; the answer arrives on the same listener type that
            // register uses, so one handler can serve both calls.
            postModel.canRegisterUser(userTag, responseFunc);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * <b>证书列表查询</b>获取用户已申请的证书的基本信息列表
     *
     * @param userTag      用户分类号，以用户分类号作为用户唯一标识
     * @param certAlg      证书类型
     * @param responseFunc SDK交互结果回调
     */
    public void getCertInfo(String userTag, SCCACertAlgType certAlg, final ICertListReturnListener responseFunc) {
        try {
            // Both getVal and getAlgType of the certificate type are forwarded, so the query is
            // scoped by type value and algorithm, and the listener receives the list untouched.
            postModel.getCertInfo(userTag, certAlg.getVal(), certAlg.getAlgType(), responseFunc);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * <b>获取证书</b>获取用户证书
     *
     * @param userTag      用户分类号，以用户分类号作为用户唯一标识
     * @param certAlg      证书类型
     * @param responseFunc SDK交互结果回调
     */
    public void getCert(String userTag, SCCACertAlgType certAlg, ICertInfoReturnListener responseFunc) {
        try {
            // This overload hands the raw CertInfoDataBean to the caller; the CallBack overload
            // below turns the same reply into a JSON string.
            postModel.getCert(userTag, certAlg.getVal(), certAlg.getAlgType(), responseFunc);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * <b>获取证书</b>获取用户证书，结果为包含signCert、encCert、encPrivate的JSON字符串
     *
     * @param userTag  用户分类号，以用户分类号作为用户唯一标识
     * @param certAlg  证书类型
     * @param callBack SDK交互结果回调
     */
    public void getCert(String userTag, SCCACertAlgType certAlg, final CallBack callBack) {
        try {
            // Adapts the bean reply to the string-based CallBack; p7Sign, batchSignP7, p7SignRaw
            // and the SM4 methods call this overload and parse signCert, encCert or encPrivate
            // back out of its JSON.
            postModel.getCert(userTag, certAlg.getVal(), certAlg.getAlgType(), new ICertInfoReturnListener() {
                @Override
                public void onError(String p0) {
                    callBack.onError(p0);
                }

                @Override
                public void onSuccess(CertInfoDataBean p0) {
                    // Only the three fields of p0.info are copied. A null p0.info throws inside
                    // the try and becomes the 证书数据转换出错 error. With org.json, putting a null value
                    // drops the key, so a null certificate field shows up later as a JSONException
                    // in the readers rather than here.
                    JSONObject certInfo = new JSONObject();
                    try {
                        certInfo.put("signCert", p0.info.signCert);
                        certInfo.put("encCert", p0.info.encCert);
                        certInfo.put("encPrivate", p0.info.encPrivate);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.onError("证书数据转换出错!");
                        return;
                    }
                    // callBack.onSuccess runs outside the catch above, so only one of the two
                    // calls is made.
                    callBack.onSuccess(certInfo.toString());
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * <b>生成密钥</b>
     *
     * @param userTag  用户分类号，以用户分类号作为用户唯一标识
     * @param certAlg  证书类型
     * @param pinCode  PIN码
     * @param certDn   证书DN
     * @param callBack SDK交互结果回调
     */
    public void generateKey(String userTag, String pinCode, SCCACertAlgType certAlg, String certDn, final CallBack callBack) {
        // The back end is chosen once from certAlg, and that same instance handles the generateKey
        // call.
        BusinessModel model;
        model = getModel(certAlg);
        //2.生成密钥对...
        LogUtils.info(">> 开始生成秘钥对...");
        try {
            // Only getVal of the type is passed, not its hash algorithm; the success value is
            // logged and forwarded unchanged, so its format is whatever the back end produces.
            model.generateKey(certAlg.getVal(), userTag, pinCode, certDn, new BaseListener() {
                @Override
                public void onSuccess(String p0) {
                    LogUtils.info(">> 生成秘钥成功: " + p0);
                    callBack.onSuccess(p0);
                }

                @Override
                public void onError(String p0) {
                    LogUtils.warn("生成秘钥失败");
                    callBack.onError(p0);
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * <b>生成CSR文件</b>
     * 不生成密钥，直接生成CSR
     *
     * @param userTag  用户分类号，以用户分类号作为用户唯一标识
     * @param certAlg  证书类型
     * @param pinCode  PIN码
     * @param certDn   证书DN
     * @param callBack SDK交互结果回调
     */
    public void generateCsr(String userTag, String pinCode, SCCACertAlgType certAlg, String certDn, final CallBack callBack) {
        LogUtils.info("开始获取CSR流程...");
        BusinessModel model = getModel(certAlg);
        //获取CSR文件
        try {
            LogUtils.info(">> 开始生成CSR...");
            // Unlike generateKey, this call also passes certAlg.getHashAlg() along with the DN.
            model.generateCSR(certAlg.getVal(), userTag, pinCode, certDn, certAlg.getHashAlg(), new BaseListener() {
                @Override
                public void onSuccess(String csr) {
                    LogUtils.info(">> 生成csr成功: " + csr);
                    // Any exception from the caller's onSuccess is rethrown wrapped in
                    // RuntimeException inside the back end's callback path; it is not turned into
                    // an onError.
                    try {
                        callBack.onSuccess(csr);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void onError(String errorCode) {
                    LogUtils.warn("生成CSR失败: " + errorCode);
                    callBack.onError(errorCode);
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * <b>获取CSR文件</b>
     * 该方法合并了{@link #generateKey(String, String, SCCACertAlgType, String, CallBack)}、{@link #generateCsr(String, String, SCCACertAlgType, String, CallBack)}两个方法的流程。
     *
     * @param userTag  用户分类号，以用户分类号作为用户唯一标识
     * @param certAlg  证书类型
     * @param pinCode  PIN码
     * @param certDn   证书DN
     * @param callBack SDK交互结果回调
     */
    public void getCsr(String userTag, String pinCode, SCCACertAlgType certAlg, String certDn, final CallBack callBack) {
        LogUtils.info("开始获取CSR流程...");
        BusinessModel model;
        model = getModel(certAlg);
        //2.生成密钥对...
        LogUtils.info(">> 开始生成秘钥对...");
        try {
            // The two steps run strictly in sequence: generateCSR starts only from the success
            // branch of generateKey, so a key failure ends the flow with one onError and no CSR
            // attempt.
            model.generateKey(certAlg.getVal(), userTag, pinCode, certDn, new BaseListener() {
                // The parameter named csr here holds the generateKey result; it is only logged,
                // and the value returned to the caller comes from the inner generateCSR listener.
                @Override
                public void onSuccess(String csr) throws Exception {
                    LogUtils.info(">> 生成秘钥成功: " + csr);
                    //3.获取CSR文件
                    LogUtils.info(">> 开始生成CSR...");
                    // Reuses the model, tag, PIN and DN captured from getCsr's parameters, plus
                    // certAlg's hash algorithm, exactly as generateCsr would.
                    model.generateCSR(certAlg.getVal(), userTag, pinCode, certDn, certAlg.getHashAlg(), new BaseListener() {
                        @Override
                        public void onSuccess(String csr) {
                            LogUtils.info(">> 生成csr成功: " + csr);
                            try {
                                callBack.onSuccess(csr);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError(String errorCode) {
                            LogUtils.warn("生成CSR失败: " + errorCode);
                            callBack.onError(errorCode);
                        }
                    });

                }

                @Override
                public void onError(String errorCode) {
                    LogUtils.warn("生成秘钥失败");
                    callBack.onError(errorCode);
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * <b>录入证书</b>
     *
     * @param userTag  用户分类号，以用户分类号作为用户唯一标识
     * @param base64Data     base64证书
     * @param certAlg  证书类型
     * @param keyType  秘钥类型
     * @param guid     唯一标识
     * @param callBack SDK交互结果回调
     */
    public void recordCert(String userTag, String base64Data, SCCACertAlgType certAlg, String keyType, String guid, final CallBack callBack) {
        // keyType为空时传1，否则传0
        int recoderCert = TextUtils.isEmpty(keyType) ? 1 : 0;
        // TextUtils.isEmpty treats null and the empty string alike, so both pick the first branch;
        // keyType itself is still forwarded next to the computed flag.
        try {
            postModel.recordCert(userTag, certAlg.getVal(), certAlg.getAlgType(), recoderCert, keyType, base64Data, guid, new ILoginReturnListener() {
                // The server's success carries no payload, so the caller receives an empty string
                // as its success value.
                @Override
                public void onSuccess() throws Exception {
                    LogUtils.info(">> 证书写入成功, 证书申请流程完成!");
                    callBack.onSuccess("");
                }

                @Override
                public void onError(String errorCode) {
                    LogUtils.warn("证书写入失败:" + errorCode);
                    callBack.onError(errorCode);
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * <b>验证PIN码</b>
     *
     * @param userTag  用户分类号，以用户分类号作为用户唯一标识
     * @param pinCode  PIN码
     * @param certAlg  证书类型
     * @param callBack SDK交互结果回调
     */
    public void checkPin(String userTag, String pinCode, SCCACertAlgType certAlg, final CallBack callBack) {
        // The caller sees three outcomes: onSuccess with "true", onSuccess with "false" for one
        // specific error code, and onError for every other code.
        BusinessModel certModel = getModel(certAlg);
        LogUtils.warn("检测用户PIN: " + userTag);
        try {
            certModel.checkPin(certAlg.getVal(), userTag, pinCode, new BaseListener() {
                @Override
                public void onSuccess(String p0) {
                    // The back end's success payload is ignored and the caller always gets the
                    // literal "true".
                    callBack.onSuccess("true");
                }

                @Override
                public void onError(String p0) {
                    // Exact, case-sensitive match: only "0x00000050" becomes a false result, and
                    // any other code, null included, takes the else branch.
                    if ("0x00000050".equals(p0)) {
                        try {
                            callBack.onSuccess("false");
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        } // 密码错误不抛异常
                    } else {
                        callBack.onError(p0);
                    }
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * <b>获取公钥</b>
     *
     * @param userTag  用户标识
     * @param certAlg  证书类型
     * @param callBack SDK交互结果回调
     */
    public void getPublicKey(String userTag, SCCACertAlgType certAlg, final CallBack callBack) {
        BusinessModel model = getModel(certAlg);
        try {
            // callBack goes straight to the back end, so the public key format is whatever
            // getPublicKey yields; the signing flows below Base64-decode that value before
            // hashing.
            model.getPublicKey(certAlg.getVal(), userTag, callBack);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * <b>秘钥是否存在</b>
     *
     * @param userTag  用户标识
     * @param certAlg  证书类型
     * @param callBack SDK交互结果回调
     */
    public void keyExist(String userTag, SCCACertAlgType certAlg, final CallBack callBack) {
        try {
            // The caller's listener goes straight to the back end, so errors stay errors; getKey
            // below differs by folding errors into success.
            getModel(certAlg).keyExist(certAlg.getVal(), userTag, callBack);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * <b>获取秘钥</b>
     *
     * @param userTag  用户标识
     * @param certAlg  证书类型
     * @param callBack SDK交互结果回调
     */
    public void getKey(String userTag, SCCACertAlgType certAlg, final CallBack callBack) {
        try {
            // Both outcomes of keyExist arrive as onSuccess: the existence value on success, the
            // error code on failure. The signing methods in this class then test only for null. A
            // null from either path ends their flow with 用户密钥不存在, and any non-null value lets them
            // continue to the next step.
            getModel(certAlg).keyExist(certAlg.getVal(), userTag, new BaseListener() {
                @Override
                public void onSuccess(String key) {
                    try {
                        callBack.onSuccess(key);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void onError(String errorCode) {
                    try {
                        //本地密钥不存在也返回成功
                        callBack.onSuccess(errorCode);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * <b>GB/T32918.3-2016 标准的裸签</b>
     *
     * @param userTag   用户标识
     * @param pinCode   PIN码
     * @param certAlg   证书类型
     * @param oriSource 原文
     * @param callBack  SDK交互结果回调
     */
    public void p1SignRaw(String userTag, String pinCode, SCCACertAlgType certAlg, String oriSource, CallBack callBack) {
        BusinessModel model = getModel(certAlg);
        LogUtils.info("开始P1签名流程");
        LogUtils.info(">> 获取获取公钥...");
        // The chain is getKey, then getPublicKey, then SM3DataWithPublicKey over the key and the
        // UTF-8 bytes of oriSource, then sign on that result, then DER encoding of the signature.
        // Each step starts only from the previous step's success.
        this.getKey(userTag, certAlg, new CallBack() {
            @Override
            public void onSuccess(String p0) {
                if (p0 == null) {
                    LogUtils.info("用户本地密钥不存在, done!");
                    callBack.onError("用户密钥不存在");
                } else {
                    try {
                        model.getPublicKey(certAlg.getVal(), userTag, new BaseListener() {
                            @Override
                            public void onSuccess(String p0) {
                                try {
                                    // 获得公钥
                                    LogUtils.info(">> 开始P1签名...");
                                    // The public key arrives as Base64 text; the decoded bytes and
                                    // the message go into SM3DataWithPublicKey together, so sign
                                    // receives that method's output, not oriSource itself.
                                    byte[] pk = Base64.decode(p0, Base64.DEFAULT);
                                    byte[] zValue = model.SM3DataWithPublicKey(pk, oriSource.getBytes(StandardCharsets.UTF_8));
                                    model.sign(certAlg.getVal(), userTag, pinCode, zValue, new BaseListener() {
                                        @Override
                                        public void onSuccess(String p0) {
                                            LogUtils.info(">> 转换P1签名结果(GB)...");
                                            // 签名结果是裸签名结果，先转换为GB标准结果
                                            byte[] signResultWithByte = Base64.decode(p0, Base64.DEFAULT);
                                            // Base64.DEFAULT breaks output every 76 characters and
                                            // adds a trailing newline, so the newlines are
                                            // stripped. For example, a 72-byte DER signature
                                            // encodes to 96 characters, which DEFAULT splits into
                                            // 76 plus 20 with two newlines; after replaceAll it is
                                            // one 96-character string.
                                            String signResult = Base64.encodeToString(model.DEREncodeSM2Signature(signResultWithByte), Base64.DEFAULT).replaceAll("\n", "");
                                            // If the caller's onSuccess throws, the exception
                                            // surfaces wrapped in RuntimeException and the done
                                            // log below is skipped.
                                            try {
                                                callBack.onSuccess(signResult);
                                            } catch (Exception e) {
                                                throw new RuntimeException(e);
                                            }
                                            LogUtils.info(">> P1签名流程, done!");
                                        }

                                        @Override
                                        public void onError(String errorCode) {
                                            LogUtils.warn("P1签名失败: " + errorCode);
                                            callBack.onError(errorCode);
                                        }
                                    });
                                } catch (Exception e) {
                                    // Exceptions thrown by the hashing or the sign call itself, as
                                    // opposed to failures reported through the listener, are
                                    // rethrown unchecked from inside the public key callback.
                                    throw new RuntimeException(e);
                                }
                            }

                            @Override
                            public void onError(String errorCode) {
                                LogUtils.warn("获取公钥失败: " + errorCode);
                                callBack.onError(errorCode);
                            }
                        });
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            @Override
            public void onError(String p0) {
                callBack.onError(p0);
            }
        });
    }

    /**
     * <b>GB/T32918.3-2016 标准的裸签</b>
     *
     * @param userTag   用户标识
     * @param pinCode   PIN码
     * @param certAlg   证书类型
     * @param oriSource 原文
     * @param callBack  SDK交互结果回调
     */
    public void p1SignByteRaw(String userTag, String pinCode, SCCACertAlgType certAlg, byte[] oriSource, CallBack callBack) {
        // Same chain as p1SignRaw, except that oriSource is already bytes and goes into the hash
        // without any charset conversion.
        BusinessModel model = getModel(certAlg);
        LogUtils.info("开始P1签名流程");
        LogUtils.info(">> 获取获取公钥...");
        this.getKey(userTag, certAlg, new CallBack() {
            @Override
            public void onSuccess(String p0) {
                if (p0 == null) {
                    LogUtils.info("用户本地密钥不存在, done!");
                    callBack.onError("用户密钥不存在");
                } else {
                    try {
                        model.getPublicKey(certAlg.getVal(), userTag, new BaseListener() {
                            // This listener method is declared to throw, so exceptions from
                            // hashing or signing leave it unwrapped and reach the back end's
                            // callback, instead of being wrapped as in p1SignRaw.
                            @Override
                            public void onSuccess(String p0) throws Exception {
                                // 获得公钥
                                LogUtils.info(">> 开始P1签名...");
                                byte[] pk = Base64.decode(p0, Base64.DEFAULT);
                                byte[] zValue = model.SM3DataWithPublicKey(pk, oriSource);
                                model.sign(certAlg.getVal(), userTag, pinCode, zValue, new BaseListener() {
                                    @Override
                                    public void onSuccess(String p0) {
                                        LogUtils.info(">> 转换P1签名结果(GB)...");
                                        // 签名结果是裸签名结果，先转换为GB标准结果
                                        byte[] signResultWithByte = Base64.decode(p0, Base64.DEFAULT);
                                        String signResult = Base64.encodeToString(model.DEREncodeSM2Signature(signResultWithByte), Base64.DEFAULT).replaceAll("\n", "");
                                        // Called without a surrounding try, so a runtime exception
                                        // from the caller's onSuccess propagates as is and the
                                        // done log is skipped.
                                        callBack.onSuccess(signResult);
                                        LogUtils.info(">> P1签名流程, done!");
                                    }

                                    @Override
                                    public void onError(String errorCode) {
                                        LogUtils.warn("P1签名失败: " + errorCode);
                                        callBack.onError(errorCode);
                                    }
                                });
                            }

                            @Override
                            public void onError(String errorCode) {
                                LogUtils.warn("获取公钥失败: " + errorCode);
                                callBack.onError(errorCode);
                            }
                        });
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            @Override
            public void onError(String p0) {
                callBack.onError(p0);
            }
        });
    }

    /**
     * <b>PKCS1签名</b>
     *
     * @param userTag   用户标识
     * @param pinCode   PIN码
     * @param certAlg   证书类型
     * @param oriSource 原文
     * @param callBack  SDK交互结果回调
     */
    public void p1Sign(String userTag, String pinCode, SCCACertAlgType certAlg, String oriSource, CallBack callBack) {
        BusinessModel model = getModel(certAlg);
        LogUtils.info("开始P1签名流程");
        LogUtils.info(">> 获取获取公钥...");
        // The first steps match p1SignRaw, but the hashed value goes to signPKCS7 with empty
        // certificate and hash arguments instead of sign plus DER encoding.
        getKey(userTag, certAlg, new CallBack() {
            @Override
            public void onSuccess(String p0) {
                if (p0 == null) {
                    LogUtils.info("用户本地密钥不存在, done!");
                    callBack.onError("用户密钥不存在");
                } else {
                    try {
                        model.getPublicKey(certAlg.getVal(), userTag, new BaseListener() {
                            @Override
                            public void onSuccess(String p0) {
                                // 获得公钥
                                LogUtils.info(">> 开始P1签名...");
                                byte[] pk = Base64.decode(p0, Base64.DEFAULT);
                                byte[] zValue = model.SM3DataWithPublicKey(pk, oriSource.getBytes(StandardCharsets.UTF_8));
                                try {
                                    // callBack is handed to the back end directly, so the
                                    // signature reaches the caller without logging or reformatting
                                    // here.
                                    model.signPKCS7(certAlg.getVal(), userTag, pinCode, zValue, "", "", callBack);
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }
                            }

                            @Override
                            public void onError(String errorCode) {
                                LogUtils.warn("获取公钥失败: " + errorCode);
                                callBack.onError(errorCode);
                            }
                        });
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            @Override
            public void onError(String p0) {
                callBack.onError(p0);
            }
        });
    }

    /**
     * <b>PKCS7签名</b>
     *
     * @param userTag   用户标识
     * @param pinCode   PIN码
     * @param certAlg   证书类型
     * @param oriSource 原文
     * @param callBack  SDK交互结果回调
     */
    public void p7Sign(String userTag, String pinCode, SCCACertAlgType certAlg, String oriSource, CallBack callBack) {
        BusinessModel model = getModel(certAlg);
        // The UTF-8 bytes are computed once and used twice: logged as single-line Base64 and later
        // signed as is, without the SM3DataWithPublicKey step that the P1 methods use.
        byte[] data = oriSource.getBytes(StandardCharsets.UTF_8);
        LogUtils.info("开始P7签名流程, ori=" + Base64.encodeToString(data, Base64.NO_WRAP));
        LogUtils.info(">> 检测本地key...");
        // The chain is getKey for the presence check, then the CallBack form of getCert to read
        // the signing certificate, then signPKCS7 with that certificate and certAlg's hash
        // algorithm.
        getKey(userTag, certAlg, new CallBack() {
            @Override
            public void onSuccess(String p0) {
                if (p0 == null) {
                    LogUtils.info(">> 用户本地密钥不在存在, done!");
                    callBack.onError("用户密钥不存在");
                } else {
                    LogUtils.info(">> 获取用户key成功: " + p0);
                    LogUtils.info(">> 读取用户证书...");
                    // CertModel.this selects the outer instance's getCert from inside the
                    // anonymous listener, and the CallBack argument picks the overload that
                    // delivers a JSON string.
                    CertModel.this.getCert(userTag, certAlg, new CallBack() {
                        @Override
                        public void onSuccess(String p0) {
                            LogUtils.info(">> 获取用户证书成功: " + p0);
                            LogUtils.info(">> 执行P7签名...");
                            try {
                                JSONObject json;
                                json = new JSONObject(p0);
                                // getString throws JSONException when signCert is absent, which
                                // happens when the certificate bean held a null signCert; that
                                // case reports 解析证书失败 and no signing takes place.
                                String signCert = json.getString("signCert");
                                model.signPKCS7(certAlg.getVal(), userTag, pinCode, data, signCert, certAlg.getHashAlg(), callBack);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callBack.onError("解析证书失败");
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                            // Reached after signPKCS7 returns or after a JSON error has been
                            // reported, so done is logged even in that failure case; a
                            // RuntimeException skips it.
                            LogUtils.info(">> P7签名流程, done!");
                        }
                        @Override
                        public void onError(String p0) {
                            callBack.onError(p0);
                        }
                    });
                }
            }

            @Override
            public void onError(String p0) {
                callBack.onError(p0);
            }
        });
    }

    /**
     * <b>PKCS7批量签名</b>
     *
     * @param userTag   用户标识
     * @param pinCode   PIN码
     * @param certAlg   证书类型
     * @param data      原文列表
     * @param callBack  SDK交互结果回调
     */
    public void batchSignP7(String userTag, String pinCode, SCCACertAlgType certAlg, List<String> data, BatchSignListener callBack) {
        BusinessModel model = getModel(certAlg);
        LogUtils.info(">> 检测本地key...");
        // Same flow as p7Sign, but the whole list goes to the back end in one batchSignP7 call.
        // Every failure raised in this method reaches BatchSignListener.onError with the code 1
        // and a message.
        getKey(userTag, certAlg, new CallBack() {
            @Override
            public void onSuccess(String p0) {
                if (p0 == null) {
                    LogUtils.info(">> 用户本地密钥不在存在, done!");
                    callBack.onError(1,"用户密钥不存在");
                } else {
                    LogUtils.info(">> 获取用户key成功: " + p0);
                    LogUtils.info(">> 读取用户证书...");
                    CertModel.this.getCert(userTag, certAlg, new CallBack() {
                        @Override
                        public void onSuccess(String p0) {
                            LogUtils.info(">> 获取用户证书成功: " + p0);
                            LogUtils.info(">> 执行P7签名...");
                            try {
                                JSONObject json;
                                json = new JSONObject(p0);
                                String signCert = json.getString("signCert");
                                // The list is forwarded as given, with no check here for null or
                                // empty input.
                                model.batchSignP7(certAlg.getVal(), userTag, pinCode, data, signCert, certAlg.getHashAlg(), callBack);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callBack.onError(1,"解析证书失败");
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                            LogUtils.info(">> P7签名流程, done!");
                        }
                        @Override
                        public void onError(String p0) {
                            callBack.onError(1,p0);
                        }
                    });
                }
            }

            @Override
            public void onError(String p0) {
                callBack.onError(1,p0);
            }
        });
    }

    /**
     * <b>PKCS7签名</b>
     *
     * @param userTag   用户标识
     * @param pinCode   PIN码
     * @param certAlg   证书类型
     * @param oriSource 原文
     * @param callBack  SDK交互结果回调
     */
    public void p7SignRaw(String userTag, String pinCode, SCCACertAlgType certAlg, byte[] oriSource, CallBack callBack) {
        BusinessModel model = getModel(certAlg);
        LogUtils.info("开始P7签名流程, ori=" + Base64.encodeToString(oriSource, Base64.NO_WRAP));
        LogUtils.info(">> 检测本地key...");
        // Same chain as p7Sign, except that the caller's bytes are signed directly instead of a
        // string's UTF-8 encoding.
        getKey(userTag, certAlg, new CallBack() {
            @Override
            public void onSuccess(String p0) {
                if (p0 == null) {
                    LogUtils.info(">> 用户本地密钥不在存在, done!");
                    callBack.onError("用户密钥不存在");
                } else {
                    LogUtils.info(">> 获取用户key成功: " + p0);
                    LogUtils.info(">> 读取用户证书...");
                    CertModel.this.getCert(userTag, certAlg, new CallBack() {
                        @Override
                        public void onSuccess(String p0) {
                            LogUtils.info(">> 获取用户证书成功: " + p0);
                            LogUtils.info(">> 执行P7签名...");
                            try {
                                JSONObject json;
                                json = new JSONObject(p0);
                                String signCert = json.getString("signCert");
                                model.signPKCS7(certAlg.getVal(), userTag, pinCode, oriSource, signCert, certAlg.getHashAlg(), callBack);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callBack.onError("解析证书失败");
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                            LogUtils.info(">> P7签名流程, done!");
                        }
                        @Override
                        public void onError(String p0) {
                            callBack.onError(p0);
                        }
                    });
                }
            }

            @Override
            public void onError(String p0) {
                callBack.onError(p0);
            }
        });

    }

    /**
     * <b>修改PIN码</b>
     *
     * @param userTag   用户标识
     * @param oldPinCode   原PIN码
     * @param certAlg      证书类型
     * @param newPinCode   新PIN码
     * @param callBack     SDK交互结果回调
     */
    public void changePin(String userTag, String oldPinCode, SCCACertAlgType certAlg, String newPinCode, final CallBack callBack) {
        BusinessModel certModel = getModel(certAlg);
        try {
            // The old and new PIN go to the back end together with the caller's listener; this
            // class checks neither of them.
            certModel.changePin(certAlg.getVal(), userTag, oldPinCode, newPinCode, callBack);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * <b>验证签名</b>
     *
     * @param certAlg 证书类型
     * @param oriSign 签名原文
     * @param sign    签名结果Base64
     * @param callBack   SDK交互结果回调
     */
    public void verify(SCCACertAlgType certAlg, byte[] oriSign, String sign, CallBack callBack) {
        // No user tag or key lookup is involved: verifyPKCS7 gets only the original bytes and the
        // decoded signature.
        BusinessModel model = getModel(certAlg);
        //集合util方法,执行方法,将异常和校验结果返回
        Threads.execute(callBack, () -> model.verifyPKCS7(oriSign, Base64.decode(sign, Base64.NO_WRAP)));
    }


    /**
     * Fetches this user's public key, recomputes SM3DataWithPublicKey over oriSource, passes the
     * decoded signature through DERDecodeSM2Signature, and lets localVerify report the result to
     * the caller's listener.
     */
    public void verifyRaw(String userTag, SCCACertAlgType certAlg, byte[] oriSource, String sign, CallBack callBack) {
        BusinessModel model = getModel(certAlg);
        // The task returns null because the verification result travels through callBack from
        // localVerify or getPublicKey's onError, not through the value the task returns.
        Threads.execute(() -> {
            model.getPublicKey(certAlg.getVal(), userTag, new BaseListener() {
                @Override
                public void onSuccess(String p0) {
                    byte[] pk = Base64.decode(p0, Base64.DEFAULT);
                    byte[] zValue = model.SM3DataWithPublicKey(pk, oriSource);
                    // sign is decoded with DEFAULT, converted, and re-encoded with NO_WRAP, so the
                    // string handed to localVerify has no line breaks.
                    String derSign = Base64.encodeToString(model.DERDecodeSM2Signature(Base64.decode(sign, Base64.DEFAULT)), Base64.NO_WRAP);
                    try {
                        model.localVerify(certAlg.getVal(), userTag, zValue, derSign, callBack);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void onError(String errorCode) {
                    callBack.onError(errorCode);
                }
            });
            return null;
        });
    }


    /**
     * <b>SM4加密</b>
     *
     * @param plainText SM4加密原文
     * @param userTag   用户标识
     * @param certAlg   证书类型
     * @param callBack  SDK交互结果回调
     */
    public void SM4Encrypt(String plainText, String userTag, SCCACertAlgType certAlg, final CallBack callBack) {
        // Non-SM2 types are rejected through onError, and the method returns before getCert is
        // called.
        if (!certAlg.isSM2()) {
            callBack.onError("不支持非SM2证书加解密");
            return;
        }
        BusinessModel model = getModel(certAlg);
        // Encryption needs no PIN, only the user's encryption certificate, which is read from the
        // encCert field of getCert's JSON.
        this.getCert(userTag, certAlg, new CallBack() {
            @Override
            public void onSuccess(String p0) {
                try {
                    // An empty reply ends the flow early. A missing encCert key makes jsonCert.get
                    // throw JSONException, which the Throwable catch turns into 加密数据出错.
                    if (p0 == null || p0.length() == 0) {
                        callBack.onError("获取用户证书失败");
                        return;
                    }
                    JSONObject jsonCert = new JSONObject(p0);
                    String userEnc = (String) jsonCert.get("encCert");
                    //2.1 获取用户的加密证书
                    if (userEnc == null || userEnc.length() == 0) {
                        callBack.onError("未找到用户加密证书");
                        return;
                    }
                    //2.2 加密数据
                    byte[] encData = model.SM2CertEncrypt(plainText.getBytes(StandardCharsets.UTF_8),
                            Base64.decode(userEnc, Base64.DEFAULT));
                    // The plaintext is encoded as UTF-8 and encrypted with SM2CertEncrypt under
                    // the decoded certificate; the ciphertext is returned as NO_WRAP Base64, so
                    // the string has no line breaks.
                    callBack.onSuccess(Base64.encodeToString(encData, Base64.NO_WRAP));
                } catch (Throwable e) {
                    // Throwable is caught, so any failure in parsing, casting, decoding or
                    // encrypting, errors included, becomes the single message below.
                    LogUtils.warn("加密数据出错", e);
                    callBack.onError("加密数据出错");
                }
            }

            @Override
            public void onError(String p0) {
                callBack.onError(p0);
            }
        });

    }


    /**
     * <b>SM4解密</b>
     *
     * @param cipher   待解密密文
     * @param pinCode  PIN码
     * @param userTag  用户标识
     * @param certAlg  证书类型
     * @param callBack SDK交互结果回调
     */
    public void SM4Decrypt(String cipher, String pinCode, String userTag, SCCACertAlgType certAlg, final CallBack callBack) {
        if (!certAlg.isSM2()) {
            callBack.onError("不支持非SM2证书加解密");
            return;
        }
        BusinessModel model = getModel(certAlg);
        // Decryption reads encPrivate from the same getCert JSON; DigitalEnvelope then exposes a
        // cipher name, a seal, an encrypted private key and an IV from it.
        this.getCert(userTag, certAlg, new CallBack() {
            @Override
            public void onSuccess(String p0) {
                try {
                    // A null or empty reply is reported as 用户秘钥不存在 here, whereas the encrypt path
                    // reports 获取用户证书失败 for the same case.
                    if (p0 == null || p0.length() == 0) {
                        callBack.onError("用户秘钥不存在");
                        return;
                    }
                    JSONObject jsonCert = new JSONObject(p0);
                    String priEnc = (String) jsonCert.get("encPrivate");
                    //2.1 获取用户的加密私钥
                    if (priEnc == null || priEnc.length() == 0) {
                        callBack.onError("未找到加密秘钥");
                        return;
                    }
                    // If the envelope constructor throws on a malformed encPrivate, the catch
                    // below reports 解密失败. The seal, encrypted private key and IV later go to
                    // decDataByEncCert together with the fixed values 0, 65 and 48, and the result
                    // reaches the caller only through callBack.
                    DigitalEnvelope denv = new DigitalEnvelope(priEnc);
                    // Only an envelope whose cipher name is exactly "SM4" goes on, and the
                    // comparison is case-sensitive. If getUserCipher returns null, the
                    // NullPointerException is caught below and reported as 解密失败. The cipher
                    // string is then Base64-decoded before decryption.
                    if (!denv.getUserCipher().equals("SM4")) {
                        callBack.onError("不支持的算法类型(SM4 only)");
                        return;
                    }
                    //2.2 解密数据
                    model.decDataByEncCert(0, userTag, pinCode, Base64.decode(cipher, Base64.DEFAULT),
                            denv.getUserSeal(), denv.getEncPriKey(), 65, 48, denv.getUserIV(), callBack);
                } catch (Throwable e) {
                    LogUtils.warn("解密失败", e);
                    callBack.onError("解密失败");
                }
            }

            @Override
            public void onError(String p0) {
                callBack.onError(p0);
            }
        });

    }


    /**
     * <b>SM4解密</b>
     *
     * @param cipher   待解密密文
     * @param pinCode  PIN码
     * @param userTag  用户标识
     * @param certAlg  证书类型
     * @param callBack SDK交互结果回调
     */
    public void SM4Decrypt(byte[] cipher, String pinCode, String userTag, SCCACertAlgType certAlg, final CallBack callBack) {
        // Same as the string overload, except that cipher is already raw bytes and goes to
        // decDataByEncCert without Base64 decoding.
        if (!certAlg.isSM2()) {
            callBack.onError("不支持非SM2证书加解密");
            return;
        }
        BusinessModel model = getModel(certAlg);
        this.getCert(userTag, certAlg, new CallBack() {
            @Override
            public void onSuccess(String p0) {
                try {
                    if (p0 == null || p0.length() == 0) {
                        callBack.onError("用户秘钥不存在");
                        return;
                    }
                    JSONObject jsonCert = new JSONObject(p0);
                    String priEnc = (String) jsonCert.get("encPrivate");
                    //2.1 获取用户的加密私钥
                    if (priEnc == null || priEnc.length() == 0) {
                        callBack.onError("未找到加密秘钥");
                        return;
                    }
                    DigitalEnvelope denv = new DigitalEnvelope(priEnc);
                    // The same exact, case-sensitive SM4 match as the string overload; a null
                    // cipher name throws and is reported as 解密失败.
                    if (!denv.getUserCipher().equals("SM4")) {
                        callBack.onError("不支持的算法类型(SM4 only)");
                        return;
                    }
                    // Logs the ciphertext as single-line Base64; Base64.encode produces ASCII
                    // bytes, so the UTF-8 conversion loses nothing.
                    LogUtils.info(new String(Base64.encode(cipher, Base64.NO_WRAP), StandardCharsets.UTF_8));
                    //2.2 解密数据
                    model.decDataByEncCert(0, userTag, pinCode, cipher,
                            denv.getUserSeal(), denv.getEncPriKey(), 65, 48, denv.getUserIV(), callBack);
                } catch (Throwable e) {
                    LogUtils.warn("解密失败", e);
                    callBack.onError("解密失败");
                }
            }

            @Override
            public void onError(String p0) {
                callBack.onError(p0);
            }
        });

    }
}
