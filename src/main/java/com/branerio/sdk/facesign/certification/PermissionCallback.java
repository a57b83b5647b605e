/*
 * Handles the result of the permission request made in doConfirm, keeping the owner activity and
 * the trimmed name for the next step. When permissions are granted it shows the entered name and
 * ID for confirmation, and NameConfirmListener handles the answer. When they are denied it shows a
 * two-button dialog whose confirm goes to SettingsListener.
 */
package com.branerio.sdk.facesign.certification;

import com.blankj.utilcode.util.PermissionUtils;
import com.branerio.sdk.facesign.ResourceIds;

class PermissionCallback implements PermissionUtils.SimpleCallback {
    
    final String name;
    
    final InputConfirmActivity owner;

    PermissionCallback(final InputConfirmActivity owner, final String name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public void onGranted() {
        // The format gets the raw field texts in name-then-ID order, not the trimmed name kept in
        // this callback.
        owner.showMessageWithListener(
                owner,
                String.format(owner.getString(ResourceIds.string.tip_dialog_name_idcard), owner.nameInput.getText(), owner.idInput.getText()),
                owner.getString(ResourceIds.string.button_ok),
                new NameConfirmListener(this)
        );
    }

    @Override
    public void onDenied() {
        owner.showDialog(owner,
                "温馨提示",
                owner.getString(ResourceIds.string.tip_webank_permisson) + ",去设置?", owner.getString(ResourceIds.string.cancel),
                owner.getString(ResourceIds.string.sure),
                new PermissionSettingsListener(this)
        );
    }
}
