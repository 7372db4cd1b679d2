/*
 * Hooks into the uni-app application lifecycle so that the shared SVGAParser is initialised before
 * any SvgaView decodes an animation. Both the main-process onCreate and sub-process creation run
 * the same initialisation.
 */
package com.gui.svga;

import android.app.Application;

import com.gui.svga.util.LogUtil;
import com.opensource.svgaplayer.SVGAParser;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class SvgaAppProxy implements UniAppHookProxy {
    private final String TAG = "SvgaAppProxy";

    @Override
    public void onSubProcessCreate(Application application) {
        LogUtil.e("=========================================");
        LogUtil.e("=== SvgaAppProxy onSubProcessCreate ==");
        LogUtil.e("=========================================");
        // Each process has its own static parser, so a sub-process needs its own init.
        initSvgaImageView(application);
    }

    @Override
    public void onCreate(Application mainApp) {
        LogUtil.e("=========================================");
        LogUtil.e("=== SvgaAppProxy onCreate ==");
        LogUtil.e("=========================================");
        initSvgaImageView(mainApp);
    }

    public void initSvgaImageView(Application application) {
        // SVGAParser使用之前，需要初始化parser
        SVGAParser.Companion.shareParser().init(application.getBaseContext());
    }
}
