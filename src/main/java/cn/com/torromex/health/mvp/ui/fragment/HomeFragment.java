/*
 * Runs the home screen: it shows the user's verification status and chosen practice hospital, and
 * sends each home tile, a QR scan or a hospital choice to the right screen or presenter call. The
 * user and the organization are read from SPUtil storage under "USER" and "USERORG", and the tiles
 * are gated on both. Presenter calls reply through the IHomeView callbacks: onResume asks for user
 * info, getUserInfoResult stores it and calls setUserInfo, and tapping the hospital name leads
 * through getUserOrgResult to a picker that stores the choice and calls initHospital and
 * getOrgConfig. Scanning goes from a permission check to startScan and then onActivityResult,
 * which either opens a license screen or sends a token to doQrCodeAnalysis, whose result is routed
 * by busiType. mPresenter must be set in beforeSetView before any listener or callback runs.
 */
package cn.com.torromex.health.mvp.ui.fragment;

import android.view.ViewGroup;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.HospitalAdapter;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.ElectBaseInfo;
import cn.com.torromex.health.entity.ScanDetail;
import cn.com.torromex.health.http.response.AnalysisResponse;
import cn.com.torromex.health.http.response.ElectBaseInfoResponse;
import cn.com.torromex.health.http.response.OrgConfigResponse;
import cn.com.torromex.health.http.response.UserOrgCiResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.mvp.contract.IHomeContract;
import cn.com.torromex.health.mvp.presenter.HomePresenter;
import cn.com.torromex.health.mvp.ui.activity.CloudCertActivity;
import cn.com.torromex.health.mvp.ui.activity.CloudCertApplyActivity;
import cn.com.torromex.health.mvp.ui.activity.DunCertActivity;
import cn.com.torromex.health.mvp.ui.activity.DunScanCertActivity;
import cn.com.torromex.health.mvp.ui.activity.ElectApplyStateActivity;
import cn.com.torromex.health.mvp.ui.activity.ElectUploadActivity;
import cn.com.torromex.health.mvp.ui.activity.LicenseOrgScanActivity;
import cn.com.torromex.health.mvp.ui.activity.LicensePersonalScanActivity;
import cn.com.torromex.health.mvp.ui.activity.LicensesActivity;
import cn.com.torromex.health.mvp.ui.activity.LicensesApplyActivity;
import cn.com.torromex.health.mvp.ui.activity.MainActivity;
import cn.com.torromex.health.mvp.ui.activity.RealNameActivity;
import cn.com.torromex.health.mvp.ui.activity.ScanAuthActivity;
import cn.com.torromex.health.mvp.ui.activity.ScanCertActivity;
import cn.com.torromex.health.mvp.ui.activity.ScanLicencesActivity;
import cn.com.torromex.health.mvp.ui.activity.ScanPdfActivity;
import cn.com.torromex.health.mvp.ui.activity.SignetActivity;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.LogUtils;
import cn.com.torromex.util.SPUtil;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.util.List;
import java.util.Objects;

public class HomeFragment extends MVPFragment<HomePresenter> implements IHomeContract.IHomeView {
	/**
	 * Request code whose result carries "pin", "cid" and "qrCode" extras, which are forwarded to
	 * doQrCodeCiCheck in onActivityResult.
	 */
	public static final int PINCODE = 264;
	/**
	 * Passed to ScanUtil.startScan so the scanner's result comes back to onActivityResult under
	 * this code.
	 */
	public static final int ZXSCAN = 260;
	/**
	 * Created eagerly and returned by getInstance, so every caller shares this one fragment and
	 * its view fields.
	 */
	final static HomeFragment mInstance = new HomeFragment();
	/**
	 * Kept in a field so the close button and the item click listener can dismiss it; each call to
	 * showHospitalDialog replaces it with a new dialog.
	 */
	private AlertDialog mHospitalDialog = null;
	private TextView mTvSignCount, mTvCertCount, mTvLicenseCount, mTvHospital, mTvStatus;
	private ImageView mImgDown;
	private HospitalAdapter mHospitalAdapter;

	public static HomeFragment getInstance() {
		return mInstance;
	}

	@Override
	protected void beforeSetView() {
		super.beforeSetView();
		// Created here because listeners, onResume and the result callbacks all call mPresenter;
		// passing this lets the presenter deliver results to the IHomeView methods.
		mPresenter = new HomePresenter(this);
	}

	@Override
	protected int setResouceLayoutId() {
		return R.layout.fragment_home;
	}

	@Override
	protected void initView() {
		mTvSignCount = findView(R.id.home_sign_tv_count);
		mTvCertCount = findView(R.id.home_cert_tv_count);
		mTvLicenseCount = findView(R.id.home_license_tv_count);
		mTvHospital = findView(R.id.home_tv_hospital);
		mImgDown = findView(R.id.home_img_down);
		mTvStatus = findView(R.id.home_tv_status);
	}

	@Override
	protected void initData() {
		// Config.QRDOMAIN is set from the stored organization's url wherever the organization is
		// shown: here, in setUserInfo and after a pick. With no stored organization the prompt
		// text shows and the arrow keeps its layout visibility.
		UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
		if (userOrg != null) {
			Config.QRDOMAIN = userOrg.getUrl();
			mTvHospital.setText(userOrg.getDeptName());
			mTvHospital.setVisibility(View.VISIBLE);
			mImgDown.setVisibility(View.VISIBLE);
		} else {
			mTvHospital.setText("请选择执业医院");
			mTvHospital.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setListener() {
		// Checks run in order: activation, then a stored organization, then camera and storage
		// permission. Scanning starts only when all three pass; otherwise the activation dialog, a
		// toast or the permission explanation dialog is shown.
		findView(R.id.home_scan).setOnClickListener(new SccaOnClickListener() {
			@Override
			public void onSccaClick(View view) {
				if (!isActive()) {
					showActiveDialog();
				} else {
					UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
					if (userOrg != null) {
						if (!XXPermissions.isGranted(mContext, "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE")) {
							showPermissionsDialog();
						} else {
							startScan();
						}
					} else {
						toast(getString(R.string.app_choose_hosp_tips));
					}
				}
			}
		});

		// This tile and the license tile below differ only in the folder type they pass (2 here, 1
		// there). That value goes either to getElectBaseInfo, returning through
		// getElectBaseInfoResult, or straight to LicensesActivity.
		findView(R.id.home_show_cert).setOnClickListener(new SccaOnClickListener() {
			@Override
			public void onSccaClick(View view) {
				if (!isActive()) {
					showActiveDialog();
				} else {
					UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
					if (userOrg == null) {
						toast(getString(R.string.app_choose_hosp_tips));
					} else {
						// 电签状态查询
						if (UiConfigUtil.isElectBaseData()) {
							mPresenter.getElectBaseInfo(2);
						} else {
							LicensesActivity.start(mContext, 2);
						}
					}
				}
			}
		});

		findView(R.id.home_license_check).setOnClickListener(new SccaOnClickListener() {
			@Override
			public void onSccaClick(View view) {
				if (!isActive()) {
					showActiveDialog();
				} else {
					UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
					if (userOrg == null) {
						toast(getString(R.string.app_choose_hosp_tips));
					} else {
						// 电签状态查询
						if (UiConfigUtil.isElectBaseData()) {
							mPresenter.getElectBaseInfo(1);
						} else {
							LicensesActivity.start(mContext, 1);
						}
					}

				}
			}
		});
		// Requires isBindOrg (the user's bind flag) rather than a stored organization;
		// UiConfigUtil.isMobileCert chooses DunCertActivity or CloudCertActivity.
		findView(R.id.home_cert_check).setOnClickListener(new SccaOnClickListener() {
			@Override
			public void onSccaClick(View view) {
				if (!isActive()) {
					showActiveDialog();
				} else if (!isBindOrg()) {
					toast(getString(R.string.app_login_tips));
				} else {
					if (UiConfigUtil.isMobileCert()) {
						skip(DunCertActivity.class);
					} else {
						skip(CloudCertActivity.class);
					}
				}
			}
		});
		findView(R.id.home_sign_check).setOnClickListener(new SccaOnClickListener() {
			@Override
			public void onSccaClick(View view) {
				if (!isActive()) {
					showActiveDialog();
				} else if (!isBindOrg()) {
					toast(getString(R.string.app_login_tips));
				} else {
					skip(SignetActivity.class);
				}
			}
		});

		// Fetches the hospital list; the picker opens in getUserOrgResult only when the call
		// succeeds.
		mTvHospital.setOnClickListener(view -> mPresenter.getUserOrg());
	}

	@Override
	public void onResume() {
		super.onResume();
		// User info is fetched again on every resume, so status and hospital reflect changes made
		// on other screens, such as after RealNameActivity.
		mPresenter.getUserInfo();
	}

	/**
	 * 处理首页身份状态
	 */
	private void setUserStatus() {
		// authStatus 1 and 2 map to their own texts; every other value, 0 included, falls to the
		// phone-verified text. If no user is stored, the call on null throws and is caught, and
		// the text stays as it was.
		try {
			UserResponse.User user = SPUtil.get("USER", UserResponse.User.class);
			int authStatus = user.authStatus();
			switch (authStatus) {
				case 1:
					mTvStatus.setText("已通过实名认证");
					break;
				case 2:
					mTvStatus.setText("已通过实人认证");
					break;
				default:
					mTvStatus.setText("已通过手机认证");
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A non-OK result for either request code shows the cancel toast and returns, so intent
		// extras are read only on RESULT_OK.
		if (resultCode != Activity.RESULT_OK) {
			toast("用户取消");
			return;
		}

		if (requestCode == ZXSCAN) {
			try {
				// When SCAN_RESULT_CODE is absent it defaults to 0 and takes the success branch,
				// where the null check on SCAN_RESULT catches a missing result.
				int errorCode = intent.getIntExtra("SCAN_RESULT_CODE", 0);
				switch (errorCode) {
					case 0:
						HmsScan obj = intent.getParcelableExtra("SCAN_RESULT");
						if (obj == null) {
							toast("返回值为空");
							return;
						}
						String qrcodeUid = obj.getOriginalValue();
						if (TextUtils.isEmpty(qrcodeUid)) {
							toast("二维码为空");
							return;
						}
						// Only texts containing "f=ca" are accepted. Those that also contain
						// "userType" are parsed here as query parameters; the rest go to the
						// server through their "t=" token.
						if (!qrcodeUid.contains("f=ca")) {
							toast("未知二维码");
							return;
						}
						if (qrcodeUid.contains("userType")) {
							// Takes the part after the first "?" and splits it on "&" and "=". For
							// example "?f=ca&userType=personal&id=7&dataType=x" gives userType
							// "personal", id "7" and dataType "x", and ciId stays "". Unknown keys
							// are ignored, and a repeated key keeps its last value. A pair without
							// "=" throws and ends in the catch's failure toast.
							String str = qrcodeUid.split("\\?")[1];
							String dataType = "", userType = "", id = "", ciId = "";
							for (String str1 : str.split("&")) {
								String[] pair = str1.split("=");
								if (pair[0].equals("dataType")) {
									dataType = pair[1];
								}
								if (pair[0].equals("userType")) {
									userType = pair[1];
								}
								if (pair[0].equals("id")) {
									id = pair[1];
								}
								if (pair[0].equals("ciId")) {
									ciId = pair[1];
								}
							}
							ScanDetail scanDetail = ScanDetail.builder().id(id).dataType(dataType).userType(userType).ciId(ciId).build();
							// The screen is chosen from the whole text, not the parsed userType.
							// "personal" is tested first, and when neither word appears no screen
							// opens.
							if (qrcodeUid.contains("personal")) {
								// 个人证照
								LicensePersonalScanActivity.start(mContext, scanDetail);
							} else if (qrcodeUid.contains("organization")) {
								// 单位证照
								LicenseOrgScanActivity.start(mContext, scanDetail);
							}
						} else {
							if (qrcodeUid.contains("t=")) {
								// The token is the text between the first "t=" and any next one.
								// For example "f=ca&t=abc&x=1" sends "abc&x=1". A text without
								// "t=" does nothing.
								String t = qrcodeUid.split("t=")[1];
								if (TextUtils.isEmpty(t)) {
									toast("二维码异常");
									return;
								}
								// The analysis reply arrives in doQrCodeAnalysisResult, which
								// routes it by business type.
								mPresenter.doQrCodeAnalysis(t);
							}
						}

						break;
					// Codes 1 and 2 match the launch codes that startScan also reports.
					case 1:
						toast("请配置相机权限");
						break;
					case 2:
						toast("请配置存储权限");
						break;
					default:
						toast("扫码组件未知异常:" + errorCode);
						break;
				}
			} catch (Exception e) {
				toast("获取二维码失败,请稍后重试");
				LogUtils.info("获取二维码失败,请稍后重试");
			}
		}
		// A missing extras bundle makes bundle.getString throw, which shows the verification
		// failure toast instead of calling the presenter.
		if (requestCode == PINCODE) {
			// 二维码扫描，输入PIN码，验证
			try {
				Bundle bundle = intent.getExtras();
				String pin = bundle.getString("pin");
				String cid = bundle.getString("cid");
				String qrCodeUid = bundle.getString("qrCode");
				mPresenter.doQrCodeCiCheck(pin, qrCodeUid, cid);
			} catch (Exception e) {
				toast("验证失败");
			}
		}

	}

	/**
	 * A single-button dialog that cannot be cancelled; every permission refusal path in
	 * showPermissionsDialog ends here.
	 */
	private void showPerssionFailed(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View view1 = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_permission, null, false);
		builder.setView(view1);
		final Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
		dialog.show();
		TextView tvContent = view1.findViewById(R.id.dialog_tv_content);
		tvContent.setText(msg);
		TextView comfirm = view1.findViewById(R.id.dialog_tv_comfirm);
		comfirm.setOnClickListener(v -> dialog.dismiss());
	}

	/**
	 * 扫码
	 */
	public void startScan() {
		// The scanner accepts QR codes only. ScanUtil.startScan returns 0 on launch; 1 and 2 are
		// toasted as camera and storage problems, and any other value is ignored.
		HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions
				.Creator()
				.setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE)
				.create();

		int startCaptureOK = ScanUtil.startScan(mContext, ZXSCAN, options);

		if (startCaptureOK == 0) {
			LogUtils.info("扫码成功");
		} else if (startCaptureOK == 1) {
			toast("请配置相机权限");
		} else if (startCaptureOK == 2) {
			toast("请配置存储权限");
		}
	}


	/**
	 * Runs after each fresh user fetch. The status is refreshed first; an inactive user then gets
	 * the activation dialog on every resume, and an active user with a stored organization gets
	 * the hospital redisplayed and initHospital called.
	 */
	public void setUserInfo() {
		try {
			setUserStatus();
			if (!isActive()) {
				showActiveDialog();
			} else {
				UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
				if (userOrg != null) {
					// 执业医院
					Config.QRDOMAIN = userOrg.getUrl();
					mTvHospital.setText(userOrg.getDeptName());
					mTvHospital.setVisibility(View.VISIBLE);
					mImgDown.setVisibility(View.VISIBLE);
					mPresenter.initHospital();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void doVerifyQRResult(BaseResponse response) {
		// 验证二维码是否可用
		toast(response.getResult_msg());
	}

	@Override
	public void doQrCodeAnalysisResult(AnalysisResponse response, String qrUid) {
		// 解析二维码信息
		if (response.isSuccess()) {
			// The scanned token is attached to the body before routing, so whichever activity
			// opens gets it along with the analysis data.
			response.getBody().setQrCodeUid(qrUid);
			// 解析成功，将二维码标识存入body
			String busiType = response.getBody().getBusiType();
			// Labels must match exactly, mixed case included. SIGN, LOGIN, CAAPPSIGN, GRANT_APPLY
			// and PDFCERTSIGN are blocked when Config.getBanCert() is true; the three
			// electronic-license types are not checked. Any other type gets the unrecognized
			// toast.
			switch (busiType) {
				case "SIGN":// 签名
				case "LOGIN":// 登陆
				case "CAAPPSIGN":// 签名
					if (Config.getBanCert()) {
						toast(getString(R.string.ban_cert));
						return;
					}
					if (UiConfigUtil.isMobileCert()) {
						DunScanCertActivity.start(mContext, response.getBody());
					} else {
						ScanCertActivity.start(mContext, response.getBody());
					}
					break;
				case "GRANT_APPLY":// 授权
					if (Config.getBanCert()) {
						toast(getString(R.string.ban_cert));
						return;
					}
					// 需要GrantRecordId获取详情
					ScanAuthActivity.start(mContext, response.getBody().getGrantRecordId());
					break;
				case "PDFCERTSIGN": // PDF签名认证
					if (Config.getBanCert()) {
						toast(getString(R.string.ban_cert));
						return;
					}
					ScanPdfActivity.start(mContext, response.getBody());
					break;
				case "ElECLOGIN": // 电子证照签名登录
				case "CAAPPELECSIGN": // 电子证照签名
				case "ElECSIGN": // 电子证照签名
					ScanLicencesActivity.start(mContext, response.getBody());
					break;
				default:
					toast("未识别的二维码类型");
					break;
			}


		} else {
			// 解析失败，toast提示
			toast(response.getResult_msg());
		}
	}

	@Override
	public void doQrCodeCheckResult(BaseResponse response) {
		// CI二维码验证结果
		toast(response.getResult_msg());
	}

	@Override
	public void doQrCodeCiCheckResult(BaseResponse response) {
		// CI二维码输入PIN码，点击确认后返回的结果
		toast(response.getResult_msg());
	}

	/**
	 * 检查账号是否激活
	 *
	 * @return 是否已激活
	 */
	public boolean isActive() {
		// Active only when a user is stored and its liveResult is exactly "1"; a missing user or
		// any other value counts as inactive.
		UserResponse.User user = SPUtil.get("USER", UserResponse.User.class);
		return user != null && "1".equals(user.getLiveResult());
	}

	/**
	 * 用户未实名认证弹窗
	 */
	private void showActiveDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
		builder.setView(view);
		final Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
		dialog.show();
		TextView tvContent = view.findViewById(R.id.dialog_tv_content);
		tvContent.setText("您未进行实名认证，请先实名认证！");

		// Cancelling still calls initHospital for users whose origin is not "1", even though they
		// stay inactive. Confirming opens RealNameActivity.
		view.findViewById(R.id.dialog_tv_cancle).setOnClickListener(view2 -> {
			dialog.dismiss();
			// 来源不为1的用户需要初始化执业医院
			UserResponse.User user = SPUtil.get("USER", UserResponse.User.class);
			if (user != null && !"1".equals(user.getOrigin())) {
				mPresenter.initHospital();
			}
		});
		view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(view1 -> {
			dialog.dismiss();
			skip(RealNameActivity.class);
		});
	}


	@Override
	public void getUserOrgResult(UserOrgResponse response) {
		// 获取执业医院列表成功则弹窗选择
		if (response.isSuccess()) {
			showHospitalDialog(response);
		} else {
			toast(response.getResult_msg());
		}
	}

	/**
	 * 获取执业医院列表弹窗
	 *
	 * @param response 执业医院列表
	 */
	private void showHospitalDialog(UserOrgResponse response) {
		// A null response, a null body or an empty list all give the same toast, and no dialog is
		// built.
		if (response == null || response.getBody() == null || response.getBody().isEmpty()) {
			toast("未查询到所属医院");
			return;
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_hospital1, null, false);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(view);
		// Each call builds a new dialog and adapter; the fields then point at the newest ones.
		mHospitalDialog = builder.create();
		mHospitalDialog.setCanceledOnTouchOutside(true);
		mHospitalDialog.show();
		Objects.requireNonNull(mHospitalDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
		// A full-width sheet pinned to the bottom.
		mHospitalDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mHospitalDialog.getWindow().setGravity(Gravity.BOTTOM);
		view.findViewById(R.id.dialog_location_close).setOnClickListener(view1 -> mHospitalDialog.dismiss());
		ListView lv = view.findViewById(R.id.dialog_hospital_lv);
		mHospitalAdapter = new HospitalAdapter(mContext, 2);
		lv.setAdapter(mHospitalAdapter);
		mHospitalAdapter.setData(response.getBody());
		// An organization without a usable url is refused and the dialog stays open. Otherwise the
		// steps run in order: store the organization, store or clear its config, update QRDOMAIN
		// and the header, refresh MainActivity's navigation, then call initHospital and
		// getOrgConfig.
		mHospitalAdapter.setOnItemClickListener((view12, position, userOrg) -> {
			// 如果没有url
			if (isURLEmpty(userOrg)) {
				toast("该医疗机构未绑定认证中台");
				return;
			}
			mHospitalDialog.dismiss();
			SPUtil.put("USERORG", userOrg);
			// 获取 UserOrg 的 config 字段
			if (userOrg.getConfig() == null || userOrg.getConfig().isEmpty()) {
				// 移除首页配置信息
				SPUtil.remove("UICONFIG");
			} else {
				// Clearing UICONFIG when the new organization has no config keeps the previous
				// organization's config from staying in effect.
				SPUtil.put("UICONFIG", userOrg.getConfig());
			}
			Config.QRDOMAIN = userOrg.getUrl();
			mTvHospital.setText(userOrg.getDeptName());
			mTvHospital.setVisibility(View.VISIBLE);
			mImgDown.setVisibility(View.VISIBLE);
			// 刷新导航栏
			if (mContext instanceof MainActivity) {
				((MainActivity) mContext).refreshNavi();
			}
			mPresenter.initHospital();
			// 获取配置信息
			mPresenter.getOrgConfig();
		});
	}

	@Override
	public void initResult(UserOrgCiResponse response) {
		// Only failures are reported; a successful init shows nothing.
		if (!response.isSuccess()) {
			toast(response.getResult_msg());
		}
	}

	/**
	 * Checks DOCTOR, then NURSE, then PHARMACIST, and uses only the first entry of the first
	 * non-empty list. If that entry is licensed, or has status 2, LicensesActivity opens with
	 * folderType. Status 1 or 3 opens ElectApplyStateActivity built from the entry's fields, and
	 * any other status does nothing. If all three lists are empty, ElectUploadActivity opens.
	 */
	@Override
	public void getElectBaseInfoResult(ElectBaseInfoResponse response, int folderType) {
		// 电子证照状态查询
		if (response.isSuccess()) {
			// 依次查询医师、护士、药师
			if (!response.getBody().getDOCTOR().isEmpty()) {
				try {
					// Only the first doctor is examined; if it is licensed, LicensesActivity opens
					// whatever its status. Exceptions in this branch are swallowed with no output.
					ElectBaseInfoResponse.DOCTOR doctor1 = response.getBody().getDOCTOR().get(0);
					int status = doctor1.getStatus();
					if (doctor1.isLicensed()) {
						LicensesActivity.start(mContext, folderType);
						return;
					}
					// For example, an unlicensed entry with status 3 shows the state page with
					// status 3 and its remark, while status 0 or 4 leaves the user on the home
					// screen.
					switch (status) {
						case 2:
							LicensesActivity.start(mContext, folderType);
							break;
						case 1:
						case 3:
							// 跳转电子证照申请状态页
							ElectApplyStateActivity.start(mContext, ElectBaseInfo.builder()
									.status(doctor1.getStatus()).remark(doctor1.getRemark())
									.name(doctor1.getCategory())
									.realName(doctor1.getDoctorName())
									.level(doctor1.getDoctorParcticelevel())
									.categoryCode(doctor1.getCode())
									.build());
							break;
					}
				} catch (Exception e) {
				}
			} else if (!response.getBody().getNURSE().isEmpty()) {
				try {
					// Same rules as the doctor branch, using the nurse's name and tech post.
					ElectBaseInfoResponse.NURSE nurse = response.getBody().getNURSE().get(0);
					int status = nurse.getStatus();
					if (nurse.isLicensed()) {
						LicensesActivity.start(mContext, folderType);
						return;
					}
					switch (status) {
						case 2:
							LicensesActivity.start(mContext, folderType);
							break;
						case 1:
						case 3:
							// 跳转电子证照申请状态页
							ElectApplyStateActivity.start(mContext, ElectBaseInfo.builder()
									.status(nurse.getStatus()).remark(nurse.getRemark())
									.name(nurse.getCategory())
									.realName(nurse.getNurseName())
									.level(nurse.getNurseTechpost())
									.categoryCode(nurse.getCode())
									.build());
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (!response.getBody().getPHARMACIST().isEmpty()) {
				try {
					// Same rules again, using the pharmacist's name and practice class.
					ElectBaseInfoResponse.PHARMACIST pharmacist = response.getBody().getPHARMACIST().get(0);
					int status = pharmacist.getStatus();
					if (pharmacist.isLicensed()) {
						LicensesActivity.start(mContext, folderType);
						return;
					}
					switch (status) {
						case 2:
							LicensesActivity.start(mContext, folderType);
							break;
						case 1:
						case 3:
							// 跳转电子证照申请状态页
							ElectApplyStateActivity.start(mContext, ElectBaseInfo.builder()
									.status(pharmacist.getStatus()).remark(pharmacist.getRemark())
									.name(pharmacist.getCategory())
									.realName(pharmacist.getPharmacistName())
									.level(pharmacist.getPharmacistParcticeclass())
									.categoryCode(pharmacist.getCode())
									.build());
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// 跳到填写基础信息页
				ElectUploadActivity.start(mContext);
			}
		} else {
			toast(response.getResult_msg());
		}
	}

	@Override
	public void getOrgConfigResult(OrgConfigResponse response) {
		// On failure 0 is written, so a previous organization's value is never left in place.
		if (response.isSuccess()) {
			// 不管成功还是失败，都存到SP中
			SPUtil.put("BANCERT", response.getBody().getBanCert());
		} else {
			SPUtil.put("BANCERT", 0);
		}
	}

	/**
	 * Reads the two counts from the stored organization. Both zero gives type 1, only certNumber
	 * zero gives 2, and only ciNumber zero gives 3. For example certNumber 0 and ciNumber 5 gives
	 * type 2, which leads to CloudCertApplyActivity. With no stored organization or both counts
	 * non-zero, no dialog appears.
	 */
	public void checkCertAndLicenses() {
		try {
			UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
			if (userOrg != null) {
				int certNumber = userOrg.getCertNumber();
				int ciNumber = userOrg.getCiNumber();
				if (certNumber == 0 && ciNumber == 0) {
					// 证书证照都没有
					showCertDialog(1);
				} else if (certNumber == 0) {
					// 没证书
					showCertDialog(2);
				} else if (ciNumber == 0) {
					// 没证照
					showCertDialog(3);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 1:都无
	 * 2:无证书
	 * 3:无证照
	 */
	private void showCertDialog(int type) {
		// A type outside 1 to 3 leaves the text empty, and confirm then only dismisses.
		String text = "";
		switch (type) {
			case 1:
				text = "暂无证书和证照,去申请";
				break;
			case 2:
				text = "暂无证书,去申请";
				break;
			case 3:
				text = "暂无证照,去申请";
				break;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
		builder.setView(view);
		final Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
		dialog.show();
		TextView tvContent = view.findViewById(R.id.dialog_tv_content);
		tvContent.setText(text);

		view.findViewById(R.id.dialog_tv_cancle).setOnClickListener(view2 -> dialog.dismiss());
		view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(view1 -> {
			dialog.dismiss();
			// Types 1 and 3 both go to LicensesApplyActivity; only type 2 goes to the certificate
			// application.
			switch (type) {
				case 1:
					skip(LicensesApplyActivity.class);
					break;
				case 2:
					skip(CloudCertApplyActivity.class);
					break;
				case 3:
					skip(LicensesApplyActivity.class);
					break;
			}
		});
	}

	@Override
	public void getUserInfoResult(UserResponse response) {
		if (response.isSuccess()) {
			// Stored before setUserInfo because setUserStatus and isActive read the user from
			// storage, not from this response.
			SPUtil.put("USER", response.getBody());
			setUserInfo();
		} else {
			toast("获取个人信息失败:" + response.getResult_msg());
		}
	}

	/**
	 * Also refuses urls without "http" anywhere, so "example.org/x" fails while an https url
	 * passes because it contains "http".
	 */
	public boolean isURLEmpty(UserOrgResponse.UserOrg userOrg) {
		return userOrg == null || TextUtils.isEmpty(userOrg.getUrl()) ||
				!userOrg.getUrl().contains("http");
	}

	/**
	 * Uses the stored user's bind flag, which is separate from the hospital chosen in the picker.
	 */
	public boolean isBindOrg() {
		UserResponse.User user = SPUtil.get("USER", UserResponse.User.class);
		return user != null && user.isBind();
	}

	/**
	 * Explains the need before asking. Cancel shows the failure dialog without requesting
	 * anything; confirm requests both permissions.
	 */
	private void showPermissionsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		View dView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_tip, null, false);
		builder.setView(dView);
		final Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
		dialog.show();
		TextView tvContent = dView.findViewById(R.id.dialog_tv_content);
		tvContent.setText(getString(R.string.home_note));

		dView.findViewById(R.id.dialog_tv_cancle).setOnClickListener(view -> {
			dialog.dismiss();
			showPerssionFailed("相机初始化失败,应用功能将不能正常使用，请手动授权后重启应用程序！");
		});
		dView.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(view -> {
			dialog.dismiss();
			XXPermissions.with(getActivity())
					.permission("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE")
					.request(new OnPermissionCallback() {
						@Override
						public void onGranted(List<String> permissions, boolean allGranted) {
							// Scanning starts only when both permissions are granted; a partial
							// grant, like a denial, shows the failure dialog.
							if (allGranted) {
								startScan();
							} else {
								showPerssionFailed("相机初始化失败,应用功能将不能正常使用，请手动授权后重启应用程序！");
							}
						}

						@Override
						public void onDenied(List<String> permissions, boolean doNotAskAgain) {
							showPerssionFailed("相机初始化失败,应用功能将不能正常使用，请手动授权后重启应用程序！");
						}
					});
		});
	}


}
