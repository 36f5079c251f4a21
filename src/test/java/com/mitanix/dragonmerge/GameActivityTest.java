package com.mitanix.dragonmerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    @Test
    public void startsTheGameUnderALoadingViewUntilLoadFinish() throws Exception {
        GameDriver game = new GameDriver();
        assertEquals(AppConfigure.getGameUrl(), game.activity.getNativeAndroid().getGameUrl());
        assertTrue(game.activity.getNativeAndroid().isRunning());
        assertEquals(1, game.activity.getNativeAndroid().getRootFrameLayout().getChildCount());

        assertEquals(1, game.call("eventReport", "{\"e\":\"load_finish\"}").getInt("state"));
        assertEquals(0, game.activity.getNativeAndroid().getRootFrameLayout().getChildCount());
    }
}
