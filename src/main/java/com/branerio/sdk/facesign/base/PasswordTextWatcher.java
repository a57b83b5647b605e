package com.branerio.sdk.facesign.base;

import android.widget.EditText;

/**
 * The PIN watcher of the check and reset screens; the rules are EventReporter's.
 */
public class PasswordTextWatcher extends EventReporter {

    public PasswordTextWatcher(EditText editText, OnRuleChangedListener listener) {
        super(editText, listener);
    }
}
