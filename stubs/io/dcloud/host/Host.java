/*
 * Stand-in for the uni-app runtime (DCloud's host program). It reads assets/dcloud_uniplugins.json, calls each
 * hooksClass's onCreate with the application, and runs a calls file against the registered modules and components
 * inside the host activity io.dcloud.PandoraEntry, under Robolectric. It prints one JSON line for each call, callback,
 * component event, global event and started activity. As the system does, it creates the activities that the plug-ins
 * start (other than the host activity) and destroys them once they finish. As a device has, its screen brightness
 * setting (Settings.System.SCREEN_BRIGHTNESS) holds the framework's default when it starts.
 *
 * A calls file is a JSON array; each entry is one of
 *   {"module": name, "method": m, "args": [...]}     calls a @UniJSMethod of the registered module
 *   {"component": name, "ref": r, "props": {...}}    creates component r once, attaches its view, sets props in order
 *   {"ref": r, "method": m, "args": [...]}           calls a @UniJSMethod of component r
 *   {"uts": id, "method": f, "args": [...]}          calls the exported function f of UTS plugin id, as uni-app does:
 *                                                    in package uts.sdk.modules.<id in camelCase>, class IndexKt
 *   {"wait": ms}                                     lets ms pass on the main looper's clock and in real time
 *   {"media": path}                                  the device's media framework learns a video file: its size and
 *                                                    duration, read from the file, answer MediaMetadataRetriever and
 *                                                    MediaPlayer (Robolectric's shadows) for that path
 * "wait" may also stand beside a call. A UniJSCallback parameter takes no JSON argument: the host hands in one that
 * prints what it is given; so it does for each UTSCallback field of a UTS options object (success, fail...).
 * uiThread methods run on the main thread, the others on the JS thread; UTS functions on the main thread.
 *
 * These entries act on the last activity that a call started, as its user would:
 *   {"click": text}     taps the view on screen that shows text (in the activity, or in the dialog it shows on top)
 *   {"back": true}      presses back
 *   {"grant": true}     allows the permissions it last asked for, in the system's permission dialog
 * After its start and after each such entry the host prints {"screen": activity, "texts": [the texts on screen]}
 * (with "toast": text when it showed a toast), or {"screen": activity, "finished": true} once it has finished.
 */
package io.dcloud.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.mp4.Mp4Directory;
import com.drew.metadata.mp4.media.Mp4VideoDirectory;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import io.dcloud.PandoraEntry;
import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;
import io.dcloud.uts.UTSCallback;
import io.dcloud.uts.UTSJSONObject;

public class Host {
    private static final long STEP = 10;
    private final Activity activity;
    public final UniSDKInstance instance;
    private final Map<String, JSONObject> plugins = new HashMap<>();
    private final Map<String, UniModule> modules = new HashMap<>();
    private final Map<String, UniComponent<?>> components = new LinkedHashMap<>();
    private final HandlerThread jsThread = new HandlerThread("JSThread");
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private int toasts;

    public Host(Activity activity) throws Exception {
        this.activity = activity;
        instance = new UniSDKInstance(activity);
        jsThread.start();
        Application app = activity.getApplication();
        Resources system = Resources.getSystem();
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                system.getInteger(system.getIdentifier("config_screenBrightnessSettingDefault", "integer", "android")));
        String json;
        try (InputStream in = app.getAssets().open("dcloud_uniplugins.json")) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (Object o : JSON.parseObject(json).getJSONArray("nativePlugins")) {
            JSONObject plugin = (JSONObject) o;
            if (plugin.containsKey("hooksClass")) {
                ((UniAppHookProxy) Class.forName(plugin.getString("hooksClass")).getDeclaredConstructor().newInstance()).onCreate(app);
            }
            for (Object p : plugin.getJSONArray("plugins")) {
                plugins.put(((JSONObject) p).getString("name"), (JSONObject) p);
            }
        }
    }

    /** Runs the calls of a calls file's text in order and answers every line emitted so far. */
    public List<JSONObject> run(String calls) {
        for (Object entry : JSON.parseArray(calls, Feature.OrderedField)) {
            call((JSONObject) entry);
        }
        return instance.emitted;
    }

    /** The lines emitted so far whose kind ("call", "callback", "return", "error", "event", "globalEvent", "activity") is name. */
    public List<JSONObject> lines(String kind, String name) {
        synchronized (instance.emitted) {
            return instance.emitted.stream().filter(l -> name.equals(l.getString(kind))).collect(Collectors.toList());
        }
    }

    public void call(JSONObject entry) {
        String target = null;
        boolean ui = entry.containsKey("click") || entry.containsKey("back") || entry.containsKey("grant");
        try {
            Object receiver = null;
            if (entry.containsKey("media")) {
                media(entry.getString("media"));
            }
            if (entry.containsKey("module")) {
                target = entry.getString("module");
                receiver = module(target);
            } else if (entry.containsKey("ref")) {
                target = entry.getString("ref");
                receiver = entry.containsKey("component") ? component(entry.getString("component"), target) : components.get(target);
                JSONObject props = entry.getJSONObject("props");
                if (props != null) {
                    for (String name : props.keySet()) {
                        invoke(receiver, target, name, propSetter(receiver, name), new JSONArray().fluentAdd(props.get(name)));
                    }
                }
            } else {
                target = entry.getString("uts");
            }
            if (entry.containsKey("method")) {
                String name = entry.getString("method");
                invoke(receiver, target, name, entry.containsKey("uts") ? utsFunction(target, name) : jsMethod(receiver, name), entry.getJSONArray("args"));
            }
            if (ui) {
                target = "screen";
                act(current(), entry);
            }
        } catch (Exception e) {
            emitError(target, e);
        }
        idle(entry.getLongValue("wait"));
        if (ui && current() != null) {
            screen();
        }
    }

    private void act(Activity a, JSONObject entry) {
        if (entry.containsKey("click")) {
            View view = find(top(), entry.getString("click"), null);
            if (view == null) {
                throw new IllegalArgumentException("nothing on screen shows " + entry.getString("click"));
            }
            while (!view.isClickable()) {
                view = (View) view.getParent();
            }
            view.performClick();
        } else if (entry.containsKey("back")) {
            if (dialog() != null) {
                dialog().onBackPressed();
            } else {
                a.onBackPressed();
            }
        } else {
            ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
            shadowOf(a.getApplication()).grantPermissions(request.requestedPermissions);
            a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        }
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The last activity that a call started and that has not finished. */
    private Activity current() {
        return started.isEmpty() ? null : started.get(started.size() - 1).get();
    }

    /** The started activity's screen: the dialog it shows on top, or its window. */
    private View top() {
        return (dialog() != null ? dialog().getWindow() : current().getWindow()).getDecorView();
    }

    private void screen() {
        JSONObject line = new JSONObject(true);
        line.put("screen", current().getClass().getSimpleName());
        // a frame is drawn, so that what scrolls on drawing (a pager turning its page) reaches the screen
        View top = top();
        top.draw(new Canvas(Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888)));
        List<String> texts = new ArrayList<>();
        find(top, null, texts);
        line.put("texts", texts);
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            line.put("toast", ShadowToast.getTextOfLatestToast());
        }
        instance.emit(line);
    }

    /** Walks the views on screen in order: answers the one that shows text, and adds every text shown to texts. */
    private static View find(View view, String text, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String shown = ((TextView) view).getText().toString();
            if (shown.equals(text)) {
                return view;
            } else if (texts != null) {
                texts.add(shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, texts);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets ms pass: the main looper runs what falls due while the clock moves on and other threads work. */
    public void idle(long ms) {
        activities();
        for (long t = 0; t < ms; t += STEP) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
            activities();
            try {
                Thread.sleep(STEP);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The system's part: runs what is due, creates the activities started meanwhile, destroys those that finished. */
    private void activities() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
            String name = intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
            JSONObject line = new JSONObject();
            line.put("activity", name);
            JSONObject extras = new JSONObject();
            if (intent.getExtras() != null) {
                for (String key : intent.getExtras().keySet()) {
                    extras.put(key, intent.getExtras().get(key));
                }
            }
            line.put("extras", extras);
            instance.emit(line);
            // An intent with an action but no component is only reported. The system would look
            // for an activity that handles the action, but none is resolved here.
            if (intent.getComponent() != null && !name.equals(activity.getClass().getName())) {
                try {
                    // Only the new activity is created, started and resumed. The activity beneath
                    // it is never paused or stopped, as it would be on the system.
                    started.add(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup());
                    shadowOf(Looper.getMainLooper()).idle();
                    screen();
                } catch (ClassNotFoundException e) {
                    emitError(name, e);
                }
            }
        }
        for (Iterator<ActivityController<? extends Activity>> i = started.iterator(); i.hasNext(); ) {
            ActivityController<? extends Activity> controller = i.next();
            if (controller.get().isFinishing()) {
                // Tearing down a finished activity delivers no result to the activity that started
                // it, and the one beneath is not resumed, unlike on the system.
                controller.pause().stop().destroy();
                i.remove();
                JSONObject line = new JSONObject(true);
                line.put("screen", controller.get().getClass().getSimpleName());
                line.put("finished", true);
                instance.emit(line);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void media(String path) throws Exception {
        int[] video;
        try (InputStream in = new FileInputStream(path)) {
            video = video(in);
        }
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(video[0]));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(video[1]));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(video[2]));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(video[2], 0));
    }

    /** An mp4 video's width, height and duration (ms), read from its stream with metadata-extractor. */
    public static int[] video(InputStream in) throws Exception {
        Metadata metadata = ImageMetadataReader.readMetadata(in);
        Mp4Directory movie = metadata.getFirstDirectoryOfType(Mp4Directory.class);
        Mp4VideoDirectory video = metadata.getFirstDirectoryOfType(Mp4VideoDirectory.class);
        return new int[]{video.getInt(Mp4VideoDirectory.TAG_WIDTH), video.getInt(Mp4VideoDirectory.TAG_HEIGHT),
                (int) (movie.getLong(Mp4Directory.TAG_DURATION) * 1000 / movie.getLong(Mp4Directory.TAG_TIME_SCALE))};
    }

    /** The page closes: its components hear of it. */
    public void close() {
        // Components hear only pause and destroy. onActivityResume is never called, even though
        // the real runtime passes on the activity's resumes.
        for (Map.Entry<String, UniComponent<?>> c : components.entrySet()) {
            try {
                c.getValue().onActivityPause();
                c.getValue().onActivityDestroy();
            } catch (RuntimeException e) {
                emitError(c.getKey(), e);
            }
        }
        idle(0);
        jsThread.quitSafely();
    }

    private Class<?> registered(String name, String type) throws ClassNotFoundException {
        JSONObject plugin = plugins.get(name);
        if (plugin == null || !type.equals(plugin.getString("type"))) {
            throw new IllegalArgumentException("no " + type + " registered as " + name);
        }
        return Class.forName(plugin.getString("class"));
    }

    private UniModule module(String name) throws Exception {
        UniModule module = modules.get(name);
        if (module == null) {
            module = (UniModule) registered(name, "module").getDeclaredConstructor().newInstance();
            module.mUniSDKInstance = instance;
            module.mWXSDKInstance = instance;
            modules.put(name, module);
        }
        return module;
    }

    private UniComponent<?> component(String name, String ref) throws Exception {
        UniComponent<?> component = components.get(ref);
        if (component == null) {
            component = (UniComponent<?>) registered(name, "component")
                    .getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                    .newInstance(instance, null, new AbsComponentData(ref));
            View view = component.createView();
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            components.put(ref, component);
        }
        return component;
    }

    private static Method propSetter(Object receiver, String name) {
        for (Method m : receiver.getClass().getMethods()) {
            UniComponentProp prop = m.getAnnotation(UniComponentProp.class);
            if (prop != null && prop.name().equals(name)) {
                return m;
            }
        }
        throw new IllegalArgumentException("no prop " + name);
    }

    private static Method jsMethod(Object receiver, String name) {
        for (Method m : receiver.getClass().getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(UniJSMethod.class)) {
                return m;
            }
        }
        throw new IllegalArgumentException("no @UniJSMethod " + name);
    }

    private static Method utsFunction(String id, String name) throws ClassNotFoundException {
        String[] parts = id.split("-");
        StringBuilder pkg = new StringBuilder("uts.sdk.modules.").append(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            pkg.append(Character.toUpperCase(parts[i].charAt(0))).append(parts[i].substring(1));
        }
        for (Method m : Class.forName(pkg + ".IndexKt").getMethods()) {
            if (m.getName().equals(name)) {
                return m;
            }
        }
        throw new IllegalArgumentException("no function " + name + " in UTS plugin " + id);
    }

    private void invoke(Object receiver, String target, String name, Method method, JSONArray args) throws Exception {
        String label = target + "." + name;
        JSONObject line = new JSONObject();
        line.put("call", label);
        line.put("args", args);
        instance.emit(line);
        Type[] types = method.getGenericParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0, j = 0; i < types.length; i++) {
            if (types[i] == UniJSCallback.class) {
                values[i] = callback(label);
            } else {
                Object arg = args != null && j < args.size() ? args.get(j++) : null;
                values[i] = JSON.parseObject(JSON.toJSONString(arg), types[i]);
                if (values[i] instanceof UTSJSONObject) {
                    for (Field f : values[i].getClass().getDeclaredFields()) {
                        if (f.getType() == UTSCallback.class) {
                            f.setAccessible(true);
                            f.set(values[i], utsCallback(label, f.getName()));
                        }
                    }
                }
            }
        }
        FutureTask<Object> task = new FutureTask<>(() -> method.invoke(receiver, values));
        UniJSMethod js = method.getAnnotation(UniJSMethod.class);
        if (js == null || js.uiThread()) {
            task.run();
        } else {
            new Handler(jsThread.getLooper()).post(task);
            while (!task.isDone()) {
                idle(0);
                Thread.sleep(1);
            }
        }
        Object ret;
        try {
            ret = task.get();
        } catch (java.util.concurrent.ExecutionException e) {
            Throwable cause = e.getCause() instanceof InvocationTargetException ? e.getCause().getCause() : e.getCause();
            emitError(label, cause);
            return;
        }
        if (method.getReturnType() != void.class) {
            JSONObject r = new JSONObject();
            r.put("return", label);
            r.put("data", ret);
            instance.emit(r);
        }
    }

    private UniJSCallback callback(String label) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                // Every invoke prints a line. In the real runtime, a callback invoked without
                // keepAlive is released, so later calls reach nothing.
                emitCallback(data, false);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                emitCallback(data, true);
            }

            private void emitCallback(Object data, boolean keepAlive) {
                JSONObject line = new JSONObject();
                line.put("callback", label);
                line.put("keepAlive", keepAlive);
                line.put("data", data);
                instance.emit(line);
            }
        };
    }

    private UTSCallback utsCallback(String label, String name) {
        return new UTSCallback() {
            @Override
            public Object invoke(Object... args) {
                JSONObject line = new JSONObject();
                line.put("callback", label);
                line.put("name", name);
                line.put("data", args.length == 1 ? args[0] : args);
                instance.emit(line);
                return null;
            }
        };
    }

    private void emitError(String target, Throwable e) {
        JSONObject line = new JSONObject();
        line.put("error", target);
        line.put("message", String.valueOf(e));
        instance.emit(line);
    }

    /** The start: runs the calls file given as the one argument. */
    public static void main(String[] args) {
        System.setProperty("calls", args[0]);
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            ActivityController<PandoraEntry> controller = Robolectric.buildActivity(PandoraEntry.class).setup();
            Host host = new Host(controller.get());
            host.run(new String(Files.readAllBytes(Paths.get(System.getProperty("calls"))), StandardCharsets.UTF_8));
            host.close();
            controller.pause().stop().destroy();
        }
    }
}
