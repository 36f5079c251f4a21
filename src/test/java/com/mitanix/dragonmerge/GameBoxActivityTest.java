/*
 * Robolectric tests for the in-app browser. Pages are opened either from the game's own
 * openWebPage intent or from a plain url extra. Messages are sent through the JavaScript interface
 * that the view registered, just as the page would send them. Each reply is read back from the
 * last script that the ShadowWebView evaluated. Every opened page is remembered so that @After can
 * end its 20 s load timeout, and timeoutStopsOnlyAPageThatDidNotFinish checks both outcomes of
 * that timeout.
 */
package com.mitanix.dragonmerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebSettings;

import com.mitanix.dragonmerge.jsbridge.WebViewJSBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameBoxActivityTest {
    /**
     * Every page opened in a test; each has its own thread pool, so each timeout is ended
     * separately.
     */
    private final List<GameBoxActivity> pages = new ArrayList<>();
    /**
     * The controller of the page opened last, which the lifecycle test pauses, stops and resumes.
     */
    private ActivityController<GameBoxActivity> controller;

    private GameBoxActivity open(Intent intent) {
        // setup runs create through resume, so the URL is loaded and the load timeout has started
        // when open returns.
        controller = Robolectric.buildActivity(GameBoxActivity.class, intent).setup();
        pages.add(controller.get());
        return controller.get();
    }

    /** Ends the load timeouts here, so that none fires in a later test. */
    @After
    public void endTimeouts() throws Exception {
        for (GameBoxActivity page : pages) {
            endTimeoutWait(page);
        }
    }

    private GameBoxActivity open(String url) {
        return open(new Intent().putExtra("url", url));
    }

    private static ShadowWebView web(GameBoxActivity page) {
        return shadowOf(page.mWebView);
    }

    /** The channel that the page sends its messages through. */
    private static WebViewJSBridge bridge(GameBoxActivity page) {
        return (WebViewJSBridge) web(page).getJavascriptInterface("WebViewJSBridge");
    }

    /** The last message that reached the page's sendToJS, which must answer callbackId. */
    private static Object reply(GameBoxActivity page, String callbackId) throws Exception {
        String script = web(page).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("sendToJS(") && script.endsWith(")"));
        // "sendToJS(" is 9 characters long. The argument between it and the last ")" is a JSON
        // string literal, so wrapping it in brackets and reading element 0 of the array undoes the
        // quoting. For example, sendToJS("{\"responseId\":\"a\"}") yields {"responseId":"a"}.
        JSONObject reply = new JSONObject(new JSONArray("[" + script.substring(9, script.length() - 1) + "]").getString(0));
        assertEquals(callbackId, reply.getString("responseId"));
        return reply.get("responseData");
    }

    /** Sends one message as the page would, through the registered JavaScript interface. */
    private static Object call(GameBoxActivity page, String handlerName, String data) throws Exception {
        // The callbackId is the handler name, so reply can match the answer to the call; data is
        // spliced in as raw JSON text.
        bridge(page).sendToNative("{\"handlerName\":\"" + handlerName + "\",\"data\":" + data + ",\"callbackId\":\"" + handlerName + "\"}");
        // Runs whatever the handling posted to the main looper before the last evaluated script is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return reply(page, handlerName);
    }

    @Test
    public void theGamesOpenWebPageOpensThePageOnItsUrl() throws Exception {
        GameDriver game = new GameDriver();
        game.call("openWebPage", "{\"url\":\"https://page.example/news\"}");
        GameBoxActivity page = open(shadowOf(game.activity).getNextStartedActivity());
        assertEquals("https://page.example/news", web(page).getLastLoadedUrl());
        // The user agent ends with the app's short name and version, and mixed content is never
        // allowed.
        assertTrue(page.mWebView.getSettings().getUserAgentString().endsWith("; MergeGame/1.0"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.mWebView.getSettings().getMixedContentMode());
    }

    @Test
    public void pageClosesGoesBackAndForwardAndReloads() throws Exception {
        GameBoxActivity page = open("https://page.example/");
        // Two history entries give goBack and goForward somewhere to move.
        web(page).pushEntryToHistory("https://page.example/");
        web(page).pushEntryToHistory("https://page.example/2");
        // A handler that answers with null data is read back as JSONObject.NULL.
        assertEquals(JSONObject.NULL, call(page, "goBack", "{}"));
        assertEquals(1, web(page).getGoBackInvocations());
        call(page, "goForward", "{}");
        assertEquals(1, web(page).getGoForwardInvocations());
        call(page, "reload", "{}");
        assertEquals(1, web(page).getReloadInvocations());
        call(page, "closePage", "{}");
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageHandlersAnswerOnSendToJS() throws Exception {
        GameBoxActivity page = open("https://page.example/");
        assertEquals(1, ((JSONObject) call(page, "initBridge", "{}")).getInt("state"));
        assertEquals("MergeGame", ((JSONObject) call(page, "getAppInfo", "{}")).getJSONObject("info").getString("product"));
        // Robolectric's default active network answers "2g" here.
        assertEquals("2g", ((JSONObject) call(page, "getNetworkType", "{}")).getString("networkType"));
        long sent = System.currentTimeMillis();
        // Unlike on the game's bridge, testLossTime answers on the page, with a non-negative
        // number as a string for a timestamp taken just before the call.
        assertTrue(Long.parseLong((String) call(page, "testLossTime", "{\"timeStamp\":" + sent + "}")) >= 0);

        call(page, "share", "{\"data\":\"join me\"}");
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Here the share text comes from the page's data, not from the configured default.
        assertEquals("join me", share.getStringExtra(Intent.EXTRA_TEXT));
        call(page, "openWebPage", "{\"url\":\"https://page.example/2\"}");
        assertEquals("https://page.example/2", shadowOf(page).getNextStartedActivity().getStringExtra("url"));

        // The callbackId "a" is given, but only the dialog is checked.
        bridge(page).sendToNative("{\"handlerName\":\"alert\",\"data\":{\"msg\":\"Saved\"},\"callbackId\":\"a\"}");
        assertEquals("Saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void pageShowAndHideCallbacksFireOnResumeAndStop() throws Exception {
        GameBoxActivity page = open("https://page.example/");
        WebViewJSBridge bridge = bridge(page);
        bridge.sendToNative("{\"handlerName\":\"onShow\",\"data\":{},\"callbackId\":\"show\"}");
        bridge.sendToNative("{\"handlerName\":\"onHide\",\"data\":{},\"callbackId\":\"hide\"}");
        // Stopping answers the hide callback; restarting and resuming then answers the show
        // callback, both with "confirm ".
        controller.pause().stop();
        assertEquals("confirm ", reply(page, "hide"));
        controller.restart().resume();
        assertEquals("confirm ", reply(page, "show"));
    }

    @Test
    public void pageJumpsAndAppsThatNothingOpensAnswerStateZero() throws Exception {
        GameBoxActivity page = open("https://page.example/");
        // With checkActivities on, an intent that nothing resolves throws in Robolectric, and both
        // handlers answer state 0.
        shadowOf(page.getApplication()).checkActivities(true);
        assertEquals(0, ((JSONObject) call(page, "appJump", "{\"action\":\"nothing://here\"}")).getInt("state"));
        assertEquals(0, ((JSONObject) call(page, "openApp", "{\"appid\":\"com.missing.app\"}")).getInt("state"));
    }

    @Test
    public void unknownHandlerAnswersThroughCallError() throws Exception {
        GameBoxActivity page = open("https://page.example/");
        assertEquals("failed_function not exist", ((JSONObject) call(page, "fly", "{}")).getString("msg"));
    }

    @Test
    public void onlyFileJavascriptAndHttpSchemesLoad() {
        // file and javascript URLs load as given, while an ftp URL is never loaded, so no URL is
        // recorded.
        assertEquals("file:///android_asset/index.html", web(open("file:///android_asset/index.html")).getLastLoadedUrl());
        assertEquals("javascript:void(0)", web(open("javascript:void(0)")).getLastLoadedUrl());
        assertNull(web(open("ftp://files.example/page")).getLastLoadedUrl());
    }

    @Test
    public void timeoutStopsOnlyAPageThatDidNotFinish() throws Exception {
        GameBoxActivity finished = open("https://page.example/fast");
        // Reporting the finish through the view's own client before the timeout ends means no
        // alert is shown.
        web(finished).getWebViewClient().onPageFinished(finished.mWebView, "https://page.example/fast");
        endTimeoutWait(finished);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        GameBoxActivity stalled = open("https://page.example/slow");
        // The stalled page never finished, so the ended timeout shows the connection error alert.
        endTimeoutWait(stalled);
        assertEquals("The connection to the server was unsuccessful.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Cuts the 20 s wait of the load timeout short, then runs what it posted. */
    private static void endTimeoutWait(GameBoxActivity page) throws Exception {
        // shutdownNow interrupts the timeout task waiting on the page's pool. awaitTermination
        // then fails the test if that task takes longer than 5 s to end. idle runs what the task
        // posted to the main looper, such as the alert.
        page.getThreadPool().shutdownNow();
        assertTrue(page.getThreadPool().awaitTermination(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
