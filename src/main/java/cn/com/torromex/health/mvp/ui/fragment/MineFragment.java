/*
 * Builds the personal-centre screen from the user object cached under "USER" in SPUtil: avatar,
 * name, phone and a real-name status label. Most menu rows check isActive (live result "1") and
 * sometimes isBindOrg before they open a screen; unverified users get a dialog that leads to
 * RealNameActivity. The exit dialog asks the presenter to log out, removes the stored
 * authorization and picks the next login screen from the stored biometric values. It then closes
 * the host with mContext.finish(). Each check reads SPUtil again, so the rows follow whatever user
 * was stored last.
 */
package cn.com.torromex.health.mvp.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.health.R;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.BiometricNonce;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.mvp.contract.IMineContract;
import cn.com.torromex.health.mvp.presenter.MinePresenter;
import cn.com.torromex.health.mvp.ui.activity.AccountActivity;
import cn.com.torromex.health.mvp.ui.activity.FaceLoginActivity;
import cn.com.torromex.health.mvp.ui.activity.FingerLoginActivity;
import cn.com.torromex.health.mvp.ui.activity.LoginSmsActivity;
import cn.com.torromex.health.mvp.ui.activity.MineInfoActivity;
import cn.com.torromex.health.mvp.ui.activity.PinActivity;
import cn.com.torromex.health.mvp.ui.activity.ProtoManagerActivity;
import cn.com.torromex.health.mvp.ui.activity.RealNameActivity;
import cn.com.torromex.health.mvp.ui.activity.SignManageActivity;
import cn.com.torromex.health.mvp.ui.activity.VersionActivity;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.BitmapUtil;
import cn.com.torromex.util.SPUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

public class MineFragment extends MVPFragment<MinePresenter> implements IMineContract.IMineView
{
    /**
     * One shared instance handed out by getInstance; it is cleared in onDestroy so that the next
     * call builds a new fragment.
     */
    private static MineFragment mInstance;

    private ImageView mImgHeader;
    private TextView mTvName;
    private TextView mTvPhone;
    private TextView mTvAuthStatus;

    public static MineFragment getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new MineFragment();
        }
        return mInstance;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clears the shared reference only when it still points at this fragment, so a newer
        // instance that replaced it is kept.
        if (mInstance == this)
        {
            mInstance = null;
        }
    }

    @Override
    protected void beforeSetView()
    {
        super.beforeSetView();
        // The presenter is created here, before the views and listeners, and the exit dialog's
        // confirm button calls it.
        mPresenter = new MinePresenter(this);
    }

    @Override
    protected int setResouceLayoutId()
    {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView()
    {
        setTitle("个人中心");
        mImgHeader = findView(R.id.mine_img_header);
        mTvName = findView(R.id.mine_tv_name);
        mTvPhone = findView(R.id.mine_tv_phone);
        mTvAuthStatus = findView(R.id.mine_tv_auth_status);
    }

    @Override
    protected void initData()
    {
    }

    @Override
    protected void setListener()
    {
        findView(R.id.mine_ll_info).setOnClickListener(new SccaOnClickListener()
        {
            @Override
            public void onSccaClick(View view)
            {
                if (!isActive())
                {
                    showActiveDialog();
                } else
                {
                    MineInfoActivity.start(mContext, false);
                }
            }
        });

        // This row differs from the others: a verified user's click does nothing, and only an
        // unverified user is sent to RealNameActivity, with no dialog.
        findView(R.id.mine_ll_auth).setOnClickListener(new SccaOnClickListener()
        {
            @Override
            public void onSccaClick(View view)
            {
                if (!isActive())
                {
                    skip(RealNameActivity.class);
                }
            }
        });

        findView(R.id.mine_ll_sign).setOnClickListener(new SccaOnClickListener()
        {
            @Override
            public void onSccaClick(View view)
            {
                if (!isActive())
                {
                    showActiveDialog();
                } else
                {
                    // Signing management needs two things: a verified user and a bound
                    // organisation. A verified user with no binding gets only a toast.
                    if (!isBindOrg())
                    {
                        toast(getString(R.string.app_login_tips));
                    } else
                    {
                        skip(SignManageActivity.class);
                    }
                }
            }
        });

        findView(R.id.mine_ll_cert_pin).setOnClickListener(new SccaOnClickListener()
        {
            @Override
            public void onSccaClick(View view)
            {
                if (!isActive())
                {
                    showActiveDialog();
                } else
                {
                    if (!isBindOrg())
                    {
                        toast(getString(R.string.app_login_tips));
                    } else
                    {
                        skip(PinActivity.class);
                    }
                }
            }
        });

        findView(R.id.mine_ll_account).setOnClickListener(new SccaOnClickListener()
        {
            @Override
            public void onSccaClick(View view)
            {
                if (!isActive())
                {
                    showActiveDialog();
                } else
                {
                    skip(AccountActivity.class);
                }
            }
        });

        findView(R.id.mine_ll_protocol).setOnClickListener(new SccaOnClickListener()
        {
            @Override
            public void onSccaClick(View view)
            {
                skip(ProtoManagerActivity.class);
            }
        });

        findView(R.id.mine_ll_version).setOnClickListener(new SccaOnClickListener()
        {
            @Override
            public void onSccaClick(View view)
            {
                skip(VersionActivity.class);
            }
        });

        findView(R.id.mine_tv_exit).setOnClickListener(v -> showExitDialog());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // When no user is cached yet, setUserInfo is retried once after 1500 ms. If the user is
        // still missing by then, getAvatar throws inside setUserInfo, the catch logs it, and the
        // views keep their old text.
        if (SPUtil.get("USER", UserResponse.User.class) != null)
        {
            setUserInfo();
        } else
        {
            new Handler().postDelayed(() -> setUserInfo(), 1500);
        }
    }

    @Override
    public void doLoginOutResult(BaseResponse response)
    {

    }

    /**
     * Fills the header from the cached user. Any failure, such as a null user, stops at the first
     * throwing line and is only printed.
     */
    public void setUserInfo()
    {
        try
        {
            UserResponse.User user = SPUtil.get("USER", UserResponse.User.class);
            String avatar = user.getAvatar();
            if (!TextUtils.isEmpty(avatar))
            {
                // The avatar is a base64 string decoded to a bitmap. Memory and disk caching are
                // both turned off, so each resume shows the currently stored image rather than an
                // earlier cached one.
                Glide.with(requireActivity())
                        .load(BitmapUtil.base642Bitmap(avatar))
                        .apply(getCircleOptions())
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(mImgHeader);
            }
            mTvName.setText(user.getUname());
            mTvPhone.setText(user.getCellphone());
            // The live result "1" counts as verified, the same test isActive uses. It gives black
            // "verified" text; any other value gives red text inviting verification.
            boolean isAuth = "1".equals(user.getLiveResult());
            mTvAuthStatus.setText(isAuth ? "已实名" : "去实名");
            mTvAuthStatus.setTextColor(isAuth ? Color.BLACK : Color.RED);
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public void showExitDialog()
    {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_exit, null, false);
        builder1.setView(inflate);

        Dialog dialog = builder1.create();
        // Unlike the verification dialog, this one can be dismissed by touching outside it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_refuse_bg);
        dialog.show();

        inflate.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v -> dialog.dismiss());

        inflate.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            // Logout is requested and the stored authorization removed before the next screen is
            // chosen. Navigation therefore does not wait for the logout response.
            mPresenter.doLoginOut();
            dialog.dismiss();
            SPUtil.remove("AUTHORIZATION");
            String facePin = SPUtil.get(Config.getFacePin(), String.class);
            String fingerPin = SPUtil.get(Config.getFingerPin(), String.class);
            BiometricNonce biometricNonce = SPUtil.get(Config.getFreeNonce(), BiometricNonce.class);
            // Face login wins whenever a face pin is stored. Finger login is used only when there
            // is no face pin but there is a finger pin. Both need a stored nonce whose nonce and
            // phone are non-empty; with anything missing, SMS login is used. isBiometricSign
            // always returns true, so only the stored values decide.
            if (UiConfigUtil.isBiometricSign() && !TextUtils.isEmpty(facePin) && biometricNonce != null && !TextUtils.isEmpty(biometricNonce.getNonce()) && !TextUtils.isEmpty(biometricNonce.getPhone()))
            {
                skip(FaceLoginActivity.class);
            } else if (UiConfigUtil.isBiometricSign() && !TextUtils.isEmpty(fingerPin) && biometricNonce != null && !TextUtils.isEmpty(biometricNonce.getNonce()) && !TextUtils.isEmpty(biometricNonce.getPhone()))
            {
                skip(FingerLoginActivity.class);
            } else
            {
                skip(LoginSmsActivity.class);

            }
            // Closes the hosting screen after starting the login screen, so back navigation does
            // not return to this page.
            mContext.finish();
        });
    }

    private RequestOptions getCircleOptions()
    {
        CircleCrop circleCrop = new CircleCrop();
        // Centre-crop first makes the image a filled square; circle-crop then cuts the circle from
        // it. Reversing the order would circle-crop a non-square image.
        return new RequestOptions().transforms(new CenterCrop(), circleCrop);
    }

    /**
     * Returns false when no user is cached. Otherwise it is true only when the live result is
     * exactly "1".
     */
    public boolean isActive()
    {
        UserResponse.User user = SPUtil.get("USER", UserResponse.User.class);
        if (null == user)
        {
            return false;
        }
        return "1".equals(user.getLiveResult());
    }

    public boolean isBindOrg()
    {
        UserResponse.User user = SPUtil.get("USER", UserResponse.User.class);
        if (null == user)
        {
            return false;
        }
        return user.isBind();
    }

    private void showActiveDialog()
    {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder1.setView(inflate);

        Dialog dialog = builder1.create();
        // Neither touching outside nor pressing back closes this dialog; the user must choose
        // cancel or confirm.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();

        TextView tvContent = inflate.findViewById(R.id.dialog_tv_content);
        tvContent.setText("您未进行实名认证，请先实名认证！");

        inflate.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v -> dialog.dismiss());

        inflate.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            skip(RealNameActivity.class);
        });
    }
}
