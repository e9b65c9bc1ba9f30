/*
 * Drives MainActivity the way a player does, through the real timer, swipes, the options menu and
 * dialogs, and checks what the snake and the view show. Most tests use tick for exact moves, while
 * a few sleep and then idle the looper to let the real timer run. restart is how persistence is
 * checked: settings, background, maximum score and a left game must all come back in a fresh
 * activity. failGame takes both the border test and the share test to the game-over dialog.
 */
package com.tortaza.smartsnake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// What the game does, each through MainActivity as a user reaches it
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends GameTestBase {

    @Test
    public void startShowsTheGameAndTheTimerMovesTheSnakeLeft() throws Exception {
        View parent = (View) activity.drawView.getParent();
        assertEquals(parent.getWidth(), activity.drawView.getWidth());
        assertEquals(parent.getHeight(), activity.drawView.getHeight());
        // wall10 is the background before any choice is made.
        assertEquals(R.drawable.wall10, shadowOf(activity.drawView.getBackground()).getCreatedFromResId());
        assertEquals(GameStatus.Running, snake.status);
        assertEquals(8, snake.pieces.size());
        assertNotNull(snake.applePosition);
        assertTrue(drawnTexts().contains("Score: 0, max: 0"));

        Point before = snake.pieces.get(0);
        // Gives the view's timer real time to post moves, which idle then runs.
        Thread.sleep(1000);
        idle();
        Point head = snake.pieces.get(0);
        assertEquals(before.y, head.y);
        assertTrue(head.x < before.x);
        // Every move shifts the head by a whole piece width.
        assertEquals(0, (before.x - head.x) % Snake.pieceWidth);
    }

    @Test
    public void swipeTurnsTheSnakeButNeverBack() {
        swipe(0, -100);
        tick(1);
        assertHeadMoved(0, -1);
        swipe(0, 100); // reversing is refused
        tick(1);
        assertHeadMoved(0, -1);
        // The larger offset decides the direction: 100 across beats 20 down, so the snake turns
        // right.
        swipe(100, 20);
        tick(1);
        assertHeadMoved(1, 0);
    }

    void assertHeadMoved(int dx, int dy) {
        Point head = snake.pieces.get(0), neck = snake.pieces.get(1);
        // The head must sit one piece width from the neck in the given direction.
        assertEquals(new Point(neck.x + dx * Snake.pieceWidth, neck.y + dy * Snake.pieceWidth), head);
    }

    @Test
    public void eatingGrowsTheSnakeAndKeepsTheMaximum() {
        Point head = snake.pieces.get(0);
        // Places the apple one piece left of the head, where the first left move lands.
        Point apple = new Point(head.x - Snake.pieceWidth, head.y);
        snake.applePosition = apple;
        tick(1);
        assertEquals(9, snake.pieces.size());
        assertNotEquals(apple, snake.applePosition);
        assertNull(Snake.exceptionError); // the sound played
        assertTrue(drawnTexts().contains("Score: 1, max: 1"));

        snake.applePosition = new Point(-1000, -1000); // out of the way
        snake.specialApplePosition = new Point(snake.pieces.get(0).x - Snake.pieceWidth, head.y);
        tick(1);
        // The special apple adds three pieces, so 9 becomes 12, and the score goes from 1 to 4,
        // which the maximum later shows.
        assertEquals(12, snake.pieces.size());
        assertNull(snake.specialApplePosition);

        chooseFromMenu(R.id.action_startNewGame);
        idle();
        // A new game resets the score to 0, while the maximum of 4 is kept across the restart.
        restart();
        assertTrue(drawnTexts().contains("Score: 0, max: 4"));
    }

    // runs the snake left into the border
    AlertDialog failGame() {
        // 100 moves are enough to reach the left border from the start position; the cap also ends
        // the loop if the game never fails.
        for (int i = 0; i < 100 && snake.status == GameStatus.Running; i++)
            tick(1);
        assertEquals(GameStatus.Failed, snake.status);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void hittingTheBorderEndsTheGameAndANewOneStarts() {
        AlertDialog dialog = failGame();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        assertTrue(dialog.isShowing());
        // The score_0_ string, with {0} filled in, is expected to read "Your score: N".
        assertEquals("Your score: " + snake.getScore(), shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(GameStatus.Running, snake.status);
        assertEquals(8, snake.pieces.size());
    }

    AlertDialog chooseFromMenu(int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void settingsChooseSpeedAndOpenBordersAndAreKept() {
        AlertDialog dialog = chooseFromMenu(R.id.action_settings);
        dialog.findViewById(R.id.FastSpeedRadio).performClick();
        dialog.findViewById(R.id.BordersCheckBox).performClick(); // blocked by default: now open
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(SnakeSpeed.Fast_Wait40Milli, snake.speed);
        assertFalse(snake.borderBlocked);

        // the head wraps to the opposite side instead of hitting the border
        List<Integer> xs = new ArrayList<>();
        // Forty fast moves carry the head past the left edge and back in at the right.
        for (int i = 0; i < 40; i++) {
            tick(1);
            xs.add(snake.pieces.get(0).x);
        }
        assertEquals(GameStatus.Running, snake.status);
        // The rightmost cell lies one piece width inside borderRect.right.
        assertTrue(xs.contains((int) snake.borderRect.right - Snake.pieceWidth));

        restart();
        assertEquals(SnakeSpeed.Fast_Wait40Milli, snake.speed);
        assertFalse(snake.borderBlocked);
        dialog = chooseFromMenu(R.id.action_settings);
        assertTrue(((RadioButton) dialog.findViewById(R.id.FastSpeedRadio)).isChecked());
    }

    @Test
    public void pickedBackgroundIsDrawnAndKept() {
        AlertDialog dialog = chooseFromMenu(R.id.action_changeBackground);
        // All 13 backgrounds are listed.
        assertEquals(13, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(3);
        assertEquals(R.drawable.wall3, shadowOf(activity.drawView.getBackground()).getCreatedFromResId());

        restart();
        assertEquals(R.drawable.wall3, shadowOf(activity.drawView.getBackground()).getCreatedFromResId());
    }

    @Test
    public void pauseHoldsTheGameAndResumeGoesOn() throws Exception {
        controller.pause();
        Thread.sleep(300); // a tick already waiting still lands
        idle();
        List<Point> held = new ArrayList<>(snake.pieces);
        // Turns are refused while the game is paused, so dispatchTouchEvent returns false.
        assertFalse(swipe(0, -100));
        Thread.sleep(600);
        idle();
        assertEquals(held, snake.pieces);
        assertEquals(MoveDirection.left, snake.moveDirection);

        controller.resume();
        Thread.sleep(1000);
        idle();
        assertNotEquals(held, snake.pieces);

        controller.pause().stop().destroy(); // the view's timer thread goes with the activity
        // A cancelled java.util.Timer refuses new tasks with IllegalStateException, which shows
        // that onDestroy cancelled it.
        assertThrows(IllegalStateException.class, () -> activity.drawView.timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void leftGameResumesAtTheNextStartUnlessANewOneIsChosen() {
        swipe(0, -100);
        // Three moves up make the saved direction differ from the default of left.
        tick(3);
        List<Point> saved = new ArrayList<>(snake.pieces);
        restart();
        assertEquals(MoveDirection.up, snake.moveDirection);
        assertEquals(saved.size(), snake.pieces.size());
        assertTrue(snake.pieces.containsAll(saved.subList(0, 5))); // the timer may have moved it a tick or two

        chooseFromMenu(R.id.action_startNewGame);
        idle();
        assertEquals(MoveDirection.left, snake.moveDirection);
        // A new game puts the snake back in its starting place, away from the saved head.
        assertFalse(snake.pieces.contains(saved.get(0)));
    }

    @Test
    public void shareSendsTheScoreLinkAndScreenshot() throws Exception {
        // Neutral is the Share button of the game-over dialog.
        failGame().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("I scored " + snake.getScore() + " in Smart Snake! https://example.com/smartsnake",
                share.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading through the content resolver goes through ShareImageProvider, and the picture
        // has the view's full width.
        assertEquals(activity.drawView.getWidth(),
                BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(image)).getWidth());
    }
}
