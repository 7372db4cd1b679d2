package com.garviren.tencentavsmart;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;

import io.dcloud.host.HostTestBase;

/** A test of the AV Smart plug-ins: the licence check's refusal, and the test's own licence. */
public abstract class RYAVSmartTestBase extends HostTestBase {
    /**
     * The message answered when the licence check refuses.
     */
    protected static final String REFUSED = "您未注册sdktoken平台应用, 请先开通";

    /** Behind the licence check: this test's own licence answers yes. */
    protected void licensed() {
        // Swaps the shared instance for one whose checkAuth always passes.
        RYAVSmartUtils.instance = new RYAVSmartUtils() {
            @Override
            public Boolean checkAuth(String method, JSONObject config) {
                return true;
            }
        };
    }

    @After
    public void dropLicence() {
        // Reset after every test, so one test's licence never carries into the next.
        RYAVSmartUtils.instance = null;
    }

    protected void run(String calls) {
        host.run("[" + calls + "]");
    }
}
