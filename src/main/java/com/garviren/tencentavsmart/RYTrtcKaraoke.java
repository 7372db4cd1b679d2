/*
 * Exposes a karaoke voice room to uni-app JavaScript as a native component. Each JS method reads a
 * fastjson options object, checks its required keys, and forwards the call to a shared
 * TRTCKaraokeRoom or its TXAudioEffectManager, then answers through the UniJSCallback. init must
 * run before anything else: it requests any missing runtime permissions, optionally asks a server
 * whether this app is authorised, and sets up the room, data model and effect manager that the
 * other methods use. Room calls that finish asynchronously reply {status: true} on code 0 and
 * {code, msg} otherwise. Effect-manager methods also require the isAuth flag that init sets.
 */
package com.garviren.tencentavsmart;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentavsmart.model.karaoke.TRTCKaraokeRoom;
import com.garviren.tencentavsmart.model.karaoke.TRTCKaraokeRoomCallback;
import com.garviren.tencentavsmart.model.karaoke.TRTCKaraokeRoomDef;
import com.garviren.tencentavsmart.model.karaoke.TRTCKaraokeRoomDelegate;
import com.tencent.liteav.audio.TXAudioEffectManager;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.ArrayList;
import java.util.List;

public class RYTrtcKaraoke extends UniComponent {

    /**
     * Root view inflated from the trtc_karaoke layout and handed to the framework as this
     * component's host view.
     */
    private View mMainViewLayout;
    /**
     * The child with id container inside mMainViewLayout, looked up once when the host view is
     * built.
     */
    private RelativeLayout mContainer;

    /**
     * Taken from karaokeRoom in init, so it stays null until init runs. Every isAuth-gated method
     * calls straight into it rather than going through the room.
     */
    private TXAudioEffectManager mAudioEffectManager;

    /**
     * Shared room singleton fetched in init. destroy destroys the singleton and nulls this field,
     * so init must run again before any room method is used.
     */
    private TRTCKaraokeRoom karaokeRoom;

    /**
     * Singleton that turns SDK room and user lists into JSON, and maps JS integer codes to SDK
     * quality, reverb and voice-changer values.
     */
    private RYTrtcKaraokeDataModel dataModel;

    /**
     * JS callback given to setKaraokeListener. It is invoked with keep-alive, so the same callback
     * can fire again and again for room events.
     */
    private UniJSCallback mKaraokeListenCallback;
    /**
     * Wrapper that builds the room delegate and forwards its events to mKaraokeListenCallback.
     */
    private RYKaraokeListener mKaraokeListener;

    /**
     * Result of the server auth check in init. It is a boxed Boolean, so it is null until init has
     * run. The gated methods unbox it, which makes init a precondition for them.
     */
    private Boolean isAuth;

    public RYTrtcKaraoke(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected View initComponentHostView(Context mContext) {
        // Inflated with no parent, so the framework attaches the returned root itself. The view is
        // built with getContext() rather than the mContext argument.
        mMainViewLayout = View.inflate(getContext(), R.layout.trtc_karaoke, null);
        mContainer = mMainViewLayout.findViewById(R.id.container);

        return mMainViewLayout;
    }

    /**
     * Setup entry point; must be the first call from JS. It reports success once the room, data
     * model and effect manager are in place. That success does not depend on the permission
     * request or the auth result.
     */
    @UniJSMethod(uiThread = false)
    public void init(JSONObject options, UniJSCallback callback) {

        // The boolean result is ignored: init goes on even while the system permission dialog is
        // still pending or the user refuses.
        checkPermission();

        // getBooleanValue yields false when the key is absent, so server auth runs only when JS
        // passes isServerAuth: true.
        boolean isServerAuth = options.getBooleanValue("isServerAuth");

        // Both the flag and sdkAppId are required. If either is missing, isAuth becomes false,
        // which turns off every effect-manager method and the server lookup of userSig in login.
        if (isServerAuth && options.containsKey("sdkAppId")) {

            String packageName = getContext().getPackageName();

            int sdkAppId = options.getIntValue("sdkAppId");

            // Auth request body; for example, sdkAppId 123 gives
            // {"sdkAppId":123,"packageName":<this app's package>,"module":"avsmart"}.
            JSONObject postParams = new JSONObject();
            postParams.put("sdkAppId", sdkAppId);
            postParams.put("packageName", packageName);
            postParams.put("module", "avsmart");

            String authPath = "/app/avsmart/auth";

            // A caller-supplied authPath replaces the default endpoint path. It is passed to
            // checkAuth exactly as given.
            if (options.containsKey("authPath")) {
                authPath = options.getString("authPath");
            }

            // checkAuth's return value is stored directly, so this call has finished before the
            // room is set up. The method runs off the UI thread (uiThread = false).
            this.isAuth = RYAVSmartUtils.getInstance().checkAuth(authPath, postParams);

        } else {
            this.isAuth = false;
        }

        dataModel = RYTrtcKaraokeDataModel.getInstance();
        // The room must exist before the next line, because the effect manager is obtained from
        // it.
        karaokeRoom = TRTCKaraokeRoom.sharedInstance(getContext());
        mAudioEffectManager = karaokeRoom.getAudioEffectManager();

        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setKaraokeListener(JSONObject option, UniJSCallback callback) {
        mKaraokeListenCallback = callback;
        mKaraokeListener = new RYKaraokeListener();
        mKaraokeListener.setCallback(mKaraokeListenCallback);

        TRTCKaraokeRoomDelegate karaokeListener = mKaraokeListener.getListener();
        // Requires init; karaokeRoom is null before it.
        karaokeRoom.setDelegate(karaokeListener);

        JSONObject ret = new JSONObject();
        ret.put("status", true);
        // The first reply goes through the same kept-alive callback that later carries room
        // events, so JS gets {status: true} on that channel before any event.
        mKaraokeListenCallback.invokeAndKeepAlive(ret);
    }

    /**
     * Stops event delivery. The success reply goes to this call's own callback, not to the
     * listener callback being removed.
     */
    @UniJSMethod(uiThread = false)
    public void removeKaraokeListener(JSONObject option, UniJSCallback callback) {
        if (mKaraokeListenCallback != null) {
            mKaraokeListenCallback = null;
        }

        // Clearing the delegate first means the room has nowhere to send further events once the
        // wrapper is dropped.
        karaokeRoom.setDelegate(null);
        mKaraokeListener = null;

        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void destroy(JSONObject option, UniJSCallback callback) {

        // Tears down the shared singleton. mAudioEffectManager still points at the manager
        // obtained from it.
        TRTCKaraokeRoom.destroySharedInstance();
        karaokeRoom = null;

        callbackSucc(callback);
    }

    /**
     * Logs in with userSig chosen in this order: the caller's userSig, then a server-fetched one
     * when init set isAuth, else a parameter error. The room's async result code decides success
     * or failure.
     */
    @UniJSMethod(uiThread = false)
    public void login(JSONObject options, UniJSCallback callback) {

        // Both keys are required. If either is missing, the reply is {code: 110, msg} and the room
        // is never called.
        if (!options.containsKey("sdkAppId") || !options.containsKey("userId")) {

            callbackParam(callback, "sdkAppId和userId参数为必填");
            return;
        }

        int sdkAppId = options.getIntValue("sdkAppId");
        String userId = options.getString("userId");

        String userSig = "";

        // An explicit userSig always wins, even when isAuth is true. The server is asked only when
        // the key is absent.
        if (options.containsKey("userSig")) {

            userSig = options.getString("userSig");

        } else if (isAuth) {

            // Default path for the userSig request. A caller-supplied urlPath replaces it.
            String urlPath = "/app/avsmart/getusersig";

            if (options.containsKey("urlPath")) {
                urlPath = options.getString("urlPath");
            }

            // getUserSig's return value is used directly as the signature for login.
            userSig = RYAVSmartUtils.getInstance().getUserSig(urlPath, userId);

        } else {

            callbackParam(callback, "userSig参数为必填");
            return;
        }

        karaokeRoom.login(sdkAppId, userId, userSig, new TRTCKaraokeRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void logout(JSONObject option, UniJSCallback callback) {

        karaokeRoom.logout(new TRTCKaraokeRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * Both userName and avatarUrl must be present. They are passed to the room as given and the
     * async code is reported back.
     */
    @UniJSMethod(uiThread = false)
    public void setSelfProfile(JSONObject options, UniJSCallback callback) {

        if (!options.containsKey("userName") || !options.containsKey("avatarUrl")) {

            callbackParam(callback, "userName和avatarUrl参数为必填");
            return;
        }

        String userName = options.getString("userName");
        String avatarUrl = options.getString("avatarUrl");

        karaokeRoom.setSelfProfile(userName, avatarUrl, new TRTCKaraokeRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * Builds a RoomParam from the nested roomParam object and creates the room with the given id.
     * Keys missing from roomParam leave the RoomParam's own defaults in place.
     */
    @UniJSMethod(uiThread = false)
    public void createRoom(JSONObject options, UniJSCallback callback) {

        if (!options.containsKey("roomId") || !options.containsKey("roomParam")) {

            callbackParam(callback, "roomId和roomParam参数为必填");
            return;
        }

        TRTCKaraokeRoomDef.RoomParam roomParam = new TRTCKaraokeRoomDef.RoomParam();

        int roomId = options.getIntValue("roomId");
        // roomParam must be a JSON object. Its fields are copied one by one only when present.
        JSONObject jsRoomParam = options.getJSONObject("roomParam");

        if (jsRoomParam.containsKey("roomName")) {
            roomParam.roomName = jsRoomParam.getString("roomName");
        }

        if (jsRoomParam.containsKey("coverUrl")) {
            roomParam.coverUrl = jsRoomParam.getString("coverUrl");
        }

        if (jsRoomParam.containsKey("seatCount")) {
            roomParam.seatCount = jsRoomParam.getIntValue("seatCount");
        }

        // Each seat entry becomes a SeatInfo. For example,
        // [{"status":1,"mute":true,"userId":"u1"},{}] gives two seats; the second has status 0,
        // mute false and a null userId, the fastjson defaults for missing keys.
        if (jsRoomParam.containsKey("seatInfoList")) {

            List<TRTCKaraokeRoomDef.SeatInfo> seatInfoList = new ArrayList();
            JSONArray jsSeatInfoList = jsRoomParam.getJSONArray("seatInfoList");

            for (int i = 0; i < jsSeatInfoList.size(); i++) {

                JSONObject jsSeatInfo = jsSeatInfoList.getJSONObject(i);

                int status = jsSeatInfo.getIntValue("status");
                boolean mute = jsSeatInfo.getBooleanValue("mute");
                String userId = jsSeatInfo.getString("userId");

                TRTCKaraokeRoomDef.SeatInfo seatInfo = new TRTCKaraokeRoomDef.SeatInfo();
                seatInfo.status = status;
                seatInfo.mute = mute;
                seatInfo.userId = userId;
                seatInfoList.add(seatInfo);
            }

            // The list keeps the order of the JS array, so list position matches seat index as JS
            // sent it.
            roomParam.seatInfoList = seatInfoList;
        }

        karaokeRoom.createRoom(roomId, roomParam, new TRTCKaraokeRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * Asks the room to destroy the current room; the async code is mapped to the usual success or
     * failure reply.
     */
    @UniJSMethod(uiThread = false)
    public void destroyRoom(JSONObject options, UniJSCallback callback) {

        karaokeRoom.destroyRoom(new TRTCKaraokeRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * Joins the room with the given id. roomId is read as an int, so it must fit in an int.
     */
    @UniJSMethod(uiThread = false)
    public void enterRoom(JSONObject options, UniJSCallback callback) {

        if (!options.containsKey("roomId")) {

            callbackParam(callback, "roomId参数为必填");
            return;
        }

        int roomId = options.getIntValue("roomId");

        karaokeRoom.enterRoom(roomId, new TRTCKaraokeRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * Leaves the current room; the async result is reported as in the other room actions.
     */
    @UniJSMethod(uiThread = false)
    public void exitRoom(JSONObject options, UniJSCallback callback) {

        karaokeRoom.exitRoom(new TRTCKaraokeRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * Looks up several rooms at once. On success it replies {status: true, roomInfoList: [...]},
     * built by dataModel from the SDK's RoomInfo list.
     */
    @UniJSMethod(uiThread = false)
    public void getRoomInfoList(JSONObject options, UniJSCallback callback) {

        if (!options.containsKey("roomIdList")) {

            callbackParam(callback, "roomIdList参数为必填");
            return;
        }

        // roomIdList must be a JSON array. Each element is read with getIntValue, keeping the
        // array's order.
        JSONArray jsRoomIdList = options.getJSONArray("roomIdList");
        List<Integer> roomIdList = new ArrayList();

        for (int i = 0; i < jsRoomIdList.size(); i++) {
            int roomId = jsRoomIdList.getIntValue(i);
            roomIdList.add(roomId);
        }

        karaokeRoom.getRoomInfoList(roomIdList, new TRTCKaraokeRoomCallback.RoomInfoCallback() {
            @Override
            public void onCallback(int code, String msg, List<TRTCKaraokeRoomDef.RoomInfo> list) {
                if (code == 0) {

                    // Conversion happens inside the SDK callback, so dataModel must already be set
                    // by init.
                    JSONArray jsRoomInfoList = dataModel.jsRoomInfoList(list);
                    JSONObject ret = new JSONObject();
                    ret.put("status", true);
                    ret.put("roomInfoList", jsRoomInfoList);

                    callback.invoke(ret);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * Unlike most methods, userIdList is optional. Success replies {status: true, userInfoList:
     * [...]}.
     */
    @UniJSMethod(uiThread = false)
    public void getUserInfoList(JSONObject options, UniJSCallback callback) {

        // When the key is absent, null is passed to the room unchanged. What null means is decided
        // by TRTCKaraokeRoom.
        List<String> userIdList = null;

        if (options.containsKey("userIdList")) {

            JSONArray jsUserIdList = options.getJSONArray("userIdList");
            userIdList = new ArrayList();

            for (int i = 0; i < jsUserIdList.size(); i++) {
                String userId = jsUserIdList.getString(i);
                userIdList.add(userId);
            }
        }

        karaokeRoom.getUserInfoList(userIdList, new TRTCKaraokeRoomCallback.UserListCallback() {
            @Override
            public void onCallback(int code, String msg, List<TRTCKaraokeRoomDef.UserInfo> list) {
                if (code == 0) {

                    JSONArray jsUserInfoList = dataModel.jsUserInfoList(list);
                    JSONObject ret = new JSONObject();
                    ret.put("status", true);
                    ret.put("userInfoList", jsUserInfoList);

                    callback.invoke(ret);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * Starts playback of the track at url under the caller's musicId. The success reply is sent
     * right after the call returns and does not reflect whether playback actually starts.
     */
    @UniJSMethod(uiThread = false)
    public void startPlayMusic(JSONObject options, UniJSCallback callback) {

        if (!options.containsKey("musicId") || !options.containsKey("url")) {

            callbackParam(callback, "musicId和url参数为必填");
            return;
        }

        int musicId = options.getIntValue("musicId");
        String url = options.getString("url");

        karaokeRoom.startPlayMusic(musicId, url);

        callbackSucc(callback);
    }

    /**
     * Stops music playback and replies success at once, with no result from the room.
     */
    @UniJSMethod(uiThread = false)
    public void stopPlayMusic(JSONObject options, UniJSCallback callback) {

        karaokeRoom.stopPlayMusic();

        callbackSucc(callback);
    }

    /**
     * Pauses the current music and replies success immediately.
     */
    @UniJSMethod(uiThread = false)
    public void pausePlayMusic(JSONObject options, UniJSCallback callback) {

        karaokeRoom.pausePlayMusic();

        callbackSucc(callback);
    }

    /**
     * Resumes paused music and replies success immediately.
     */
    @UniJSMethod(uiThread = false)
    public void resumePlayMusic(JSONObject options, UniJSCallback callback) {

        karaokeRoom.resumePlayMusic();

        callbackSucc(callback);
    }

    /**
     * Takes the seat at seatIndex for the current user. Range checking of the index is left to the
     * room, which reports it through the async code.
     */
    @UniJSMethod(uiThread = false)
    public void enterSeat(JSONObject options, UniJSCallback callback) {

        if (!options.containsKey("seatIndex")) {

            callbackParam(callback, "seatIndex参数为必填");
            return;
        }

        int seatIndex = options.getIntValue("seatIndex");

        karaokeRoom.enterSeat(seatIndex, new TRTCKaraokeRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * Leaves the current seat; needs no parameters.
     */
    @UniJSMethod(uiThread = false)
    public void leaveSeat(JSONObject options, UniJSCallback callback) {

        karaokeRoom.leaveSeat(new TRTCKaraokeRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * Places userId on the seat at seatIndex. Both keys must be present before the room is called.
     */
    @UniJSMethod(uiThread = false)
    public void pickSeat(JSONObject options, UniJSCallback callback) {

        if (!options.containsKey("seatIndex") || !options.containsKey("userId")) {

            callbackParam(callback, "seatIndex和userId参数为必填");
            return;
        }

        int seatIndex = options.getIntValue("seatIndex");
        String userId = options.getString("userId");

        karaokeRoom.pickSeat(seatIndex, userId, new TRTCKaraokeRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * Removes whoever sits at seatIndex. Only the index is required.
     */
    @UniJSMethod(uiThread = false)
    public void kickSeat(JSONObject options, UniJSCallback callback) {

        if (!options.containsKey("seatIndex")) {

            callbackParam(callback, "seatIndex参数为必填");
            return;
        }

        int seatIndex = options.getIntValue("seatIndex");

        karaokeRoom.kickSeat(seatIndex, new TRTCKaraokeRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * Mutes or unmutes a seat.
     */
    @UniJSMethod(uiThread = false)
    public void muteSeat(JSONObject options, UniJSCallback callback) {

        if (!options.containsKey("seatIndex")) {

            callbackParam(callback, "seatIndex参数为必填");
            return;
        }

        int seatIndex = options.getIntValue("seatIndex");
        // isMute is optional; when it is absent, getBooleanValue gives false, so the call unmutes
        // the seat.
        boolean isMute = options.getBooleanValue("isMute");

        karaokeRoom.muteSeat(seatIndex, isMute, new TRTCKaraokeRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * Closes or reopens a seat.
     */
    @UniJSMethod(uiThread = false)
    public void closeSeat(JSONObject options, UniJSCallback callback) {

        if (!options.containsKey("seatIndex")) {

            callbackParam(callback, "seatIndex参数为必填");
            return;
        }

        int seatIndex = options.getIntValue("seatIndex");
        // isClose defaults to false when absent, so omitting it reopens the seat.
        boolean isClose = options.getBooleanValue("isClose");

        karaokeRoom.closeSeat(seatIndex, isClose, new TRTCKaraokeRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * Starts audio capture and replies success without waiting on any result.
     */
    @UniJSMethod(uiThread = false)
    public void startMicrophone(JSONObject options, UniJSCallback callback) {

        karaokeRoom.startMicrophone();

        callbackSucc(callback);
    }

    /**
     * Stops audio capture and replies success at once.
     */
    @UniJSMethod(uiThread = false)
    public void stopMicrophone(JSONObject options, UniJSCallback callback) {

        karaokeRoom.stopMicrophone();

        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setAudioQuality(JSONObject options, UniJSCallback callback) {

        if (!options.containsKey("quality")) {

            callbackParam(callback, "quality参数为必填");
            return;
        }

        int quality = options.getIntValue("quality");

        // The JS quality integer is translated by dataModel into the SDK's own quality value
        // before it reaches the room.
        int hyQuality = dataModel.hyAudioQuality(quality);

        karaokeRoom.setAudioQuality(hyQuality);

        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void muteLocalAudio(JSONObject options, UniJSCallback callback) {

        // There is no required-key check: a missing isMute counts as false and unmutes local
        // audio.
        boolean isMute = options.getBooleanValue("isMute");

        karaokeRoom.muteLocalAudio(isMute);

        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setSpeaker(JSONObject options, UniJSCallback callback) {

        // A missing isSpeaker counts as false; the flag is passed to the room as is.
        boolean isSpeaker = options.getBooleanValue("isSpeaker");

        karaokeRoom.setSpeaker(isSpeaker);

        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setAudioCaptureVolume(JSONObject options, UniJSCallback callback) {

        if (!options.containsKey("volume")) {

            callbackParam(callback, "volume参数为必填");
            return;
        }

        // The volume is passed on without a range check. Limits are whatever the room enforces.
        int volume = options.getIntValue("volume");

        karaokeRoom.setAudioCaptureVolume(volume);

        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setAudioPlayoutVolume(JSONObject options, UniJSCallback callback) {

        if (!options.containsKey("volume")) {

            callbackParam(callback, "volume参数为必填");
            return;
        }

        // Same rule as capture volume: required key, no local range check.
        int volume = options.getIntValue("volume");

        karaokeRoom.setAudioPlayoutVolume(volume);

        callbackSucc(callback);
    }

    /**
     * Mutes or unmutes a single remote user; userId is required, isMute defaults to false.
     */
    @UniJSMethod(uiThread = false)
    public void muteRemoteAudio(JSONObject options, UniJSCallback callback) {

        if (!options.containsKey("userId")) {

            callbackParam(callback, "userId参数为必填");
            return;
        }

        String usesrId = options.getString("userId");
        boolean isMute = options.getBooleanValue("isMute");

        karaokeRoom.muteRemoteAudio(usesrId, isMute);

        callbackSucc(callback);
    }

    /**
     * isMute defaults to false, so a bare call unmutes every remote user.
     */
    @UniJSMethod(uiThread = false)
    public void muteAllRemoteAudio(JSONObject options, UniJSCallback callback) {

        boolean isMute = options.getBooleanValue("isMute");

        karaokeRoom.muteAllRemoteAudio(isMute);

        callbackSucc(callback);
    }

    /**
     * Goes through the room and is not gated on isAuth, unlike enableVoiceEarMonitor, which calls
     * the effect manager directly.
     */
    @UniJSMethod(uiThread = false)
    public void setVoiceEarMonitorEnable(JSONObject options, UniJSCallback callback) {

        boolean enable = options.getBooleanValue("enable");

        karaokeRoom.setVoiceEarMonitorEnable(enable);

        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void enableVoiceEarMonitor(JSONObject options, UniJSCallback callback) {

        // The auth check comes before parameter validation, so an unauthorised caller gets the
        // auth message even when parameters are missing. This check, and its twins below, need
        // init to have set isAuth.
        if (!this.isAuth) {

            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        boolean enable = options.getBooleanValue("enable");

        // Calls the effect manager taken in init; this bypasses the room wrapper.
        mAudioEffectManager.enableVoiceEarMonitor(enable);

        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setVoiceEarMonitorVolume(JSONObject options, UniJSCallback callback) {

        if (!this.isAuth) {

            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        if (!options.containsKey("volume")) {

            callbackParam(callback, "volume参数为必填");
            return;
        }

        int volume = options.getIntValue("volume");

        // Volume is forwarded unchecked to the effect manager.
        mAudioEffectManager.setVoiceEarMonitorVolume(volume);

        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setVoiceReverbType(JSONObject options, UniJSCallback callback) {

        if (!this.isAuth) {

            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        if (!options.containsKey("mode")) {

            callbackParam(callback, "mode参数为必填");
            return;
        }

        int mode = options.getIntValue("mode");

        // The JS mode integer is mapped by dataModel to a TXVoiceReverbType enum value, which is
        // then applied.
        TXAudioEffectManager.TXVoiceReverbType type = dataModel.hyVoiceReverbType(mode);

        mAudioEffectManager.setVoiceReverbType(type);

        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setVoiceChangerType(JSONObject options, UniJSCallback callback) {

        if (!this.isAuth) {

            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        if (!options.containsKey("mode")) {

            callbackParam(callback, "mode参数为必填");
            return;
        }

        int mode = options.getIntValue("mode");
        // Same pattern as reverb: dataModel maps the integer mode to a TXVoiceChangerType.
        TXAudioEffectManager.TXVoiceChangerType type = dataModel.hyVoiceChangeType(mode);
        mAudioEffectManager.setVoiceChangerType(type);

        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setVoiceCaptureVolume(JSONObject options, UniJSCallback callback) {

        if (!this.isAuth) {

            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        if (!options.containsKey("volume")) {

            callbackParam(callback, "volume参数为必填");
            return;
        }

        int volume = options.getIntValue("volume");

        // Capture volume set through the effect manager, separate from setAudioCaptureVolume,
        // which goes through the room.
        mAudioEffectManager.setVoiceCaptureVolume(volume);

        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setMusicPublishVolume(JSONObject options, UniJSCallback callback) {

        if (!this.isAuth) {

            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        // Both the music id and the volume are required; they target one track by id.
        if (!options.containsKey("id") || !options.containsKey("volume")) {

            callbackParam(callback, "id和volume参数为必填");
            return;
        }

        int id = options.getIntValue("id");
        int volume = options.getIntValue("volume");

        mAudioEffectManager.setMusicPublishVolume(id, volume);

        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setMusicPlayoutVolume(JSONObject options, UniJSCallback callback) {

        if (!this.isAuth) {

            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        // Same id-and-volume rule, applied to the local playout side of the track.
        if (!options.containsKey("id") || !options.containsKey("volume")) {

            callbackParam(callback, "id和volume参数为必填");
            return;
        }

        int id = options.getIntValue("id");
        int volume = options.getIntValue("volume");

        mAudioEffectManager.setMusicPlayoutVolume(id, volume);

        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setAllMusicVolume(JSONObject options, UniJSCallback callback) {

        if (!this.isAuth) {

            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        // Applies one volume to all music through the effect manager; only volume is required.
        if (!options.containsKey("volume")) {

            callbackParam(callback, "volume参数为必填");
            return;
        }

        int volume = options.getIntValue("volume");

        mAudioEffectManager.setAllMusicVolume(volume);

        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setMusicPitch(JSONObject options, UniJSCallback callback) {

        if (!this.isAuth) {

            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        if (!options.containsKey("id") || !options.containsKey("pitch")) {

            callbackParam(callback, "id和pitch参数为必填");
            return;
        }

        int id = options.getIntValue("id");
        // Pitch is read as a float, so fractional values from JS are kept; a missing value cannot
        // reach here because of the key check.
        float pitch = options.getFloatValue("pitch");

        mAudioEffectManager.setMusicPitch(id, pitch);

        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setMusicSpeedRate(JSONObject options, UniJSCallback callback) {

        if (!this.isAuth) {

            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        if (!options.containsKey("id") || !options.containsKey("speedRate")) {

            callbackParam(callback, "id和speedRate参数为必填");
            return;
        }

        int id = options.getIntValue("id");
        // Speed rate is read as a float and passed through without a range check.
        float speedRate = options.getFloatValue("speedRate");

        mAudioEffectManager.setMusicSpeedRate(id, speedRate);

        callbackSucc(callback);
    }

    /**
     * Queries the current playback position of one music id.
     */
    @UniJSMethod(uiThread = false)
    public void getMusicCurrentPosInMS(JSONObject options, UniJSCallback callback) {

        if (!this.isAuth) {

            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        if (!options.containsKey("id")) {

            callbackParam(callback, "id参数为必填");
            return;
        }

        int id = options.getIntValue("id");

        long pos = mAudioEffectManager.getMusicCurrentPosInMS(id);

        // A result of -1 is treated as failure and replied as {code: -1, msg}; any other value
        // succeeds. For example, 15000 gives {"status":true,"pos":15000}.
        if (pos == -1) {

            callbackFail(callback, -1, "获取失败");
        } else {

            JSONObject ret = new JSONObject();
            ret.put("status", true);
            ret.put("pos", pos);

            callback.invoke(ret);
        }
    }

    @UniJSMethod(uiThread = false)
    public void seekMusicToPosInMS(JSONObject options, UniJSCallback callback) {

        if (!this.isAuth) {

            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        if (!options.containsKey("id") || !options.containsKey("pts")) {

            callbackParam(callback, "id和pts参数为必填");
            return;
        }

        int id = options.getIntValue("id");
        // pts is read as an int, so a position beyond the int range cannot be expressed from JS
        // here.
        int pts = options.getIntValue("pts");

        mAudioEffectManager.seekMusicToPosInMS(id, pts);

        callbackSucc(callback);
    }

    /**
     * Looks up a track's length by file path rather than by music id.
     */
    @UniJSMethod(uiThread = false)
    public void getMusicDurationInMS(JSONObject options, UniJSCallback callback) {

        if (!this.isAuth) {

            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        if (!options.containsKey("path")) {

            callbackParam(callback, "path参数为必填");
            return;
        }

        String path = options.getString("path");

        long duration = mAudioEffectManager.getMusicDurationInMS(path);

        // -1 again means failure; for example, 240000 replies {"status":true,"duration":240000}.
        if (duration == -1) {

            callbackFail(callback, -1, "获取失败");
        } else {

            JSONObject ret = new JSONObject();
            ret.put("status", true);
            ret.put("duration", duration);

            callback.invoke(ret);
        }

    }

    /**
     * Sends a text message to the current room; the async code decides the reply.
     */
    @UniJSMethod(uiThread = false)
    public void sendRoomTextMsg(JSONObject options, UniJSCallback callback) {

        if (!options.containsKey("message")) {

            callbackParam(callback, "message参数为必填");
            return;
        }

        String message = options.getString("message");

        karaokeRoom.sendRoomTextMsg(message, new TRTCKaraokeRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * Sends a custom message with a command string and a body; both are required.
     */
    @UniJSMethod(uiThread = false)
    public void sendRoomCustomMsg(JSONObject options, UniJSCallback callback) {

        if (!options.containsKey("cmd") || !options.containsKey("message")) {

            callbackParam(callback, "cmd和message参数为必填");
            return;
        }

        String cmd = options.getString("cmd");
        String message = options.getString("message");

        karaokeRoom.sendRoomCustomMsg(cmd, message, new TRTCKaraokeRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * The only method here marked uiThread = true. It replies {status: true, inviteId} on success.
     */
    @UniJSMethod(uiThread = true)
    public void sendInvitation(JSONObject options, UniJSCallback callback) {

        if (!options.containsKey("cmd") || !options.containsKey("userId") || !options.containsKey("content")) {

            callbackParam(callback, "cmd、userId和content参数为必填");
            return;
        }

        String cmd = options.getString("cmd");
        String userId = options.getString("userId");
        String content = options.getString("content");

        // ret is captured by the callback and filled only after sendInvitation returns. The
        // success reply carries inviteId when the callback runs after the two put calls below.
        JSONObject ret = new JSONObject();
        String id = karaokeRoom.sendInvitation(cmd, userId, content, new TRTCKaraokeRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callback.invoke(ret);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });

        ret.put("status", true);
        ret.put("inviteId", id);
    }

    /**
     * Accepts the invitation with this id; the id is the one sendInvitation returned or one
     * received through an event.
     */
    @UniJSMethod(uiThread = false)
    public void acceptInvitation(JSONObject options, UniJSCallback callback) {

        if (!options.containsKey("inviteId")) {

            callbackParam(callback, "inviteId参数为必填");
            return;
        }

        String id = options.getString("inviteId");

        karaokeRoom.acceptInvitation(id, new TRTCKaraokeRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * Rejects the invitation with the given id; only inviteId is required.
     */
    @UniJSMethod(uiThread = false)
    public void rejectInvitation(JSONObject options, UniJSCallback callback) {

        if (!options.containsKey("inviteId")) {

            callbackParam(callback, "inviteId参数为必填");
            return;
        }

        String id = options.getString("inviteId");

        karaokeRoom.rejectInvitation(id, new TRTCKaraokeRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * Cancels an invitation this user sent, identified by its inviteId.
     */
    @UniJSMethod(uiThread = false)
    public void cancelInvitation(JSONObject options, UniJSCallback callback) {

        if (!options.containsKey("inviteId")) {

            callbackParam(callback, "inviteId参数为必填");
            return;
        }

        String id = options.getString("inviteId");

        karaokeRoom.cancelInvitation(id, new TRTCKaraokeRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * On API 23 and above, it collects whichever of the storage read, storage write and
     * record-audio permissions are not yet granted and asks for them all in one request. It
     * returns false when a request was made and true otherwise, including on older API levels.
     */
    private Boolean checkPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            List<String> permissions = new ArrayList<String>();

            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                permissions.add(Manifest.permission.RECORD_AUDIO);
            }

            if (permissions.size() != 0) {

                // The context is cast to Activity, so this component must live in an Activity
                // context. The request is asynchronous and its outcome is not awaited here.
                ActivityCompat.requestPermissions((Activity) getContext(), permissions.toArray(new String[0]), 4096);
                return false;
            }
        }

        return true;
    }

    /**
     * Parameter-error reply: {code, msg} with no status key. JS can tell errors from successes by
     * whether status is present.
     */
    private void callbackParam(UniJSCallback callback, int code, String msg) {

        JSONObject ret = new JSONObject();
        ret.put("code", code);
        ret.put("msg", msg);

        callback.invoke(ret);
    }

    private void callbackParam(UniJSCallback callback, String msg) {
        // Every missing-parameter and not-authorised reply in this class uses code 110.
        callbackParam(callback, 110, msg);
    }

    /**
     * Success reply. It holds only the status key, so callers that need more data build their own
     * JSON, as the list and position methods do.
     */
    private void callbackSucc(UniJSCallback callback, Boolean status) {

        JSONObject ret = new JSONObject();
        ret.put("status", status);

        callback.invoke(ret);
    }

    private void callbackSucc(UniJSCallback callback) {
        callbackSucc(callback, true);
    }

    /**
     * Builds the same {code, msg} shape as callbackParam, here carrying the SDK's own code and
     * message.
     */
    private void callbackFail(UniJSCallback callback, int code, String msg) {

        JSONObject ret = new JSONObject();
        ret.put("code", code);
        ret.put("msg", msg);

        callback.invoke(ret);
    }

    private void callbackFail(UniJSCallback callback, String msg) {
        // Failure reply with the fixed code 911 and a caller message.
        callbackFail(callback, 911, msg);
    }

}
