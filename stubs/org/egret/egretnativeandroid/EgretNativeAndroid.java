// Stand-in for the Egret native runtime (an engine and renderer, not rebuilt here). It runs no
// JavaScript and draws nothing: it keeps the game URL and the interfaces that Java registers, lets a
// caller send a message to one of them as the game would, and hands what Java sends to the game to
// the game-side functions that a caller set.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EgretNativeAndroid {
    private final FrameLayout rootFrameLayout;
    private final Map<String, INativePlayer.INativeInterface> externalInterfaces = new ConcurrentHashMap<>();
    private final Map<String, INativePlayer.INativeInterface> gameFunctions = new ConcurrentHashMap<>();
    private String gameUrl;
    private boolean running;

    public EgretNativeAndroid(Context context) {
        rootFrameLayout = new FrameLayout(context);
    }

    public void initialize(String url) {
        gameUrl = url;
        running = true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    /** Java side: registers the interface that the game calls by name. */
    public void setExternalInterface(String name, INativePlayer.INativeInterface iface) {
        externalInterfaces.put(name, iface);
    }

    /** Java side: sends a message to the game's function of that name, if the game set one. */
    public void callExternalInterface(String name, String message) {
        INativePlayer.INativeInterface function = gameFunctions.get(name);
        if (function != null) {
            function.callback(message);
        }
    }

    /** Game side: calls the interface that Java registered under that name, as the game would. */
    public void callFromGame(String name, String message) {
        INativePlayer.INativeInterface iface = externalInterfaces.get(name);
        if (iface != null) {
            iface.callback(message);
        }
    }

    /** Game side: sets the function that receives what Java sends under that name. */
    public void setGameFunction(String name, INativePlayer.INativeInterface function) {
        gameFunctions.put(name, function);
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public boolean isRunning() {
        return running;
    }

    public void pause() {
        running = false;
    }

    public void resume() {
        running = true;
    }
}
