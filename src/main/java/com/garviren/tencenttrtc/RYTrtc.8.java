package com.garviren.tencenttrtc;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RYTrtc extends UniComponent {

    private TRTCCloudListener.TRTCLogListener mLogListener;
    private TRTCCloud mTRTCCloud;

    private RYTrtcDataModel dataModel;
    private UniJSCallback mLogListenCallback;
    private TXCloudVideoView mLocalView;
    private Map<String, TXCloudVideoView> mRemoteViewList;
    private TXAudioEffectManager.TXMusicPlayObserver mPlayMusicListener;

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowLayoutParams;
    private RelativeLayout mContainer, mFloatingContainer;
    private View floatingViewLayout;

    private int mTouchStartX;
    private int mTouchStartY;
    private int mTouchCurrentX;
    private int mTouchCurrentY;

    private int mWidth;
    private int mScreenWidth;
    private boolean mIsMove;
    private int mStartX;
    private int mStartY;
    private int mStopX;
    private int mStopY;

    private ArrayList<String> remoteUserIdList;
    private boolean isFloating;
    private ImageView imageView;
    private boolean isAuth = false;

	@UniJSMethod(uiThread = false)
	public void setConsoleEnabled (JSONObject options, UniJSCallback callback) {
    	boolean enable = false;
		if (options.containsKey("enable")) {
			enable = options.getBooleanValue("enable");
		}
		TRTCCloud.setConsoleEnabled(enable);
		callbackSucc(callback);
	}

	@UniJSMethod(uiThread = false)
	public void setLogCompressEnabled (JSONObject options, UniJSCallback callback) {
    	boolean enable = false;
		if (options.containsKey("enable")) {
			enable = options.getBooleanValue("enable");
		}
		TRTCCloud.setLogCompressEnabled(enable);
		callbackSucc(callback);
	}

	@UniJSMethod(uiThread = false)
	public void setLogDirPath (JSONObject options, UniJSCallback callback) {
    	if ( !options.containsKey("path") ) {
    		callbackParam(callback, "path参数为必填");
    		return;
		}
		String path = options.getString("path");
		TRTCCloud.setLogDirPath(path);
		callbackSucc(callback);
	}

	@UniJSMethod(uiThread = false)
	public void setLogListener (JSONObject options, final UniJSCallback callback) {
    	mLogListenCallback = callback;
		this.mLogListener =
				new TRTCCloudListener.TRTCLogListener() {
					@Override public void onLog(String log, int level, String module) {
						if (mLogListenCallback == null) {
							return;
						}
						int hyLevel = dataModel.jsLogLevel(level);
						JSONObject j = new JSONObject();
						j.put("eventType", "onLog");
						j.put("log", log);
						j.put("level", hyLevel);
						j.put("module", module);
						mLogListenCallback.invokeAndKeepAlive(j);
					}
				};
		TRTCCloud.setLogListener(mLogListener);
		// 通过invoke返回: 成功重新设置log日志回调
		JSONObject j = new JSONObject();
		j.put("status", true);
		callback.invokeAndKeepAlive(j);
	}

	@UniJSMethod(uiThread = false)
	public void removeLogListener (JSONObject options, UniJSCallback callback) {
		if (mLogListenCallback != null) mLogListenCallback = null;
		TRTCCloud.setLogListener(null);
		mPlayMusicListener = null;
		callbackSucc(callback);
	}

	@UniJSMethod(uiThread = false)
	public void showDebugView (JSONObject options, UniJSCallback callback) {
		if ( !options.containsKey("showType") ) {
			callbackParam(callback, "showType参数为必填");
			return;
		}
		int showType = options.getIntValue("showType");
		mTRTCCloud.showDebugView(showType);
		callbackSucc(callback);
	}

	@UniJSMethod(uiThread = false)
	public void setDebugViewMargin (JSONObject options, UniJSCallback callback) {
		if (  !options.containsKey("userId") || !options.containsKey("margin") ) {
    		callbackParam(callback, "userId和margin参数为必填");
    		return;
		}
		String userId = options.getString("userId");
		JSONObject margin = options.getJSONObject("margin");
		float x = margin.getFloatValue("x");
		float y = margin.getFloatValue("y");
		float r = margin.getFloatValue("r");
		float b = margin.getFloatValue("b");

		TRTCCloud.TRTCViewMargin trtcViewMargin = new TRTCCloud.TRTCViewMargin(x, y, r, b);
		mTRTCCloud.setDebugViewMargin(userId, trtcViewMargin);
		callbackSucc(callback);
	}

	@UniJSMethod(uiThread = false)
	public void callExperimentalAPI (JSONObject options, UniJSCallback callback) {
		if ( ! options.containsKey("jsonStr") ) {
			callbackParam(callback, "jsonStr参数为必填");
			return;
		}
		String jsonStr = options.getString("jsonStr");
		mTRTCCloud.callExperimentalAPI(jsonStr);
		callbackSucc(callback);
	}

	@UniJSMethod(uiThread = false)
	public void enablePayloadPrivateEncryption (JSONObject options, UniJSCallback callback) {
		if ( !isAuth ) {
			callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}
		if ( ! options.containsKey("config") ) {
			callbackParam(callback, "config参数为必填");
			return;
		}
		boolean enable = options.getBooleanValue("enable");
		JSONObject config = options.getJSONObject("config");
		int hyAlgo = config.getIntValue("encryptionAlgorithm");
		int algo = dataModel.hyEncryptionAlgorithm(hyAlgo);
		String encryptionKey = config.getString("encryptionKey");
		String encryptionSalt = config.getString("encryptionSalt");
		byte[] encryptionSaltBytes = encryptionSalt.getBytes(StandardCharsets.UTF_8);
		TRTCCloudDef.TRTCPayloadPrivateEncryptionConfig cfg = new TRTCCloudDef.TRTCPayloadPrivateEncryptionConfig();
		cfg.encryptionAlgorithm = algo;
		cfg.encryptionKey = encryptionKey;
		mTRTCCloud.enablePayloadPrivateEncryption(enable, cfg);
		callbackSucc(callback);
	}

	@UniJSMethod(uiThread = true)
	public void showFloatingWindow (JSONObject options, UniJSCallback callback) {
		if ( !isAuth ) {
			callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}
		if (  !options.containsKey("rect") ) {
			callbackParam(callback, "rect参数为必填");
			return;
		}
		JSONObject defRect = options.getJSONObject("rect");
		int x = pixToDip(defRect.getIntValue("x"));
		int y = pixToDip(defRect.getIntValue("y"));
		int w = pixToDip(defRect.getIntValue("w"));
		int h = pixToDip(defRect.getIntValue("h"));
		this.isFloating = true;
		this.mWindowManager = (WindowManager)getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		this.mWindowLayoutParams = new WindowManager.LayoutParams();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		mWindowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mWindowLayoutParams.format = PixelFormat.TRANSPARENT;
		// 设置位置大小
		mWindowLayoutParams.x = x;
		mWindowLayoutParams.y = y;
		mWindowLayoutParams.width = w;
		mWindowLayoutParams.height = h;
		// 实例化自定义悬浮窗
		floatingViewLayout = View.inflate(getContext(), R.layout.floating_window, null);
		mFloatingContainer = floatingViewLayout.findViewById(R.id.container);
		if (options.containsKey("remoteUserIdList")) {
			JSONArray arr = options.getJSONArray("remoteUserIdList");
			for (int i = 0; i < arr.size(); i ++) {
				String peerId = arr.getString(i);
				remoteUserIdList.add(peerId);
			}
		}
		if (mLocalView != null || mRemoteViewList.size() > 0) {
			// 远程视频
			if (mLocalView != null) {
				mContainer.removeView(mLocalView);
				mFloatingContainer.addView(mLocalView);
			}
			if (mRemoteViewList.size() > 0 && remoteUserIdList.size() > 0) {
				for (int i = 0; i < remoteUserIdList.size(); i ++) {
					String userId = remoteUserIdList.get(i);
					TXCloudVideoView rView = mRemoteViewList.get(userId);
					if (rView != null) {
						mContainer.removeView(rView);
						mFloatingContainer.addView(rView);
					}
				}
			}
		} else {
			// 图片 - 必填
			if ( ! options.containsKey("img") ) {
				callbackParam(callback, "img参数为必填");
				return;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(options.getString("img"));
			imageView = new ImageView(getContext());
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageBitmap(bitmap);

			mFloatingContainer.addView(imageView);
		}
		mWindowManager.addView(floatingViewLayout, mWindowLayoutParams);
		this.mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
		this.mWidth = w;
		floatingViewLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View view, MotionEvent event) {
				switch ( event.getAction() ) {
					case MotionEvent.ACTION_DOWN:
						mIsMove = false;
						mTouchStartX = (int) event.getRawX();     // 初始位置 X
						mTouchStartY = (int) event.getRawY();     // 初始位置 Y
						mStartX = (int) event.getRawX();  // 按下位置X
						mStartY = (int) event.getRawY();  // 按下位置Y
						break;
					case MotionEvent.ACTION_MOVE:
						// 实时更新悬浮窗位置
						mTouchCurrentX = (int) event.getRawX();
						mTouchCurrentY = (int) event.getRawY();
						if (mWindowManager != null && mFloatingContainer != null) {
							mWindowLayoutParams.x += mTouchCurrentX - mTouchStartX;
							mWindowLayoutParams.y += mTouchCurrentY - mTouchStartY;
							mWindowManager.updateViewLayout(floatingViewLayout, mWindowLayoutParams);
						}
						mTouchStartX = mTouchCurrentX;
						mTouchStartY = mTouchCurrentY;
						// falls through to the ACTION_UP handling
					case MotionEvent.ACTION_UP:
						mStopX = (int)event.getRawX();
						mStopY = (int)event.getRawY();
						if (Math.abs(mStartX - mStopX) >= 5 || Math.abs(mStartY - mStopY) >= 5) {
							mIsMove = true;
							if (mFloatingContainer != null) {
								mWidth = w;
								if (mTouchCurrentX > mScreenWidth / 2) {
									startScroll(mStopX, mScreenWidth - mWidth, false);
								} else{
									startScroll(mStopX, 0, true);
								}
							}
						}
						break;
				}
				return mIsMove;
			}
		});
		// 悬浮窗点击事件
		floatingViewLayout.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				Map<String,Object> ret = new HashMap<String,Object>();
				fireEvent("onFloatingTap", ret);
			}
		});
		callbackSucc(callback);
	}

	@UniJSMethod(uiThread = true)
	public void hideFloatingWindow (JSONObject options, UniJSCallback callback) {
		if ( !isAuth ) {
			callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}
		this.isFloating = false;
		// 远程视频
		if (mLocalView != null || mRemoteViewList.size() > 0) {
			if (mLocalView != null) {
				mFloatingContainer.removeView(mLocalView);
				mContainer.addView(mLocalView);
			}
			if(mRemoteViewList.size() > 0 && remoteUserIdList.size() > 0) {
				for (int i = 0; i < remoteUserIdList.size(); i++) {
					TXCloudVideoView rView = mRemoteViewList.get(remoteUserIdList.get(i));
					if (rView != null) {
						mFloatingContainer.removeView(rView);
						mContainer.addView(rView);
					}
				}
			}
		} else {
			imageView = null;
		}
		mWindowManager.removeView(floatingViewLayout);
		callbackSucc(callback);
	}

	@UniJSMethod(uiThread = true)
	public void turnOnScreen (JSONObject options, UniJSCallback callback) {
		if ( !isAuth ) {
			callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}
		Activity ac = (Activity) getContext();
		ac.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		callbackSucc(callback);
	}

	@UniJSMethod(uiThread = true)
	public void turnOffScreen (JSONObject options, UniJSCallback callback) {
		if ( !isAuth ) {
			callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}
		Activity ac = (Activity) getContext();
		ac.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		callbackSucc(callback);
	}

	private void startScroll(int start, int end, boolean isLeft) {
		ValueAnimator animator = ValueAnimator.ofFloat(start, end).setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override public void onAnimationUpdate(ValueAnimator animation) {
				if (mWindowManager != null && floatingViewLayout != null) {
					if (isLeft) {
						mWindowLayoutParams.x = (int) (start * (1 - animation.getAnimatedFraction()));
					} else {
						mWindowLayoutParams.x = (int) ( start + (mScreenWidth - start - mWidth) * animation.getAnimatedFraction() );
					}
					calculateHeight();
					mWindowManager.updateViewLayout(floatingViewLayout, mWindowLayoutParams);
				}
			}
		});
		animator.start();
	}

	private void calculateHeight() {
		if (mWindowManager != null) {
			int floatingHeight = floatingViewLayout.getHeight();
			int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
			int res = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
			int statusBarHeight = getContext().getResources().getDimensionPixelSize(res);   // 状态栏高度
			if (mWindowLayoutParams.y < 0) {
				mWindowLayoutParams.y = 0;  // 上部超出屏幕时，y值=0
			} else if ((mWindowLayoutParams.y > (screenHeight - floatingHeight - statusBarHeight))) {
				mWindowLayoutParams.y = screenHeight - floatingHeight - statusBarHeight;
			}
		}
	}

	// 检测授权
	private boolean checkPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> permissions = new ArrayList<>();
			if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.CAMERA);
			}
			if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.RECORD_AUDIO);
			}
			if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			if (permissions.size() != 0) {
				ActivityCompat.requestPermissions((Activity) getContext(), permissions.toArray(new String[0]), 0x1000);

				return false;
			}
		}
		return true;
	}
	// 检测授权
	private boolean checkOp(Context context, int op) {
		AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		try {
			Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
			int property = (Integer) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
			return AppOpsManager.MODE_ALLOWED == property;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	public int pixToDip(int pix) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		int dens = displayMetrics.densityDpi;
		float density=(float)dens/160.0f;   //屏幕密度像素比例
		return (int)(pix * density);
	}

	// 参数不合法处理
	private void callbackParam (UniJSCallback callback, int code, String msg) {
		JSONObject j = new JSONObject();
		j.put("code", code);
		j.put("msg", msg);
		callback.invoke(j);
	}
	// 参数不合法处理
	private void callbackParam (UniJSCallback callback, String msg) {
		callbackParam(callback, 110, msg);
	}

	// 成功回调处理
	private void callbackSucc (UniJSCallback callback, boolean status, boolean keepAlive) {
		JSONObject j = new JSONObject();
		j.put("status", status);
		if (keepAlive) {
			callback.invokeAndKeepAlive(j);
		} else {
			callback.invoke(j);
		}
	}

	// 成功回调处理
	private void callbackSucc (UniJSCallback callback, boolean status) {
		callbackSucc(callback, status, false);
	}

	// 成功回调处理
	private void callbackSucc (UniJSCallback callback) {
		callbackSucc(callback, true);
	}

	// 错误回调处理
	private void callbackFail (UniJSCallback callback, int code, String msg) {
		JSONObject j = new JSONObject();
		j.put("code", code);
		j.put("msg", msg);
		callback.invoke(j);
	}

	private void callbackFail(UniJSCallback callback, String s) {
		callbackFail(callback, 911, s);
	}
}
