package com.mitanix.dragonmerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.facebook.ads.RewardedVideoAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.ironsource.mediationsdk.IronSource;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoAdTest {
    private static List<String> analyticsEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            events.add(item.msg.split(" ")[0]);
        }
        return events;
    }

    /** Loads and shows one source's ad: the game hears it start, then its reward. */
    private static void loadsAndShows(String adSource, String ad) throws Exception {
        GameDriver game = new GameDriver();
        // Registers the "started" id before the show, so the start notice can answer it; its reply
        // is only read after the show.
        game.send("onShowRewardedVideoAd", "{}", "started");
        assertFalse(game.call("perLoadRewardedVideoAd", "{\"ad_source\":\"" + adSource + "\"}").getBoolean("has"));
        game.send("showRewardedVideoAd", "{\"ad_source\":\"" + adSource + "\"}", "show");
        // reply reads the queue in order, so the start notice must arrive before the show's
        // answer, or the responseId check fails.
        assertEquals(ad, ((JSONObject) game.reply("started")).getString("ad"));
        assertEquals(1, ((JSONObject) game.reply("show")).getInt("state"));
        // The comparison is exact and ordered, so any extra or missing event fails.
        assertEquals(List.of("ad_video_ask", "ad_video_show", "ad_video_over"), analyticsEvents());
    }

    @Test
    public void admobLoadsAndShows() throws Exception {
        loadsAndShows("admob", "admob");
    }

    @Test
    public void upadsLoadsAndShows() throws Exception {
        // The "upads" source reports itself to the game as "upltv".
        loadsAndShows("upads", "upltv");
    }

    @Test
    public void ironSourceLoadsAndShows() throws Exception {
        loadsAndShows("is", "is");
    }

    @Test
    public void audienceNetworkLoadsAndShows() throws Exception {
        loadsAndShows("fb", "fb");
    }

    @Test
    public void unknownSourceAnswersStateZeroAndTheSourcesAreListed() throws Exception {
        GameDriver game = new GameDriver();
        assertEquals(0, game.call("showRewardedVideoAd", "{\"ad_source\":\"none\"}").getInt("state"));
        // Compared as JSON text, so order and spelling of the list must match exactly.
        assertEquals("[\"admob\",\"tapjoy\"]", game.call("getAdSource", "{}").getJSONArray("list").toString());
    }

    @Test
    public void showBeforeAnyLoadAnswersNotLoaded() throws Exception {
        GameDriver game = new GameDriver();
        for (String adSource : List.of("fb", "admob")) {
            JSONObject answer = game.call("showRewardedVideoAd", "{\"ad_source\":\"" + adSource + "\"}");
            assertEquals(0, answer.getInt("state"));
            // isloaded 0 tells the game that nothing was loaded, apart from the failed state.
            assertEquals(0, answer.getInt("isloaded"));
        }
    }

    @Test
    public void failedOrExpiredAdsAnswerStateZeroAndTheNextShowPlays() throws Exception {
        GameDriver game = new GameDriver();
        game.call("perLoadRewardedVideoAd", "{\"ad_source\":\"admob\"}");
        // The flag is cleared by the failing show, so only this one show fails.
        RewardedAd.failNextShow();
        assertEquals(0, game.call("showRewardedVideoAd", "{\"ad_source\":\"admob\"}").getInt("state"));

        for (String outcome : List.of(RewardedVideoAd.SHOW_ERROR, RewardedVideoAd.EXPIRED)) {
            RewardedVideoAd.playNextAs(outcome);
            game.call("perLoadRewardedVideoAd", "{\"ad_source\":\"fb\"}");
            // EXPIRED invalidates the ad at load, while SHOW_ERROR fails inside show. Either way
            // the following show must play without a new perLoad call.
            assertEquals(outcome, 0, game.call("showRewardedVideoAd", "{\"ad_source\":\"fb\"}").getInt("state"));
            assertEquals(outcome, 1, game.call("showRewardedVideoAd", "{\"ad_source\":\"fb\"}").getInt("state"));
        }
    }

    @Test
    public void closeBeforeRewardClickAndFailedShowReachTheGame() throws Exception {
        GameDriver game = new GameDriver();
        game.send("onClickRewardedVideoAd", "{}", "clicked");
        game.send("onFailedToShowRewardedAd", "{}", "failed");

        IronSource.playNextShowAs(IronSource.CLOSE_BEFORE_REWARD);
        // CLOSE_BEFORE_REWARD skips the ended and rewarded callbacks, and the answer is state 2.
        assertEquals(2, game.call("showRewardedVideoAd", "{\"ad_source\":\"is\"}").getInt("state"));

        IronSource.playNextShowAs(IronSource.CLICK);
        // send, not call: two replies come, the click notice first and then the show's answer.
        game.send("showRewardedVideoAd", "{\"ad_source\":\"is\"}", "show");
        assertEquals("is", ((JSONObject) game.reply("clicked")).getString("ad"));
        assertEquals(1, ((JSONObject) game.reply("show")).getInt("state"));

        IronSource.playNextShowAs(IronSource.SHOW_FAILED);
        game.send("showRewardedVideoAd", "{\"ad_source\":\"is\"}", "show");
        // A failed show answers the "failed" id; no show reply is read here.
        assertEquals("is", ((JSONObject) game.reply("failed")).getString("ad"));
    }
}
