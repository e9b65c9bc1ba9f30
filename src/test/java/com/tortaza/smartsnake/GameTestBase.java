/*
 * Gives every game test a started MainActivity, its snake and controls driven by hand. launch
 * builds the activity through its full setup and runs the main looper, so the posted start message
 * has already made a game. restart tears the activity down and launches a new one, which reads
 * back whatever was saved. Every controller is remembered so that stopTimers can silence all of
 * them after each test, and tick calls the view's handler directly, one move per call, instead of
 * waiting for the timer.
 */
package com.tortaza.smartsnake;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

// Starts MainActivity under Robolectric as the app starts, and gives the game's timer ticks by hand
abstract class GameTestBase {
    /**
     * Holds every activity that a test launches, because restart adds a new one while the old
     * timer may still fire.
     */
    final List<ActivityController<MainActivity>> controllers = new ArrayList<>();
    ActivityController<MainActivity> controller;
    MainActivity activity;
    Snake snake;

    @Before
    public void launch() {
        // the host's part: Robolectric's MediaPlayer plays a sound once it is told about the media
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        Snake.maxScore = 0; // a new process has no maximum or error in memory
        Snake.exceptionError = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(controller);
        activity = controller.get();
        snake = activity.snake;
        // Runs the start message that onCreate posts, so the game is running once launch returns.
        idle();
    }

    // leaves the activity and starts the app again
    void restart() {
        controller.pause().stop().destroy();
        stopTimers();
        launch();
    }

    @After
    public void stopTimers() {
        // a tick already on its way must not move an old snake later
        for (ActivityController<MainActivity> old : controllers) {
            old.get().drawView.timer.cancel();
            old.get().snake.status = GameStatus.NotRunning;
        }
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // what the timer posts after each wait
    void tick(int times) {
        for (int i = 0; i < times; i++)
            activity.drawView.mHandler.handleMessage(null);
    }

    // touch down, then move by (dx, dy)
    boolean swipe(float dx, float dy) {
        // ACTION_DOWN sets the start point and the offset of the move picks the direction; the
        // method returns whether the view took the move.
        activity.drawView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        return activity.drawView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
    }

    // the text that the view draws
    List<String> drawnTexts() {
        final List<String> texts = new ArrayList<>();
        // A 10x10 canvas is enough because only the drawText calls are recorded, not the pixels.
        activity.drawView.onDraw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }
}
