package cn.com.torromex.base;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher for callers that only care about onTextChanged.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
