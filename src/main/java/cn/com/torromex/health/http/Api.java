/*
 * Declares the client's HTTP endpoints as a Retrofit interface. Each method maps to one POST or
 * GET on a relative path and returns an RxJava Observable carrying the parsed response type, or a
 * raw ResponseBody for the preview, download and PDF calls. Most methods take the session's
 * Authorization header as their first argument. A few take none: SMS sending, code check,
 * registration, login, activation, password reset, protocol and document-type lookups, and file
 * preview and download. The download passes a token as a query parameter instead. Form methods
 * send @Field pairs, while the SMS, PIN, QR-check and batch-check calls post a RequestBody the
 * caller builds. Several paths are shared by overloads that differ only in which fields they send.
 */
package cn.com.torromex.health.http;

import cn.com.torromex.health.http.response.ActiveResponse;
import cn.com.torromex.health.http.response.AnalysisResponse;
import cn.com.torromex.health.http.response.ApplyCertResponse;
import cn.com.torromex.health.http.response.AuthDataBaseResponse;
import cn.com.torromex.health.http.response.AuthDetailResponse;
import cn.com.torromex.health.http.response.AuthQrApplyResponse;
import cn.com.torromex.health.http.response.AuthQrResponse;
import cn.com.torromex.health.http.response.AuthResponse;
import cn.com.torromex.health.http.response.AutoSignResponse;
import cn.com.torromex.health.http.response.BatchSignResponse;
import cn.com.torromex.health.http.response.BooleanResponse;
import cn.com.torromex.health.http.response.CAResponse;
import cn.com.torromex.health.http.response.CategoryResponse;
import cn.com.torromex.health.http.response.CertAgreeResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.CertUNResponse;
import cn.com.torromex.health.http.response.CiChainFormResponse;
import cn.com.torromex.health.http.response.CiResponse;
import cn.com.torromex.health.http.response.CodeResponse;
import cn.com.torromex.health.http.response.CreateImgResponse;
import cn.com.torromex.health.http.response.DeptResponse;
import cn.com.torromex.health.http.response.DocTypeResponse;
import cn.com.torromex.health.http.response.ElectBaseInfoResponse;
import cn.com.torromex.health.http.response.ElectOcrResponse;
import cn.com.torromex.health.http.response.FaceParamResponse;
import cn.com.torromex.health.http.response.GranteeResponse;
import cn.com.torromex.health.http.response.HospitalResponse;
import cn.com.torromex.health.http.response.LicenseUpdateResponse;
import cn.com.torromex.health.http.response.LicensesDetailResponse;
import cn.com.torromex.health.http.response.LicensesResponse;
import cn.com.torromex.health.http.response.LocationResponse;
import cn.com.torromex.health.http.response.LogDetailsResponse;
import cn.com.torromex.health.http.response.LogResponse;
import cn.com.torromex.health.http.response.LoginResponse;
import cn.com.torromex.health.http.response.OrgCiResponse;
import cn.com.torromex.health.http.response.OrgConfigResponse;
import cn.com.torromex.health.http.response.P1SignResponse;
import cn.com.torromex.health.http.response.P7SignResponse;
import cn.com.torromex.health.http.response.PinFreeStatusResponse;
import cn.com.torromex.health.http.response.ProtocolResponse;
import cn.com.torromex.health.http.response.QRResponse;
import cn.com.torromex.health.http.response.ReceiversResponse;
import cn.com.torromex.health.http.response.ScanLoginSignResponse;
import cn.com.torromex.health.http.response.SignCountResponse;
import cn.com.torromex.health.http.response.SignDataResponse;
import cn.com.torromex.health.http.response.SignDatasResponse;
import cn.com.torromex.health.http.response.SignetApplyResponse;
import cn.com.torromex.health.http.response.SignetResponse;
import cn.com.torromex.health.http.response.StringResponse;
import cn.com.torromex.health.http.response.UploadFileResponse;
import cn.com.torromex.health.http.response.UserOrgCiResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.http.response.VersionResponse;
import cn.com.torromex.http.response.BaseResponse;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Api {

    /**
     * HTTP日志指定输出级别 LOG_LEVEL:NONE（不输出）、LOG_LEVEL:HEADERS（只输出请求和响应头）
     * LOG_LEVEL:BASIC（只输出请求和响应的url、内容类型、请求体和响应体的大小）、LOG_LEVEL:BODY（输出所有信息）（默认值）
     **/

    //客户注册/忘记密码短信验证码
    @FormUrlEncoded
    @POST("api/medical/user/sendSms")
    Observable<BaseResponse> doSendCode(@Field("phoneNumber") String phone,@Field("type") int type,
                                        @Field("captchaVerification") String captchaVerification);

    //已登录客户短信验证码
    @FormUrlEncoded
    @POST("api/medical/user/sendSms")
    Observable<BaseResponse> doSendCode1(@Header("Authorization") String header,@Field("type") int type,
                                         @Field("captchaVerification") String captchaVerification);

    //客户注册/忘记密码短信验证码校验
    @POST("v1/open/public/front/userservice/forgot/check")
    Observable<CodeResponse> doCheckCode(@Body RequestBody body);

    //客户注册
    @FormUrlEncoded
    @POST("api/medical/user/doRegister")
    Observable<LoginResponse> doRegist(@Field("cellPhone") String cellPhone,@Field("smsCode") String smsCode,@Field("passWord") String passWord);

    //客户登陆
    @FormUrlEncoded
    @POST("api/medical/user/doLoginV2")
    Observable<LoginResponse> doLogin(@Field("cellPhone") String cellPhone, @Field("passWord") String passWord,@Field("loginType") String loginType);

    //客户登陆
    //这个是更换设备重新登录上可信数字凭证服务，token失效
    @FormUrlEncoded
    @POST("api/medical/user/doLoginV2")
    Observable<LoginResponse> doLogin(@Field("cellPhone") String cellPhone, @Field("passWord") String passWord, @Field("loginType") String loginType, @Field("deviceId") String deviceId);

    //客户退出登录
    @POST("api/medical/user/loginOut")
    Observable<BaseResponse> doLoginOut(@Header("Authorization") String header);

    //客户注册激活
    @FormUrlEncoded
    @POST("api/medical/user/doActive")
    Observable<ActiveResponse> doActive(@Field("cellPhone") String cellPhone,@Field("smsCode") String smsCode,
                                        @Field("idCardNo") String idCardNo, @Field("passWord") String passWord);

    //客户注销账户
    @FormUrlEncoded
    @POST("api/medical/user/revokeUser")
    Observable<BaseResponse> doLogout(@Header("Authorization") String header,@Field("code") String code);

    //客户重置密码
    @FormUrlEncoded
    @POST("api/medical/user/doChangePasswordBySms")
    Observable<BaseResponse> doResetPwd(@Field("cellPhone") String cellPhone,@Field("smsCode") String smsCode,@Field("passWord") String passWord);

    //客户修改密码
    @FormUrlEncoded
    @POST("api/medical/user/doChangePassword")
    Observable<BaseResponse> doChangePwd(@Header("Authorization") String header,@Field("oldPassword") String oldPassword,@Field("newPassWord") String newPassWord);

    //客户修改手机号验证原手机号
    @FormUrlEncoded
    @POST("api/medical/user/doCheckCellPhone")
    Observable<BaseResponse> doCheckPhone(@Header("Authorization") String header,@Field("smsCode") String smsCode);

    //客户修改手机号验证新手机号
    @FormUrlEncoded
    @POST("api/medical/user/doChangeCellPhone")
    Observable<BaseResponse> doChangePhone(@Header("Authorization") String header, @Field("cellPhone") String cellPhone,@Field("smsCode") String smsCode);

    //客户信息完善
    @FormUrlEncoded
    @POST("api/medical/user/perfectUserInfo")
    Observable<BaseResponse> updatePersonalInfo(@Header("Authorization") String header, @Field("originCity") String originCity);

    //查询手机用户信息
    @POST("api/medical/user/fetchUserInfo")
    Observable<UserResponse> getUserInfo(@Header("Authorization") String header);

    //获取用户非省级机构
    @POST("api/medical/user/fetchUserOrg")
    Observable<UserOrgResponse> getUserOrg(@Header("Authorization") String header);

    //查询版本信息
    @POST("api/medical/version/fetchVersionData")
    Observable<VersionResponse> doGetVersion(@Header("Authorization") String header);

    //保存协议确认记录
    @FormUrlEncoded
    @POST("api/medical/user/saveProtocolConfirmRecord")
    Observable<CertAgreeResponse> doSaveAgree(@Header("Authorization") String header,@Field("protocolName") String protocolName,@Field("protocolContent") String protocolContent,
                                              @Field("version") String version, @Field("operation") String operation, @Field("confirmMethod") String confirmMethod, @Field("certType") String certType,
                                              @Field("platform") String platform);

    //更新协议确认记录
    @FormUrlEncoded
    @POST("api/medical/user/updateProtocolConfirmRecord")
    Observable<BaseResponse> doUpdateAgree(@Header("Authorization") String header,@Field("deviceRecordId") String deviceRecordId,@Field("deviceCertSn") String deviceCertSn,
                                           @Field("cloudRecordId") String cloudRecordId);

    //获取证书列表(云证书)
    @FormUrlEncoded
    @POST("api/medical/cert/fetchCertList")
    Observable<CertResponse> getCertList(@Header("Authorization") String header,@Field("certType") String certType,@Field("orgId") String orgId);

    //保存证书激活记录
    @FormUrlEncoded
    @POST("api/medical/cert/certEnroll")
    Observable<ApplyCertResponse> doApplyCert(@Header("Authorization") String header, @Field("certType") String certType, @Field("caId") String caId,
                                              @Field("validity") String validity, @Field("orgId") String orgId);

    //查询医院下CA证书机构
    @FormUrlEncoded
    @POST("api/medical/ca/fetchCAListByDeptId")
    Observable<CAResponse> getCAList(@Header("Authorization") String header, @Field("deptId") String deptId);

    //保存证书确认记录
    @FormUrlEncoded
    @POST("api/cert/certOk")
    Observable<BaseResponse> doCertOk(@Header("Authorization") String header,@Field("certId") String certId);

    //更新证书
    @FormUrlEncoded
    @POST("api/medical/cert/delayCert")
    Observable<ApplyCertResponse> doUpdateCert(@Header("Authorization") String header,@Field("id") String id, @Field("validity") String validity, @Field("orgId") String orgId);

    //注销证书
    @FormUrlEncoded
    @POST("api/medical/cert/revokeCert")
    Observable<BaseResponse> doRevokeCert(@Header("Authorization") String header,@Field("id") String id,@Field("orgId") String orgId,@Field("pin") String pin);

    //读取投保二维码
    @FormUrlEncoded
    @POST("api/appSign/qr/getToSign")
    Observable<ScanLoginSignResponse> getToSign(@Header("Authorization") String header,@Field("qrCodeUid") String qrCodeUid,@Field("orgId") String orgId);

    //确认投保二维码
    @FormUrlEncoded
    @POST("api/appSign/qr/check")
    Observable<BaseResponse> getToSignCheck(@Header("Authorization") String header,@Field("qrCodeUid") String qrCodeUid,@Field("orgId") String orgId,
                                            @Field("deviceId") String deviceId,@Field("dunUserName") String dunUserName,@Field("signature") String signature,
                                            @Field("busiType") String busiType);


    //securityENV获取证书列表(数字证书)
    @FormUrlEncoded
    @POST("api/cert/fetchCertList")
    Observable<CertResponse> getCertListByAppId(@Header("Authorization") String header,@Field("certType") String certType,
                                                @Field("orgId") String orgId,@Field("appId") String appId);

    //获取机构配置
    @FormUrlEncoded
    @POST("api/cert/fetchOrgConfig")
    Observable<OrgConfigResponse> getOrgConfig(@Header("Authorization") String header,@Field("orgId") String orgId);

    //获取重置pin短信
    @POST("api/sms/sendSms")
    Observable<BaseResponse> doSendCode2(@Header("Authorization") String header,@Body RequestBody body);

    //校验重置pin验证码
    @POST("api/sms/validateSMSCodeNotDelete")
    Observable<BaseResponse> doValidateCode(@Header("Authorization") String header,@Body RequestBody body);

    //从短信重置pin
    @POST("api/sms/changePin")
    Observable<BaseResponse> doResetCertPin(@Header("Authorization") String header,@Body RequestBody body);

    //从证书重置pin
    @POST("api/cert/changePin")
    Observable<BaseResponse> doChangeCertPin(@Header("Authorization") String header,@Body RequestBody body);

    //获取pin免临时密钥
    @POST("api/cert/pinAuthorize")
    Observable<BaseResponse> doPinAuthorize(@Header("Authorization") String header,@Body RequestBody body);

    //校验pin
    @POST("api/cert/checkPin")
    Observable<BaseResponse> doCheckPin(@Header("Authorization") String header,@Body RequestBody body);

    //获取pin免设置项
    @POST("api/cert/pinSaveStatus")
    Observable<PinFreeStatusResponse> getPinSaveStatus(@Header("Authorization") String header,@Body RequestBody body);

    //扫码验证码
    @FormUrlEncoded
    @POST("api/medical/user/verifyQr")
    Observable<BaseResponse> doVerifyQR(@Header("Authorization") String header,@Field("qrCode") String qrCode,@Field("pin") String pin,@Field("cid") String cid);

    //查询用户公章列表
    @POST("api/medical/seal/applyListPerson")
    Observable<SignetResponse> getSignList(@Header("Authorization") String header);

    //用户签章
    @FormUrlEncoded
    @POST("api/medical/seal/applyPersonSeal")
    Observable<SignetApplyResponse> doApplySign(@Header("Authorization") String header,@Field("sealName") String sealName,@Field("type") String type,
                                             @Field("sealFileBase64") String sealFileBase64,@Field("orgId") String orgId);

    //电子签名印章删除
    @FormUrlEncoded
    @POST("api/medical/seal/delete")
    Observable<BaseResponse> doDelSign(@Header("Authorization") String header,@Field("requestId") String requestId,@Field("orgId") String orgId);

    //电子签名印章设置默认
    @FormUrlEncoded
    @POST("api/medical/seal/setDefault")
    Observable<BaseResponse> doSetDefaultSign(@Header("Authorization") String header,@Field("requestId") String requestId,@Field("orgId") String orgId);

    //电子签名印章生成临时图片文件
    @POST("api/medical/seal/createSignImg")
    Observable<CreateImgResponse> doCreateSign(@Header("Authorization") String header);

    //发送默认密码短信
    @POST("api/sms/sendDefaultPin")
    Observable<BaseResponse> doSendPin(@Header("Authorization") String header);

    //设置pin码
    @POST("api/cert/setPin")
    Observable<BaseResponse> doSetPin(@Header("Authorization") String header,@Body RequestBody body);

    //文件上传
    @Multipart
    @Headers("LOG_LEVEL:HEADERS")     //上传文件大小
    @POST("api/medical/ci/uploadFile")
    Observable<UploadFileResponse> doUploadFile(@Header("Authorization") String header,@Part MultipartBody.Part part);

    //文件预览展示
    @GET("api/medical/ci/preview/{fileUid}/{pageNo}")
    @Headers("LOG_LEVEL:HEADERS")
    Observable<ResponseBody> doDownLoadPhoto(@Path("fileUid") String fileUid,@Path("pageNo") String pageNo);

    //文件下载
    @GET("api/medical/ci/downloadCIFile/{fileUid}")
    @Headers("LOG_LEVEL:HEADERS")
    Observable<ResponseBody> doDownLoadFile(@Path("fileUid") String fileUid,@Query("token") String token);

    //更新头像
    @Multipart
    @POST("api/medical/user/uploadAvatarFile")
    Observable<BaseResponse> updateHeader(@Header("Authorization") String header, @Part MultipartBody.Part part);

    //查询协议内容（app端）
    @FormUrlEncoded
    @Headers("LOG_LEVEL:HEADERS")
    @POST("api/medical/protocol/fetchProtocol")
    Observable<ProtocolResponse> doGetProtocol(@Field("type") int type);

    //查询协议内容（证书端）
    @FormUrlEncoded
    @Headers("LOG_LEVEL:HEADERS")
    @POST("api/medical/protocol/fetchProtocol")
    Observable<ProtocolResponse> doGetProtocol(@Field("type") int type, @Field("caId") String caId);

    //数字证书激活服务端提供csr
    @FormUrlEncoded
    @POST("api/cert/deviceCertEnroll")
    Observable<ApplyCertResponse> doApplyDunCert(@Header("Authorization") String header, @Field("certType") String certType,@Field("orgId") String orgId,
                                                 @Field("caId") String caId, @Field("deviceId") String deviceId, @Field("csr") String csr,@Field("dunUsername") String dunUsername,
                                                 @Field("validity") String validity);

    //查询用户指定条件下数字证书列表
    @FormUrlEncoded
    @POST("api/cert/fetchDeviceCertList")
    Observable<CertResponse> getDunCertList(@Header("Authorization") String header, @Field("certType") String certType,@Field("deviceId") String deviceId);

    //查询用户指定条件下数字证书列表(已可信数字凭证)
    @FormUrlEncoded
    @POST("api/cert/fetchDeviceCertList")
    Observable<CertResponse> getDunCertList(@Header("Authorization") String header, @Field("certType") String certType, @Field("orgId") String orgId, @Field("deviceId") String deviceId);

    //查询用户指定条件下数字证书列表(已可信数字凭证)(适配SecurityENV)
    @FormUrlEncoded
    @POST("api/cert/fetchDeviceCertList")
    Observable<CertResponse> getDunCertListByAppId(@Header("Authorization") String header, @Field("certType") String certType, @Field("orgId") String orgId, @Field("deviceId") String deviceId, @Field("appId") String appId);

    //根据用户名和设备id查询数字证书
    @FormUrlEncoded
    @POST("api/cert/fetchDeviceCertByUserNameDeviceId")
    Observable<CertResponse> doQueryCertUN(@Header("Authorization") String header, @Field("userName") String userName,@Field("deviceId") String deviceId);

    //根据用户名和设备id查询数字证书列表
    @FormUrlEncoded
    @POST("api/cert/fetchDeviceCertUsernameList")
    Observable<CertUNResponse> doQueryCertUNL(@Header("Authorization") String header, @Field("certType") String certType,@Field("orgId") String orgId,@Field("deviceId") String deviceId);

    //数字证书注销
    @FormUrlEncoded
    @POST("api/cert/deviceCertRevoke")
    Observable<BaseResponse> doRevokeDunCert(@Header("Authorization") String header, @Field("certId") String certId, @Field("pin") String pin);

    //数字证书更新服务端提供csr
    @FormUrlEncoded
    @POST("api/cert/delayDeviceCert2KeepNotAfter")
    Observable<ApplyCertResponse> doReissueDunCert(@Header("Authorization") String header, @Field("certId") String certId, @Field("csr") String csr);

    //数字证书延期
    @FormUrlEncoded
    @POST("api/cert/delayDeviceCert")
    Observable<ApplyCertResponse> doUpdateDunCert(@Header("Authorization") String header, @Field("dunUsername") String dunUsername, @Field("validity") String validity, @Field("certId") String certId);

    //数字证书中获取NONCE值
    @FormUrlEncoded
    @POST("api/medical/user/getNonce")
    Observable<StringResponse> getNonce(@Header("Authorization") String header,@Field("deviceId") String deviceId);

    //数字证书中开启生物识别
    @FormUrlEncoded
    @POST("api/medical/user/enableLoginConfig")
    Observable<BooleanResponse> enableFinger(@Header("Authorization") String header, @Field("content") String content, @Field("signature") String signature, @Field("type") String type, @Field("certId") String certId);


    //查询用户部门
    @FormUrlEncoded
    @POST("api/medical/dept/queryList")
    Observable<DeptResponse> getDept(@Header("Authorization") String header,@Field("query_pId_eq") String query_pId_eq);

    //查询单据类型列表
    @POST("api/sign/fetchDocTypeList")
    Observable<DocTypeResponse> getDocType();

    //查看企业数据列表
    @FormUrlEncoded
    @POST("api/sign/fetchSignData")
    Observable<SignCountResponse> getSignData(@Header("Authorization") String header,@Field("orgId") String orgId);

    //查询数据列表
    @FormUrlEncoded
    @POST("api/sign/fetchDataBaseList")
    Observable<SignDatasResponse> getSignatureData(@Header("Authorization") String header,@Field("orgId") String orgId,@Field("code") String docTypeCode,
                                                   @Field("signStatus")  int signStatus,@Field("patientName") String patientName,@Field("valid") int valid,
                                                   @Field("pageAt") int pageAt,@Field("pageSize") int pageSize);


    //数据签章
    @FormUrlEncoded
    @POST("api/sign/doSignData")
    Observable<SignDataResponse> doDataSign(@Header("Authorization") String header,@Field("baseId") String baseId,@Field("orgId") String orgId,@Field("pin") String pin);

    //放弃数据签章
    @FormUrlEncoded
    @POST("api/sign/abandonData")
    Observable<SignDataResponse> doAbabdonDataSign(@Header("Authorization") String header,@Field("baseId") String baseId);

    //签名日志列表（静默签）
    //查询签名日志
    @FormUrlEncoded
    @POST("api/sign/fetchSignLogPage")
    Observable<LogResponse> getLogList(@Header("Authorization") String header, @Field("orgId") String orgId, @Field("startTime") String startTime, @Field("endTime") String endTime, @Field("pageAt") int pageAt, @Field("pageSize") int pageSize);

    //签名日志详情（静默签）
    @FormUrlEncoded
    @POST("api/sign/fetchSignLogDetail")
    Observable<LogDetailsResponse> getLogDetails(@Header("Authorization") String header, @Field("transId") String transId);

    //签名日志签属方二维码(弹框)
    @FormUrlEncoded
    @POST("api/sign/wxQr")
    Observable<StringResponse> getWxQr(@Header("Authorization") String header, @Field("baseId") String baseId, @Field("orgId") String orgId);

    //签名日志签属方列表(弹框)
    @FormUrlEncoded
    @POST("api/sign/fetchReceivers")
    Observable<ReceiversResponse> getReveivers(@Header("Authorization") String header, @Field("baseId") String baseId);

    //签名日志pdf下载
    @GET("api/sign/downloadFile/{fileUid}")
    @Headers("LOG_LEVEL:HEADERS")
    Observable<ResponseBody> getPdfFile(@Header("Authorization") String header,@Path("fileUid") String fileUid);

    //------------------------------------------电子健康卡-----------------------------------

    //查询电子健康卡基本信息
    @POST("api/medical/ci/fetchBaeInfoList")
    Observable<ElectBaseInfoResponse> getElectBaseInfo(@Header("Authorization") String header);

    //查询医院列表
    @POST("api/medical/ci/fetchPDept")
    Observable<HospitalResponse> getHospital(@Header("Authorization") String header);

    //电子健康卡省
    @FormUrlEncoded
    @POST("api/medical/user/fetchProvince")
    Observable<LocationResponse> getProvince(@Header("Authorization") String header, @Field("name") String name);

    //电子健康卡市
    @FormUrlEncoded
    @POST("api/medical/user/fetchCity")
    Observable<LocationResponse> getCity(@Header("Authorization") String header, @Field("provinceId") String id, @Field("name") String county);

    //人脸SDK活体检测获取参数
    @FormUrlEncoded
    @POST("api/medical/user/getFaceSdkParam")
    Observable<FaceParamResponse> getFaceParam(@Header("Authorization") String header, @Field("realName") String realName, @Field("idCardNo") String cardId);

    //人脸SDK活体检测通知接口
    @FormUrlEncoded
    @POST("api/medical/user/getFaceSDKResult")
    Observable<BaseResponse> getFaceResult(@Header("Authorization") String header, @Field("orderNo") String orderNo);

    //执业资格证书三要素
    @FormUrlEncoded
    @POST("api/medical/ci/fetchCiData")
    Observable<ElectOcrResponse> getCiData(@Header("Authorization") String header, @Field("code") String code, @Field("type") String type);

    //执业资格证书证件ocr
    @Multipart
    @POST("api/medical/ci/licenseOcr")
    Observable<ElectOcrResponse> doLicenseOcr(@Header("Authorization") String header, @Part MultipartBody.Part part);

    //执业资格证书修改
    @FormUrlEncoded
    @POST("api/medical/ci/licenseUpdate")
    Observable<LicenseUpdateResponse> doLicenseUpdate(@Header("Authorization") String header, @Field("baseInfoId") String baseInfoId, @Field("photoUid") String photoUid, @Field("updateDataUid") String updateDataUid, @Field("code") String code,
                                                         @Field("realName") String realName, @Field("sex") String sex, @Field("nation") String nation, @Field("birthday") String birthday, @Field("cpetCode") String cpetCode,
                                                         @Field("workCode") String workCode, @Field("qualification") String qualification, @Field("level") String level, @Field("type") String type,
                                                         @Field("ranged") String ranged, @Field("areaName") String areaName, @Field("unitName") String unitName, @Field("issueAuthority") String issueAuthority,
                                                         @Field("issueTime") String issueTime, @Field("endTime") String endTime);

    //执业资格证书信息返回
    @FormUrlEncoded
    @POST("api/medical/ci/licenseSubmit")
    Observable<LicenseUpdateResponse> doLicenseSumbit(@Header("Authorization") String header, @Field("photoUid") String photoUid, @Field("licenseUid") String licenseUid, @Field("category") String category,
                                                          @Field("code") String code, @Field("realName") String realName, @Field("sex") String sex, @Field("nation") String nation, @Field("birthday") String birthday, @Field("cpetCode") String cpetCode,
                                                          @Field("workCode") String workCode, @Field("qualification") String qualification, @Field("level") String level, @Field("type") String type,
                                                          @Field("ranged") String ranged, @Field("areaName") String areaName, @Field("unitName") String unitName,
                                                          @Field("issueAuthority") String issueAuthority, @Field("issueTime") String issueTime, @Field("endTime") String endTime);

    //查询执业资格证书列表
    @POST("api/medical/ci/fetchCIList")
    Observable<LicensesResponse> getLicenses(@Header("Authorization") String header);

    //查询执业资格证书列表详情
    @FormUrlEncoded
    @POST("api/medical/ci/fetchCIDetail")
    Observable<LicensesDetailResponse> getLicensesDetail(@Header("Authorization") String header, @Field("cid") String cid);

    //申请执业资格证书
    @FormUrlEncoded
    @POST("api/medical/ci/applyCICert")
    Observable<BaseResponse> doApplyLicenses(@Header("Authorization") String header, @Field("category") String category, @Field("code") String code, @Field("orgId") String orgId, @Field("photoUid") String photoUid);

    //执业资格证书更新
    @FormUrlEncoded
    @POST("api/medical/ci/updatePhoto")
    Observable<BaseResponse> doUpdate(@Header("Authorization") String header, @Field("cid") String cid, @Field("orgId") String orgId);

    //执业资格证书照片修改
    @FormUrlEncoded
    @POST("api/medical/ci/updatePhoto")
    Observable<BaseResponse> doUpdatePhoto(@Header("Authorization") String header, @Field("cid") String cid, @Field("photoUid") String photoUid, @Field("orgId") String orgId);

    //执业资格证书注销
    @FormUrlEncoded
    @POST("api/medical/ci/revoke")
    Observable<BaseResponse> doRevokeLicenses(@Header("Authorization") String header, @Field("cid") String cid, @Field("orgId") String orgId, @Field("pin") String pin);

    //刷新二维码
    @FormUrlEncoded
    @POST("api/medical/ci/refreshCIQr")
    Observable<QRResponse> doRefreshCiQr(@Header("Authorization") String header, @Field("cid") String cid);

    //获取系统内置证书列表
    @POST("api/medical/ci/fetchCategory")
    Observable<CategoryResponse> getCategory(@Header("Authorization") String header);

    //获取执业资格证书编号
    @FormUrlEncoded
    @POST("api/medical/ci/applyCi")
    Observable<BaseResponse> doApplyElect(@Header("Authorization") String header, @Field("code") String code, @Field("photoUid") String photoUid);

    //电子证书二维码
    @FormUrlEncoded
    @POST("api/medical/ci/showCICert")
    Observable<QRResponse> doShowLicenses(@Header("Authorization") String header, @Field("cid") String cid, @Field("pin") String pin, @Field("orgId") String orgId);

    //------------------------------------------静默签-----------------------------------

    //用户机构下电子证书用户名列表
    @FormUrlEncoded
    @POST("api/medical/user/fetchUserOrgCertCi")
    Observable<UserOrgCiResponse> getCertCi(@Header("Authorization") String header, @Field("orgId") String orgId);

    //静默签配置列表获取
    @FormUrlEncoded
    @POST("api/autoSign/fetch")
    Observable<AutoSignResponse> getAutoSignInfo(@Header("Authorization") String header,@Field("orgId") String orgId);

    //停用静默签-扫码（静默签-扫码登录）
    @FormUrlEncoded
    @POST("api/autoSign/close")
    Observable<BaseResponse> doCloseAutoSign(@Header("Authorization") String header,@Field("orgId") String orgId, @Field("pin") String pin);

    //激活静默签-扫码（静默签-扫码登录）
    @FormUrlEncoded
    @POST("api/autoSign/active")
    Observable<BaseResponse> doActiveAutoSign(@Header("Authorization") String header, @Field("orgId") String orgId, @Field("pin") String pin, @Field("authDays") int authDays, @Field("authContent") String authContent);

    //激活静默签-设备（静默签设备证书登录）
    @FormUrlEncoded
    @POST("api/appSign/activeAutoSign")
    Observable<BaseResponse> doDunActiveAutoSign(@Header("Authorization") String header, @Field("orgId") String orgId, @Field("signature") String signature, @Field("authDays") int authDays, @Field("authContent") String authContent);

    //扫码登录之后确认弹框接口
    @FormUrlEncoded
    @POST("api/app/queryNoPinSign")
    Observable<BooleanResponse> doQueryNoSign(@Header("Authorization") String header, @Field("appId") String appId);

    //扫医护码协议音视频显示接口
    @FormUrlEncoded
    @POST("api/medical/ci/fetchCiForm")
    Observable<CiResponse> doFetchCiForm(@Header("Authorization") String header,@Field("uuidFlag") String uuidFlag);

    //扫机构码协议音视频显示接口
    @FormUrlEncoded
    @POST("api/sys/ci/fetchCiOrgForm")
    Observable<OrgCiResponse> doFetchCiOrgForm(@Header("Authorization") String header,@Field("uuidFlag") String uuidFlag);

    //扫码验证
    @POST("api/qrcode/qrCodAnalysis")
    Observable<AnalysisResponse> doQrCodeAnalysis(@Header("Authorization") String header, @Body RequestBody body);

    /**
     * Posts a caller-built RequestBody to the api/qrcode/qrCodeCheck route, which sits next to the
     * doQrCodeAnalysis endpoint above. Because the body is a raw RequestBody, its media type and
     * encoding come entirely from the caller, not from a converter. The reply is parsed only as
     * BaseResponse, so the caller gets the generic result and no payload fields.
     */
    @POST("api/qrcode/qrCodeCheck")
    Observable<BaseResponse> doQrCodeCheck(@Header("Authorization") String header, @Body RequestBody body);

    /**
     * Has the same shape as doQrCodeCheck and differs only in posting to api/qrcode/qrCodeCiCheck.
     * Callers must pick the method by route, because both accept any RequestBody and the compiler
     * cannot tell their payloads apart. The result is likewise a bare BaseResponse.
     */
    @POST("api/qrcode/qrCodeCiCheck")
    Observable<BaseResponse> doQrCodeCiCheck(@Header("Authorization") String header, @Body RequestBody body);

    //扫码解密、签章
    @FormUrlEncoded
    @POST("api/sign/doSignQr")
    Observable<BaseResponse> doQrSign(@Header("Authorization") String header, @Field("baseId") String baseId, @Field("pin") String pin, @Field("orgId") String orgId, @Field("qrCodeUid") String qrCodeUid);

    //扫码解密、签章
    @FormUrlEncoded
    @POST("api/sign/doSignQr")
    Observable<BaseResponse> doQrSign(@Header("Authorization") String header, @Field("baseId") String baseId, @Field("pin") String pin, @Field("orgId") String orgId, @Field("signMethod") String signMethod, @Field("ciId") String ciId);
    //查看电子执业资格证书
    @FormUrlEncoded
    @POST("api/medical/ci/fetchCiChainForm")
    Observable<CiChainFormResponse> doVerifyCiImg(@Header("Authorization") String header,@Field("ciId") String ciId);

    //-----------------------------------------------------授权 ---------------------------------------------------------------------

    //邀请授权签名
    @FormUrlEncoded
    @POST("api/signGrant/grant")
    Observable<BaseResponse> doInviteGrant(@Header("Authorization") String header, @Field("orgId") String orgId, @Field("granteeIds") String granteeIds, @Field("content") String content, @Field("sigBase64") String sigBase64, @Field("endDate") String endDate);

    //同意授权
    @FormUrlEncoded
    @POST("api/signGrant/grantAccept")
    Observable<BaseResponse> doAuthAccept(@Header("Authorization") String header, @Field("id") String granteeIds, @Field("content") String content, @Field("sigBase64") String sigBase64, @Field("endDate") String endDate);

    //邀请拒绝
    @FormUrlEncoded
    @POST("api/signGrant/reject")
    Observable<BaseResponse> doAuthReject(@Header("Authorization") String header, @Field("id") String granteeIds, @Field("comment") String comment);

    //签约方终止授权
    @FormUrlEncoded
    @POST("api/signGrant/terminate")
    Observable<BaseResponse> doAuthTerminate(@Header("Authorization") String header, @Field("id") String granteeIds);

    //获取待签约列表
    @FormUrlEncoded
    @POST("api/signGrant/fetchGrantee")
    Observable<GranteeResponse> getGrantee(@Header("Authorization") String header, @Field("orgId") String orgId);

    //获取待签约授权单据明细
    @FormUrlEncoded
    @POST("api/signGrant/fetchById")
    Observable<AuthDetailResponse> getAuthDetail(@Header("Authorization") String header, @Field("id") String granteeIds);

    //获取授权单据列表详情
    @FormUrlEncoded
    @POST("api/signGrant/fetchDataBaseList")
    Observable<AuthDataBaseResponse> getAuthDataBase(@Header("Authorization") String header, @Field("id") String id, @Field("pageAt") int pageAt, @Field("pageSize") int pageSize);

    //查询已签约记录
    @FormUrlEncoded
    @POST("api/signGrant/fetchGrantedRecord")
    Observable<AuthResponse> getGrantedRecord(@Header("Authorization") String header, @Field("orgId") String orgId, @Field("pageAt") int pageAt, @Field("pageSize") int pageSize);

    //查询授权记录
    @FormUrlEncoded
    @POST("api/signGrant/fetchGrantRecord")
    Observable<AuthResponse> getGrantRecord(@Header("Authorization") String header, @Field("orgId") String orgId, @Field("pageAt") int pageAt, @Field("pageSize") int pageSize);

    //获取授权二维码
    @FormUrlEncoded
    @POST("api/signGrant/getQrCode")
    Observable<AuthQrResponse> getAuthQr(@Header("Authorization") String header, @Field("orgId") String orgId);

    //获取二维码授权态
    @FormUrlEncoded
    @POST("api/signGrant/getQrCodeApplyResult")
    Observable<AuthQrApplyResponse> doAuthQRCode(@Header("Authorization") String header, @Field("uuid") String uuid);

    //申请授权
    @FormUrlEncoded
    @POST("api/signGrant/grantApply")
    Observable<BaseResponse> getAuthTee(@Header("Authorization") String header, @Field("orgId") String orgId, @Field("grantorIds") String grantorIds, @Field("endDate") String endDate);

    //--------------------------------------------多选单据签---------------------------------------------------------------------------
    @FormUrlEncoded
    @POST("api/sign/doSignBatch")
    Observable<BaseResponse> doBatchSign(@Header("Authorization") String header, @Field("baseIds") String baseIds, @Field("orgId") String orgId, @Field("pin") String pin);

    @FormUrlEncoded
    @POST("api/appSign/getToSignBatch")
    Observable<BatchSignResponse> getToSignBatch(@Header("Authorization") String header, @Field("dataIds") List<String> baseIds);

    /**
     * Posts to api/appSign/doSignBatch, which is a different route from api/sign/doSignBatch used
     * by doBatchSign above, although the last path segment matches. Calling the wrong method sends
     * the request to the other route. The body is a caller-built RequestBody whose content type
     * the caller sets. The reply is parsed only as BaseResponse.
     */
    @POST("api/appSign/doSignBatch")
    Observable<BaseResponse> getToSignBatchCheck(@Header("Authorization") String header, @Body RequestBody body);

    //------------------------------------------合规性改造---------------------------------------------------------------------------

    //获取病历p7待加签明文
    @FormUrlEncoded
    @POST("api/appSign/getDataToSign")
    Observable<P7SignResponse> getP7Sign(@Header("Authorization") String header, @Field("dataId") String dataId);

    //获取病历p1待加签明文
    @FormUrlEncoded
    @POST("api/appSign/getPdfToSign")
    Observable<P1SignResponse> getP1Sign(@Header("Authorization") String header, @Field("dataId") String dataId);

    //病历p7签名值加签
    @FormUrlEncoded
    @POST("api/appSign/doDataSign")
    Observable<SignDataResponse> doP7Sign(@Header("Authorization") String header, @Field("dataId") String dataId, @Field("deviceId") String deviceId,@Field("signature") String signature, @Field("dunUserName") String dunUsername,@Field("orgId") String orgId);

    //病历p1签名值加签
    @FormUrlEncoded
    @POST("api/appSign/doPdfSign")
    Observable<SignDataResponse> doP1Sign(@Header("Authorization") String header, @Field("dataId") String dataId, @Field("deviceId") String deviceId,@Field("signature") String signature, @Field("dunUserName") String dunUsername,@Field("orgId") String orgId);

    //带pin的单据签
    @FormUrlEncoded
    @POST("api/sign/doSignPdf")
    Observable<SignDataResponse> doPdfSign(@Header("Authorization") String header,@Field("baseId") String baseId,@Field("orgId") String orgId,@Field("pin") String pin);

}
