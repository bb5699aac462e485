package cn.com.torromex.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 防重复点击的按钮：上次点击后1秒内的点击被忽略。Adapters bind the same row view as an SccaText too.
 */
public class SccaButton extends SccaText {

    public SccaButton(Context context) {
        super(context);
    }

    public SccaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
