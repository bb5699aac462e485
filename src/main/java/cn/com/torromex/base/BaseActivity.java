package cn.com.torromex.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.torromex.R;

import com.aries.ui.widget.progress.UIProgressDialog;

/**
 * Base for activities with a fixed lifecycle, all in onCreate: beforeSetView, the layout from
 * setResouceLayoutId, then initView, initData and setListener. The title helpers work on the
 * included layout_title_bar and are only valid on screens whose layout has it.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Default result code of setBackWithResult(Bundle).
     */
    public final static int mResultCode = 12306;

    protected AppCompatActivity mContext;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private UIProgressDialog mLoadDialog;
    private long mActionTime;
    private long mBackTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        ActivityController.newInstance().add(this);
        beforeSetView();
        int layoutID = setResouceLayoutId();
        if (layoutID != 0) {
            setContentView(layoutID);
        }
        initView();
        initData();
        setListener();
    }

    @Override
    protected void onDestroy() {
        ActivityController.newInstance().remove(this);
        mHandler.removeCallbacksAndMessages(null);
        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
            mLoadDialog = null;
        }
        super.onDestroy();
    }

    protected void beforeSetView() {
    }

    protected abstract int setResouceLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void setListener();

    @SuppressWarnings("unchecked")
    protected <V extends View> V findView(int resId) {
        return (V) findViewById(resId);
    }

    public void setTitle(String title) {
        TextView tvTitle = findView(R.id.title_bar_tv_title);
        tvTitle.setText(title);
    }

    public void setTitleBgColor(int color) {
        findView(R.id.title_bar_root).setBackgroundColor(color);
    }

    @Override
    public void setTitleColor(int color) {
        TextView tvTitle = findView(R.id.title_bar_tv_title);
        tvTitle.setTextColor(color);
    }

    /**
     * A colour string as Color.parseColor takes it, e.g. "#FFFFFF".
     */
    public void setTitleColor(String color) {
        setTitleColor(Color.parseColor(color));
    }

    public void setDividerVisiable(int visibility) {
        findView(R.id.title_bar_divider).setVisibility(visibility);
    }

    /**
     * Shows the right-hand text action of the title bar.
     */
    public void setDis2Title(String text, View.OnClickListener listener) {
        TextView tvRight = findView(R.id.title_bar_tv_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(text);
        tvRight.setOnClickListener(listener);
    }

    public void setDis2Title(int color, String text, View.OnClickListener listener) {
        setDis2Title(text, listener);
        TextView tvRight = findView(R.id.title_bar_tv_right);
        tvRight.setTextColor(color);
    }

    /**
     * The title back button finishes the screen. It does not go through onPressBack, so it works
     * on screens that swallow the system back.
     */
    public void addBackListener() {
        addBackListener(v -> finish());
    }

    /**
     * The back button runs listener instead of finishing.
     */
    public void addBackListener(View.OnClickListener listener) {
        ImageView ivBack = findView(R.id.title_bar_iv_back);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(listener);
    }

    /**
     * whiteIcon picks the arrow colour for the title bar behind it: true draws it white (dark or
     * coloured bars), false black (white bars).
     */
    public void addBackListener(boolean whiteIcon) {
        addBackListener(whiteIcon, v -> finish());
    }

    public void addBackListener(boolean whiteIcon, View.OnClickListener listener) {
        addBackListener(listener);
        ImageView ivBack = findView(R.id.title_bar_iv_back);
        ivBack.setColorFilter(whiteIcon ? Color.WHITE : Color.BLACK);
    }

    /**
     * What the system back does on this screen: 0 (default) goes back as usual, 1 asks for a second
     * press within 2 s and then leaves the app (root screens), 2 does nothing more (the screen
     * handles or blocks back itself).
     */
    public int onPressBack() {
        return 0;
    }

    @Override
    public void onBackPressed() {
        switch (onPressBack()) {
            case 1:
                if (System.currentTimeMillis() - mBackTime > 2000) {
                    mBackTime = System.currentTimeMillis();
                    toast("再按一次退出程序");
                } else {
                    finishAffinity();
                }
                break;
            case 2:
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    public void skip(Class<?> cls) {
        skip(cls, null);
    }

    public void skip(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(mContext, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void skipForResult(int requestCode, Class<?> cls) {
        skipForResult(requestCode, cls, null);
    }

    /**
     * Taps within 1000 ms of the last accepted call are dropped, so a double tap opens one screen.
     */
    public void skipForResult(int requestCode, Class<?> cls, Bundle bundle) {
        if (System.currentTimeMillis() - mActionTime < 1000) {
            return;
        }
        mActionTime = System.currentTimeMillis();
        Intent intent = new Intent(mContext, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Returns bundle to the caller under mResultCode and finishes.
     */
    public void setBackWithResult(Bundle bundle) {
        setBackWithResult(mResultCode, bundle);
    }

    public void setBackWithResult(int resultCode, Bundle bundle) {
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        setResult(resultCode, intent);
        finish();
    }

    public void toast(String tips) {
        // Null or empty text shows nothing; callers may be off the UI thread.
        if (!TextUtils.isEmpty(tips)) {
            runOnUiThread(() -> Toast.makeText(mContext, tips, Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Show and dismiss are both posted to the main looper in call order, so a dismissal that
     * follows a show is never overtaken by it. Later calls only swap the message.
     */
    public void showLoadTips(final String tips, final boolean cancle) {
        mHandler.post(() -> {
            if (isFinishing()) {
                return;
            }
            if (mLoadDialog == null) {
                mLoadDialog = new UIProgressDialog.WeBoBuilder(mContext).setMessage(tips).setCanceledOnTouchOutside(cancle).create();
            } else {
                TextView text = mLoadDialog.getMessage();
                text.setText(tips);
            }
            mLoadDialog.show();
        });
    }

    public void dissTips() {
        mHandler.post(() -> {
            if (mLoadDialog != null) {
                mLoadDialog.dismiss();
                mLoadDialog = null;
            }
        });
    }
}
