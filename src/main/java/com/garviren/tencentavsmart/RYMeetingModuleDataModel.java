/*
 * Converts values between the JS-side JSON shapes and the IM SDK's user-info types for the meeting
 * module. js-prefixed methods turn SDK values into JSON objects or JS codes; hy-prefixed methods
 * go the other way. On the JS side custom info is held as strings, and on the SDK side as UTF-8
 * bytes. Enum-like ints are mapped through if-chains that fall back to -1 for any value they do
 * not recognize.
 */
package com.garviren.tencentavsmart;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RYMeetingModuleDataModel {

    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    public static RYMeetingModuleDataModel instance;

    public static RYMeetingModuleDataModel getInstance() {
        if (instance == null) {
            instance = new RYMeetingModuleDataModel();
        }

        return instance;
    }

    public HashMap<String, byte[]> hyCustomInfo(JSONObject customInfo) {
        HashMap<String, byte[]> hashMap = new HashMap<>();
        Set<String> customInfoKeys = customInfo.keySet();
        for (String key: customInfoKeys) {
            // Values are read with getString, so a number or nested object becomes its string form
            // before encoding. For example, {"k":12} stores the bytes of "12".
            String value = customInfo.getString(key);
            hashMap.put(key, value.getBytes(StandardCharsets.UTF_8));
        }

        return hashMap;
    }

    JSONObject jsCustomInfo(Map<String, byte[]> customInfo) {
        JSONObject customInfoResult = new JSONObject();

        // A null map yields an empty JSON object instead of null, so "customInfo" is always
        // present in user JSON.
        if (customInfo != null) {
            Set<String> customInfoKeys = customInfo.keySet();
            for (String key: customInfoKeys) {
                byte[] value = customInfo.get(key);
                // Decoded as UTF-8, the reverse of hyCustomInfo, so a string stored through the
                // module round-trips unchanged.
                customInfoResult.put(key, new String(value, StandardCharsets.UTF_8));
            }
        }

        return customInfoResult;
    }

    JSONObject jsUserFullInfo(V2TIMUserFullInfo info) {
        JSONObject result = new JSONObject();

        if (info == null) {
            // A null info becomes an empty object, so list output keeps one entry per input
            // element.
            return result;
        }

        int jsGender = jsGender(info.getGender());
        int jsFriendAllowType = jsFriendAllowType(info.getAllowType());
        JSONObject customInfo = jsCustomInfo(info.getCustomInfo());

        result.put("selfSignature", info.getSelfSignature());
        result.put("gender", jsGender);
        result.put("allowType", jsFriendAllowType);
        result.put("userId", info.getUserID());
        result.put("nickName", info.getNickName());
        // The face URL is written under both "faceURL" and "faceUrl", so JS can read either
        // spelling.
        result.put("faceURL", info.getFaceUrl());
        result.put("faceUrl", info.getFaceUrl());
        result.put("role", info.getRole());
        result.put("level", info.getLevel());
        result.put("birthday", info.getBirthday());
        result.put("customInfo", customInfo);

        return result;
    }

    JSONArray jsUserFullInfoList(List<V2TIMUserFullInfo> infoList) {
        JSONArray result = new JSONArray();

        // A null or empty list both yield an empty array, never null.
        if (infoList == null || infoList.isEmpty()) {
            return result;
        }

        for (V2TIMUserFullInfo info : infoList) {
            JSONObject jsInfo = jsUserFullInfo(info);
            result.add(jsInfo);
        }

        return result;
    }

    /**
     * Values 0, 1 and 2 pass through unchanged; anything else becomes -1. For example, 5 gives -1.
     */
    private int jsFriendAllowType(int V2FriendAllowType) {
        int result = -1;

        if (0 == V2FriendAllowType) {
            result = 0;
        } else if (1 == V2FriendAllowType) {
            result = 1;
        } else if (2 == V2FriendAllowType) {
            result = 2;
        }

        return result;
    }

    private int jsGender(int V2Gender) {
        int result = -1;

        if (0 == V2Gender) {
            result = 0;
        } else if (1 == V2Gender) {
            result = 1;
        } else if (2 == V2Gender) {
            result = 2;
        }

        return result;
    }

    int hyFriendAllowType(int jsFriendAllowType) {
        int result = -1;

        if (0 == jsFriendAllowType) {
            result = 0;
        } else if (1 == jsFriendAllowType) {
            result = 1;
        } else if (2 == jsFriendAllowType) {
            result = 2;
        }

        return result;
    }

    int hyGender(int jsGender) {
        int result = -1;

        if (0 == jsGender) {
            result = 0;
        } else if (1 == jsGender) {
            result = 1;
        } else if (2 == jsGender) {
            result = 2;
        }

        return result;
    }

    /**
     * Shifts the SDK code down by one: 1→0, 2→1, 3→2. Any other input, including 0, gives -1.
     */
    public int jsLoginStatus(int loginStatus) {
        int result = -1;

        if (1 == loginStatus) {
            result = 0;
        } else if (2 == loginStatus) {
            result = 1;
        } else if (3 == loginStatus) {
            result = 2;
        }

        return result;
    }
}
