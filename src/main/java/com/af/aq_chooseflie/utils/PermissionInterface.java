/*
 * Callbacks keyed by the request code given to PermissionHelper.requestPermissions.
 */
package com.af.aq_chooseflie.utils;

public interface PermissionInterface {
    void requestPermissionsSuccess(int requestCode);

    void requestPermissionsFail(int requestCode);
}
