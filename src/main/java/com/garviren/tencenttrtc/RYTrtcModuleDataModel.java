/*
 * Holds no state; getInstance lazily creates one shared instance on first call.
 */
package com.garviren.tencenttrtc;

public class RYTrtcModuleDataModel {

	public static RYTrtcModuleDataModel instance;

	public static RYTrtcModuleDataModel getInstance() {
		if (instance == null) {
			instance = new RYTrtcModuleDataModel();
		}
		return instance;
	}

}
