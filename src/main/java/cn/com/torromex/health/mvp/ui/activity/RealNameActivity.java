/*
 * Runs real-name verification as a sequence of panels in one layout: the name and ID form, a
 * failure panel, a success panel with a PIN section, and a final panel shown once the PIN is set.
 * Each presenter callback hides the other panels and shows one. Confirming the form calls
 * getFaceParam, and its reply feeds openCloudFaceService. That outcome arrives in getFaceResult,
 * which on success refreshes the stored user and, for users whose origin is not "1", triggers
 * doSendPin and reveals the six-digit PIN entry. After setPinResult, the license link may go
 * through getElectBaseInfoResult, which picks the next screen from the doctor and nurse records.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.health.R;
import cn.com.torromex.health.entity.ElectBaseInfo;
import cn.com.torromex.health.http.response.ElectBaseInfoResponse;
import cn.com.torromex.health.http.response.FaceParamResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.mvp.contract.IRealNameContract;
import cn.com.torromex.health.mvp.presenter.RealNamePresenter;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import com.webank.facelight.process.FaceVerifyStatus;
import com.yc.statusbar.bar.StateAppBar;

/**
 * 实名认证
 */
public class RealNameActivity extends MVPActivity<RealNamePresenter> implements IRealNameContract.IRealNameView {

	private EditText mTvName;//姓名
	private EditText mTvIdNumber;//身份证号
	private TextView mTvConfirm;//确认
	private TextView mTvBack;//返回首页
	private View mRoot;//初始页面
	private View mFailRoot;//未通过申请
	private ImageView mImgFailState;
	private TextView mTvFailState;
	private TextView mTvFailReAuth;
	private TextView mTvFailBack;
	private View mSuccRoot;//通过申请
	private View mSuccPinRoot;
	private ImageView mImgSuccState;
	private TextView mTvSuccState;
	private TextView mTvSuccBack;
	private TextView mTvSuccSubmit;
	private EditText mEtSuccNewPwd;
	private EditText mEtSuccRePwd;
	private View mPwdSuccRoot;//设置云证书密码通过
	private ImageView mImgPwdState;
	private TextView mTvPwdState;
	private TextView mTvPwdMessage;
	private TextView mTvPwdLicense;
	private TextView mTvPwdCert;
	private TextView mTvPwdBack;
	private String mRealName;
	private String mIdCardNo;
	/**
	 * Origin of the logged-in user as read in initData; "0" remains if reading the stored user
	 * throws before assignment. Origin "1" keeps the form editable and skips the PIN send after
	 * face verification.
	 */
	private String mOrigin = "0";

	@Override
	protected void beforeSetView() {
		super.beforeSetView();
		mPresenter = new RealNamePresenter(this);
	}

	@Override
	protected int setResouceLayoutId() {
		return R.layout.activity_real_name;
	}

	@Override
	protected void initView() {
		StateAppBar.setStatusBarLightMode(this, -1);
		setTitle("实名认证");

		mRoot = findView(R.id.real_name_root);
		// Only the form panel starts visible; the three result panels are hidden below.
		mRoot.setVisibility(View.VISIBLE);
		mTvName = findView(R.id.real_name_tv_name);
		mTvIdNumber = findView(R.id.real_name_tv_id_number);
		mTvConfirm = findView(R.id.real_name_tv_comfirm);
		mTvBack = findView(R.id.real_name_tv_back);

		mFailRoot = findView(R.id.real_name_fail_root);
		mFailRoot.setVisibility(View.GONE);
		mImgFailState = findView(R.id.real_name_fail_img_state);
		mTvFailState = findView(R.id.real_name_fail_tv_state);
		mTvFailReAuth = findView(R.id.real_name_fail_tv_reauth);
		mTvFailBack = findView(R.id.real_name_fail_tv_back);

		mSuccRoot = findView(R.id.real_name_succ_root);
		mSuccRoot.setVisibility(View.GONE);
		mSuccPinRoot = findView(R.id.real_name_succ_pin_root);
		mImgSuccState = findView(R.id.real_name_succ_img_state);
		mTvSuccState = findView(R.id.real_name_succ_tv_state);
		mTvSuccBack = findView(R.id.real_name_succ_tv_back);
		mEtSuccNewPwd = findView(R.id.real_name_succ_et_new_pwd);
		mEtSuccRePwd = findView(R.id.real_name_succ_et_re_pwd);
		mTvSuccSubmit = findView(R.id.real_name_succ_tv_submit);
		// Must run after mTvSuccBack is found, since it rewrites that view's current text.
		setSuccBack();

		mPwdSuccRoot = findView(R.id.pwd_succ_root);
		mPwdSuccRoot.setVisibility(View.GONE);
		mImgPwdState = findView(R.id.pwd_succ_img_state);
		mTvPwdState = findView(R.id.pwd_succ_tv_state);
		mTvPwdMessage = findView(R.id.pwd_succ_tv_message);
		mTvPwdLicense = findView(R.id.pwd_succ_tv_license);
		mTvPwdCert = findView(R.id.pwd_succ_tv_cert);
		mTvPwdBack = findView(R.id.pwd_succ_tv_back);
	}

	private void setSuccBack() {
		// Turns two phrases inside the existing text into coloured, non-underlined links that both
		// open MainActivity and close this screen.
		String content = mTvSuccBack.getText().toString();
		SpannableStringBuilder sb = new SpannableStringBuilder(content);
		ClickableSpan clickableIn = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(getColor(R.color.common_color));
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				RealNameActivity.this.skip(MainActivity.class);
				RealNameActivity.this.finish();
			}
		};

		//点击的字符串
		int startIn = content.indexOf("返回首页");
		// The end offset adds the searched phrase's length, 4 characters here and 6 for the second
		// phrase, so each span covers exactly that phrase.
		int endIn = startIn + 4;
		sb.setSpan(clickableIn, startIn, endIn, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		//点击的字符串
		int start = content.indexOf("手机号后六位");
		int end = start + 6;
		ClickableSpan clickable = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(getColor(R.color.common_color));
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				RealNameActivity.this.skip(MainActivity.class);
				RealNameActivity.this.finish();
			}
		};
		sb.setSpan(clickable, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		mTvSuccBack.setText(sb);
		//不设置movementMethod，click事件无效
		mTvSuccBack.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	protected void initData() {
		// Any exception while reading the stored user is only printed, leaving the form editable.
		try {
			UserResponse.User user = SPUtil.get("USER", UserResponse.User.class);//本地登录用户信息
			mOrigin = user.getOrigin();
			// Users whose origin is not "1" get their stored name and ID card number filled in and
			// locked, so face verification runs on those values.
			if (!"1".equals(user.getOrigin())) {
				mRealName = user.getUname();
				mIdCardNo = user.getCardNo();
				if (!TextUtils.isEmpty(mRealName))
					mTvName.setText(mRealName);
				if (!TextUtils.isEmpty(mIdCardNo))
					mTvIdNumber.setText(mIdCardNo);
				mTvName.setEnabled(false);
				mTvIdNumber.setEnabled(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setListener() {
		addBackListener();
		// The retry button on the failure panel repeats the same empty checks, so both paths call
		// getFaceParam only with a non-empty name and ID.
		mTvConfirm.setOnClickListener(new SccaOnClickListener() {
			@Override
			public void onSccaClick(View v) {
				String name = mTvName.getText().toString();
				String idNumber = mTvIdNumber.getText().toString();
				if (TextUtils.isEmpty(name)) {
					toast("姓名为空");
					return;
				}
				if (TextUtils.isEmpty(idNumber)) {
					toast("身份证号码为空");
					return;
				}
				mPresenter.getFaceParam(name, idNumber);
			}
		});
		mTvBack.setOnClickListener(new SccaOnClickListener() {
			@Override
			public void onSccaClick(View v) {
				skip(MainActivity.class);
				finish();
			}
		});
		mTvFailReAuth.setOnClickListener(new SccaOnClickListener() {
			@Override
			public void onSccaClick(View v) {
				String name = mTvName.getText().toString();
				String idNumber = mTvIdNumber.getText().toString();
				if (TextUtils.isEmpty(name)) {
					toast("姓名为空");
					return;
				}
				if (TextUtils.isEmpty(idNumber)) {
					toast("身份证号码为空");
					return;
				}
				mPresenter.getFaceParam(name, idNumber);
			}
		});
		mTvFailBack.setOnClickListener(new SccaOnClickListener() {
			@Override
			public void onSccaClick(View v) {
				skip(MainActivity.class);
				finish();
			}
		});
		mTvPwdBack.setOnClickListener(new SccaOnClickListener() {
			@Override
			public void onSccaClick(View v) {
				skip(MainActivity.class);
				finish();
			}
		});
		mTvPwdLicense.setOnClickListener(new SccaOnClickListener() {
			@Override
			public void onSccaClick(View v) {
				// With elect base data enabled, the next screen is chosen in
				// getElectBaseInfoResult; otherwise the licenses screen opens with 1 directly.
				if (UiConfigUtil.isElectBaseData())
					mPresenter.getElectBaseInfo();
				else {
					LicensesActivity.start(mContext, 1);
					finish();
				}
			}
		});
		mTvPwdCert.setOnClickListener(new SccaOnClickListener() {
			@Override
			public void onSccaClick(View v) {
				skip(CloudCertActivity.class);
				finish();
			}
		});
		mTvSuccSubmit.setOnClickListener(v -> {
			String newPwd = mEtSuccNewPwd.getText().toString();
			String rePwd = mEtSuccRePwd.getText().toString();
			// Checks run in order: both fields filled, then equal, then exactly 6 characters; e.g.
			// "12345" typed twice passes the first two checks and stops at the length check.
			if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(rePwd)) {
				toast("密码为空");
				return;
			}
			if (!newPwd.equals(rePwd)) {
				toast("密码不一致");
				return;
			}
			if (newPwd.length() != 6) {
				toast("请输入6位密码");
				return;
			}
			mPresenter.setPin(newPwd);
		});
	}

	@Override
	public void getFaceParamResult(FaceParamResponse response) {
		if (response.isSuccess()) {
			FaceParamResponse.Body body = response.getBody();
			// Passes the server's face parameters straight through, adding the fixed version
			// string "1.0.0" and GRADE mode; the outcome arrives later in getFaceResult.
			mPresenter.openCloudFaceService(body.getFaceId(), body.getOrderNo(), body.getAppId(), "1.0.0", body.getNonce(),
					body.getUserId(), body.getSign(), FaceVerifyStatus.Mode.GRADE, body.getLicense());
		} else {
			toast(response.getResult_msg());
			mRoot.setVisibility(View.GONE);
			mFailRoot.setVisibility(View.VISIBLE);
			mSuccRoot.setVisibility(View.GONE);
			mPwdSuccRoot.setVisibility(View.GONE);
		}
	}

	@Override
	public void getFaceResult(boolean isSucc, String msg, BaseResponse response) {
		if (isSucc) {
			// Refreshes the stored user after verification; getUserInfoResult writes the reply
			// back under the same "USER" key that initData reads.
			mPresenter.getUserInfo();
			if (!"1".equals(mOrigin)) {
				mPresenter.doSendPin();
				// Only non-"1" origins get the PIN send and have the PIN section made visible
				// here.
				mSuccPinRoot.setVisibility(View.VISIBLE);
			}
			mRoot.setVisibility(View.GONE);
			mFailRoot.setVisibility(View.GONE);
			mPwdSuccRoot.setVisibility(View.GONE);
			mSuccRoot.setVisibility(View.VISIBLE);
		} else {
			toast(msg);
			mRoot.setVisibility(View.GONE);
			mFailRoot.setVisibility(View.VISIBLE);
			mSuccRoot.setVisibility(View.GONE);
			mPwdSuccRoot.setVisibility(View.GONE);
		}
	}

	@Override
	public void getUserInfoResult(UserResponse response) {
		if (response.isSuccess()) {
			SPUtil.put("USER", response.getBody());
		} else {
			toast("获取个人信息失败:" + response.getResult_msg());
		}
	}

	@Override
	public void doSendPinResult(BaseResponse response) {
	}

	@Override
	public void setPinResult(BaseResponse response) {
		// The server message is shown on success and failure alike; only success moves on to the
		// final panel.
		toast(response.getResult_msg());
		if (response.isSuccess()) {
			mRoot.setVisibility(View.GONE);
			mFailRoot.setVisibility(View.GONE);
			mSuccRoot.setVisibility(View.GONE);
			mPwdSuccRoot.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void getElectBaseInfoResult(ElectBaseInfoResponse response) {
		if (response.isSuccess()) {
			// With no doctor and no nurse record the user is sent to the upload screen and this
			// screen closes.
			if (response.getBody().getNURSE().isEmpty() && response.getBody().getDOCTOR().isEmpty()) {
				ElectUploadActivity.start(mContext);
				this.finish();
				return;
			}
			try {
				// The doctor record is checked first; an empty doctor list throws here, the
				// exception is printed, and control falls to the nurse check.
				ElectBaseInfoResponse.DOCTOR d = response.getBody().getDOCTOR().get(0);
				int status = d.getStatus();
				// A licensed record opens the licenses screen without finishing this one.
				if (d.isLicensed()) {
					LicensesActivity.start(mContext, 1);
					return;
				}
				// Statuses 1 and 3 show the application state built from the record, and 2 opens
				// the licenses screen; any other status falls through to the nurse record.
				switch (status) {
					case 1:
					case 3:
						ElectApplyStateActivity.start(mContext, ElectBaseInfo.builder()
								.status(d.getStatus())
								.remark(d.getRemark())
								.name(d.getCategory())
								.realName(d.getDoctorName())
								.level(d.getDoctorParcticelevel())
								.categoryCode(d.getCode())
								.build());
						this.finish();
						return;
					case 2:
						LicensesActivity.start(mContext, 1);
						this.finish();
						return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Reached only when the doctor check did not return; if the nurse list is empty
				// the exception is printed and no screen change happens.
				ElectBaseInfoResponse.NURSE nurse = response.getBody().getNURSE().get(0);
				int status = response.getBody().getNURSE().get(0).getStatus();
				if (nurse.isLicensed()) {
					LicensesActivity.start(mContext, 1);
					return;
				}
				// Same mapping as for the doctor: 1 or 3 leads to the application state screen, 2
				// to licenses, and any other status leaves this screen open.
				switch (status) {
					case 1:
					case 3:
						ElectApplyStateActivity.start(mContext, ElectBaseInfo.builder()
								.status(nurse.getStatus())
								.remark(nurse.getRemark())
								.name(nurse.getCategory())
								.realName(nurse.getNurseName())
								.level(nurse.getNurseTechpost())
								.categoryCode(nurse.getCode())
								.build());
						this.finish();
						break;
					case 2:
						LicensesActivity.start(mContext, 1);
						this.finish();
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			toast(response.getResult_msg());
		}
	}
}
