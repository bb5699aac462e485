/*
 * Base fragment that runs subclasses through a fixed set of lifecycle hooks and offers shared
 * helpers. onCreate caches the host activity and calls beforeSetView. onCreateView inflates the
 * layout id from setResouceLayoutId into mContent, and onViewCreated then calls initView.
 * onActivityCreated calls initData and then setListener, so views exist before data and listeners
 * are attached. findView and the title-bar helpers search inside mContent, so they need a layout
 * to have been inflated; navigation, a loading dialog guarded by a sequence counter, and toasts
 * complete the class.
 */
package cn.com.torromex.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import cn.com.torromex.R;

import com.aries.ui.widget.progress.UIProgressDialog;

public abstract class BaseFragment extends Fragment {
    /**
     * Host activity captured in onCreate; it is the Context for intents, dialogs and toasts, and
     * it is null until onCreate runs.
     */
    protected Activity mContext;
    protected View mContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        beforeSetView();
    }

    protected void beforeSetView() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A return of 0 skips inflation and leaves mContent null, so the superclass view is
        // returned and findView cannot be used.
        int layoutID = setResouceLayoutId();
        if (layoutID != 0) {
            mContent = inflater.inflate(layoutID, container, false);
        }
        return mContent == null ? super.onCreateView(inflater, container, savedInstanceState) : mContent;
    }

    protected abstract int setResouceLayoutId();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    protected abstract void initView();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        setListener();
    }

    protected abstract void initData();

    protected abstract void setListener();

    @SuppressWarnings("unchecked")
    protected <V extends View> V findView(int resId) {
        return (V) mContent.findViewById(resId);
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

    public void skipForResult(Class<?> cls) {
        skipForResult(cls, null);
    }

    public void skipForResult(Class<?> cls, Bundle bundle) {
        // Uses the shared default request code mRequestCode.
        skipForResult(mRequestCode, cls, bundle);
    }

    public void skipForResult(int requestCode, Class<?> cls) {
        skipForResult(requestCode, cls, null);
    }

    /**
     * Time of the last accepted skipForResult call, used to drop repeat calls made within one
     * second of it.
     */
    private long mActionTime;

    public void skipForResult(int requestCode, Class<?> cls, Bundle bundle) {
        // Example: a call at 5000 ms followed by one at 5600 ms gives 600 < 1000, so the second
        // call is ignored and mActionTime stays 5000.
        if (System.currentTimeMillis() - mActionTime < 1000) {
            return;
        }
        mActionTime = System.currentTimeMillis();
        Intent intent = new Intent(mContext, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Started through the host activity, so the result is delivered to the activity's
        // onActivityResult rather than to this fragment.
        mContext.startActivityForResult(intent, requestCode);
    }

    /**
     * 设置状态栏背景色
     */
    public void setStatusBarColor(int statusBarColor) {
        Window window = getActivity().getWindow();
        // Translucent status must be cleared and system bar background drawing enabled, or the
        // status bar colour set below does not show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
    }

    public void setTitleBgColor(int color) {
        findView(R.id.title_bar_root).setBackgroundColor(color);
        setStatusBarColor(color);
    }

    public void setTitleBarColor(int color) {
        TextView tvTile = findView(R.id.title_bar_tv_title);
        tvTile.setTextColor(color);
    }

    public void setTitle(@StringRes int resId) {
        setTitle(getString(resId));
    }

    public void setTitle(CharSequence title) {
        TextView tvTile = findView(R.id.title_bar_tv_title);
        tvTile.setText(title);
    }

    private UIProgressDialog mLoadDialog;
    /**
     * Raised by every show and every dismiss; a posted show runs only if no newer show or dismiss
     * happened after it was queued.
     */
    private volatile int mLoadSeq;

    public void showLoadTips(final String tips, final boolean cancle) {
        // Example: show takes seq 1, then dissTips runs before the post and makes mLoadSeq 2, so
        // the queued runnable sees 1 != 2 and never shows the dialog.
        final int seq = ++mLoadSeq;
        // The Handler uses the calling thread's looper, so the show is deferred to a later turn of
        // that loop.
        new Handler().post(() -> {
            if (seq != mLoadSeq) {
                return;
            }
            if (mLoadDialog == null) {
                // Message and cancel flag are applied only when the dialog is built; while it is
                // kept, later calls change only the text and keep the first cancel setting.
                mLoadDialog = new UIProgressDialog.WeBoBuilder(mContext).setMessage(tips).setCanceledOnTouchOutside(cancle).create();
            } else {
                TextView text = mLoadDialog.getMessage();
                text.setText(tips);
            }
            mLoadDialog.show();
        });
    }

    public void dissTips() {
        mLoadSeq++;
        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
            // Dropping the reference makes the next show build a fresh dialog that takes the new
            // cancel flag.
            mLoadDialog = null;
        }
    }


    public void toast(String tips) {
        // Null or empty text shows no toast.
        if (!TextUtils.isEmpty(tips)) {
            mContext.runOnUiThread(() -> Toast.makeText(mContext, tips, Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Default request code for the skipForResult overloads that take no explicit code.
     */
    public final static int mRequestCode = 10086;
}
