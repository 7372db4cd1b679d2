/*
 * Stand-in for DCloud's uni-app SDK instance (host program). rewriteUri turns a relative path into a file: URI
 * under the working directory, where the real runtime resolves it under the app's folders.
 */
package io.dcloud.feature.uniapp;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class UniSDKInstance extends AbsSDKInstance {

    public UniSDKInstance(Context context) {
        super(context);
    }

    public Uri rewriteUri(Uri uri, String type) {
        if (uri.getScheme() != null) {
            return uri;
        }
        return Uri.fromFile(new File(uri.getPath()).getAbsoluteFile());
    }
}
