/*
 * Acts on the name-and-ID confirmation dialog. It compares the trimmed name captured at permission
 * time with the name stored in CloudBizInfo. A mismatch reports -1 with OTHER_ERROR to
 * CertificationManager and goes no further. A match calls verifyInput with the current field
 * texts, untrimmed. Cancel does nothing.
 */
package com.branerio.sdk.facesign.certification;

import com.branerio.sdk.facesign.CaErrorCode;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;

class NameConfirmListener extends SimpleCallbackAdapter {

    final PermissionCallback permissionCallback;

    NameConfirmListener(final PermissionCallback permissionCallback) {
        super();
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onConfirm() {
        String accountName = CloudBizInfo.getInstance(permissionCallback.owner).getName();
        // The comparison is exact, including case and whitespace, and a null stored name counts as
        // a mismatch.
        if (!permissionCallback.name.equals(accountName)) {
            CertificationManager.getInstance().notifyResult(-1, CaErrorCode.OTHER_ERROR.getErrorCode(), "实名信息不一致");
        } else {
            InputConfirmActivity inputConfirmActivity = permissionCallback.owner;
            inputConfirmActivity.verifyInput(inputConfirmActivity.nameInput.getText().toString(), permissionCallback.owner.idInput.getText().toString());
        }
    }

    @Override
    public void onCancel() {
    }
}
