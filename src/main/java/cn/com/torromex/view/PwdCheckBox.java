/*
 * A view with no drawing of its own that flips a boolean on each click and reports the new value
 * to one listener before the usual click handling runs. setCheck changes the value without a
 * report, so a caller can restore state without triggering its own handler.
 */
package cn.com.torromex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 密码显示/隐藏开关：点击切换选中状态并回调。图标由调用方按状态设置背景。
 */
public class PwdCheckBox extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(PwdCheckBox view, boolean isCheck);
    }

    private boolean mChecked;
    private OnCheckedChangeListener mListener;

    public PwdCheckBox(Context context) {
        this(context, null);
    }

    public PwdCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, taps would not reach performClick, where the toggle lives.
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        mChecked = !mChecked;
        if (mListener != null) {
            mListener.onCheckedChanged(this, mChecked);
        }
        return super.performClick();
    }

    /**
     * 设置状态，不回调
     */
    public void setCheck(boolean checked) {
        mChecked = checked;
    }

    public boolean isCheck() {
        return mChecked;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }
}
