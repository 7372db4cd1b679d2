/* Stand-in for DCloud's uni-app SDK (host program): a JS callback. */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
