package com.mitanix.dragonmerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Plays the game's side of GameActivity: sends to sendToNative and keeps what reaches sendToJS. */
class GameDriver {
    final ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
    final GameActivity activity = controller.get();
    final LinkedBlockingQueue<String> toGame = new LinkedBlockingQueue<>();

    GameDriver() {
        activity.getNativeAndroid().setGameFunction("sendToJS", toGame::add);
    }

    void send(String handlerName, String data, String callbackId) {
        activity.getNativeAndroid().callFromGame("sendToNative", "{\"handlerName\":\"" + handlerName
                + "\",\"data\":" + data + ",\"callbackId\":\"" + callbackId + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next message that Java sent to the game, which must answer callbackId. */
    Object reply(String callbackId) throws Exception {
        String message = toGame.poll(5, TimeUnit.SECONDS);
        assertNotNull("no reply for " + callbackId, message);
        JSONObject reply = new JSONObject(message);
        assertEquals(callbackId, reply.getString("responseId"));
        return reply.get("responseData");
    }

    /** Sends one call and gives what its handler applied. */
    JSONObject call(String handlerName, String data) throws Exception {
        send(handlerName, data, handlerName);
        return (JSONObject) reply(handlerName);
    }
}
