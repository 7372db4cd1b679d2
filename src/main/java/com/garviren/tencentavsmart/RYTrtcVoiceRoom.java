/*
 * Bridges a voice-room SDK into uni-app JavaScript as a component: each @UniJSMethod reads a
 * fastjson options object, checks required keys, calls the shared TRTCVoiceRoom or its
 * TXAudioEffectManager, and answers through the UniJSCallback. init must run first, because it
 * sets mVoiceRoom, dataModel, mAudioEffectManager and isAuth, which the other methods read;
 * destroy clears them again. isAuth, decided once in init, gates the ear-monitor, voice-effect,
 * music, screen and brightness methods. Replies take three shapes built by the private helpers:
 * {status} for success, and {code, msg} with code 110 for parameter or gate errors or with an SDK
 * or local failure code otherwise. Listener methods store callbacks that are kept alive so SDK
 * events can be pushed to JS many times.
 */
package com.garviren.tencentavsmart;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentavsmart.model.voiceRoom.TRTCVoiceRoom;
import com.garviren.tencentavsmart.model.voiceRoom.TRTCVoiceRoomCallback;
import com.garviren.tencentavsmart.model.voiceRoom.TRTCVoiceRoomDef;
import com.garviren.tencentavsmart.model.voiceRoom.TRTCVoiceRoomDelegate;
import com.tencent.liteav.audio.TXAudioEffectManager;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * A uni-app component whose state lives in the fields below: view references, the room and
 * effect-manager references from init, the auth flag, and the stored listener callbacks with their
 * observers.
 */
public class RYTrtcVoiceRoom extends UniComponent {

    /**
     * Root view inflated from trtc_voice_room and handed back as the component's host view.
     */
    private View mMainViewLayout;
    /**
     * Child view with id container inside the inflated layout, looked up once when the host view
     * is built.
     */
    private RelativeLayout mContainer;
    /**
     * Converter singleton set in init and cleared in destroy; it maps JS integer codes (seat
     * status, audio quality, reverb and changer types) to native values and turns native room and
     * user lists into JSON arrays.
     */
    private RYTrtcVoiceRoomDataModel dataModel;

    /**
     * Shared room instance fetched in init; most methods dereference it directly, so init has to
     * be called before them and again after destroy.
     */
    private TRTCVoiceRoom mVoiceRoom;
    /**
     * Callback stored by setVoiceRoomListener and passed into the listener wrapper;
     * removeVoiceRoomListener clears it together with the room delegate.
     */
    private UniJSCallback mVoiceRoomListenCallback;
    /**
     * Volume-report flag handed to the listener wrapper; it can only become true when isAuth is
     * true.
     */
    private boolean isUserVolume;
    /**
     * Wrapper that owns the delegate installed on the room; rebuilt on every setVoiceRoomListener
     * call.
     */
    private RYVoiceRoomListener mVoiceRoomListener;

    // 音效管理
    private TXAudioEffectManager mAudioEffectManager;
    // 播放背景音乐事件回调
    private UniJSCallback mPlayMusicListenCallback;
    /**
     * Observer built per startPlayMusic call; it forwards play events to mPlayMusicListenCallback
     * only while that field is non-null.
     */
    private TXAudioEffectManager.TXMusicPlayObserver mPlayMusicListener;
    // 预加载背景音事件回调
    private UniJSCallback mPreloadMusicListenCallback;
    /**
     * Preload observer built per preloadMusic call; it forwards load events to
     * mPreloadMusicListenCallback only while that field is non-null.
     */
    private TXAudioEffectManager.TXMusicPreloadObserver mPreloadMusicListener;

    /**
     * Outcome of the server auth check in init. It stays false unless init gets isServerAuth true
     * together with sdkAppId and checkAuth returns true; a false value makes the gated methods
     * reply with code 110 and do nothing.
     */
    private boolean isAuth;

    public RYTrtcVoiceRoom(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected View initComponentHostView(Context context) {
        // The parent argument is null, so the inflated view is not attached here; the framework
        // receives it as the return value and places it.
        mMainViewLayout = View.inflate(getContext(), R.layout.trtc_voice_room, null);
        mContainer = mMainViewLayout.findViewById(R.id.container);

        return mMainViewLayout;
    }

    /**
     * 初始化 VoiceRoom
     *
     * @param options  { AVSTrtcVoiceRoomOptions }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void init(JSONObject options, UniJSCallback callback) {
        // Asks for storage and microphone permissions if any are missing; the request is
        // asynchronous, and init carries on without waiting for the user's answer.
        this.checkPermission();

        // Reset before the check so that calling init again without server auth drops a grant from
        // an earlier init.
        this.isAuth = false;
        // getBooleanValue yields false for an absent key, so the auth request is skipped unless
        // the caller opts in and also supplies sdkAppId.
        boolean isServerAuth = options.getBooleanValue("isServerAuth");
        if (isServerAuth && options.containsKey("sdkAppId")) {
            String pkgName = getContext().getPackageName();
            int sdkAppId = options.getIntValue("sdkAppId");

            // Auth request body: the app id, this app's package name and the fixed module tag
            // avsmart, passed with the path to checkAuth.
            JSONObject optionAuth = new JSONObject();
            optionAuth.put("sdkAppId", sdkAppId);
            optionAuth.put("packageName", pkgName);
            optionAuth.put("module", "avsmart");

            this.isAuth = RYAVSmartUtils.getInstance().checkAuth("/app/avsmart/auth", optionAuth);
        } else {
            this.isAuth = false;
        }

        // All three references come from singletons, and the effect manager is taken from the same
        // room instance, so effects and music act on the room that login and enterRoom use.
        this.dataModel = RYTrtcVoiceRoomDataModel.getInstance();
        this.mVoiceRoom = TRTCVoiceRoom.sharedInstance(getContext());
        this.mAudioEffectManager = mVoiceRoom.getAudioEffectManager();

        // init replies {status:true} regardless of the auth result; callers learn of a failed
        // check only when a gated method answers with code 110.
        this.callbackSucc(callback);
    }

    /**
     * 设置事件回调
     *
     * @param options  { AVSTrtcVoiceRoomListener }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void setVoiceRoomListener(JSONObject options, UniJSCallback callback) {
        // The new callback replaces any earlier one; because a new delegate is installed below,
        // the previous JS callback stops receiving room events.
        this.mVoiceRoomListenCallback = callback;

        // Defaults to false and reads the option only when isAuth is true. Example: isAuth false
        // with isUserVolume true in options still leaves the flag false.
        this.isUserVolume = false;
        if (isAuth && options.containsKey("isUserVolume")) {
            this.isUserVolume = options.getBooleanValue("isUserVolume");
        }

        // A fresh wrapper is built on every call, and its delegate replaces whatever delegate the
        // room held before.
        this.mVoiceRoomListener = new RYVoiceRoomListener();
        mVoiceRoomListener.setCallback(mVoiceRoomListenCallback);
        mVoiceRoomListener.setIsUserVolume(this.isUserVolume);
        TRTCVoiceRoomDelegate mListener = mVoiceRoomListener.getListener();
        mVoiceRoom.setDelegate(mListener);

        // Acknowledges through the same callback with invokeAndKeepAlive, so the callback stays
        // usable for later room events instead of being consumed by this first reply.
        JSONObject result = new JSONObject();
        result.put("status", true);
        this.mVoiceRoomListenCallback.invokeAndKeepAlive(result);
    }

    /**
     * 移除事件
     *
     * @param options  { null }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void removeVoiceRoomListener(JSONObject options, UniJSCallback callback) {
        // The callback field is nulled whether or not one was set; clearing the room delegate is
        // what stops event delivery.
        if (mVoiceRoomListenCallback != null) {
            mVoiceRoomListenCallback = null;
        }
        this.mVoiceRoom.setDelegate(null);
        this.mVoiceRoomListener = null;
        this.callbackSucc(callback);
    }

    /**
     * destroy
     *
     * @param options  { null }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void destroy(JSONObject options, UniJSCallback callback) {
        // Destroys the shared room instance, then drops this component's references; afterwards
        // any method touching mVoiceRoom, dataModel or mAudioEffectManager needs init first.
        TRTCVoiceRoom.destroySharedInstance();
        this.mVoiceRoom = null;
        this.dataModel = null;
        this.mAudioEffectManager = null;
        this.callbackSucc(callback);
    }

    /**
     * login
     *
     * @param options  { AVSVideoRoomLogin }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void login(JSONObject options, UniJSCallback callback) {
        // sdkAppId and userId are both required; without either the reply is code 110 and no login
        // is attempted.
        if (options.containsKey("sdkAppId") && options.containsKey("userId")) {
            int sdkAppId = options.getIntValue("sdkAppId");
            String userId = options.getString("userId");

            // Signature source in priority order: the userSig option, then a server-fetched
            // signature when isAuth is true, else a code 110 reply and an early return.
            String userSig = null;
            if (options.containsKey("userSig")) {
                userSig = options.getString("userSig");
            } else if (this.isAuth) {
                // Default endpoint for fetching the signature; an authPath option overrides it.
                String authPath = "/app/avsmart/getusersig";
                if (options.containsKey("authPath")) {
                    authPath = options.getString("authPath");
                }
                userSig = RYAVSmartUtils.getInstance().getUserSig(authPath, userId);
            } else {
                this.callbackParam(callback, "userSig参数为必填");
                return;
            }

            // The SDK result code decides the reply: 0 gives {status:true}, any other code is
            // returned with the SDK message as {code, msg}. The room methods below follow this
            // same mapping.
            mVoiceRoom.login(sdkAppId, userId, userSig, new TRTCVoiceRoomCallback.ActionCallback() {
                @Override
                public void onCallback(int code, String msg) {
                    if (code == 0) {
                        callbackSucc(callback);
                    } else {
                        callbackFail(callback, code, msg);
                    }
                }
            });
        } else {
            this.callbackParam(callback, "sdkAppId和userId参数为必填");
        }
    }

    /**
     * logout
     *
     * @param options  { null }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void logout(JSONObject options, UniJSCallback callback) {
        // Same code-0 success mapping as login; no options are read.
        mVoiceRoom.logout(new TRTCVoiceRoomCallback.ActionCallback() {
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
     * 设置房间用户信息
     *
     * @param options  { AVSVoiceRoomSetSelfProfile }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void setSelfProfile(JSONObject options, UniJSCallback callback) {
        // At least one of userName or avatarUrl must be present; the missing one is passed to the
        // room as null. Example: only userName given leads to setSelfProfile(name, null,
        // callback).
        if (options.containsKey("userName") || options.containsKey("avatarUrl")) {
            String userName = null;
            if (options.containsKey("userName")) {
                userName = options.getString("userName");
            }
            String avatarUrl = null;
            if (options.containsKey("avatarUrl")) {
                avatarUrl = options.getString("avatarUrl");
            }

            mVoiceRoom.setSelfProfile(userName, avatarUrl, new TRTCVoiceRoomCallback.ActionCallback() {
                @Override
                public void onCallback(int code, String msg) {
                    if (code == 0) {
                        callbackSucc(callback);
                    } else {
                        callbackFail(callback, code, msg);
                    }
                }
            });
        } else {
            this.callbackParam(callback, "userName和avatarUrl其中一个参数为必填");
        }
    }

    /**
     * 创建语音房间（房主使用）
     *
     * @param options  { AVSVoiceRoomCreateRoom }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void createRoom(JSONObject options, UniJSCallback callback) {
        // Only the presence of roomParam is checked; inner fields that are missing fall back to
        // fastjson defaults, meaning null for roomName and coverUrl, 0 for seatCount and false for
        // needRequest.
        if (options.containsKey("roomId") && options.containsKey("roomParam")) {
            int roomId = options.getIntValue("roomId");

            JSONObject roomParam = options.getJSONObject("roomParam");
            String roomName = roomParam.getString("roomName");
            int seatCount = roomParam.getIntValue("seatCount");
            boolean needRequest = roomParam.getBooleanValue("needRequest");
            String coverUrl = roomParam.getString("coverUrl");

            // Copies the JS room settings field by field into the native RoomParam the room
            // expects.
            TRTCVoiceRoomDef.RoomParam roomParamNative = new TRTCVoiceRoomDef.RoomParam();
            roomParamNative.roomName = roomName;
            roomParamNative.seatCount = seatCount;
            roomParamNative.needRequest = needRequest;
            roomParamNative.coverUrl = coverUrl;

            // seatInfoList is optional; when it is absent, roomParamNative.seatInfoList keeps
            // whatever the RoomParam constructor set.
            if (options.containsKey("seatInfoList")) {
                List<TRTCVoiceRoomDef.SeatInfo> seatInfoListNative = new ArrayList<>();
                JSONArray seatInfoList = options.getJSONArray("seatInfoList");
                for (int k = 0; k < seatInfoList.size(); k++) {
                    JSONObject seatInfo = seatInfoList.getJSONObject(k);
                    int status = seatInfo.getIntValue("status");
                    // The JS seat status code is translated by the data model before being stored
                    // in the native seat info.
                    status = this.dataModel.hyStatus(status);
                    boolean mute = seatInfo.getBooleanValue("mute");
                    String userId = seatInfo.getString("userId");

                    TRTCVoiceRoomDef.SeatInfo seatInfoNative = new TRTCVoiceRoomDef.SeatInfo();
                    seatInfoNative.status = status;
                    seatInfoNative.mute = mute;
                    seatInfoNative.userId = userId;
                    seatInfoListNative.add(seatInfoNative);
                }
                roomParamNative.seatInfoList = seatInfoListNative;
            }

            // The room id and the converted parameters go to the room; the reply uses the code-0
            // mapping.
            mVoiceRoom.createRoom(roomId, roomParamNative, new TRTCVoiceRoomCallback.ActionCallback() {
                @Override
                public void onCallback(int code, String msg) {
                    if (code == 0) {
                        callbackSucc(callback);
                    } else {
                        callbackFail(callback, code, msg);
                    }
                }
            });
        } else {
            this.callbackParam(callback, "roomId和roomParam参数为必填");
        }
    }

    /**
     * 销毁语音房间（房主使用）
     *
     * @param options  { null }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void destroyRoom(JSONObject options, UniJSCallback callback) {
        // Same code-0 mapping; no options are read.
        mVoiceRoom.destroyRoom(new TRTCVoiceRoomCallback.ActionCallback() {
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
     * 进入语音房间
     *
     * @param options  { AVSVoiceRoomEnterRoom }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void enterRoom(JSONObject options, UniJSCallback callback) {
        // roomId is read with getIntValue, so fastjson converts a numeric string as well; only
        // absence is rejected.
        if (options.containsKey("roomId")) {
            int roomId = options.getIntValue("roomId");
            mVoiceRoom.enterRoom(roomId, new TRTCVoiceRoomCallback.ActionCallback() {
                @Override
                public void onCallback(int code, String msg) {
                    if (code == 0) {
                        callbackSucc(callback);
                    } else {
                        callbackFail(callback, code, msg);
                    }
                }
            });
        } else {
            this.callbackParam(callback, "roomId参数为必填");
        }
    }

    /**
     * 退出语音房间
     *
     * @param options  { null }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void exitRoom(JSONObject options, UniJSCallback callback) {
        // Same code-0 mapping; no options are read.
        mVoiceRoom.exitRoom(new TRTCVoiceRoomCallback.ActionCallback() {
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
     * 获取语音房间信息列表
     *
     * @param options  { AVSVoiceRoomGetRoomInfoList }
     * @param callback { TRTCVoiceRoomDef.RoomInfoCallback }
     */
    @UniJSMethod(uiThread = false)
    public void getRoomInfoList(JSONObject options, UniJSCallback callback) {
        // The id list is required; each element is read with getInteger, so a null element becomes
        // a null Integer in the native list.
        if (options.containsKey("roomIdList")) {
            JSONArray roomIdList = options.getJSONArray("roomIdList");

            List<Integer> roomIdListNative = new ArrayList<>();
            for (int k = 0; k < roomIdList.size(); k++) {
                roomIdListNative.add(roomIdList.getInteger(k));
            }

            mVoiceRoom.getRoomInfoList(roomIdListNative, new TRTCVoiceRoomCallback.RoomInfoCallback() {
                @Override
                public void onCallback(int code, String msg, List<TRTCVoiceRoomDef.RoomInfo> list) {
                    if (code == 0) {
                        // On success the native RoomInfo list is converted by the data model and
                        // returned as {status:true, roomInfoList}; on failure the SDK code and
                        // message are returned.
                        JSONArray roomInfoList = dataModel.jsRoomInfoList(list);
                        JSONObject result = new JSONObject();
                        result.put("status", true);
                        result.put("roomInfoList", roomInfoList);
                        callback.invoke(result);
                    } else {
                        callbackFail(callback, code, msg);
                    }
                }
            });
        } else {
            this.callbackParam(callback, "roomIdList参数为必填");
        }
    }


    /**
     * 获取房间用户列表
     *
     * @param options  { AVSVoiceRoomGetUserInfoList }
     * @param callback { TRTCVoiceRoomDef.UserListCallback }
     */
    @UniJSMethod(uiThread = false)
    public void getUserInfoList(JSONObject options, UniJSCallback callback) {
        // Stays null when userIdList is absent, and that null is passed straight to the room.
        List<String> userIdListNative = null;
        if (options.containsKey("userIdList")) {
            JSONArray userIdList = options.getJSONArray("userIdList");

            userIdListNative = new ArrayList<>();
            for (int k = 0; k < userIdList.size(); k++) {
                userIdListNative.add(userIdList.getString(k));
            }
        }

        mVoiceRoom.getUserInfoList(userIdListNative, new TRTCVoiceRoomCallback.UserListCallback() {
            @Override
            public void onCallback(int code, String msg, List<TRTCVoiceRoomDef.UserInfo> list) {
                if (code == 0) {
                    // On success the native UserInfo list is converted by the data model and
                    // returned as {status:true, userInfoList}.
                    JSONArray userInfoList = dataModel.jsUserInfoList(list);
                    JSONObject result = new JSONObject();
                    result.put("status", true);
                    result.put("userInfoList", userInfoList);
                    callback.invoke(result);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * 麦上成员申请上麦
     *
     * @param options  { AVSVoiceRoomEnterSeat }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = true)
    public void enterSeat(JSONObject options, UniJSCallback callback) {
        // This method is declared with uiThread = true, so it runs on the UI thread, unlike most
        // room calls here; seatIndex is required.
        if (options.containsKey("seatIndex")) {
            int seatIndex = options.getIntValue("seatIndex");
            mVoiceRoom.enterSeat(seatIndex, new TRTCVoiceRoomCallback.ActionCallback() {
                @Override
                public void onCallback(int code, String msg) {
                    if (code == 0) {
                        callbackSucc(callback);
                    } else {
                        callbackFail(callback, code, msg);
                    }
                }
            });
        } else {
            this.callbackParam(callback, "seatIndex参数为必填");
        }
    }

    /**
     * 麦上成员移动位置
     *
     * @param options  { AVSVoiceRoomMoveSeat }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void moveSeat(JSONObject options, UniJSCallback callback) {
        // seatIndex is required and names the target seat for the caller's move.
        if (options.containsKey("seatIndex")) {
            int seatIndex = options.getIntValue("seatIndex");
            mVoiceRoom.moveSeat(seatIndex, new TRTCVoiceRoomCallback.ActionCallback() {
                @Override
                public void onCallback(int code, String msg) {
                    if (code == 0) {
                        callbackSucc(callback);
                    } else {
                        callbackFail(callback, code, msg);
                    }
                }
            });
        } else {
            this.callbackParam(callback, "seatIndex参数为必填");
        }
    }

    /**
     * 麦上成员下麦
     *
     * @param options  { null }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void leaveSeat(JSONObject options, UniJSCallback callback) {
        // Same code-0 mapping; no options are read.
        mVoiceRoom.leaveSeat(new TRTCVoiceRoomCallback.ActionCallback() {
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
     * 房主邀请成员上麦
     *
     * @param options  { AVSVoiceRoomPickSeat }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void pickSeat(JSONObject options, UniJSCallback callback) {
        // Both the seat index and the user to place there are required.
        if (options.containsKey("seatIndex") && options.containsKey("userId")) {
            int seatIndex = options.getIntValue("seatIndex");
            String userId = options.getString("userId");
            mVoiceRoom.pickSeat(seatIndex, userId, new TRTCVoiceRoomCallback.ActionCallback() {
                @Override
                public void onCallback(int code, String msg) {
                    if (code == 0) {
                        callbackSucc(callback);
                    } else {
                        callbackFail(callback, code, msg);
                    }
                }
            });
        } else {
            this.callbackParam(callback, "seatIndex和userId参数为必填");
        }
    }

    /**
     * 房主踢用户下麦
     *
     * @param options  { AVSVoiceRoomKickSeat }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void kickSeat(JSONObject options, UniJSCallback callback) {
        // seatIndex is required; the reply uses the code-0 mapping.
        if (options.containsKey("seatIndex")) {
            int seatIndex = options.getIntValue("seatIndex");
            mVoiceRoom.kickSeat(seatIndex, new TRTCVoiceRoomCallback.ActionCallback() {
                @Override
                public void onCallback(int code, String msg) {
                    if (code == 0) {
                        callbackSucc(callback);
                    } else {
                        callbackFail(callback, code, msg);
                    }
                }
            });
        } else {
            this.callbackParam(callback, "seatIndex参数为必填");
        }
    }

    /**
     * 房主禁止某个麦位的声音
     *
     * @param options  { AVSVoiceRoomMuteSeat }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = true)
    public void muteSeat(JSONObject options, UniJSCallback callback) {
        if (options.containsKey("seatIndex")) {
            int seatIndex = options.getIntValue("seatIndex");
            // Defaults to false when isMute is absent, so omitting it passes false to muteSeat.
            boolean isMute = false;
            if (options.containsKey("isMute")) {
                isMute = options.getBooleanValue("isMute");
            }
            mVoiceRoom.muteSeat(seatIndex, isMute, new TRTCVoiceRoomCallback.ActionCallback() {
                @Override
                public void onCallback(int code, String msg) {
                    if (code == 0) {
                        callbackSucc(callback);
                    } else {
                        callbackFail(callback, code, msg);
                    }
                }
            });
        } else {
            this.callbackParam(callback, "seatIndex参数为必填");
        }
    }

    /**
     * 房主关闭或打开某个麦位
     *
     * @param options  { AVSVoiceRoomCloseSeat }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = true)
    public void closeSeat(JSONObject options, UniJSCallback callback) {
        if (options.containsKey("seatIndex")) {
            int seatIndex = options.getIntValue("seatIndex");
            // Only seatIndex is checked; an absent isClose reads as false through getBooleanValue.
            boolean isClose = options.getBooleanValue("isClose");
            mVoiceRoom.closeSeat(seatIndex, isClose, new TRTCVoiceRoomCallback.ActionCallback() {
                @Override
                public void onCallback(int code, String msg) {
                    if (code == 0) {
                        callbackSucc(callback);
                    } else {
                        callbackFail(callback, code, msg);
                    }
                }
            });
        } else {
            this.callbackParam(callback, "seatIndex参数为必填");
        }
    }


    /**
     * 开启麦克风采集
     *
     * @param options  { null }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void startMicrophone(JSONObject options, UniJSCallback callback) {
        // Success is reported right after the call, without any result from the room.
        this.mVoiceRoom.startMicrophone();
        this.callbackSucc(callback);
    }

    /**
     * 关闭麦克风采集
     *
     * @param options  { null }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void stopMicrophone(JSONObject options, UniJSCallback callback) {
        // Success is reported right after the call, as with startMicrophone.
        this.mVoiceRoom.stopMicrophone();
        this.callbackSucc(callback);
    }

    /**
     * 调整音质
     *
     * @param options  { AVSVoiceRoomSetAudioQuality }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void setAudioQuality(JSONObject options, UniJSCallback callback) {
        if (options.containsKey("quality")) {
            int quality = options.getIntValue("quality");
            // The JS quality code is translated by the data model before it reaches the room.
            quality = this.dataModel.hyAudioQuality(quality);
            mVoiceRoom.setAudioQuality(quality);
            this.callbackSucc(callback);
        } else {
            this.callbackParam(callback, "quality参数为必填");
        }

    }

    /**
     * 设置音频闭麦
     *
     * @param options  { AVSVoiceRoomMuteLocalAudio }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void muteLocalAudio(JSONObject options, UniJSCallback callback) {
        // Defaults to false when isMute is absent, so omitting it passes false to the room.
        boolean isMute = false;
        if (options.containsKey("isMute")) {
            isMute = options.getBooleanValue("isMute");
        }

        this.mVoiceRoom.muteLocalAudio(isMute);
        this.callbackSucc(callback);
    }

    /**
     * 使用扬声器
     *
     * @param options  { AVSVoiceRoomSetSpeaker }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void setSpeaker(JSONObject options, UniJSCallback callback) {
        // An absent isUseSpeaker reads as false and is passed on as is.
        boolean isUseSpeaker = options.getBooleanValue("isUseSpeaker");
        this.mVoiceRoom.setSpeaker(isUseSpeaker);
        this.callbackSucc(callback);
    }

    /**
     * 设置 SDK 录音(Mic)信号音量大小
     *
     * @param options  { AVSVoiceRoomSetAudioCaptureVolume }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void setAudioCaptureVolume(JSONObject options, UniJSCallback callback) {
        // Defaults to 100 when volume is absent; the value is passed on without a range check.
        int volume = 100;
        if (options.containsKey("volume")) {
            volume = options.getIntValue("volume");
        }
        this.mVoiceRoom.setAudioCaptureVolume(volume);
        this.callbackSucc(callback);
    }

    /**
     * 设置 SDK 播放信号音量大小，比如观众听到的声音
     *
     * @param options  { AVSVoiceRoomSetAudioPlayoutVolume }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void setAudioPlayoutVolume(JSONObject options, UniJSCallback callback) {
        // Defaults to 100 when volume is absent, like the capture volume.
        int volume = 100;
        if (options.containsKey("volume")) {
            volume = options.getIntValue("volume");
        }
        this.mVoiceRoom.setAudioPlayoutVolume(volume);
        this.callbackSucc(callback);
    }

    /**
     * 静音指定远端用户发来的语音，只对本次进房有效。其它情况请参考 `muteAllRemoteAudio` 接口
     *
     * @param options  { AVSVoiceRoomMuteRemoteAudio }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void muteRemoteAudio(JSONObject options, UniJSCallback callback) {
        // userId is required; isMute defaults to false.
        if (options.containsKey("userId")) {
            String userId = options.getString("userId");
            boolean isMute = false;
            if (options.containsKey("isMute")) {
                isMute = options.getBooleanValue("isMute");
            }
            this.mVoiceRoom.muteRemoteAudio(userId, isMute);
            this.callbackSucc(callback);
        } else {
            this.callbackParam(callback, "userId参数为必填");
        }
    }

    /**
     * 静音指定所有远端用户发来的音频，只对本次进房有效
     *
     * @param options  { AVSVoiceRoomMuteAllRemoteAudio }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void muteAllRemoteAudio(JSONObject options, UniJSCallback callback) {
        // isMute defaults to false, so omitting it passes false to muteAllRemoteAudio.
        boolean isMute = false;
        if (options.containsKey("isMute")) {
            isMute = options.getBooleanValue("isMute");
        }
        this.mVoiceRoom.muteAllRemoteAudio(isMute);
        this.callbackSucc(callback);
    }

    /**
     * 设置是否开启耳返
     *
     * @param options  { AVSVoiceRoomSetVoiceEarMonitorEnable }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void setVoiceEarMonitorEnable(JSONObject options, UniJSCallback callback) {
        // This room-level switch is not gated by isAuth, unlike enableVoiceEarMonitor, which works
        // through the effect manager.
        boolean enable = false;
        if (options.containsKey("enable")) {
            enable = options.getBooleanValue("enable");
        }
        this.mVoiceRoom.setVoiceEarMonitorEnable(enable);
        this.callbackSucc(callback);
    }

    /**
     * 开启耳返功能
     *
     * @param options  { AVSVoiceRoomEnableVoiceEarMonitor }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void enableVoiceEarMonitor(JSONObject options, UniJSCallback callback) {
        // Gate shared with the effect, music and screen methods: without server auth the reply is
        // code 110 and nothing else happens.
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        boolean enable = false;
        if (options.containsKey("enable")) {
            enable = options.getBooleanValue("enable");
        }
        // Goes through the effect manager taken from the room in init.
        this.mAudioEffectManager.enableVoiceEarMonitor(enable);
        this.callbackSucc(callback);
    }

    /**
     * 设置耳返的音量，默认值为100，如果要改变此值请在 enableVoiceEarMonitor(true) 后执行
     *
     * @param options  { AVSVoiceRoomSetVoiceEarMonitorVolume }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void setVoiceEarMonitorVolume(JSONObject options, UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Defaults to 100 when volume is absent.
        int volume = 100;
        if (options.containsKey("volume")) {
            volume = options.getIntValue("volume");
        }
        this.mAudioEffectManager.setVoiceEarMonitorVolume(volume);
        this.callbackSucc(callback);
    }

    /**
     * 设置混响效果
     *
     * @param options  { AVSVoiceRoomSetVoiceReverbType }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void setVoiceReverbType(JSONObject options, UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (options.containsKey("reverbType")) {
            int reverbType = options.getIntValue("reverbType");
            // The data model turns the integer into a TXVoiceReverbType value before it is
            // applied.
            TXAudioEffectManager.TXVoiceReverbType type = this.dataModel.hyVoiceReverbType(reverbType);
            this.mAudioEffectManager.setVoiceReverbType(type);
            this.callbackSucc(callback);
        } else {
            this.callbackParam(callback, "reverbType参数为必填");
        }

    }

    /**
     * 设置变声效果
     *
     * @param options  { AVSVoiceRoomSetVoiceChangerType }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void setVoiceChangerType(JSONObject options, UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (options.containsKey("changerType")) {
            int changerType = options.getIntValue("changerType");
            // The data model turns the integer into a TXVoiceChangerType value before it is
            // applied.
            TXAudioEffectManager.TXVoiceChangerType type = this.dataModel.hyVoiceChangeType(changerType);
            this.mAudioEffectManager.setVoiceChangerType(type);
            this.callbackSucc(callback);
        } else {
            this.callbackParam(callback, "changerType参数为必填");
        }
    }

    /**
     * 设置说话音量
     *
     * @param options  { AVSVoiceRoomSetVoiceVolume }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void setVoiceVolume(JSONObject options, UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Defaults to 100; the value is applied as the effect manager's voice capture volume.
        int volume = 100;
        if (options.containsKey("volume")) {
            volume = options.getIntValue("volume");
        }
        this.mAudioEffectManager.setVoiceCaptureVolume(volume);
        this.callbackSucc(callback);
    }

    /**
     * 设置说话音调
     *
     * @param options  { AVSVoiceRoomSetVoicePitch }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void setVoicePitch(JSONObject options, UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Defaults to 0 and is read as a double before going to setVoicePitch.
        double pitch = 0;
        if (options.containsKey("pitch")) {
            pitch = options.getDoubleValue("pitch");
        }
        this.mAudioEffectManager.setVoicePitch(pitch);
        this.callbackSucc(callback);
    }

    /**
     * 播放事件回调监听
     *
     * @param options  { null }
     * @param callback { TXAudioEffectManager.TXMusicPlayObserver }
     */
    @UniJSMethod(uiThread = false)
    public void setPlayMusicListener(JSONObject options, UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Only stores the callback; the observers built in startPlayMusic read this field each
        // time an event fires, so registering it after playback has started still delivers later
        // events.
        this.mPlayMusicListenCallback = callback;
        JSONObject result = new JSONObject();
        result.put("status", true);
        // Kept alive so the same callback can later carry the onStart, onProgress and onComplete
        // events.
        this.mPlayMusicListenCallback.invokeAndKeepAlive(result);
    }

    /**
     * 移除播放事件监听
     *
     * @param options  { null }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void removePlayMusicListener(JSONObject options, UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Nulling the callback silences every existing play observer, since each checks it before
        // sending; the observers stay registered with the effect manager.
        if (this.mPlayMusicListenCallback != null) {
            this.mPlayMusicListenCallback = null;
        }
        this.mPlayMusicListener = null;
        this.callbackSucc(callback);
    }

    /**
     * 开始播放背景音
     *
     * @param options  { AVSVoiceRoomStartPlayMusic }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void startPlayMusic(JSONObject options, UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Both id and path are required; id also keys the observer and the later stop, pause,
        // resume and volume calls.
        if (options.containsKey("id") && options.containsKey("path")) {
            // Declared final so the anonymous observer below can capture it.
            final int id = options.getIntValue("id");
            String path = options.getString("path");
            // The param object collects the options; publish and isShortFile are set explicitly to
            // fixed defaults before any override.
            TXAudioEffectManager.AudioMusicParam param = new TXAudioEffectManager.AudioMusicParam(id, path);

            // 是否要将背景音传到混流上, 默认是true,(为false表示只在本地播放背景音, 主播看不到该图层)
            param.publish = true;
            if (options.containsKey("publish")) {
                param.publish = options.getBooleanValue("publish");
            }
            // path对应的文件是否为短文件(背景音时长小于10s, 且要求在onComplete前调用stopPlayMusic, 否则会出现SDK内部持有文件句柄和音频文件无法删除的情况)
            param.isShortFile = false;
            if (options.containsKey("isShortFile")) {
                param.isShortFile = options.getBooleanValue("isShortFile");
            }
            // 循环播放次数
            if (options.containsKey("loopCount")) {
                // loopCount, startTimeMS and endTimeMS are assigned only when present; otherwise
                // the AudioMusicParam defaults stay in place.
                param.loopCount = options.getIntValue("loopCount");
            }
            // 起始播放点(单位毫秒)
            if (options.containsKey("startTimeMS")) {
                param.startTimeMS = options.getLongValue("startTimeMS");
            }
            // 结束播放点(单位毫秒) -1表示播放到文件末尾
            if (options.containsKey("endTimeMS")) {
                param.endTimeMS = options.getLongValue("endTimeMS");
            }

            // 事件中上报的 id 为本次播放请求的 id
            this.mPlayMusicListener = new TXAudioEffectManager.TXMusicPlayObserver() {
                @Override
                public void onStart(int musicId, int errCode) {
                    // Checked at event time so that removePlayMusicListener stops delivery even
                    // for an observer that is already registered.
                    if (mPlayMusicListenCallback == null) return;
                    JSONObject result = new JSONObject();
                    result.put("eventType", "onStart");
                    result.put("id", id);
                    result.put("errCode", errCode);
                    mPlayMusicListenCallback.invokeAndKeepAlive(result);
                }

                @Override
                public void onPlayProgress(int musicId, long curPtsMS, long durationMS) {
                    if (mPlayMusicListenCallback == null) return;
                    JSONObject result = new JSONObject();
                    // The SDK's onPlayProgress reaches JS as eventType onProgress.
                    result.put("eventType", "onProgress");
                    result.put("id", id);
                    result.put("progressMs", curPtsMS);
                    result.put("durationMs", durationMS);
                    mPlayMusicListenCallback.invokeAndKeepAlive(result);
                }

                @Override
                public void onComplete(int musicId, int errCode) {
                    if (mPlayMusicListenCallback == null) return;
                    JSONObject result = new JSONObject();
                    result.put("eventType", "onComplete");
                    result.put("id", id);
                    result.put("errCode", errCode);
                    mPlayMusicListenCallback.invokeAndKeepAlive(result);
                }
            };
            // The observer is registered under the track id before playback starts.
            mAudioEffectManager.setMusicObserver(id, mPlayMusicListener);

            // The boolean from startPlayMusic becomes the status field, so a refused start replies
            // {status:false} rather than with an error code.
            boolean start = mAudioEffectManager.startPlayMusic(param);
            this.callbackSucc(callback, start);
        } else {
            this.callbackParam(callback, "id和path参数为必填");
        }
    }

    /**
     * 停止播放背景音
     *
     * @param options  { AVSVoiceRoomStopPlayMusic }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void stopPlayMusic(JSONObject options, UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (options.containsKey("id")) {
            int id = options.getIntValue("id");
            // id is required; the track is stopped by the id it was started with.
            this.mAudioEffectManager.stopPlayMusic(id);
            this.callbackSucc(callback);
        } else {
            this.callbackParam(callback, "id参数为必填");
        }
    }

    /**
     * 暂停播放背景音
     *
     * @param options  { AVSVoiceRoomPausePlayMusic }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void pausePlayMusic(JSONObject options, UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (options.containsKey("id")) {
            int id = options.getIntValue("id");
            // id is required; pausing uses the id given to startPlayMusic.
            this.mAudioEffectManager.pausePlayMusic(id);
            this.callbackSucc(callback);
        } else {
            this.callbackParam(callback, "id参数为必填");
        }
    }

    /**
     * 继续播放背景音
     *
     * @param options  { AVSVoiceRoomResumePlayMusic }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void resumePlayMusic(JSONObject options, UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (options.containsKey("id")) {
            int id = options.getIntValue("id");
            // id is required; resuming uses the id given to startPlayMusic.
            this.mAudioEffectManager.resumePlayMusic(id);
            this.callbackSucc(callback);
        } else {
            this.callbackParam(callback, "id参数为必填");
        }
    }

    /**
     * 设置所有背景音乐的音量大小
     *
     * @param options  { AVSVoiceRoomSetAllMusicVolume }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void setAllMusicVolume(JSONObject options, UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Defaults to 60 here, unlike the default of 100 used for the voice volumes above.
        int volume = 60;
        if (options.containsKey("volume")) {
            volume = options.getIntValue("volume");
        }
        this.mAudioEffectManager.setAllMusicVolume(volume);
        this.callbackSucc(callback);
    }

    /**
     * 设置背景音混流音量大小 （主播端和观众端同时听到的音量）
     *
     * @param options  { AVSVoiceRoomSetMusicPublishVolume }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void setMusicPublishVolume(JSONObject options, UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (options.containsKey("id")) {
            int id = options.getIntValue("id");
            // id is required; volume defaults to 60 for this track's published volume.
            int volume = 60;
            if (options.containsKey("volume")) {
                volume = options.getIntValue("volume");
            }
            this.mAudioEffectManager.setMusicPublishVolume(id, volume);
            this.callbackSucc(callback);
        } else {
            this.callbackParam(callback, "id参数为必填");
        }
    }

    /**
     * 设置背景音播放音量大小 （只能主播本端听见的音量）
     *
     * @param options  { AVSVoiceRoomSetMusicPlayoutVolume }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void setMusicPlayoutVolume(JSONObject options, UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (options.containsKey("id")) {
            int id = options.getIntValue("id");
            // id is required; volume defaults to 60 for this track's local playout volume.
            int volume = 60;
            if (options.containsKey("volume")) {
                volume = options.getIntValue("volume");
            }
            this.mAudioEffectManager.setMusicPlayoutVolume(id, volume);
            this.callbackSucc(callback);
        } else {
            this.callbackParam(callback, "id参数为必填");
        }
    }

    /**
     * 设置背景音调整音调高低
     *
     * @param options  { AVSVoiceRoomSetMusicPitch }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void setMusicPitch(JSONObject options, UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (options.containsKey("id")) {
            int id = options.getIntValue("id");
            // pitch defaults to 0 and is read as a float for this track.
            float pitch = 0;
            if (options.containsKey("pitch")) {
                pitch = options.getFloatValue("pitch");
            }
            this.mAudioEffectManager.setMusicPitch(id, pitch);
            this.callbackSucc(callback);
        } else {
            this.callbackParam(callback, "id参数为必填");
        }
    }

    /**
     * 设置背景音乐加速播放（主播端和观众端同时加速）
     *
     * @param options  { AVSVoiceRoomSetMusicSpeedRate }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void setMusicSpeedRate(JSONObject options, UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Both id and speedRate are required; there is no default rate.
        if (options.containsKey("id") && options.containsKey("speedRate")) {
            int id = options.getIntValue("id");
            float speedRate = options.getFloatValue("speedRate");
            this.mAudioEffectManager.setMusicSpeedRate(id, speedRate);
            this.callbackSucc(callback);
        } else {
            this.callbackParam(callback, "id和speedRate参数为必填");
        }
    }

    /**
     * 获取背景音当前播放的进度
     *
     * @param options  { AVSVoiceRoomGetMusicCurrentPosInMS }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void getMusicCurrentPosInMS(JSONObject options, UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (options.containsKey("id")) {
            int id = options.getIntValue("id");
            long pos = this.mAudioEffectManager.getMusicCurrentPosInMS(id);
            // A -1 from the manager is treated as failure, replying {code:911, msg}; any other
            // value, including 0, replies {status:true, pos}.
            if (pos == -1) {
                this.callbackFail(callback, "获取失败");
            } else {
                JSONObject result = new JSONObject();
                result.put("status", true);
                result.put("pos", pos);
                callback.invoke(result);
            }
        } else {
            this.callbackParam(callback, "id参数为必填");
        }
    }

    /**
     * 获取背景音时长
     *
     * @param options  { AVSVoiceRoomGetMusicDurationInMS }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void getMusicDurationInMS(JSONObject options, UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (options.containsKey("path")) {
            String path = options.getString("path");
            // Looked up by file path, so no id or playback is needed; -1 replies with code 911,
            // otherwise {status:true, duration}.
            long duration = this.mAudioEffectManager.getMusicDurationInMS(path);
            if (duration == -1) {
                this.callbackFail(callback, "获取失败");
            } else {
                JSONObject result = new JSONObject();
                result.put("status", true);
                result.put("duration", duration);
                callback.invoke(result);
            }
        } else {
            this.callbackParam(callback, "path参数为必填");
        }
    }

    /**
     * 背景音时间快进或快退
     *
     * @param options  { AVSVoiceRoomSeekMusicToPosInMS }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void seekMusicToPosInMS(JSONObject options, UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Both id and pts are required; pts is read as an int of milliseconds.
        if (options.containsKey("id") && options.containsKey("pts")) {
            int id = options.getIntValue("id");
            int pts = options.getIntValue("pts");
            this.mAudioEffectManager.seekMusicToPosInMS(id, pts);
            this.callbackSucc(callback);
        } else {
            this.callbackParam(callback, "id和pts参数为必填");
        }
    }

    /**
     * 设置背景音乐的拖动变速
     *
     * @param options  { AVSVoiceRoomSetMusicScratchSpeedRate }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void setMusicScratchSpeedRate(JSONObject options, UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (options.containsKey("id")) {
            int id = options.getIntValue("id");
            // Only id is checked; an absent scratchSpeedRate reads as 0 through getFloatValue.
            float scratchSpeedRate = options.getFloatValue("scratchSpeedRate");
            this.mAudioEffectManager.setMusicScratchSpeedRate(id, scratchSpeedRate);
            this.callbackSucc(callback);
        } else {
            this.callbackParam(callback, "id参数为必填");
        }
    }

    /**
     * 预加载背景音事件监听
     *
     * @param options  { null }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void setPreloadMusicListener(JSONObject options, UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Stores the callback only; the observer built in preloadMusic reads this field at event
        // time.
        this.mPreloadMusicListenCallback = callback;
        JSONObject result = new JSONObject();
        result.put("status", true);
        // Kept alive so later onProgress and onError events can travel through the same callback.
        this.mPreloadMusicListenCallback.invokeAndKeepAlive(result);
    }

    /**
     * 移除预加载事件
     *
     * @param options  { null }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void removePreloadMusicListener(JSONObject options, UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Nulling the callback silences the current preload observer, which checks it before
        // sending.
        if (this.mPreloadMusicListenCallback != null) {
            this.mPreloadMusicListenCallback = null;
        }
        this.mPreloadMusicListener = null;
        this.callbackSucc(callback);
    }

    /**
     * 预加载背景音
     *
     * @param options  { AVSVoiceRoomStartPlayMusic }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void preloadMusic(JSONObject options, UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Builds the same AudioMusicParam from the same options as startPlayMusic; id and path are
        // required.
        if (options.containsKey("id") && options.containsKey("path")) {
            final int id = options.getIntValue("id");
            String path = options.getString("path");
            // id and path form the param; the optional fields below follow the same rules as in
            // startPlayMusic.
            TXAudioEffectManager.AudioMusicParam param = new TXAudioEffectManager.AudioMusicParam(id, path);

            // 是否要将背景音传到混流上, 默认是true,(为false表示只在本地播放背景音, 主播看不到该图层)
            param.publish = true;
            if (options.containsKey("publish")) {
                param.publish = options.getBooleanValue("publish");
            }
            // path对应的文件是否为短文件(背景音时长小于10s, 且要求在onComplete前调用stopPlayMusic, 否则会出现SDK内部持有文件句柄和音频文件无法删除的情况)
            param.isShortFile = false;
            if (options.containsKey("isShortFile")) {
                param.isShortFile = options.getBooleanValue("isShortFile");
            }
            // 循环播放次数
            if (options.containsKey("loopCount")) {
                // loopCount, startTimeMS and endTimeMS are assigned only when present, as in
                // startPlayMusic.
                param.loopCount = options.getIntValue("loopCount");
            }
            // 起始播放点(单位毫秒)
            if (options.containsKey("startTimeMS")) {
                param.startTimeMS = options.getLongValue("startTimeMS");
            }
            // 结束播放点(单位毫秒) -1表示播放到文件末尾
            if (options.containsKey("endTimeMS")) {
                param.endTimeMS = options.getLongValue("endTimeMS");
            }


            // Unlike the play observer, these handlers report the id the SDK passes in; progress
            // goes out as eventType onProgress and errors as onError with errorCode.
            this.mPreloadMusicListener = new TXAudioEffectManager.TXMusicPreloadObserver() {
                @Override
                public void onLoadProgress(int id, int progress) {
                    // Checked at event time so that removePreloadMusicListener stops delivery.
                    if (mPreloadMusicListenCallback == null) return;
                    JSONObject object = new JSONObject();
                    object.put("eventType", "onProgress");
                    object.put("id", id);
                    object.put("progress", progress);
                    mPreloadMusicListenCallback.invokeAndKeepAlive(object);
                }

                @Override
                public void onLoadError(int id, int errCode) {
                    if (mPreloadMusicListenCallback == null) return;
                    JSONObject object = new JSONObject();
                    object.put("eventType", "onError");
                    object.put("id", id);
                    object.put("errorCode", errCode);
                    mPreloadMusicListenCallback.invokeAndKeepAlive(object);
                }
            };
            // One preload observer is set on the manager rather than per id, and it is set again
            // before each load begins.
            this.mAudioEffectManager.setPreloadObserver(this.mPreloadMusicListener);
            this.mAudioEffectManager.preloadMusic(param);
            // Success means only that the preload was requested; load progress and errors arrive
            // through the preload listener.
            this.callbackSucc(callback);
        } else {
            this.callbackParam(callback, "id和path参数为必填");
        }
    }


    /**
     * 获取音乐文件的音轨数
     *
     * @param options  { AVSVoiceRoomGetMusicTrackCount }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void getMusicTrackCount(JSONObject options, UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (options.containsKey("id")) {
            int id = options.getIntValue("id");
            // The count is returned without checking as {status:true, trackCount}.
            int trackCount = this.mAudioEffectManager.getMusicTrackCount(id);
            JSONObject result = new JSONObject();
            result.put("status", true);
            result.put("trackCount", trackCount);
            callback.invoke(result);
        } else {
            this.callbackParam(callback, "id参数为必填");
        }
    }


    /**
     * 设置音乐文件的音轨
     *
     * @param options  { AVSVoiceRoomSetMusicTrack }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void setMusicTrack(JSONObject options, UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Both id and index are required; the index is passed on unchecked.
        if (options.containsKey("id") && options.containsKey("index")) {
            int id = options.getIntValue("id");
            int index = options.getIntValue("index");
            this.mAudioEffectManager.setMusicTrack(id, index);
            this.callbackSucc(callback);
        } else {
            this.callbackParam(callback, "id和index参数为必填");
        }
    }


    /**
     * 房间消息广播
     *
     * @param options  { AVSVoiceRoomSendRoomTextMsg }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void sendRoomTextMsg(JSONObject options, UniJSCallback callback) {
        // msg is required and sent as a text broadcast to the room.
        if (options.containsKey("msg")) {
            String msg = options.getString("msg");
            // The callback's msg parameter shadows the sent text, so the failure reply carries the
            // SDK's message.
            this.mVoiceRoom.sendRoomTextMsg(msg, new TRTCVoiceRoomCallback.ActionCallback() {
                @Override
                public void onCallback(int code, String msg) {
                    if (code == 0) {
                        callbackSucc(callback);
                    } else {
                        callbackFail(callback, code, msg);
                    }
                }
            });
        } else {
            this.callbackParam(callback, "msg参数为必填");
        }
    }

    /**
     * 向房间内所有用户广播自定义消息，房间内用户（包括不在麦上的用户）都会收到该条消息
     *
     * @param options  { AVSVoiceRoomSendRoomCustomMsg }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void sendRoomCustomMsg(JSONObject options, UniJSCallback callback) {
        // Both cmd and msg are required; the reply uses the code-0 mapping.
        if (options.containsKey("cmd") && options.containsKey("msg")) {
            String cmd = options.getString("cmd");
            String msg = options.getString("msg");
            this.mVoiceRoom.sendRoomCustomMsg(cmd, msg, new TRTCVoiceRoomCallback.ActionCallback() {
                @Override
                public void onCallback(int code, String msg) {
                    if (code == 0) {
                        callbackSucc(callback);
                    } else {
                        callbackFail(callback, code, msg);
                    }
                }
            });
        } else {
            this.callbackParam(callback, "cmd和msg参数为必填");
        }
    }

    /**
     * 通过 IM 通道发送邀请
     *
     * @param options  { AVSVoiceRoomSendInvitation }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = true)
    public void sendInvitation(JSONObject options, UniJSCallback callback) {
        // Declared with uiThread = true; cmd, userId and content are all required.
        if (options.containsKey("cmd") && options.containsKey("userId") && options.containsKey("content")) {
            String cmd = options.getString("cmd");
            String userId = options.getString("userId");
            String content = options.getString("content");
            // Created before the call so the success callback can send this same object.
            JSONObject result = new JSONObject();
            String inviteId = mVoiceRoom.sendInvitation(cmd, userId, content, new TRTCVoiceRoomCallback.ActionCallback() {
                @Override
                public void onCallback(int code, String msg) {
                    if (code == 0) {
                        callback.invoke(result);
                    } else {
                        callbackFail(callback, code, msg);
                    }
                }
            });
            // status and inviteId go into the shared result object only after sendInvitation has
            // returned the id.
            result.put("status", true);
            result.put("inviteId", inviteId);
        } else {
            this.callbackParam(callback, "cmd、userId和content参数为必填");
        }
    }

    /**
     * 接受邀请
     *
     * @param options  { AVSVoiceRoomAcceptInvitation }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void acceptInvitation(JSONObject options, UniJSCallback callback) {
        // inviteId is required; it names the invitation to accept.
        if (options.containsKey("inviteId")) {
            String inviteId = options.getString("inviteId");
            this.mVoiceRoom.acceptInvitation(inviteId, new TRTCVoiceRoomCallback.ActionCallback() {
                @Override
                public void onCallback(int code, String msg) {
                    if (code == 0) {
                        callbackSucc(callback);
                    } else {
                        callbackFail(callback, code, msg);
                    }
                }
            });
        } else {
            this.callbackParam(callback, "inviteId参数为必填");
        }
    }

    /**
     * 拒绝邀请
     *
     * @param options  { AVSVoiceRoomRejectInvitation }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void rejectInvitation(JSONObject options, UniJSCallback callback) {
        // inviteId is required; it names the invitation to reject.
        if (options.containsKey("inviteId")) {
            String inviteId = options.getString("inviteId");
            this.mVoiceRoom.rejectInvitation(inviteId, new TRTCVoiceRoomCallback.ActionCallback() {
                @Override
                public void onCallback(int code, String msg) {
                    if (code == 0) {
                        callbackSucc(callback);
                    } else {
                        callbackFail(callback, code, msg);
                    }
                }
            });
        } else {
            this.callbackParam(callback, "inviteId参数为必填");
        }
    }

    /**
     * 取消邀请
     *
     * @param options  { AVSVoiceRoomCancelInvitation }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void cancelInvitation(JSONObject options, UniJSCallback callback) {
        // inviteId is required; it names the invitation to cancel.
        if (options.containsKey("inviteId")) {
            String inviteId = options.getString("inviteId");
            this.mVoiceRoom.cancelInvitation(inviteId, new TRTCVoiceRoomCallback.ActionCallback() {
                @Override
                public void onCallback(int code, String msg) {
                    if (code == 0) {
                        callbackSucc(callback);
                    } else {
                        callbackFail(callback, code, msg);
                    }
                }
            });
        } else {
            this.callbackParam(callback, "inviteId参数为必填");
        }
    }

    /**
     * 常亮屏幕
     * turnOnScreen
     *
     * @param options  { null }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = true)
    public void turnOnScreen(JSONObject options, UniJSCallback callback) {
        // Gated like the effect methods; the message names the method, and the reply uses code
        // 110.
        if (!this.isAuth) {
            this.callbackParam(callback, "turnOnScreen: 请先注册sdktoken, 创建应用并授权，开通该功能");
            return;
        }

        ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The context is cast to Activity; FLAG_KEEP_SCREEN_ON keeps the screen on while this
        // window is visible.
        this.callbackSucc(callback);
    }

    /**
     * 取消屏幕常亮
     * turnOffScreen
     *
     * @param options  { null }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = true)
    public void turnOffScreen(JSONObject options, UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "turnOffScreen: 请先注册sdktoken, 创建应用并授权，开通该功能");
            return;
        }

        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Clearing the flag lets the system screen timeout apply again to this window.
        this.callbackSucc(callback);
    }


    /**
     * 获取系统屏幕亮度值
     * getBrightness
     *
     * @param options  { null }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = false)
    public void getBrightness(JSONObject options, UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "getBrightness: 请先注册sdktoken, 创建应用并授权，开通该功能");
            return;
        }

        // Reads the system setting, not this window's own brightness, so a value set by
        // setBrightness does not show up here.
        ContentResolver resolver = getContext().getContentResolver();
        float lightness = 0;
        try {
            // The system setting is an integer from 0 to 255; dividing by 255 gives a fraction,
            // for example 128 becomes about 0.502.
            lightness = android.provider.Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
            lightness = lightness / 255f;
        } catch (Settings.SettingNotFoundException e) {
            // A missing setting replies with its message and code 911.
            this.callbackFail(callback, e.getLocalizedMessage());
            return;
        }
        if (lightness == -1) {
            lightness = 1;
        }

        // Replies {status:true, value} with the fractional brightness.
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("value", lightness);
        callback.invoke(result);
    }

    /**
     * 设置屏幕亮度值
     * setBrightness
     *
     * @param options  { AVSVoiceRoomSetBrightness }
     * @param callback { CallbackResult }
     */
    @UniJSMethod(uiThread = true)
    public void setBrightness(JSONObject options, UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "setBrightness: 请先注册sdktoken, 创建应用并授权，开通该功能");
            return;
        }

        if (options.containsKey("value")) {
            // value is a fraction meant for this window, read as a float.
            float value = options.getFloatValue("value");

            Window window = ((Activity) getContext()).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Only this window's brightness changes; the system setting read by getBrightness is
            // left as it was.
            lp.screenBrightness = value * 1.0f;
            // Clamped into 0.01 to 1.0: for example 1.5 becomes 1.0, and 0 or -0.3 become 0.01.
            if (lp.screenBrightness > 1.0F) {
                lp.screenBrightness = 1.0F;
            }
            if (lp.screenBrightness <= 0.01F) {
                lp.screenBrightness = 0.01F;
            }
            // The altered params take effect only once they are set back on the window; this is a
            // UI change, hence uiThread = true on the method.
            window.setAttributes(lp);
            this.callbackSucc(callback);
        } else {
            this.callbackParam(callback, "value参数为必填");
        }
    }


    /**
     * 申请权限
     */
    private boolean checkPermission() {
        // Runtime permissions apply only from Android 6.0 (M); on earlier versions the method
        // returns true without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            // Collects each missing permission so that all of them go out in a single request.
            if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (!permissions.isEmpty()) {
                String[] array = permissions.toArray(new String[]{});
                // Request code 4096 tags the request for the activity's result callback; the
                // method returns false at once, before the user answers.
                ActivityCompat.requestPermissions((Activity) this.getContext(), array, 4096);
                return false;
            }
        }
        // Returned when every permission is already granted or the platform predates runtime
        // permissions.
        return true;
    }


    /**
     * Error shape {code, msg} without a status field; used for missing parameters and the auth
     * gate.
     */
    private void callbackParam(UniJSCallback callback, int code, String msg) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("msg", msg);
        callback.invoke(result);
    }

    private void callbackParam(UniJSCallback callback, String msg) {
        // 110 is the code used for every missing-parameter reply and every isAuth gate reply in
        // this class.
        int code = 110;
        this.callbackParam(callback, code, msg);
    }

    /**
     * Success shape {status}; startPlayMusic passes the SDK's boolean, the other callers pass
     * true.
     */
    private void callbackSucc(UniJSCallback callback, boolean status) {
        JSONObject result = new JSONObject();
        result.put("status", status);
        callback.invoke(result);
    }

    private void callbackSucc(UniJSCallback callback) {
        this.callbackSucc(callback, true);
    }

    /**
     * Same {code, msg} shape as callbackParam, so JS can tell the two apart only by the code
     * value.
     */
    private void callbackFail(UniJSCallback callback, int code, String msg) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("msg", msg);
        callback.invoke(result);
    }

    private void callbackFail(UniJSCallback callback, String msg) {
        // 911 is used for failures found in this class, meaning a -1 music position or duration or
        // a missing brightness setting, rather than SDK codes.
        int code = 911;
        this.callbackFail(callback, code, msg);
    }

}
