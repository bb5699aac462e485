/*
 * Shows the signed-in user's profile from the "USER" entry stored through SPUtil and gates menu
 * entries on real-name status (liveResult "1") and organization binding. onResume fills the header
 * at once when that entry exists; otherwise it polls storage every 100 ms for at most 50 ticks and
 * fills the header when the entry appears, and onPause stops that poll. The exit dialog asks the
 * presenter to log out, removes the stored session keys and opens the SMS login screen while
 * finishing the host activity. Scan results come back through onActivityResult under ZXSCAN.
 */
package cn.com.torromex.health.mvp.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.health.R;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.mvp.contract.IPersonalContract;
import cn.com.torromex.health.mvp.presenter.PersonalPresenter;
import cn.com.torromex.health.mvp.ui.activity.AccountActivity;
import cn.com.torromex.health.mvp.ui.activity.AuthActivity;
import cn.com.torromex.health.mvp.ui.activity.LoginSmsActivity;
import cn.com.torromex.health.mvp.ui.activity.PersonalInfoActivity;
import cn.com.torromex.health.mvp.ui.activity.PinActivity;
import cn.com.torromex.health.mvp.ui.activity.ProtoManagerActivity;
import cn.com.torromex.health.mvp.ui.activity.SignManageActivity;
import cn.com.torromex.health.mvp.ui.activity.VersionActivity;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.BitmapUtil;
import cn.com.torromex.util.LogUtils;
import cn.com.torromex.util.SPUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.huawei.hms.ml.scan.HmsScan;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class PersonalFragment extends MVPFragment<PersonalPresenter> implements IPersonalContract.IPersonalView {

    /**
     * Request code compared in onActivityResult to recognise a scan result.
     */
    public static final int ZXSCAN = 0x104;

    private ImageView mImgHeader;
    private TextView mTvName;
    private TextView mTvPhone;

    private TextView mTvAuthStatus;

    private Disposable mTimer;

    /**
     * One instance is built when the class loads and getInstance returns that same object on every
     * call.
     */
    private static final PersonalFragment mInstance = new PersonalFragment();

    public static PersonalFragment getInstance() {
        return mInstance;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new PersonalPresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.fragment_personal;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        setStatusBarColor(Color.WHITE);
        setTitleBgColor(Color.WHITE);
        setTitleBarColor(Color.BLACK);
        setTitle("个人中心");

        mImgHeader = findView(R.id.personal_img_header);
        mTvName = findView(R.id.personal_tv_name);
        mTvPhone = findView(R.id.personal_tv_phone);
        mTvAuthStatus = findView(R.id.personal_tv_auth_status);
    }

    @Override
    protected void setListener() {
        findView(R.id.personal_ll_info).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                // Personal info, seal management, PIN and account entries all require real-name
                // verification first and show showActiveDialog otherwise.
                if (!isActive()) {
                    showActiveDialog();
                    return;
                }
                PersonalInfoActivity.start(mContext, false);
            }
        });
        findView(R.id.personal_ll_auth).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                // Opens verification only for unverified users; a tap by a verified user does
                // nothing.
                if (!isActive()) {
                    skip(AuthActivity.class);
                }
            }
        });
        findView(R.id.personal_ll_sign).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                if (!isActive()) {
                    showActiveDialog();
                    return;
                }
                // Binding is checked after verification, so an unverified user sees the
                // verification dialog rather than this toast.
                if (!isBindOrg()) {
                    toast(getString(R.string.app_login_tips));
                    return;
                }
                skip(SignManageActivity.class);
            }
        });
        findView(R.id.personal_ll_cert_pin).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                if (!isActive()) {
                    showActiveDialog();
                    return;
                }
                if (!isBindOrg()) {
                    toast(getString(R.string.app_login_tips));
                    return;
                }
                skip(PinActivity.class);
            }
        });
        findView(R.id.personal_ll_account).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                if (!isActive()) {
                    showActiveDialog();
                    return;
                }
                skip(AccountActivity.class);
            }
        });

        findView(R.id.personal_ll_protocol).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                skip(ProtoManagerActivity.class);
            }
        });

        findView(R.id.personal_ll_version).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                skip(VersionActivity.class);
            }
        });

        // Protocol and version entries have no checks; exit opens a confirmation dialog.
        findView(R.id.personal_tv_exit).setOnClickListener(v -> showExitDialog());
    }


    @Override
    public void onResume() {
        super.onResume();
        // The stored user may still be missing right after sign-in, which is why the poll below
        // exists.
        UserResponse.User user = SPUtil.get("USER", UserResponse.User.class);
        if (user != null) {
            setUserInfo();
        } else {
            // interval emits every 100 ms and take(50) stops after 50 emissions, about 5 seconds;
            // map runs the storage read off the main thread and emits true while the user is still
            // missing.
            mTimer = Observable.interval(100L, TimeUnit.MILLISECONDS).take(50L).map(integer -> {
                UserResponse.User user1 = SPUtil.get("USER", UserResponse.User.class);
                return user1 == null;
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(aBoolean -> {
                // The first false fills the views and disposes the poll; if the user never appears
                // within the 50 ticks the stream simply completes and the views stay empty.
                if (!aBoolean) {
                    setUserInfo();
                    mTimer.dispose();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any running poll and clears the field, so the next onResume starts with a fresh
        // one.
        if (mTimer != null) {
            mTimer.dispose();
            mTimer = null;
        }
    }

    public void setUserInfo() {
        try {
            // Any exception, including a missing user, is caught and printed, leaving the views
            // unchanged.
            UserResponse.User user = SPUtil.get("USER", UserResponse.User.class);
            //头像
            String avator = user.getAvatar();
            if (!TextUtils.isEmpty(avator)) {
                // The avatar is Base64 text decoded to a bitmap, circle-cropped, and loaded with
                // memory and disk caches skipped so each call shows the current value.
                Glide.with(mContext).load(BitmapUtil.base642Bitmap(avator)).apply(getCircleOptions()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(mImgHeader);
            }
            mTvName.setText(user.getUname());
            mTvPhone.setText(user.getCellphone());
            // "1" is the verified value, the same test isActive uses; the label turns black when
            // verified and red otherwise.
            boolean isLive = "1".equals(user.getLiveResult());
            mTvAuthStatus.setText(isLive ? "已实名" : "去实名");
            mTvAuthStatus.setTextColor(isLive ? Color.BLACK : Color.RED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; missing data or a missing extra throws and is reported by the
        // toast in the catch.
        if (requestCode == ZXSCAN) {
            try {
                HmsScan obj = data.getParcelableExtra("SCAN_RESULT");
                String result = obj.originalValue;
                LogUtils.info("结果:" + result);
                // A non-empty result is only logged.
                if (TextUtils.isEmpty(result)) {
                    toast("二维码为空");
                }
            } catch (Exception e) {
                toast("获取二维码失败,请稍后重试");
            }
        }
    }


    /**
     * 退出账户
     */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_exit, null);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(requireActivity().getDrawable(R.drawable.shape_refuse_bg));
        dialog.show();
        TextView tvCancle = view.findViewById(R.id.dialog_tv_cancle);
        tvCancle.setOnClickListener(v -> dialog.dismiss());
        TextView tvComfirm = view.findViewById(R.id.dialog_tv_comfirm);
        tvComfirm.setOnClickListener(v -> {
            // Logout is requested first, then the authorization, user and organization entries are
            // removed and IS_FIRST is set to false before the login screen opens.
            mPresenter.doLoginOut();
            dialog.dismiss();
            SPUtil.remove("AUTHORIZATION");
            SPUtil.remove("USER");
            SPUtil.remove("USERORG");
            SPUtil.put("IS_FIRST", false);
            skip(LoginSmsActivity.class);
            // Finishing the host activity keeps back navigation from returning to the signed-out
            // screen.
            mContext.finish();
        });
    }

    @Override
    public void doLoginOutResult(BaseResponse response) {

    }

    private RequestOptions getCircleOptions() {
        CircleCrop circleCrop = new CircleCrop();
        // Center crop first fills the square, then circle crop cuts it round.
        return new RequestOptions().transforms(new CenterCrop(), circleCrop);
    }

    public boolean isActive() {
        // Returns false when no user is stored.
        UserResponse.User user = SPUtil.get("USER", UserResponse.User.class);
        if (user != null) {
            return "1".equals(user.getLiveResult());
        }
        return false;
    }

    public boolean isBindOrg() {
        // Returns false when no user is stored, otherwise the stored bind flag.
        UserResponse.User user = SPUtil.get("USER", UserResponse.User.class);
        if (user != null) {
            return user.isBind();
        }
        return false;
    }

    private void showActiveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null);
        builder.setView(view);
        Dialog dialog = builder.create();
        // Only the cancel or confirm button closes this dialog; confirm also opens AuthActivity.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(requireActivity().getDrawable(R.drawable.shape_dialog_bg));
        dialog.show();
        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText("您未进行实名认证，请先实名认证！");
        TextView tvCancle = view.findViewById(R.id.dialog_tv_cancle);
        tvCancle.setOnClickListener(v -> dialog.dismiss());
        TextView tvComfirm = view.findViewById(R.id.dialog_tv_comfirm);
        tvComfirm.setOnClickListener(v -> {
            dialog.dismiss();
            skip(AuthActivity.class);
        });
    }
}
