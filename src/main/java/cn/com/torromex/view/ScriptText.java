/*
 * Shows every text with its first and last four characters kept and the rest starred, so an
 * 18-character ID shows as 1101**********5678. Texts of eight characters or fewer, and null, pass
 * through unchanged, and getText returns only the masked form.
 */
package cn.com.torromex.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 脱敏显示的文本(证件号等)：保留前4位与后4位，中间以 * 代替。8位及以下原样显示。
 */
public class ScriptText extends AppCompatTextView {

    public ScriptText(Context context) {
        super(context);
    }

    public ScriptText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(mask(text), type);
    }

    private static CharSequence mask(CharSequence text) {
        if (text == null || text.length() <= 8) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        sb.append(text, 0, 4);
        for (int i = 4; i < text.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(text, text.length() - 4, text.length());
    }
}
