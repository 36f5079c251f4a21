/*
 * Robolectric tests that drive the game screen's bridge through GameDriver. The driver's call
 * sends a handler name and JSON data and returns the game's reply, while send and reply split that
 * into two steps by callback id. Each test checks both the reply and its effect on the platform:
 * started intents, dialogs, the vibrator, the loading view and the analytics log. The two request
 * tests run against a local HttpServer and against a port that nothing listens on.
 */
package com.mitanix.dragonmerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.mitanix.dragonmerge.jsbridge.JsCallHandlers;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    @Test
    public void startsTheGameUnderALoadingViewUntilLoadFinish() throws Exception {
        GameDriver game = new GameDriver();
        // After onCreate, the runtime holds the configured URL and is running, and the loading
        // view is the root layout's only child.
        assertEquals(AppConfigure.getGameUrl(), game.activity.getNativeAndroid().getGameUrl());
        assertTrue(game.activity.getNativeAndroid().isRunning());
        assertEquals(1, game.activity.getNativeAndroid().getRootFrameLayout().getChildCount());

        // One eventReport with e set to load_finish answers state 1, removes the loading view, so
        // the child count drops from 1 to 0, and logs the event with the remaining keys as
        // attributes.
        assertEquals(1, game.call("eventReport", "{\"e\":\"load_finish\",\"level\":\"3\"}").getInt("state"));
        assertEquals(0, game.activity.getNativeAndroid().getRootFrameLayout().getChildCount());
        assertEquals("load_finish {level=3}", ShadowLog.getLogsForTag("MobclickAgent").get(0).msg);
    }

    @Test
    public void answersBridgeAppUserAndNetworkInfo() throws Exception {
        GameDriver game = new GameDriver();
        // initBridge answers state 1 and marks the bridge as initialised.
        assertEquals(1, game.call("initBridge", "{}").getInt("state"));
        assertTrue(game.activity.bridge.isInit());

        JSONObject info = game.call("getAppInfo", "{}").getJSONObject("info");
        // The product name, version "1.0" and version code "1" come from the test build's
        // resources and package; ver_code is answered as a string, not a number.
        assertEquals("MergeGame", info.getString("product"));
        assertEquals("1.0", info.getString("product_version"));
        assertEquals("1", info.getString("ver_code"));
        assertEquals("Guest", game.call("getUserInfo", "{}").getString("nickname"));

        ConnectivityManager cm = (ConnectivityManager) game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi network with subtype 0 answers "wifi" before any subtype is read; a mobile
        // network on LTE answers "4g", and no active network answers "none".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", game.call("getNetworkType", "{}").getString("networkType"));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals("4g", game.call("getNetworkType", "{}").getString("networkType"));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("none", game.call("getNetworkType", "{}").getString("networkType"));
    }

    @Test
    public void startsViewShareMailMarketAndWebPageIntents() throws Exception {
        GameDriver game = new GameDriver();
        // An http action is started as ACTION_VIEW on that same URI.
        assertEquals(1, game.call("appJump", "{\"action\":\"https://news.example/\"}").getInt("state"));
        Intent view = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://news.example/", view.getDataString());

        assertEquals(1, game.call("share", "{}").getInt("state"));
        // With no data, the share text is the configured one; the started intent carries the real
        // share intent in EXTRA_INTENT, as a chooser intent does.
        Intent share = shadowOf(game.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(AppConfigure.getShareText(), share.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals(1, game.call("sendEmail", "{\"mailto\":\"a@mail.example\",\"subject\":\"Hi\"}").getInt("state"));
        Intent mail = shadowOf(game.activity).getNextStartedActivity();
        // mailto becomes the first EXTRA_EMAIL entry and subject becomes EXTRA_SUBJECT.
        assertEquals("a@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // send is used because only the started market intent is checked here, not the reply.
        game.send("gotoGooglePlay", "{\"appid\":\"com.other.app\",\"utm_medium\":\"banner\"}", "market");
        Uri market = shadowOf(game.activity).getNextStartedActivity().getData();
        assertEquals("market", market.getScheme());
        assertEquals("com.other.app", market.getQueryParameter("id"));
        // The referrer carries utm_medium from the data, "banner" here, after the fixed anid and
        // utm_source parts.
        assertEquals("anid=app&utm_source=app_share&utm_medium=banner", market.getQueryParameter("referrer"));

        // openWebPage answers an empty object and starts GameBoxActivity with the URL as its "url"
        // extra.
        assertEquals(0, game.call("openWebPage", "{\"url\":\"https://page.example/\"}").length());
        Intent page = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(GameBoxActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://page.example/", page.getStringExtra("url"));
    }

    @Test
    public void alertShowsTheMessageUnderTheSystemTitle() throws Exception {
        GameDriver game = new GameDriver();
        game.send("alert", "{\"msg\":\"Level up\"}", "alert");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's title is "System message" and its message is the data's msg.
        assertEquals("System message", shadowOf(dialog).getTitle().toString());
        assertEquals("Level up", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void showAndHideCallbacksFireOnResumeAndStopUntilCleared() throws Exception {
        GameDriver game = new GameDriver();
        game.send("onShow", "{}", "show");
        game.send("onHide", "{}", "hide");
        // Stopping makes the registered hide callback answer "confirm "; after the pause, the
        // runtime no longer runs.
        game.controller.pause().stop();
        assertEquals("confirm ", game.reply("hide"));
        assertFalse(game.activity.getNativeAndroid().isRunning());
        // Restart and resume then make the show callback answer.
        game.controller.restart().resume();
        assertEquals("confirm ", game.reply("show"));

        game.send("offShow", "{}", "off");
        game.send("offHide", "{}", "off");
        // Once offShow and offHide have cleared both callbacks, a full stop and resume sends
        // nothing more to the game.
        game.controller.pause().stop().restart().resume();
        assertTrue(game.toGame.isEmpty());
    }

    @Test
    public void vibratesWithinTheDurationRules() throws Exception {
        GameDriver game = new GameDriver();
        Vibrator vibrator = (Vibrator) game.activity.getSystemService(Context.VIBRATOR_SERVICE);
        // A short vibration of 5 ms is raised to 20 ms and answers "success", while 60 ms is kept
        // as asked.
        assertEquals("success", game.call("vibrateShort", "{\"time\":5}").getString("result"));
        assertEquals(20, shadowOf(vibrator).getMilliseconds());
        game.call("vibrateShort", "{\"time\":60}");
        assertEquals(60, shadowOf(vibrator).getMilliseconds());
        game.call("vibrateLong", "{\"time\":20}");
        // A long vibration of 20 ms is raised to 400 ms, while 900 ms is kept.
        assertEquals(400, shadowOf(vibrator).getMilliseconds());
        game.call("vibrateLong", "{\"time\":900}");
        assertEquals(900, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void requestSendsMethodHeaderAndBodyAndAnswersStatusAndBody() throws Exception {
        // Port 0 lets the system choose a free port. The handler echoes the method, the X-Token
        // header and the body, separated by spaces, with status 201.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/score", exchange -> {
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Token") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(201, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            GameDriver game = new GameDriver();
            // The lowercase "post" arrives as POST, the header as t1, and the data string as the
            // body; 201 is below 400, so the body is read from the success stream.
            JSONObject result = game.call("request", "{\"url\":\"http://127.0.0.1:" + server.getAddress().getPort()
                    + "/score\",\"method\":\"post\",\"header\":{\"X-Token\":\"t1\"},\"data\":\"{\\\"score\\\":9}\"}");
            assertEquals(201, result.getInt("statusCode"));
            assertEquals("POST t1 {\"score\":9}", result.getString("data"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void requestThatFailsAnswersTheError() throws Exception {
        int closedPort;
        // Opening and then closing a ServerSocket finds a port that nothing listens on once the
        // socket is closed.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        GameDriver game = new GameDriver();
        JSONObject result = game.call("request", "{\"url\":\"http://127.0.0.1:" + closedPort + "/\"}");
        // The connection is refused, so the reply is only msg, starting with "failed_" and the
        // exception's class.
        assertTrue(result.getString("msg"), result.getString("msg").startsWith("failed_java.net.ConnectException"));
    }

    @Test
    public void findsAndOpensInstalledApps() throws Exception {
        GameDriver game = new GameDriver();
        // The app's own package is installed and answers state 1; an unknown package answers 0.
        assertEquals(1, game.call("isInstallApp", "{\"appid\":\"com.mitanix.dragonmerge\"}").getInt("state"));
        assertEquals(0, game.call("isInstallApp", "{\"appid\":\"com.missing.app\"}").getInt("state"));

        ComponentName launcher = new ComponentName("com.other.app", "com.other.app.Main");
        // Registering a MAIN and LAUNCHER activity for the package lets openApp find it and start
        // that exact component.
        shadowOf(game.activity.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(game.activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        assertEquals(1, game.call("openApp", "{\"appid\":\"com.other.app\"}").getInt("state"));
        assertEquals(launcher, shadowOf(game.activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void jumpsAndAppsThatNothingOpensAnswerStateZero() throws Exception {
        GameDriver game = new GameDriver();
        // With checkActivities on, Robolectric throws when no activity matches a started intent,
        // and both handlers answer state 0 instead of failing.
        shadowOf(game.activity.getApplication()).checkActivities(true);
        assertEquals(0, game.call("appJump", "{\"action\":\"nothing://here\"}").getInt("state"));
        assertEquals(0, game.call("openApp", "{\"appid\":\"com.missing.app\"}").getInt("state"));
    }

    @Test
    public void copiesToAndReadsFromTheClipboard() throws Exception {
        GameDriver game = new GameDriver();
        assertEquals(1, game.call("setClipboardData", "{\"data\":\"code-42\"}").getInt("state"));
        // A value copied to the clipboard is read back unchanged.
        assertEquals("code-42", game.call("getClipboardData", "{}").getString("data"));
        // Waits for every thread whose class is declared inside JsCallHandlers, such as
        // JsCallHandlers$1, for up to 5 s each, and fails if one still runs.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(JsCallHandlers.class.getName())) {
                thread.join(5000);
                assertFalse("the clipboard thread still runs", thread.isAlive());
            }
        }
    }

    @Test
    public void refusesPrivateAndUnknownHandlersThroughCallError() throws Exception {
        GameDriver game = new GameDriver();
        // The game's bridge refuses testLossTime with "failed_access denied", while an unknown
        // name reaches callError's "failed_function not exist".
        assertEquals("failed_access denied", game.call("testLossTime", "{\"timeStamp\":0}").getString("msg"));
        assertEquals("failed_function not exist", game.call("fly", "{}").getString("msg"));
    }
}
