/*
 * Lets the user confirm a name and ID number, then runs a server comparison and a face
 * verification. The start method launches it with an ID model, a photo path and auth info.
 * onCreate uses the model and photo when both are present; otherwise it fills the fields from the
 * auth info. Confirming checks the fields, requests storage, camera and microphone permissions and
 * shows a confirmation dialog. After the name matches the stored business info, verifyInput sends
 * the photo as Base64 through submitVerification. A good response starts the face check, whose
 * outcome goes to CertificationManager. Any ResultEvent on the event bus closes the screen.
 */
package com.branerio.sdk.facesign.certification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import android.Manifest;
import com.branerio.sdk.facesign.CaErrorCode;
import com.branerio.sdk.facesign.ResourceIds;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.base.BaseActivity;
import com.branerio.sdk.facesign.easywebank.FaceVerifyManager;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.model.IDInfoModel;
import com.branerio.sdk.facesign.model.PersonAuthInfo;
import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;
import com.branerio.sdk.facesign.utils.Base64Utils;
import com.branerio.sdk.facesign.utils.PermissionHelper;
import com.branerio.sdk.facesign.utils.StringUtils;
import com.webank.wbcloudfaceverify2.ui.FaceVerifyStatus;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InputConfirmActivity extends BaseActivity {
    private IDInfoModel idInfo;
    /**
     * Set only when both the "id" and "photoPath" extras are present. Otherwise it is null, and
     * verifyInput then shows the data error.
     */
    private String photoPath;
    private ComparisonIdRequest faceVerifier;
    /**
     * Package-private so the callback classes can enable, disable and read these views.
     */
    Button confirmButton;
    
    EditText nameInput;
    
    EditText idInput;

    /**
     * An empty name returns with no message, but an empty ID shows an error. A lowercase x is
     * uppercased, so "12345x" becomes "12345X". The button is disabled and loading shown before
     * the photo check. The no-photo branch undoes both, then shows a dialog whose confirm closes
     * the screen.
     */
    final void verifyInput(String name, String idcard) {
        if (name == null || name.length() == 0) {
            return;
        }
        if (idcard == null || idcard.length() == 0) {
            showMessage(
                    context,
                    getString(ResourceIds.string.error_null_idcard),
                    getString(ResourceIds.string.button_ok)
            );
            return;
        }

        if (idcard.contains("x")) {
            idcard = idcard.replace('x', 'X');
        }
        // submit data
        confirmButton.setEnabled(false);
        showLoading(this);

        if (!StringUtils.isEmpty(photoPath)) {
            submitVerification(name, idcard);
        } else {
            hideLoading();
            confirmButton.setEnabled(true);
            showMessageWithListener(
                    context,
                    getString(ResourceIds.string.error_data),
                    getString(ResourceIds.string.button_ok),
                    new SimpleCallbackAdapter() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }

                        @Override
                        public void onCancel() {
                        }
                    }
            );
        }

    }

    /**
     * Success reports status 1 with the returned string. Cancel, error and failure report -1 with
     * their code and message. The loading callbacks disable the confirm button while the flow
     * shows its own progress.
     */
    final void startFaceVerify(String name, String idcard) {
        FaceVerifyManager.getInstance().startVerify(context, name, idcard, "1", FaceVerifyStatus.Mode.ADVANCED, new FaceVerifyManager.VerifyCallback() {
            @Override
            public void onSuccess(String str) {
                CertificationManager.getInstance().notifyResult(1, CaErrorCode.WEBANK_ERROR.getErrorCode(), str);
            }

            @Override
            public void onShowLoading() {
                confirmButton.setEnabled(false);
                showLoading(InputConfirmActivity.this);
            }

            @Override
            public void onHideLoading() {
                confirmButton.setEnabled(true);
                hideLoading();
            }

            @Override
            public void onCancel(int type, String str) {
                CertificationManager.getInstance().notifyResult(-1, CaErrorCode.USER_CANCEL_CODE.getErrorCode(), CaErrorCode.USER_CANCEL_CODE.getMsg());
            }

            @Override
            public void onError(int loginType, String errorMsg) {
                CertificationManager.getInstance().notifyResult(-1, CaErrorCode.WEBANK_ERROR.getErrorCode(), errorMsg);
            }

            @Override
            public void onFailure(int loginType, String errorMsg) {
                CertificationManager.getInstance().notifyResult(-1, CaErrorCode.WEBANK_ERROR.getErrorCode(), errorMsg);
            }
        });
    }

    /**
     * Colours come from SdkManager's static fields. Color.parseColor throws
     * IllegalArgumentException on a badly formed value.
     */
    private void setupToolbar() {
        findViewById(ResourceIds.id.toolbar).setBackgroundColor(Color.parseColor(SdkManager.navBarColor));
        ((TextView) findViewById(ResourceIds.id.tv_title)).setTextColor(Color.parseColor(SdkManager.navBarTitleColor));
        findViewById(ResourceIds.id.rl_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The extra keys here must match the ones onCreate reads.
     */
    public static void start(Context context, IDInfoModel model, String filePath, PersonAuthInfo authInfo) {
        Intent intent = new Intent(context, InputConfirmActivity.class);
        intent.putExtra("id", model);
        intent.putExtra("photoPath", filePath);
        intent.putExtra("info", authInfo);
        context.startActivity(intent);
    }

    /**
     * Reads the whole photo file into Base64 and sends it with the relBizNo from CloudBizInfo. The
     * callback holds the name and ID so a timeout retry can resend the same values.
     */
    final void submitVerification(final String inputName, final String inputIdCard) {
        try {
            File file = new File(photoPath);
            String encoded = Base64Utils.fileToBase64(file);
            CloudBizInfo cloudBizInfo = CloudBizInfo.getInstance(context);
            faceVerifier.requestComparison(
                    this, cloudBizInfo.getRelBizNo(), inputName, inputIdCard, encoded,
                    new VerifyRequestCallback(this, inputName, inputIdCard)
            );
        } catch (Exception e) {
            hideLoading();
            confirmButton.setEnabled(true);
            showMessage(
                    context,
                    getString(ResourceIds.string.error_data),
                    getString(ResourceIds.string.button_ok)
            );
        }
    }

    /**
     * Needs idInfo to be set already; a missing name or ID is shown as an empty field.
     */
    @Override
    public void initView() {
        this.confirmButton = (Button) findViewById(ResourceIds.id.confirm_btn);
        setupToolbar();
        nameInput = (EditText) findViewById(ResourceIds.id.et_name);
        idInput = (EditText) findViewById(ResourceIds.id.et_identity);
        nameInput.setText(StringUtils.isEmpty(idInfo.getName()) ? "" : idInfo.getName());
        idInput.setText(StringUtils.isEmpty(idInfo.getCertid()) ? "" : idInfo.getCertid());
    }

    /**
     * The name is trimmed, but the ID text is only checked for emptiness. The trimmed name travels
     * with the permission callback for the later account-name comparison.
     */
    public void doConfirm(View view) {
        String name = nameInput.getText().toString().trim();
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(idInput.getText())) {
            Toast.makeText(context, getString(ResourceIds.string.tip_input_name_idcard), Toast.LENGTH_SHORT).show();
        } else {
            // Storage, camera and microphone; the answer goes to the callback here or in
            // onRequestPermissionsResult.
            permissionCallback = new PermissionCallback(this, name);
            if (PermissionHelper.requestPermissions(this, 5, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
                permissionCallback.onGranted();
            }
        }
    }

    private PermissionCallback permissionCallback;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 5 && permissionCallback != null) {
            for (int result : grantResults.length > 0 ? grantResults : new int[]{PackageManager.PERMISSION_DENIED}) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionCallback.onDenied();
                    return;
                }
            }
            permissionCallback.onGranted();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.layout.certification_activity_input_confirm);
        this.faceVerifier = new ComparisonIdRequest();
        // Both extras must be present to use the scanned model; otherwise the fields come from the
        // "info" auth object.
        if (getIntent().getSerializableExtra("id") != null && getIntent().hasExtra("photoPath")) {
            this.idInfo = (IDInfoModel) getIntent().getSerializableExtra("id");
            this.photoPath = getIntent().getStringExtra("photoPath");
        } else {
            this.idInfo = new IDInfoModel();
            PersonAuthInfo personAuthInfo = (PersonAuthInfo) getIntent().getSerializableExtra("info");
            // Without auth info it returns before the event bus registration and initView, so the
            // view fields stay unbound.
            if (personAuthInfo == null) {
                return;
            }
            this.idInfo.setName(personAuthInfo.getPersonName());
            this.idInfo.setCertid(personAuthInfo.getIdNo());
        }
        // The guard keeps the activity from being registered twice with the default bus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        SdkManager.restoreSite(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The same guard is used because the early return in onCreate can leave the activity
        // unregistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        hideLoading();
    }

    /**
     * Any ResultEvent finishes the screen, whatever it contains.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ResultEvent resultEvent) {
        finish();
    }
}
