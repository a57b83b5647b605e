/*
 * Base fragment that gives subclasses the same dialog, loading and toast shortcuts as the base
 * activity. It also offers an attachment check that callbacks can use before touching the host
 * activity. `context` is taken from `getContext()` in `onCreate`, so toasts depend on that call
 * having happened.
 */
package com.branerio.app.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.com.branerio.hospital.R;

import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;
import com.branerio.sdk.facesign.utils.DialogHelper;
import com.branerio.sdk.facesign.utils.LoadingDialogHelper;

public class BaseFragment extends Fragment {
    protected Context context;
    protected Context mContext;

    public boolean isActivityNoAlive() {
        FragmentActivity activity = getActivity();
        // Returns true when the fragment is not added or has no host activity; callers use this to
        // skip UI work after detachment.
        return !isAdded() || activity == null;
    }


    public void showAlertDialog(Context context, String content, String finishButton) {
        showDialog(context, null, content, "", finishButton, null);
    }

    public void showMessageDialogWithListener(Context context, String content, String finishButton, final SimpleCallbackAdapter listener) {
        showDialog(context, null, content, "", finishButton, listener);
    }

    public void showTitledDialogWithListener(Context context,String title, String content, String finishButton, final SimpleCallbackAdapter listener) {
        showDialog(context, title, content, "", finishButton, listener);
    }

    public void dismiss() {
        // Hides the loading dialog held by the shared helper singleton, whichever screen showed
        // it.
        LoadingDialogHelper.getInstance().dismissLoading();
    }

    public void showDialog(Context context, String title, String content, String cText, String finishButton, final SimpleCallbackAdapter listener) {
        DialogHelper.getInstance().showTitledDialog(context, title, content, cText, finishButton, listener);
    }

    public void showLoading(Context context) {
        // `getString` needs an attached fragment, so calling this after detachment fails.
        LoadingDialogHelper.getInstance().showProgress(context, "", getString(R.string.tip_dialog_loadding), true);
    }

    public void showToast(@StringRes int messageID) {
        Toast.makeText(context, messageID, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here; it is not refreshed if the fragment is later attached to another
        // host.
        context = getContext();
        mContext = context;
    }


}
