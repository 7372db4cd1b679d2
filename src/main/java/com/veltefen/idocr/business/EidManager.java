/*
 * Checks whether an eID is opened through TeIDAuthEngine and activates it, with the engine work on
 * background threads and the results delivered on the main thread. queryStatus asks the engine for
 * an app request code. A non-success code either leads into openEid, when glint is true, or is
 * reported with the engine's last error text. openEid calls eID_Create and posts a success or
 * failure message. Neither method calls a listener directly: each posts a message code to the
 * shared handler, which forwards it to whichever listener is stored in statusListener or
 * openListener at that moment.
 */
package com.veltefen.idocr.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.eid.mobile.opensdk.authapi.ReqParams;
import cn.eid.mobile.opensdk.authapi.StringResult;
import cn.eid.mobile.opensdk.authapi.TeIDAuthEngine;
import cn.eid.mobile.opensdk.openapi.resp.TeIDResultCode;

import com.veltefen.idocr.sdk.listener.OnEidOpenListener;
import com.veltefen.idocr.sdk.listener.OnGetEidStatusListener;

/**
 * eID管理器 (查询eID，激活eID)
 */
public class EidManager extends BaseEidReader {
    /**
     * Shared instance, created on the first getInstance call and returned on every later one.
     */
    public static EidManager instance;
    /**
     * Replaced by each queryStatus call, so a query that is still running reports to the newest
     * listener.
     */
    public OnGetEidStatusListener statusListener;
    /**
     * Always holds the listener from the most recent openEid call, including the internal adapter
     * that queryStatus passes in.
     */
    public OnEidOpenListener openListener;
    /**
     * Message codes the handler switches on: EID_OPEN_MESSAGE carries query failures and
     * EID_OPENED_MESSAGE carries query success to statusListener, while the other two carry
     * activation outcomes to openListener.
     */
    private static final int EID_OPENED_MESSAGE = 678;
    private static final int EID_OPEN_MESSAGE = 6789;
    private static final int EID_OPEN_FAILED_MESSAGE = 6889;
    private static final int EID_OPEN_SUCCESS_MESSAGE = 688;
    /**
     * Bound to the main looper so that listener callbacks run on the UI thread, even though every
     * engine call runs on a worker thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EID_OPEN_MESSAGE:
                    if (null != statusListener) {
                        // When no error text was attached to the message, a fixed default message
                        // is reported instead.
                        if (null == msg.obj) {
                            statusListener.onFailed("eID\u672a\u5f00\u901a");
                        } else {
                            statusListener.onFailed((String) msg.obj);
                        }
                    }
                    break;

                case EID_OPEN_SUCCESS_MESSAGE:
                    if (null != openListener) {
                        openListener.onSuccess();
                    }
                    break;

                case EID_OPEN_FAILED_MESSAGE:
                    if (null != openListener) {
                        // obj is always a String built by openEid, either the engine error text or
                        // a fixed message.
                        openListener.onFailed((String) msg.obj);
                    }
                    break;
                case EID_OPENED_MESSAGE:
                    if (null != statusListener) {
                        statusListener.isOpened();
                    }
                    break;
            }
        }
    };

    /**
     * Double-checked locking: the lock is taken only while instance is still null.
     */
    public static EidManager getInstance() {
        if (instance == null) {
            synchronized (EidManager.class) {
                if (instance == null) {
                    instance = new EidManager();
                }
            }
        }
        return instance;
    }

    /**
     * 查询eID开通状态
     * <p>
     * 如果未开通且glint为true，自动开通eID
     *
     * @param context 传入全局上下文
     */
    public void queryStatus(final Context context, final boolean glint, OnGetEidStatusListener onGetEidStatusListener) {
        // A null listener returns at once, so no thread is started and the previous statusListener
        // stays in place.
        if (null == onGetEidStatusListener) return;
        this.statusListener = onGetEidStatusListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                TeIDAuthEngine authEngine = TeIDAuthEngine.eID_GetInstance(context);
                Log.e("eidmanager_authEngine",authEngine.toString());
                StringResult appReqCode = new StringResult();
                Log.e("eidmanager_AppReqCode",appReqCode.toString());
                ReqParams eRqPrm = new ReqParams();
                // Any return value other than the RC_00 index is treated as not opened.
                long ret = authEngine.eID_GeteIDAppReqCode(eRqPrm, appReqCode);
                Log.e("eidmanager_ret", ret+"");
                if (ret != TeIDResultCode.RC_00.getIndex()) {
                    if (glint) {
                        //未开通，联网开通状态
                        openEid(new OnEidOpenListener() {
                            @Override
                            public void onSuccess() {
                                handler.sendEmptyMessage(EID_OPENED_MESSAGE);
                            }

                            @Override
                            public void onFailed(String errorCode) {
                                Message message = Message.obtain();
                                message.what = EID_OPEN_MESSAGE;
                                message.obj = errorCode;
                                handler.sendMessage(message);
                            }
                        });
                    } else {
                        Message message = Message.obtain();
                        message.what = EID_OPEN_MESSAGE;
                        // Without glint, the engine's last error text is sent as the failure
                        // message and no activation is tried.
                        message.obj = authEngine.eID_GetLastError();
                        handler.sendMessage(message);
                    }
                } else {
                    //已开通,授权成功
                    handler.sendEmptyMessage(EID_OPENED_MESSAGE);
                }
            }
        }).start();
    }


    /**
     * 激活eID
     */
    public void openEid(OnEidOpenListener onEidOpenListener) {
        if (null == onEidOpenListener) return;
        // Both branches end with openListener set to the new listener, so each call redirects all
        // pending activation results to it.
        if (null == openListener) {
            openListener = onEidOpenListener;
        } else if (null != openListener && openListener != onEidOpenListener) {
            openListener = onEidOpenListener;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses AppConfig.context rather than a caller's context, so AppConfig.context
                    // must be set before activation.
                    TeIDAuthEngine authEngine = TeIDAuthEngine.eID_GetInstance(AppConfig.context);
                    long ret = authEngine.eID_Create(new ReqParams());
                    if (TeIDResultCode.RC_00.getIndex() != ret) {
                        Message message = Message.obtain();
                        message.what = EID_OPEN_FAILED_MESSAGE;
                        // Failure text is the engine's last error followed by the result code's
                        // enum value in square brackets.
                        message.obj = authEngine.eID_GetLastError() + "[" + TeIDResultCode.getEnum(ret) + "]";
                        handler.sendMessage(message);
                    } else {
                        handler.sendEmptyMessage(EID_OPEN_SUCCESS_MESSAGE);
                    }
                } catch (Exception e) {
                    Message message = Message.obtain();
                    message.what = EID_OPEN_FAILED_MESSAGE;
                    message.obj = "\u5f00\u901a\u5931\u8d25";
                    handler.sendMessage(message);
                    EidLogger.logException(e);
                }
            }
        }).start();
    }

}
