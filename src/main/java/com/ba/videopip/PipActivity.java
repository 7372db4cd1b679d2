/*
 * Plays a saved video in a picture-in-picture window and reports how it ends through Manager. On
 * create it builds a SurfaceView and a MediaPlayer and prepares the URL stored in MySharedPreUtil;
 * once prepared, the player seeks to the stored position unless the video is live, then plays.
 * onResume enters picture-in-picture with the stored aspect ratio and can send the app to the home
 * screen. Enlarging the window reports BACK with the current position and finishes; any other
 * destroy reports CLOSE, and the end of playback reports COMPLETE.
 */
package com.ba.videopip;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Rational;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSONObject;
import com.ba.videopip.util.MySharedPreUtil;

import java.io.IOException;

/**
 * 画中画播放界面
 */
public class PipActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * Set in onCreate; getInstance returns null until the first activity is created.
     */
    private static PipActivity instance;
    private MediaPlayer mediaPlayer;
    /**
     * Set when the window is enlarged back into the app, so that onDestroy does not also report
     * CLOSE.
     */
    private boolean isBack = false;

    public static PipActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        SurfaceView surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        setContentView(surfaceView);
        // Created before the surface exists; surfaceCreated attaches the display later.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //直播不跳转进度
                if (!MySharedPreUtil.getIsLive(PipActivity.this)) {
                    mp.seekTo(MySharedPreUtil.getVideoPosition(PipActivity.this));
                }
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Manager.onResult(Manager.RESULT_CODE_COMPLETE);
            }
        });
        try {
            // An IOException from setDataSource is only printed, and the player then stays idle
            // with nothing reported.
            restart();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放保存的视频
     */
    public void restart() throws IOException {
        // reset returns the player to idle so setDataSource works again on a restart; prepareAsync
        // then fires the prepared listener, which seeks and starts.
        mediaPlayer.reset();
        mediaPlayer.setDataSource(MySharedPreUtil.getVideoUrl(this));
        mediaPlayer.prepareAsync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Width and height default to 0 when never saved, so both must be stored before launch
            // for a usable ratio.
            Rational ratio = new Rational(MySharedPreUtil.getVideoWidth(this), MySharedPreUtil.getVideoHeight(this));
            enterPictureInPictureMode(new PictureInPictureParams.Builder().setAspectRatio(ratio).build());
        }
        //app回到桌面
        if (MySharedPreUtil.getIsAppGoHome(this)) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * 画中画放大: 回到app
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // Not in picture-in-picture and not finishing means the user expanded the window rather
        // than closing it.
        if (!isInPictureInPictureMode && !isFinishing()) {
            isBack = true;
            JSONObject object = new JSONObject();
            object.put("currentTime", mediaPlayer.getCurrentPosition());
            Manager.onResult(Manager.RESULT_CODE_BACK, object);
            finish();
        }
    }

    /**
     * 画中画窗口被关闭
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Stopping while still in picture-in-picture means the window was dismissed; finish leads
        // to onDestroy, which reports CLOSE because isBack is still false.
        if (isInPictureInPictureMode()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released before the report, and the player cannot be used after this.
        mediaPlayer.release();
        if (!isBack) {
            Manager.onResult(Manager.RESULT_CODE_CLOSE);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the player's output once the surface exists.
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
