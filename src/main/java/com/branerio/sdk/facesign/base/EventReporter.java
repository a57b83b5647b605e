/*
 * Checks and limits the text of an EditText as a PasswordValidator. isValid accepts only ASCII
 * letters and digits. isStrongPassword also needs at least one digit, one lowercase and one
 * uppercase letter. onTextChanged cuts the input to 18 characters and keeps the cursor in range.
 * After each edit the listener, when set, is told that the rule state may have changed.
 */
package com.branerio.sdk.facesign.base;

import android.text.Editable;
import android.text.Selection;
import android.widget.EditText;

public class EventReporter extends PasswordValidator {

    String alnumPattern = "^[0-9a-zA-Z]+$";
    /**
     * Example: "Abc123" matches, while "abc123" fails because it has no uppercase letter.
     */
    String passwordPattern = "^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])[a-zA-Z0-9]+$";

    public EventReporter(EditText editText, OnRuleChangedListener listener) {
        super(editText, listener);
    }

    /**
     * The cap onTextChanged enforces.
     */
    private int maxLength = 18;

    @Override
    public boolean isValid() {
        return editText.getText().toString().matches(alnumPattern);
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        editText.removeTextChangedListener(this);
        editText.addTextChangedListener(this);
        if (listener != null) listener.onRuleChanged();
    }

    @Override
    public boolean isStrongPassword() {
        return editText.getText().toString().matches(passwordPattern);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Editable editable = editText.getText();
        int length = editable.length();
        // Example: pasting to 20 characters with the cursor at 20 leaves the first 18 and moves
        // the cursor to 18. setText fires this method again, but at length 18 nothing more is cut.
        if (length > maxLength) {
            int selection = Selection.getSelectionEnd(editable);
            String str = editable.toString();
            //截取新字符串
            str = str.substring(0, maxLength);
            editText.setText(str);
            editable = editText.getText();
            //新字符串的长度
            int newLen = editable.length();
            if (selection > newLen) {
                // 添加后超过masLength 就定位在末尾
                selection = newLen;
            }
            //恢复光标的位置
            Selection.setSelection(editable, selection);
        }
    }

}
