/*
 * Stand-in for DCloud's uni-app SDK (host program): a native component. The host creates it, calls createView
 * once, attaches the view, and tells it of the activity's lifecycle; fireEvent is emitted as a JSON line.
 */
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

public abstract class UniComponent<T extends View> {
    protected UniSDKInstance mUniSDKInstance;
    private final AbsComponentData componentData;
    private T mHost;

    /**
     * The parent is dropped here, while the real component keeps it as its parent.
     */
    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        mUniSDKInstance = instance;
        componentData = basicComponentData;
    }

    protected abstract T initComponentHostView(Context context);

    public T createView() {
        mHost = initComponentHostView(getContext());
        return mHost;
    }

    public T getHostView() {
        return mHost;
    }

    public UniSDKInstance getInstance() {
        return mUniSDKInstance;
    }

    public Context getContext() {
        return mUniSDKInstance.getContext();
    }

    public void fireEvent(String type, Map<String, Object> params) {
        JSONObject line = new JSONObject();
        line.put("event", type);
        line.put("ref", componentData.getRef());
        line.put("data", params);
        mUniSDKInstance.emit(line);
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }
}
