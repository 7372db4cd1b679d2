/*
 * Marker interface with no methods, so an implementing class has nothing to provide.
 */
package com.veltefen.idocr.sdk.listener;

public interface OnSetDeviceListener {
}
