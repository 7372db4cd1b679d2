/*
 * Bridges the JS side to the chooser screen. open keeps the options and this module in static
 * fields and starts MainActivity, whose pages read the options. onCallBack later sends the chosen
 * items to the callback given to open. Because the fields are static, a second open replaces the
 * first one's options and module.
 */
package com.af.aq_chooseflie.uni;

import android.content.Context;
import android.content.Intent;

import com.af.aq_chooseflie.activity.MainActivity;
import com.af.aq_chooseflie.model.Mulu;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class openMode extends UniModule {
    public static JSONObject mOptions; // size, types, toast, paths, isDown
    public static openMode mopenMde;
    private UniJSCallback mCallback;

    /**
     * 打开文件选择
     */
    @UniJSMethod(uiThread = true)
    public void open(JSONObject options, UniJSCallback callback) {
        // Stored before the activity starts, because category pages read mOptions in their
        // constructors.
        mOptions = options;
        mopenMde = this;
        mCallback = callback;
        Context context = mUniSDKInstance.getContext();
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * 选中的文件交回 JS，当场复制：MainActivity 关闭时会清空列表
     */
    public void onCallBack(ArrayList<Mulu> mulus) {
        mCallback.invoke(JSON.toJSON(mulus));
    }
}
