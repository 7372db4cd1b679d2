package io.dcloud.host;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.stream.Collectors;

import io.dcloud.PandoraEntry;

/** A test of plug-ins joined by the host: the host activity, the host, and the read-back of what their calls answered. */
public abstract class HostTestBase {
    protected Activity activity;
    protected Host host;

    @Before
    public void startHost() throws Exception {
        activity = Robolectric.buildActivity(PandoraEntry.class).setup().get();
        // A new host for each test, so lines from earlier tests never show up in last() or
        // events().
        host = new Host(activity);
    }

    /** The data of the last callback of a call ("RYCallingModule.login", "c.call"), or null when it has none. */
    protected JSONObject last(String call) {
        return last("callback", call);
    }

    /** The data of the last line of a kind ("callback", "return") for a call, or null when there is none. */
    protected JSONObject last(String kind, String call) {
        List<JSONObject> lines = host.lines(kind, call);
        // Only the last line counts, so earlier calls of the same name are ignored.
        return lines.isEmpty() ? null : lines.get(lines.size() - 1).getJSONObject("data");
    }

    /** The events a listener's callback has given, in order. */
    protected List<JSONObject> events(String call) {
        // Callbacks without an eventType are left out.
        return host.lines("callback", call).stream().map(l -> l.getJSONObject("data"))
                .filter(d -> d.containsKey("eventType")).collect(Collectors.toList());
    }

    protected List<String> eventTypes(String call) {
        return events(call).stream().map(e -> e.getString("eventType")).collect(Collectors.toList());
    }
}
