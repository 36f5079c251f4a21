package com.mitanix.dragonmerge;

/**
 * The app's fixed settings: where the game is loaded from and what share sends by default.
 */
public class AppConfigure {
    private static final String GAME_URL = "https://game.example/index.html";
    private static final String SHARE_TEXT = "Come and merge with me!";

    public static String getGameUrl() {
        return GAME_URL;
    }

    public static String getShareText() {
        return SHARE_TEXT;
    }
}
