package com.mitanix.dragonmerge;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/**
 * Not a test: starts GameActivity and feeds it the game's messages from the JSON-lines file named
 * by -Dmessages, printing what the app sends back to the game and each activity that it starts.
 * Run: mvn -B test -Dtest=GameExample -Dmessages=examples/messages.jsonl
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void play() throws Exception {
        GameDriver game = new GameDriver();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("messages")))) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("game -> app: " + line);
            game.activity.getNativeAndroid().callFromGame("sendToNative", line);
            shadowOf(Looper.getMainLooper()).idle();
            for (String m; (m = game.toGame.poll(500, TimeUnit.MILLISECONDS)) != null; ) {
                System.out.println("app -> game: " + m);
            }
            for (Intent i; (i = shadowOf(game.activity).getNextStartedActivity()) != null; ) {
                System.out.println("app starts: " + i.toUri(0));
            }
        }
    }
}
