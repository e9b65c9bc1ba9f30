/*
 * Is a demo to run rather than a check. It starts MainActivity under Robolectric with native
 * graphics, lets the real timer play for up to five seconds in 100 ms steps, and prints the
 * snake's state at the first step and at every tenth. Finally it draws the view into a bitmap,
 * writes it to target/game.png, and reports the game-over dialog's message if one was shown.
 */
package com.tortaza.smartsnake;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

// The start command (see README): MainActivity in its host, Robolectric, playing for a few seconds
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayGame {
    @Test
    public void play() throws Exception {
        // Without media info, Robolectric's player fails and the game would draw the error text
        // instead of itself.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Stops early once the snake fails; 50 steps of 100 ms come to about five seconds.
        for (int i = 1; i <= 50 && activity.snake.status != GameStatus.Failed; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            if (i == 1 || i % 10 == 0)
                System.out.println(i * 100 + " ms: " + activity.snake.status + ", head at " + activity.snake.pieces.get(0)
                        + ", score " + activity.snake.getScore() + ", max " + Snake.maxScore);
        }
        Bitmap screen = activity.drawView.drawToBitmap();
        // The path is relative to the directory the test runs in, and the target directory has to
        // exist already.
        screen.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/game.png"));
        System.out.println("screen saved to target/game.png; status " + activity.snake.status
                + (ShadowAlertDialog.getLatestAlertDialog() == null ? "" : ", game finished dialog shown: "
                + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }
}
