/*
 * Confirm in the denied-permission dialog opens this app's system settings page so the user can
 * grant the permissions. The stored callback gives the activity.
 */
package com.branerio.sdk.facesign.certification;

import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;
import com.branerio.sdk.facesign.utils.ActivityUtils;

class PermissionSettingsListener extends SimpleCallbackAdapter {

    final PermissionCallback permissionCallback;

    PermissionSettingsListener(final PermissionCallback permissionCallback) {
        super();
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onConfirm() {
        ActivityUtils.openAppSettings(permissionCallback.owner);
    }
}
