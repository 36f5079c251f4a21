/*
 * Sends analytics events through MobclickAgent. The constants name the steps of a video ad: ask,
 * show, over and click.
 */
package com.mitanix.dragonmerge.utils;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class UmengUtils {
    public static final String AD_VIDEO_ASK = "ad_video_ask";
    public static final String AD_VIDEO_SHOW = "ad_video_show";
    public static final String AD_VIDEO_OVER = "ad_video_over";
    public static final String AD_VIDEO_CLICK = "ad_video_click";

    /**
     * Sends the event named by "e", with the other keys of data as its attributes.
     */
    public static void report(Context context, JSONObject data) {
        // A null data, or one without a non-empty "e", sends nothing.
        String eventId = data == null ? "" : data.optString("e");
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        HashMap<String, String> attributes = new HashMap<>();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!key.equals("e")) {
                // Each other key becomes a string attribute; for {"e":"load_finish","level":3},
                // the event is load_finish with {level=3}.
                attributes.put(key, data.optString(key));
            }
        }
        MobclickAgent.onEvent(context, eventId, attributes);
    }
}
