/* Stand-in for com.aries.ui.widget.progress.UIProgressDialog (UIWidget), which no registry serves here:
   a loading dialog with a spinner and a message, built in code. */
package com.aries.ui.widget.progress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class UIProgressDialog extends Dialog {

    private final TextView mMessage;

    private UIProgressDialog(Context context, CharSequence message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        root.setMinimumWidth((int) (120 * density));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        root.setBackground(bg);
        root.addView(new ProgressBar(context));
        mMessage = new TextView(context);
        mMessage.setTextColor(Color.WHITE);
        mMessage.setGravity(Gravity.CENTER);
        mMessage.setPadding(0, pad / 2, 0, 0);
        mMessage.setText(message);
        root.addView(mMessage);
        setContentView(root);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public TextView getMessage() {
        return mMessage;
    }

    /** The Weibo-style builder: a dark box with a spinner above the message. */
    public static class WeBoBuilder {
        private final Context mContext;
        private CharSequence mMessage;
        private boolean mCanceledOnTouchOutside = true;

        public WeBoBuilder(Context context) {
            mContext = context;
        }

        public WeBoBuilder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public WeBoBuilder setCanceledOnTouchOutside(boolean cancel) {
            mCanceledOnTouchOutside = cancel;
            return this;
        }

        public UIProgressDialog create() {
            UIProgressDialog dialog = new UIProgressDialog(mContext, mMessage);
            dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            return dialog;
        }
    }
}
