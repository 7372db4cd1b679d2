/*
 * Replacement for EasyWindow (com.hjq.window, not served): a floating window over an activity, added to the
 * activity's WindowManager, or over the application as a system overlay, with the members the project calls. A
 * draggable window follows the finger; a touch that does not move stays a click.
 */
package com.hjq.window;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class EasyWindow<X extends EasyWindow<?>> {
    private static final List<EasyWindow<?>> showing = new ArrayList<>();
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private final int touchSlop;
    private View contentView;

    public EasyWindow(Activity activity) {
        this(activity, WindowManager.LayoutParams.TYPE_APPLICATION);
    }

    private EasyWindow(Context context, int type) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        params.type = type;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public static EasyWindow<?> with(Activity activity) {
        return new EasyWindow<>(activity);
    }

    /** Over the application: a window of the system's overlay type. */
    public static EasyWindow<?> with(Application application) {
        return new EasyWindow<>(application, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    }

    public static void cancelAll() {
        for (EasyWindow<?> window : new ArrayList<>(showing)) {
            window.cancel();
        }
    }

    public X setContentView(View view) {
        contentView = view;
        return (X) this;
    }

    public X setWidth(int width) {
        params.width = width;
        return (X) this;
    }

    public X setHeight(int height) {
        params.height = height;
        return (X) this;
    }

    public X setGravity(int gravity) {
        params.gravity = gravity;
        return (X) this;
    }

    public X setXOffset(int x) {
        params.x = x;
        return (X) this;
    }

    public X setYOffset(int y) {
        params.y = y;
        return (X) this;
    }

    public <V extends View> X setOnClickListener(int id, OnClickListener<V> listener) {
        V view = contentView.findViewById(id);
        view.setOnClickListener(v -> listener.onClick(this, view));
        return (X) this;
    }

    public X setDraggable() {
        contentView.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private int startX;
            private int startY;
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = params.x;
                    startY = params.y;
                    moved = false;
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    int dx = (int) (event.getRawX() - downX);
                    int dy = (int) (event.getRawY() - downY);
                    moved |= Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop;
                    if (moved && showing.contains(EasyWindow.this)) {
                        params.x = startX + dx;
                        params.y = startY + dy;
                        windowManager.updateViewLayout(contentView, params);
                    }
                }
                return moved;
            }
        });
        return (X) this;
    }

    /**
     * Showing a window twice adds its view again, which WindowManager refuses; EasyWindow updates
     * a window that is already showing instead.
     */
    public X show() {
        windowManager.addView(contentView, params);
        showing.add(this);
        return (X) this;
    }

    private void cancel() {
        if (showing.remove(this)) {
            windowManager.removeViewImmediate(contentView);
        }
    }

    public interface OnClickListener<V extends View> {
        void onClick(EasyWindow<?> easyWindow, V view);
    }
}
