/*
 * A text view that anchors a modal ListPopupWindow to itself. The popup opens only from the click
 * handler installed by setOnClickListener. A spinner that never gets a listener therefore never
 * shows its list, and setAdapter only feeds the popup.
 */
package cn.com.torromex.health.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 下拉选择框：显示当前选项文字，点击在下方弹出列表(列表内容与点击由调用方的 adapter 负责)，
 * 再把点击交给调用方的 OnClickListener(例如去加载列表数据)。
 */
public class DIYSpinner extends AppCompatTextView {

    private final ListPopupWindow mPopup;

    public DIYSpinner(Context context) {
        this(context, null);
    }

    public DIYSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPopup = new ListPopupWindow(context);
        mPopup.setAnchorView(this);
        mPopup.setModal(true);
        // Slot 2 is the end/right drawable. The arrow is added only when neither the relative nor
        // the absolute end slot was set, for example from XML.
        if (getCompoundDrawablesRelative()[2] == null && getCompoundDrawables()[2] == null) {
            // 下拉箭头
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                    context.getDrawable(android.R.drawable.arrow_down_float), null);
        }
    }

    public void setContent(String content) {
        setText(content);
    }

    public void setAdapter(ListAdapter adapter) {
        mPopup.setAdapter(adapter);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(v -> {
            // The popup opens only when not already showing. The caller's listener runs after it
            // on every click either way.
            if (!mPopup.isShowing()) {
                // Before layout, getWidth() is 0, so the popup falls back to WRAP_CONTENT instead
                // of zero width.
                mPopup.setWidth(getWidth() > 0 ? getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT);
                mPopup.show();
            }
            if (l != null) {
                l.onClick(v);
            }
        });
    }

    /**
     * 收起列表
     */
    public void dismiss() {
        mPopup.dismiss();
    }
}
