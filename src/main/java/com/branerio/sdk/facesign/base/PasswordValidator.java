package com.branerio.sdk.facesign.base;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * PIN rules of one EditText. validate is the strong rule (letters and digits, with a digit, a
 * lowercase and an uppercase letter); validateDefault and isDefaultValid only need letters and
 * digits. The TextWatcher methods do nothing here.
 */
public abstract class PasswordValidator implements TextWatcher {
    protected EditText editText;
    protected OnRuleChangedListener listener;

    public PasswordValidator(EditText editText, OnRuleChangedListener listener) {
        this.editText = editText;
        this.listener = listener;
    }

    public abstract boolean isValid();

    public abstract boolean isStrongPassword();

    public boolean validate() {
        return isValid() && isStrongPassword();
    }

    public boolean validateDefault() {
        return isValid();
    }

    public boolean isDefaultValid() {
        return validateDefault();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public interface OnRuleChangedListener {
        void onRuleChanged();
    }
}
