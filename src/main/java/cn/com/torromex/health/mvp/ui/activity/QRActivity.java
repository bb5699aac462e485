/*
 * Shows a QR image for the sign-data id passed in the launch intent and keeps it fresh with a
 * five-minute countdown. The presenter's getQrData call reports back through getQrDataResult. That
 * method decodes the Base64 body into the image, resets mTime to 300 and starts a chain of
 * one-second handler messages. Each message carries the already-decremented time. When it reaches
 * 0 the re-create button is clicked in code, which clears the image and requests a new code, so a
 * successful reply restarts the countdown.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.http.response.StringResponse;
import cn.com.torromex.health.mvp.contract.IQRContract;
import cn.com.torromex.health.mvp.presenter.QRPresenter;
import cn.com.torromex.util.BitmapUtil;
import cn.com.torromex.util.LogUtils;

import com.yc.statusbar.bar.StateAppBar;

public class QRActivity extends MVPActivity<QRPresenter> implements IQRContract.IQRView {


	/**
	 * Also serves as the extras key for the sign-data id, shared by start and beforeSetView.
	 */
	private static final String TAG = "SignData";

	private TextView mTvTime;
	private TextView mTvReCreate;
	private TextView mTvBack;
	private ImageView mImgQR;
	private String mSignDataId;

	public static void start(Context context, String signDataId) {
		Intent intent = new Intent(context, QRActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(TAG, signDataId);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void beforeSetView() {
		super.beforeSetView();
		mPresenter = new QRPresenter(this);
		try {
			// If the activity was launched without extras, getExtras() returns null and the
			// resulting exception closes the activity.
			mSignDataId = getIntent().getExtras().getString(TAG);
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	protected void initView() {
		StateAppBar.setStatusBarLightMode(this, -1);
		setTitle("请扫描二维码");
		mTvTime = findView(R.id.qr_tv_time);
		mImgQR = findView(R.id.qr_img_qr);
		mTvReCreate = findView(R.id.qr_tv_reqr);
		mTvBack = findView(R.id.qr_tv_back);
	}

	@Override
	protected void initData() {
		mPresenter.getQrData(mSignDataId);
	}

	@Override
	protected void setListener() {
		addBackListener();
		mTvReCreate.setOnClickListener(v -> {
			mImgQR.setImageBitmap(null);
			mPresenter.getQrData(mSignDataId);
		});
		mTvBack.setOnClickListener(v -> {
			finish();
		});
	}

	private int mTime;

	@Override
	public void getQrDataResult(StringResponse response) {
		if (response.isSuccess()) {
			mImgQR.setImageBitmap(BitmapUtil.base642Bitmap(response.getBody()));
			mTime = 300;
			mTvTime.setText(format());
			// Clears any pending tick before a restart, so a refresh does not leave two chains
			// running that would each decrement mTime.
			mHandler.removeMessages(100);
			sendMsg();
		} else {
			toast(response.getResult_msg());
		}
	}

	public void sendMsg() {
		Message msg = new Message();
		msg.what = 100;
		// Decrements before posting, so the first tick after a reset carries 299 and mTime already
		// holds the value the next redraw shows.
		msg.obj = --mTime;
		mHandler.sendMessageDelayed(msg, 1000);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler((Handler.Callback) msg -> {
		int time = (int) msg.obj;
		LogUtils.info("倒计时:" + time);
		if (time > 0) {
			mTvTime.setText(format());
			sendMsg();
		} else if (time == 0) {
			// At zero no further message is posted; the countdown resumes only if the new request
			// succeeds.
			mTvReCreate.performClick();
		}
		return false;
	});

	@Override
	protected void onDestroy() {
		if (mHandler != null) {
			// Dropping pending ticks before the activity goes away stops a queued message from
			// touching its views afterwards.
			mHandler.removeMessages(100);
			mHandler = null;
		}
		super.onDestroy();
	}

	/**
	 * Splits mTime into minutes and seconds once it is at least 60, e.g. 125 gives 2 minutes 5
	 * seconds; below 60 only seconds are shown.
	 */
	public String format() {
		if (mTime >= 60) {
			return mTime / 60 + "分" + (mTime % 60) + "秒";
		}
		return mTime + "秒";
	}

	@Override
	protected int setResouceLayoutId() {
		return R.layout.activity_qr;
	}
}
