/*
 * Confirm in the denied-permission dialog opens this app's system settings page so the user can
 * grant the permissions. The stored callback gives the activity.
 */
package com.branerio.sdk.facesign.certification;

import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;
import com.branerio.sdk.facesign.utils.ActivityUtils;

class InputConfirmActivity$PermissionCallback$SettingsListener extends SimpleCallbackAdapter {

    final InputConfirmActivity$PermissionCallback permissionCallback;

    InputConfirmActivity$PermissionCallback$SettingsListener(final InputConfirmActivity$PermissionCallback permissionCallback) {
        super();
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onConfirm() {
        ActivityUtils.openAppSettings(permissionCallback.owner);
    }
}
