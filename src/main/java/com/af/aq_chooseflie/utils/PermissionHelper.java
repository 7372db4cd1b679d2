/*
 * Wraps one permission request for an activity. A permission that is already granted reports
 * success through the interface at once with the request code. Otherwise the system dialog is
 * shown and nothing is reported here, so the activity has to route its own result callback to
 * requestPermissionsSuccess or requestPermissionsFail with the same code.
 */
package com.af.aq_chooseflie.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 申请权限帮助类：已有权限时立即回调成功，否则向系统申请，结果交给 Activity 的 onRequestPermissionsResult
 */
public class PermissionHelper {
    private Activity mActivity;
    private PermissionInterface mPermissionInterface;

    public PermissionHelper(Activity activity, PermissionInterface permissionInterface) {
        this.mActivity = activity;
        this.mPermissionInterface = permissionInterface;
    }

    public void requestPermissions(String permission, int requestCode) {
        // Reporting the request code lets a caller with several requests tell them apart.
        if (ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED) {
            mPermissionInterface.requestPermissionsSuccess(requestCode);
        } else {
            ActivityCompat.requestPermissions(mActivity, new String[]{permission}, requestCode);
        }
    }
}
