/*
 * Shows one signing process and lets the user sign, reject or revoke it, or preview its signed
 * PDF. onCreate reads the record passed by open and calls getList, whose response goes through
 * showView. showView stores the details in data, fills the header and signer list, and enables the
 * buttons by the server's flags. Clicks are ignored until data is set, and each successful sign,
 * reject or revoke calls getList again. The cached PDF's file name hashes a string that includes
 * the current step's status. Closing the screen posts RefreshSignList on EventBus.
 */
package com.branerio.app.sign;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import cn.com.branerio.hospital.R;

import com.branerio.app.base.BaseActivity;
import com.branerio.app.bean.DownloadFileBean;
import com.branerio.face.FileDirUtils;
import com.branerio.pdf.ui.PdfPreviewActivity;
import com.branerio.sdk.facesign.utils.ActivityUtils;
import com.branerio.pdf.util.HashUtils;
import com.branerio.sdk.facesign.utils.PermissionHelper;
import com.branerio.sdk.facesign.ResponseCallback;
import com.branerio.sdk.facesign.api.EmpowerApi;
import com.branerio.sdk.facesign.callback.DialogCallback;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.pin.PinDialog;
import com.branerio.sdk.facesign.utils.ApiUtils;
import com.branerio.sdk.facesign.utils.ClickUtils;
import com.branerio.sdk.facesign.utils.DialogManager;
import com.branerio.sdk.facesign.utils.FileUtils;
import com.branerio.sdk.facesign.utils.JsonUtils;
import com.branerio.sdk.facesign.utils.CryptoUtils;
import com.github.jdsjlzx.recyclerview.LuRecyclerView;
import com.github.jdsjlzx.recyclerview.LuRecyclerViewAdapter;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SignDetailsActivity extends BaseActivity implements View.OnClickListener {

    TextView tvSignTitle;
    TextView tvLaunchDate;
    TextView tvEndDate;
    /**
     * Record passed in by open. Its main process id drives every reload, and its main process UUID
     * is sent on revoke.
     */
    SignListBean.RecordList record;
    AppCompatButton btnRefuse;
    AppCompatButton btnSign;
    AppCompatButton btnUndo;
    /**
     * Latest details set by showView; null until the first response, which keeps onClick from
     * acting.
     */
    SignDetailsBean data;
    private LuRecyclerView recyclerView;
    private LuRecyclerViewAdapter viewAdapter;
    private SignDetailsListAdapter adapter;
    private TextView tvRight;

    /**
     * Casts context to Activity, so it must be called from an Activity. The record travels as the
     * Serializable extra "data", and the screen starts with request code 10002.
     */
    public static void open(Context context, SignListBean.RecordList item) {
        Intent intent = new Intent(context, SignDetailsActivity.class).putExtra("data", item);
        ((Activity) context).startActivityForResult(intent, 10002);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_details);

        initView();

        back();

        // The record is read after initView; this order works because the right-button listener
        // reads it only when tapped.
        record = (SignListBean.RecordList) getIntent().getSerializableExtra("data");

        getList(record.getWfsMainProcId());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted on every destroy, whether or not anything was signed, rejected or revoked.
        EventBus.getDefault().post(new RefreshSignList());
    }

    @Override
    public void initView() {
        super.initView();

        tvSignTitle = findViewById(R.id.tv_sign_title);
        tvLaunchDate = findViewById(R.id.tv_launch_date);
        tvEndDate = findViewById(R.id.tv_sign_end_date);
        btnRefuse = findViewById(R.id.btn_refuse);
        btnSign = findViewById(R.id.btn_sign);
        btnUndo = findViewById(R.id.btn_undo);
        btnRefuse.setOnClickListener(this);
        btnSign.setOnClickListener(this);
        btnUndo.setOnClickListener(this);
        tvRight = findViewById(R.id.tv_right);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPdf(record.getWfsMainProcId());
            }
        });
        initRecyclerView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 2 matches the storage permission check in openPdf. The first denied
        // permission, or an empty result (an interrupted request), shows one dialog, and both
        // choices close the screen.
        if (2 == requestCode) {
            for (int ret : grantResults.length > 0 ? grantResults : new int[]{PackageManager.PERMISSION_DENIED}) {
                if (ret != PackageManager.PERMISSION_GRANTED) {
                    showAlertDialog(this, getString(R.string.dialog_title),
                            getString(R.string.tip_file_permisson),
                            getString(R.string.text_cancel),
                            getString(R.string.text_sure), new DialogCallback() {
                                @Override
                                public void ok() {
                                    //用户点击确定后，引导用户至设置页手动打开权限
                                    ActivityUtils.openAppSettings(SignDetailsActivity.this);
                                    finish();
                                }

                                @Override
                                public void cancel() {
                                    finish();
                                }
                            });
                    break;
                }
            }
        }
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        // The list starts empty, and the recycler view is given the LuRecyclerViewAdapter wrapper
        // rather than the inner adapter.
        adapter = new SignDetailsListAdapter(mContext, new ArrayList<>());
        viewAdapter = new LuRecyclerViewAdapter(adapter);
        recyclerView.setFooterViewColor(R.color.text_tips_grey, R.color.text_tips_grey, R.color.white);
        recyclerView.setAdapter(viewAdapter);
    }

    /**
     * Only onSuccess is handled; an unsuccessful response shows the server message in a dialog and
     * leaves the screen as it was.
     */
    private void getList(long wfsMainProcId) {
        EmpowerApi.getSignDetail(mContext, wfsMainProcId, new ResponseCallback() {

            @Override
            public void onSuccess(ResponseContent responseContent) {
                if (responseContent.isSuccess()) {
                    SignDetailsBean bean = JsonUtils.getInstance().fromJson(responseContent.getContent(), SignDetailsBean.class);
                    showView(bean);
                } else {
                    showAlertDialog(mContext, responseContent.getMessage(), getString(R.string.button_ok));
                }
            }
        });
    }

    private void showView(SignDetailsBean bean) {
        // onClick, getSubProcUuid and getSubExeStatus all read data, so it must be set before any
        // of them runs.
        data = bean;
        tvSignTitle.setText(bean.getTitle());
        tvLaunchDate.setText(bean.getStartTime());
        tvEndDate.setText(bean.getEndTime());
        // Clears the previous rows so a reload after an action does not duplicate them.
        adapter.clean();

        // Row 0 is the initiator, built from the start name and phone, and the server's sub-step
        // rows follow it. For example, two sub-steps give three rows.
        SignDetailsBean.SubDetailDtoList dto = new SignDetailsBean.SubDetailDtoList();
        dto.setSignBindName(bean.getStartBindName());
        dto.setPhoneNo(bean.getStartPhone());
        List<SignDetailsBean.SubDetailDtoList> list = new ArrayList<>();
        list.add(dto);

        adapter.addList(list);
        adapter.addList(bean.getSubDetailDtoList());
        adapter.notifyDataSetChanged();
        // Each button's enabled state mirrors one server flag and is reset on every reload; the
        // sign button is also forced visible.
        if (bean.isCanRejectedByMe()) {
            btnRefuse.setEnabled(true);
        } else {
            btnRefuse.setEnabled(false);
        }
        if (bean.isCanRevokeByMe()) {
            btnUndo.setEnabled(true);
        } else {
            btnUndo.setEnabled(false);
        }
        btnSign.setVisibility(View.VISIBLE);
        if (bean.isCanSignedByMe()) {
            btnSign.setEnabled(true);
        } else {
            btnSign.setEnabled(false);
        }
    }

    private void downloadOrderSignedFile(String signedUuid, String subExeId) {
        EmpowerApi.downloadSignedFile(mContext, signedUuid, new ResponseCallback() {

            @Override
            public void onSuccess(ResponseContent responseContent) {
                if (responseContent.isSuccess()) {
                    // The path is computed from the current data, so it matches the one
                    // isExistsFile checks in openPdf.
                    String filePath = getFilePath(signedUuid, subExeId);
                    DownloadFileBean bean = JsonUtils.getInstance().fromJson(responseContent.getContent(), DownloadFileBean.class);
                    // The file arrives as Base64 text in the JSON. It is decoded, written over any
                    // file at the same path (append is false) and then previewed.
                    byte[] pdfContent = Base64.decode(bean.getFileContentBase64(), Base64.DEFAULT);
                    FileUtils.writeBytes(new File(filePath), pdfContent, false);
                    PdfPreviewActivity.start(mContext, filePath);
                } else {
                    showAlertDialog(mContext, responseContent.getMessage(), getString(R.string.button_ok));
                }
            }
        });
    }

    private void signed(String sign, String subProcUuid) {
        EmpowerApi.signOrder(mContext, sign, subProcUuid, new ResponseCallback() {
            @Override
            public void onSuccess(ResponseContent responseContent) {
                if (responseContent.isSuccess()) {
                    showToast(responseContent.getMessage());
                    // Reloading after success refreshes the rows and button states from the
                    // server.
                    getList(record.getWfsMainProcId());
                } else {
                    showAlertDialog(mContext, responseContent.getMessage(), getString(R.string.button_ok));
                }
            }
        });
    }

    private void reject(String subProcUuid) {
        // The request is sent only after the user confirms; cancel and dismiss do nothing.
        DialogManager.getInstance().show(this, "是否确认拒签？", getString(R.string.button_cancel), getString(R.string.button_sure), new DialogCallback() {
            @Override
            public void ok() {
                EmpowerApi.rejectOrder(mContext, subProcUuid, new ResponseCallback() {
                    @Override
                    public void onSuccess(ResponseContent responseContent) {
                        if (responseContent.isSuccess()) {
                            showToast(responseContent.getMessage());
                            getList(record.getWfsMainProcId());
                        } else {
                            showAlertDialog(mContext, responseContent.getMessage(), getString(R.string.button_ok));
                        }
                    }
                });
            }

            @Override
            public void cancel() {

            }

            @Override
            public void dismiss() {

            }
        });
    }

    private void revoke(String subProcUuid) {
        DialogManager.getInstance().show(this, "是否确认撤回？", getString(R.string.button_cancel), getString(R.string.button_sure), new DialogCallback() {
            @Override
            public void ok() {
                EmpowerApi.revokeOrder(mContext, subProcUuid, new ResponseCallback() {
                    @Override
                    public void onSuccess(ResponseContent responseContent) {
                        if (responseContent.isSuccess()) {
                            showToast(responseContent.getMessage());
                            getList(record.getWfsMainProcId());
                        } else {
                            showAlertDialog(mContext, responseContent.getMessage(), getString(R.string.button_ok));
                        }
                    }
                });
            }

            @Override
            public void cancel() {

            }

            @Override
            public void dismiss() {

            }
        });
    }

    private void signInputPin(String subProcUuid) {
        PinDialog pinDialog = new PinDialog(mContext, true);
        pinDialog.setPinCallback(new PinDialog.PinCallback() {
            @Override
            public void onClickSure(Dialog dialog, StringBuilder inputPin) {
                dialog.dismiss();
                // The dialog is dismissed first. If reading the key or encrypting throws, the
                // exception is dropped and no sign request is sent.
                try {
                    // The public key is read whole from the app's assets on each confirm.
                    InputStream inPublic = mContext.getAssets().open("public.key");
                    byte[] publicBytes = new byte[inPublic.available()];
                    new DataInputStream(inPublic).readFully(publicBytes);
                    inPublic.close();
                    // The PIN's bytes are encrypted with that key and sent in the sign request as
                    // single-line Base64 (NO_WRAP).
                    String encryptPin = Base64.encodeToString(CryptoUtils.encrypt(inputPin.toString().getBytes(), publicBytes), Base64.NO_WRAP);
                    signed(encryptPin, subProcUuid);
                } catch (Exception e) {

                }
            }

            @Override
            public void onClickCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
        pinDialog.show();

    }

    @Override
    public void onClick(View v) {
        // Clicks that come before the first details arrive, or that repeat too quickly, are
        // ignored.
        if (data == null) {
            return;
        }

        if (ClickUtils.isFastClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.btn_refuse) {
            reject(getSubProcUuid());
        } else if (id == R.id.btn_sign) {
            isPinAuth(getSubProcUuid());
        } else if (id == R.id.btn_undo) {
            // Unlike sign and reject, revoke is called with the record's main process UUID, not a
            // sub-step UUID.
            revoke(record.getMainProcUuid());
        }
    }

    public String getFilePath(String signedUuid, String subExeId) {
        // This string is only hashed, never requested here. Because it includes the step status, a
        // status change gives a new file name.
        String url = ApiUtils.baseUrl + "wfsService/api/v2/supportOrderSign/downloadOrderSignedFile?signedUuid=" + signedUuid + "&subExeId=" + subExeId + "&status=" + getSubExeStatus();
        String fileDirPath = FileDirUtils.getInstance().getExternalFilesRoot(mContext) + File.separator + "pdf";
        // Creates the pdf folder under the external files root if needed, before the path is used.
        FileDirUtils.ensureDirPath(fileDirPath);
        // The file name is the upper-cased hash plus .pdf, so the same uuid, id and status always
        // map to the same file.
        String filePath = fileDirPath + File.separator + HashUtils.hash(url).toUpperCase() + ".pdf";
        return filePath;
    }

    public boolean isExistsFile(String signedUuid, String subExeId) {
        String filePath = getFilePath(signedUuid, subExeId);
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Finds the sub-step whose subId equals data's subExeId and returns its UUID. For example,
     * subExeId 7 with rows of subId 5 and 7 returns the second row's UUID. Returns an empty string
     * when data is null or nothing matches.
     */
    private String getSubProcUuid() {
        if (data == null) {
            return "";
        }
        long wfsSubProcId = data.getSubExeId();
        for (int i=0; i<data.getSubDetailDtoList().size(); i++) {
            if(wfsSubProcId == data.getSubDetailDtoList().get(i).getSubId()) {
                return data.getSubDetailDtoList().get(i).getSubProcUuid();
            }
        }
        return "";
    }

    /**
     * Same lookup as getSubProcUuid but returns the matching row's status. Otherwise it returns an
     * empty string, which then goes into the file-name hash.
     */
    private String getSubExeStatus() {
        if (data == null) {
            return "";
        }
        long wfsSubProcId = data.getSubExeId();
        for (int i=0; i<data.getSubDetailDtoList().size(); i++) {
            if(wfsSubProcId == data.getSubDetailDtoList().get(i).getSubId()) {
                return data.getSubDetailDtoList().get(i).getStatus();
            }
        }
        return "";
    }

    private void isPinAuth(String subProcUuid) {
        EmpowerApi.checkPinSet(mContext, new ResponseCallback() {
            @Override
            public void onSuccess(ResponseContent responseContent) {
                if (responseContent.isSuccess()) {
                    // Only the exact content "false" leads to the PIN dialog and the encrypted
                    // sign. Any other successful content goes to the plain confirmation and
                    // confirmSign.
                    if ("false".equals(responseContent.getContent())) {
                        signInputPin(subProcUuid);
                    } else {
                        executeSign(subProcUuid);
                    }
                } else {
                    showAlertDialog(mContext, responseContent.getMessage(), getString(R.string.button_ok));
                }
            }
        });
    }

    private void executeSign(String subProcUuid) {
        // Signs without a PIN once the user confirms; on success the details reload.
        DialogManager.getInstance().show(this, "是否确认签署？", getString(R.string.button_cancel), getString(R.string.button_sure), new DialogCallback() {
            @Override
            public void ok() {
                EmpowerApi.confirmSign(mContext, subProcUuid, new ResponseCallback() {
                    @Override
                    public void onSuccess(ResponseContent responseContent) {
                        if (responseContent.isSuccess()) {
                            showToast(responseContent.getMessage());
                            getList(record.getWfsMainProcId());
                        } else {
                            showAlertDialog(mContext, responseContent.getMessage(), getString(R.string.button_ok));
                        }
                    }
                });
            }

            @Override
            public void cancel() {

            }

            @Override
            public void dismiss() {

            }
        });
    }

    private void openPdf(long wfsMainProcId) {
        // Fetches the details again instead of using data, and runs showView, so the status used
        // in the file path is current.
        EmpowerApi.getSignDetail(mContext, wfsMainProcId, new ResponseCallback() {

            @Override
            public void onSuccess(ResponseContent responseContent) {
                if (responseContent.isSuccess()) {
                    SignDetailsBean bean = JsonUtils.getInstance().fromJson(responseContent.getContent(), SignDetailsBean.class);
                    showView(bean);
                    // Continues only when requestPermissions returns true. Otherwise the result
                    // arrives in onRequestPermissionsResult, which acts only on denial and does
                    // not open the file.
                    if (PermissionHelper.requestPermissions(SignDetailsActivity.this, 2, PermissionHelper.STORAGE_PERMISSIONS)) {
                        // A file already on disk for this uuid, id and status is previewed
                        // directly; otherwise it is downloaded, written and then previewed.
                        if (isExistsFile(bean.getSignedUuid(), String.valueOf(bean.getSubExeId()))) {
                            PdfPreviewActivity.start(mContext, getFilePath(bean.getSignedUuid(), String.valueOf(bean.getSubExeId())));
                        } else {
                            downloadOrderSignedFile(bean.getSignedUuid(), String.valueOf(bean.getSubExeId()));
                        }
                    }
                } else {
                    showAlertDialog(mContext, responseContent.getMessage(), getString(R.string.button_ok));
                }
            }
        });
    }
}
