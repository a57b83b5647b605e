package com.webank.wbcloudfaceverify2.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.webank.wbcloudfaceverify2.R;
import com.webank.wbcloudfaceverify2.ui.fragment.FaceRecordFragment;
import com.webank.wbcloudfaceverify2.ui.fragment.FaceResultFragment;
import com.webank.wbcloudfaceverify2.ui.fragment.UploadVideoFragment;

/**
 * The face verification screen: one fragment container that shows the record page first, then
 * the upload page and the result page. The fragments report the result to the SDK listeners
 * themselves and finish this activity.
 */
public class FaceVerifyActivity extends Activity {

    public enum FragmentType {
        FaceRecordFragment, UploadVideoFragment, FaceResultFragment
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        if (savedInstanceState == null) {
            replaceFragment(FragmentType.FaceRecordFragment, null);
        }
    }

    /**
     * Shows the page of the given type in place of the current one, with args as its arguments.
     */
    public void replaceFragment(FragmentType type, Bundle args) {
        Fragment fragment;
        switch (type) {
            case UploadVideoFragment:
                fragment = new UploadVideoFragment();
                break;
            case FaceResultFragment:
                fragment = new FaceResultFragment();
                break;
            default:
                fragment = new FaceRecordFragment();
                break;
        }
        fragment.setArguments(args);
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, type.name())
                .commitAllowingStateLoss();
    }
}
