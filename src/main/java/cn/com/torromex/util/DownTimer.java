package cn.com.torromex.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Countdown for "get code" buttons: while it runs the view is disabled and shows the seconds
 * left; at the end its own text and state come back. cancel() leaves the view as it is.
 */
public class DownTimer extends CountDownTimer {
    private final TextView mTextView;
    private final CharSequence mText;

    public DownTimer(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mTextView = textView;
        mText = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setEnabled(false);
        mTextView.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        mTextView.setText(mText);
        mTextView.setEnabled(true);
    }
}
