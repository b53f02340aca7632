/*
 * Adapts TextWatcher so that a listener receives the EditText and its full new text as a String on
 * every change; the before and after callbacks do nothing.
 */
package com.dorrito.stockapp.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class EditTextWatcher implements TextWatcher {
    private final EditText editText;
    private final EditTextChangeListener listener;

    public EditTextWatcher(EditText editText, EditTextChangeListener listener) {
        this.editText = editText;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        listener.onEditTextChanged(editText, s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) { }

    /**
     * Receives the watched EditText along with the text, so one listener can serve several fields.
     */
    public interface EditTextChangeListener {
        void onEditTextChanged(EditText editText, String string);
    }
}
