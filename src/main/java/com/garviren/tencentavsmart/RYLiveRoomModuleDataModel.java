/*
 * Converts between the IM SDK's user-profile types and fastjson objects for the live-room module.
 * SDK profiles, custom-info byte maps, gender, friend-allow type and login status are turned into
 * JS form, and JS gender, allow type and custom info are turned back. A single lazily created
 * instance is shared through getInstance. Enumerations map to the integers 0, 1 and 2, with -1 for
 * any value outside the known set.
 */
package com.garviren.tencentavsmart;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RYLiveRoomModuleDataModel {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	public static RYLiveRoomModuleDataModel instance;
	public static RYLiveRoomModuleDataModel getInstance() {
		if(instance == null) {
			instance = new RYLiveRoomModuleDataModel();
		}
		return instance;
	}
	/**
	 * Decodes each byte value as UTF-8 text. A null map gives an empty object, and if decoding
	 * throws, that value stays an empty string.
	 */
	JSONObject jsCustomInfo(Map<String, byte[]> customInfo) {
		JSONObject customInfoJs = new JSONObject();
		if (customInfo != null) {
			Iterator iterator = customInfo.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String)iterator.next();
				byte[] value = customInfo.get(key);
				String valueStr = "";
				try {
					valueStr = new String(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				customInfoJs.put(key, valueStr);
			}
		}
		return customInfoJs;
	}
	/**
	 * Inverse of jsCustomInfo: each value is read as a string and stored as its UTF-8 bytes, or as
	 * empty bytes if encoding throws.
	 */
	public HashMap<String, byte[]> hyCustomInfo(JSONObject customInfoJs) {
		HashMap<String, byte[]> customInfo = new HashMap<>();
		Set<String> keySet = customInfoJs.keySet();
		Iterator iterator = keySet.iterator();
		while (iterator.hasNext()) {
			String key = (String)iterator.next();
			String value = customInfoJs.getString(key);
			byte[] valueBytes = new byte[]{};
			try {
				valueBytes = value.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			customInfo.put(key, valueBytes);
		}
		return customInfo;
	}
	/**
	 * A null profile becomes an empty object. Otherwise gender and allowType are remapped and
	 * custom info is decoded before the fields are copied under JS key names.
	 */
	JSONObject jsUserFullInfo(V2TIMUserFullInfo info) {
		JSONObject infoJs = new JSONObject();
		if (info == null) {
			return infoJs;
		}
		int gender = info.getGender();
		gender = jsGender(gender);
		int allowType = info.getAllowType();
		allowType = jsFriendAllowType(allowType);
		JSONObject customInfo = jsCustomInfo(info.getCustomInfo());
		infoJs.put("userId", info.getUserID());
		infoJs.put("nickName", info.getNickName());
		infoJs.put("faceUrl", info.getFaceUrl());
		infoJs.put("selfSignature", info.getSelfSignature());
		infoJs.put("gender", gender);
		infoJs.put("role", info.getRole());
		infoJs.put("level", info.getLevel());
		infoJs.put("birthday", info.getBirthday());
		infoJs.put("allowType", allowType);
		infoJs.put("customInfo", customInfo);
		return infoJs;
	}
	/**
	 * A null or empty input gives an empty array; otherwise the array holds one object per
	 * profile, in list order.
	 */
	JSONArray jsUserFullInfoList(List<V2TIMUserFullInfo> infos) {
		JSONArray infoList = new JSONArray();
		if (infos == null || infos.isEmpty()) {
		  return infoList;
		}
		Iterator<V2TIMUserFullInfo> iterator = infos.iterator();
		while (iterator.hasNext() != false) {
		  V2TIMUserFullInfo info = iterator.next();
		  JSONObject infoJs = jsUserFullInfo(info);
		  infoList.add(infoJs);
		}
		return infoList;
	}
	/**
	 * Values 0 to 2 pass through unchanged; anything else, for example 5, returns -1.
	 */
	private int jsFriendAllowType(int type) {
		if (0 == type) {
			return 0;
		}
		if (1 == type) {
			return 1;
		}
		if (2 == type) {
			return 2;
		}
		return -1;
	}
	int hyFriendAllowType(int jsAllowType) {
		switch (jsAllowType) {
			case 0:
				return 0;
			case 1:
				return 1;
			case 2:
				return 2;
			default:
				return -1;
		}
	}
	/**
	 * Reverse of jsGender; for example, 2 becomes V2TIM_GENDER_FEMALE and 3 becomes -1.
	 */
	int hyGender(int jsGender) {
		switch(jsGender) {
			case 0:
				return V2TIMUserFullInfo.V2TIM_GENDER_UNKNOWN;
			case 1:
				return V2TIMUserFullInfo.V2TIM_GENDER_MALE;
			case 2:
				return V2TIMUserFullInfo.V2TIM_GENDER_FEMALE;
			default:
				return -1;
		}
	}
	private int jsGender(int gender) {
		if (V2TIMUserFullInfo.V2TIM_GENDER_UNKNOWN == gender) {
			return 0;
		}
		if (V2TIMUserFullInfo.V2TIM_GENDER_MALE == gender) {
			return 1;
		}
		if (V2TIMUserFullInfo.V2TIM_GENDER_FEMALE == gender) {
			return 2;
		}
		return -1;
	}
	/**
	 * Used by getLoginStatus; for example, V2TIM_STATUS_LOGINING returns 1, and an unknown status
	 * returns -1.
	 */
	int jsLoginStatus(int status) {
		if (V2TIMManager.V2TIM_STATUS_LOGINED == status) {
			return 0;
		}
		if (V2TIMManager.V2TIM_STATUS_LOGINING == status) {
			return 1;
		}
		if (V2TIMManager.V2TIM_STATUS_LOGOUT == status) {
			return 2;
		}
		return -1;
	}
}
