/* Stand-in for DCloud's uni-app SDK (host program): an app hook, called when the app starts. */
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    void onSubProcessCreate(Application application);

    void onCreate(Application application);
}
