/*
 * Collects a six-digit PIN in a bottom dialog built in code and reports it through
 * OnResultListener. Builder only stores options, and show() reads them: it either submits at once
 * in online-free mode, or inflates the dialog with six PIN boxes, a 4×3 key grid and the confirm,
 * fingerprint and face entries the options allow. Digit keys, backspace and refresh share the mPin
 * buffer. Typing the sixth digit submits, and confirm and biometric success submit directly.
 * submit and cancel both check and then set mDone, so whichever runs first decides the outcome.
 */
package cn.com.torromex.health.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.hailong.biometricprompt.fingerprint.FingerprintCallback;

import cn.com.torromex.health.R;
import cn.com.torromex.health.face.FaceCallBack;
import cn.com.torromex.health.face.FaceHelper;
import cn.com.torromex.health.util.FingerUtil;

/**
 * 证书密码键盘：底部弹出的数字键盘，输入6位密码后自动提交。
 * <ul>
 * <li>setHidden：密码以圆点显示；setBgHidden：不调暗背后的界面；setOutSideClick：点外部可取消。</li>
 * <li>setDefault：预填已保存的密码，显示"确定"直接提交。</li>
 * <li>setFinger / setFace：启用且有保存的密码时，提供指纹/人脸验证，验证通过即以该密码提交。</li>
 * <li>setOnLineFree：在线免签，不弹键盘，直接以预填密码(无则为空串)提交。</li>
 * </ul>
 * 提交回调 result(pin)；关闭或取消回调 finish()。两者只回调其一、且只一次。
 */
public class SccaKeyBoard {

    /**
     * Sizes both the box array and the auto-submit length.
     */
    private static final int PIN_LENGTH = 6;

    public interface OnResultListener {
        void result(String pin);

        void finish();
    }

    public static Builder create(Context context) {
        return new Builder(context);
    }

    /**
     * The keyboard keeps this same instance rather than a copy. Changing the builder after build()
     * therefore still affects a later show().
     */
    public static class Builder {
        private final Context context;
        private boolean hidden;
        private boolean bgHidden;
        private boolean outSideClick;
        private String title;
        private OnResultListener listener;
        private boolean finger;
        private String fingerPin;
        private boolean face;
        private String facePin;
        private boolean onLineFree;
        private String defaultPin;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setHidden(boolean hidden) {
            this.hidden = hidden;
            return this;
        }

        public Builder setBgHidden(boolean bgHidden) {
            this.bgHidden = bgHidden;
            return this;
        }

        public Builder setOutSideClick(boolean outSideClick) {
            this.outSideClick = outSideClick;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder addListener(OnResultListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * On fingerprint success this pin is submitted unchanged. The fingerprint entry appears
         * only if the pin is non-empty.
         */
        public Builder setFinger(boolean enabled, String pin) {
            this.finger = enabled;
            this.fingerPin = pin;
            return this;
        }

        public Builder setFace(boolean enabled, String pin) {
            this.face = enabled;
            this.facePin = pin;
            return this;
        }

        public Builder setOnLineFree(boolean onLineFree) {
            this.onLineFree = onLineFree;
            return this;
        }

        public Builder setDefault(String pin) {
            this.defaultPin = pin;
            return this;
        }

        public SccaKeyBoard build() {
            return new SccaKeyBoard(this);
        }
    }

    private final Builder b;
    /**
     * Also seeded with the default PIN, whose length and characters are not checked. A default of
     * six or more characters fills every box and blocks further digits.
     */
    private final StringBuilder mPin = new StringBuilder();
    private final TextView[] mBoxes = new TextView[PIN_LENGTH];
    private Dialog mDialog;
    /**
     * Set by the first call to submit or cancel and never reset, so one instance reports at most
     * once.
     */
    private boolean mDone;

    private SccaKeyBoard(Builder builder) {
        this.b = builder;
    }

    public void show() {
        // No UI is built, so mDialog stays null and result fires synchronously inside show().
        if (b.onLineFree) {
            submit(b.defaultPin == null ? "" : b.defaultPin);
            return;
        }
        Context context = b.context;
        View root = LayoutInflater.from(context).inflate(R.layout.keyboard_dialog, null, false);
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(b.outSideClick);
        // Back press and, when enabled, an outside touch both end in finish(). submit uses
        // dismiss, not cancel, so this listener does not run on success.
        mDialog.setOnCancelListener(d -> cancel());

        if (!TextUtils.isEmpty(b.title)) {
            ((TextView) root.findViewById(R.id.keyboard_tv_title)).setText(b.title);
        }
        // Close goes through the dialog's cancel, so it reports finish() the same way back press
        // does.
        root.findViewById(R.id.keyboard_tv_close).setOnClickListener(v -> mDialog.cancel());

        // Sizes below are in dp converted to pixels; for example, 44 dp at density 2.0 is 88 px.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout pinRow = root.findViewById(R.id.keyboard_ll_pin);
        for (int i = 0; i < PIN_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(20);
            box.setTextColor(Color.BLACK);
            box.setBackgroundResource(R.drawable.keyboard_pin_box);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (44 * density), ViewGroup.LayoutParams.MATCH_PARENT);
            lp.leftMargin = lp.rightMargin = (int) (3 * density);
            pinRow.addView(box, lp);
            mBoxes[i] = box;
        }

        LinearLayout keys = root.findViewById(R.id.keyboard_ll_keys);
        // Twelve labels fill four rows of three. The empty label at index 9 becomes a transparent
        // spacer with no click handler.
        String[] labels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "⌫"};
        LinearLayout row = null;
        for (int i = 0; i < labels.length; i++) {
            // New rows start at indices 0, 3, 6 and 9, so row is set before its first use.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                keys.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (54 * density)));
            }
            String label = labels[i];
            TextView key = new TextView(context);
            key.setText(label);
            key.setGravity(Gravity.CENTER);
            key.setTextSize(22);
            key.setTextColor(Color.BLACK);
            key.setBackgroundColor(label.isEmpty() ? Color.TRANSPARENT : Color.WHITE);
            if ("⌫".equals(label)) {
                key.setOnClickListener(v -> {
                    if (mPin.length() > 0) {
                        mPin.deleteCharAt(mPin.length() - 1);
                        refresh();
                    }
                });
            } else if (!label.isEmpty()) {
                // label is fresh in each iteration, so each key's lambda sends its own digit.
                key.setOnClickListener(v -> input(label));
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            // Leaves a 1-px gap to the right of every key except the third column, and below every
            // key.
            lp.setMargins(0, 0, i % 3 == 2 ? 0 : 1, 1);
            row.addView(key, lp);
        }

        // The saved PIN is preloaded into the buffer. It shows in the boxes at once and can be
        // shortened with backspace before confirming.
        if (!TextUtils.isEmpty(b.defaultPin)) {
            mPin.append(b.defaultPin);
            View confirm = root.findViewById(R.id.keyboard_tv_confirm);
            confirm.setVisibility(View.VISIBLE);
            confirm.setOnClickListener(v -> {
                // Confirm ignores an empty buffer but accepts any non-empty length, unlike digit
                // entry, which submits only at six.
                if (mPin.length() > 0) {
                    submit(mPin.toString());
                }
            });
        }
        // Fingerprint needs an Activity context and face needs an AppCompatActivity. With a plain
        // Context these entries stay hidden even when enabled.
        if (b.finger && !TextUtils.isEmpty(b.fingerPin) && context instanceof Activity) {
            View finger = root.findViewById(R.id.keyboard_tv_finger);
            finger.setVisibility(View.VISIBLE);
            finger.setOnClickListener(v -> verifyFinger((Activity) context));
        }
        if (b.face && !TextUtils.isEmpty(b.facePin) && context instanceof AppCompatActivity) {
            View face = root.findViewById(R.id.keyboard_tv_face);
            face.setVisibility(View.VISIBLE);
            face.setOnClickListener(v -> verifyFace((AppCompatActivity) context));
        }
        // Draws the preloaded default PIN, or six empty boxes.
        refresh();

        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.BOTTOM);
            if (b.bgHidden) {
                // Leaves the screen behind the keyboard undimmed.
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        mDialog.show();
        if (window != null) {
            // Called after show() so the dialog's default sizing does not override the full-width,
            // content-high bottom panel.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void input(String digit) {
        // Drops taps once the buffer is full, for example after a long default PIN.
        if (mPin.length() >= PIN_LENGTH) {
            return;
        }
        mPin.append(digit);
        refresh();
        // Submits on exactly six digits; with a three-digit default preloaded, three more taps
        // submit.
        if (mPin.length() == PIN_LENGTH) {
            submit(mPin.toString());
        }
    }

    private void refresh() {
        for (int i = 0; i < PIN_LENGTH; i++) {
            // Boxes beyond the buffer are blanked, so backspace clears the last filled box.
            mBoxes[i].setText(i < mPin.length() ? (b.hidden ? "●" : String.valueOf(mPin.charAt(i))) : "");
        }
    }

    private void verifyFinger(Activity activity) {
        FingerUtil.show(activity, new FingerprintCallback() {
            @Override
            public void onHwUnavailable() {
                toast("设备不支持指纹");
            }

            @Override
            public void onNoneEnrolled() {
                toast("您的设备尚未录入指纹信息");
            }

            @Override
            public void onSucceeded() {
                // Submits the stored pin, not whatever was typed into mPin.
                submit(b.fingerPin);
            }

            @Override
            public void onFailed() {
                toast("指纹验证失败");
            }

            @Override
            public void onUsepwd() {
                // 回到键盘输入密码
            }

            @Override
            public void onCancel() {
                // 回到键盘输入密码
            }
        });
    }

    private void verifyFace(AppCompatActivity activity) {
        FaceHelper.getInstance().authenticate(activity, new FaceCallBack() {
            @Override
            public void onSuccess() {
                submit(b.facePin);
            }

            @Override
            public void onError(String errorInfo) {
                // The SDK's own message is shown when present; otherwise a fixed text is used.
                toast(TextUtils.isEmpty(errorInfo) ? "人脸验证异常" : errorInfo);
            }

            @Override
            public void onFailure(String errorInfo) {
                toast(TextUtils.isEmpty(errorInfo) ? "人脸验证失败" : errorInfo);
            }
        });
    }

    private void submit(String pin) {
        // First caller wins, so, for example, a fingerprint success that arrives after six typed
        // digits is ignored.
        if (mDone) {
            return;
        }
        mDone = true;
        // mDialog is null in online-free mode, and it may already have been closed.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // With no listener the PIN is dropped, but mDone is still set.
        if (b.listener != null) {
            b.listener.result(pin);
        }
    }

    private void cancel() {
        if (mDone) {
            return;
        }
        mDone = true;
        if (b.listener != null) {
            b.listener.finish();
        }
    }

    private void toast(String msg) {
        Toast.makeText(b.context, msg, Toast.LENGTH_SHORT).show();
    }
}
