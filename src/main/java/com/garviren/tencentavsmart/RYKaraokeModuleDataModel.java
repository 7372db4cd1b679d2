/*
 * Converts between the JSON shapes used on the JavaScript side and the IM SDK's user-profile
 * values, in both directions. Methods starting with hy turn JavaScript input into SDK values;
 * methods starting with js turn SDK values into JSON. Gender, friend-allow type and login status
 * are mapped number for number, with -1 for anything outside the known range. One instance is
 * shared through getInstance.
 */
package com.garviren.tencentavsmart;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RYKaraokeModuleDataModel {
    public static RYKaraokeModuleDataModel instance;
    /**
     * Created on the first call and returned on every call after that.
     */
    public static RYKaraokeModuleDataModel getInstance(){
        if (instance==null){
            instance = new RYKaraokeModuleDataModel();
        }
        return instance;
    }

    /**
     * Each value is read as a string and encoded as UTF-8. If the encoding were rejected, the
     * value would be stored as an empty byte array.
     */
    public HashMap<String,byte[]> hyCustomInfo(JSONObject jsCustomInfo){
        HashMap map = new HashMap();
        Set<String> keys = jsCustomInfo.keySet();
        for (String key : keys) {
            String value = jsCustomInfo.getString(key);
            byte[] bvalue = new byte[]{};
            try {
                bvalue = value.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            map.put(key,bvalue);
        }
        return map;
    }

    /**
     * A null map gives an empty object. Values are decoded from UTF-8, the reverse of
     * hyCustomInfo.
     */
    JSONObject jsCustomInfo(Map<String,byte[]> customInfo){
        JSONObject object = new JSONObject();
        if (customInfo!=null){
            Set<String> keys = customInfo.keySet();
            for (String key: keys) {
                byte[] bvalue = customInfo.get(key);
                String value = "";
                try {
                    value = new String(bvalue,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                object.put(key,value);
            }
        }
        return object;
    }

    JSONObject jsUserFullInfo(V2TIMUserFullInfo info){
        JSONObject object = new JSONObject();
        // A null profile becomes an empty object, so a null entry in a list still takes a slot in
        // the output array.
        if (info == null){
            return object;
        }
        int gender = jsGender(info.getGender());
        int allowType = jsFriendAllowType(info.getAllowType());
        JSONObject customInfo = jsCustomInfo(info.getCustomInfo());
        object.put("userId",info.getUserID());
        object.put("nickName",info.getNickName());
        object.put("faceUrl",info.getFaceUrl());
        object.put("selfSignature",info.getSelfSignature());
        object.put("gender",gender);
        object.put("role",info.getRole());
        object.put("level",info.getLevel());
        object.put("birthday",info.getBirthday());
        object.put("allowType",allowType);
        object.put("customInfo",customInfo);
        return object;
    }

    JSONArray jsUserFullInfoList(List<V2TIMUserFullInfo> userInfoList){
        JSONArray jsonArray = new JSONArray();
        // A null or empty list gives an empty array, never null.
        if (userInfoList!=null && !userInfoList.isEmpty()){
            Iterator<V2TIMUserFullInfo> iterator = userInfoList.iterator();
            while (iterator.hasNext()){
                V2TIMUserFullInfo info = iterator.next();
                JSONObject object = jsUserFullInfo(info);
                jsonArray.add(object);
            }
        }
        return jsonArray;
    }

    /**
     *  好友类型
     *
     */
    /// 允许任何人加好友
    /// Everyone                = 0
    /// 验证后可加好友
    /// AdminApprove            = 1
    /// 拒绝任何人加好友
    /// Forbid                  = 2
    private int jsFriendAllowType(int friendType){
        if (friendType==0){
            return 0;
        }else if(1==friendType){
            return 1;
        }else if (2==friendType){
            return 2;
        }else{
            return -1;
        }
    }

    private int jsGender(int gender){
        if (gender==0){
            return 0;
        }else if(1==gender){
            return 1;
        }else if (2==gender){
            return 2;
        }else{
            return -1;
        }
    }

    /**
     * Keeps 0, 1 and 2 as they are and turns any other value into -1.
     */
    int hyFriendAllowType(int jsFriendType){
        if (jsFriendType==0){
            return 0;
        }else if(1==jsFriendType){
            return 1;
        }else if (2==jsFriendType){
            return 2;
        }else{
            return -1;
        }
    }

    int hyGender(int jsGender){
        if (jsGender==0){
            return 0;
        }else if(1==jsGender){
            return 1;
        }else if (2==jsGender){
            return 2;
        }else{
            return -1;
        }
    }

    /**
     * Shifts the IM statuses 1 to 3 down by one. Anything else returns -1, which getLoginStatus
     * reports as a failure.
     */
    int jsLoginStatus(int status){
        if (1==status){
            return 0;
        }else if (2==status){
            return 1;
        }else if (3==status){
            return 2;
        }
        return -1;
    }
}
