/*
 * Opens the settings screen where the user can grant this app broad storage access.
 */
package com.af.aq_chooseflie.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class PermissionUtils {
    /**
     * 打开本应用的“所有文件访问权限”设置页
     */
    public static void getAllStorage(Activity activity) {
        // From API level R the all-files access page is opened; older levels fall back to the app
        // details page. Both pages take the package: URI to open this app's entry.
        Intent intent = new Intent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION : Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
