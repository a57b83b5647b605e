/*
 * Confirm in the denied-permission dialog opens this app's system settings page so the user can
 * grant the permissions. The stored callback is not read.
 */
package com.branerio.sdk.facesign.certification;

import com.blankj.utilcode.util.PermissionUtils;
import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;

class InputConfirmActivity$PermissionCallback$SettingsListener extends SimpleCallbackAdapter {

    final InputConfirmActivity$PermissionCallback permissionCallback;

    InputConfirmActivity$PermissionCallback$SettingsListener(final InputConfirmActivity$PermissionCallback permissionCallback) {
        super();
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onConfirm() {
        PermissionUtils.launchAppDetailsSettings();
    }
}
