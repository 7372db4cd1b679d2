/*
 * Stand-in for DCloud's uni-app SDK (a host program that is not served): the page instance that modules and
 * components run in. What they hand to the runtime (events, callbacks) is emitted as one JSON line each.
 */
package io.dcloud.feature.uniapp;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AbsSDKInstance {
    private final Context context;
    /** every line emitted so far, in order */
    public final List<JSONObject> emitted = Collections.synchronizedList(new ArrayList<>());

    public AbsSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        JSONObject line = new JSONObject();
        line.put("globalEvent", eventName);
        line.put("data", params);
        emit(line);
    }

    public void emit(JSONObject line) {
        emitted.add(line);
        System.out.println(line.toJSONString());
    }
}
