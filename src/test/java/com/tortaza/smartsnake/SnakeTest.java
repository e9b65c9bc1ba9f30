/*
 * Checks the snake's rules one move at a time on a started game whose timer is stopped, so only
 * tick moves it. stopTheTimer runs after the base class's launch, because JUnit runs a
 * superclass's @Before first, and puts back the Running status that stopTimers cleared. ticksUntil
 * keeps moving until a condition holds, capped at 300 moves so that a broken rule fails the test
 * instead of hanging. The tests reach into the snake's fields to place apples and pieces where a
 * rule can be seen.
 */
package com.tortaza.smartsnake;

import static org.junit.Assert.*;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

// The rules that the game rests on, on the snake of a started MainActivity whose timer is stopped
@RunWith(RobolectricTestRunner.class)
public class SnakeTest extends GameTestBase {

    @Before
    public void stopTheTimer() {
        stopTimers();
        // stopTimers set NotRunning to keep late ticks away, but this game still has to move by
        // tick.
        snake.status = GameStatus.Running;
    }

    int ticksUntil(BooleanSupplier done) {
        int ticks = 0;
        while (!done.getAsBoolean() && ticks < 300) {
            tick(1);
            ticks++;
        }
        return ticks;
    }

    @Test
    public void theFifthCollidingMoveFailsAndAFreeMoveForgivesTheOthers() {
        // Moves left until the next move would collide, here with the blocked border.
        ticksUntil(() -> snake.checkGameFailed(snake.getNextMovePoint(MoveDirection.left)));
        Point stuck = snake.pieces.get(0);
        // Four colliding moves leave the head in place and the game running.
        tick(4);
        assertEquals(stuck, snake.pieces.get(0));
        assertEquals(GameStatus.Running, snake.status);

        // A free move up forgives the earlier collisions, so turning back left into the border
        // allows four more before the fifth fails.
        swipe(0, -100);
        tick(1);
        swipe(-100, 0);
        tick(4);
        assertEquals(GameStatus.Running, snake.status);
        tick(1);
        assertEquals(GameStatus.Failed, snake.status);
    }

    @Test
    public void turnsAreRefusedBackwardsIntoTheBodyAndWhenNotRunning() {
        // While the snake moves left, both the same direction and its reverse are refused.
        assertFalse(snake.canChangeDirection(MoveDirection.left));
        assertFalse(snake.canChangeDirection(MoveDirection.right));
        swipe(0, -100);
        tick(1);
        swipe(100, 0);
        tick(1);
        assertEquals(MoveDirection.right, snake.moveDirection);
        assertFalse(snake.canChangeDirection(MoveDirection.down)); // its body lies below the head
        assertTrue(snake.canChangeDirection(MoveDirection.up));
        snake.status = GameStatus.Failed;
        assertFalse(snake.canChangeDirection(MoveDirection.up));
    }

    @Test
    public void applesAreCaughtWithinTheirRangeAndAnUneatenOneMovesWhenItsRangeRunsOut() {
        snake.borderBlocked = false;
        Point head = snake.pieces.get(0);
        int reach = (int) (Snake.pieceWidth * 1.1); // (0.8 + 0.3) piece widths
        // An apple at exactly the reach is caught; one pixel beyond it is not.
        snake.applePosition = new Point(head.x, head.y + reach);
        assertTrue(snake.isSnakeCatchApple(false));
        snake.applePosition = new Point(head.x, head.y + reach + 1);
        assertFalse(snake.isSnakeCatchApple(false));
        snake.specialApplePosition = snake.applePosition; // the special apple reaches 1.3 piece widths
        assertTrue(snake.isSnakeCatchApple(true));
        Point tail = snake.pieces.get(snake.pieces.size() - 1); // only the head eats
        snake.applePosition = snake.specialApplePosition = new Point(tail.x, tail.y);
        assertFalse(snake.isSnakeCatchApple(false) || snake.isSnakeCatchApple(true));
        snake.specialApplePosition = null;

        Point apple = new Point(head.x, head.y + 10 * Snake.pieceWidth); // off the snake's row
        snake.applePosition = apple;
        // The uneaten apple stays for 70 moves and has been moved somewhere else within 15 more.
        tick(70);
        assertSame(apple, snake.applePosition);
        tick(15);
        assertNotSame(apple, snake.applePosition);
    }

    @Test
    public void theSpecialAppleComesAndGoesEvery200To209Moves() {
        snake.borderBlocked = false;
        // A special apple appears within 209 moves; the borders are open so the game cannot end
        // first.
        assertTrue(ticksUntil(() -> snake.specialApplePosition != null) <= 209);
        Point head = snake.pieces.get(0);
        snake.specialApplePosition = new Point(head.x, head.y + 10 * Snake.pieceWidth); // off the snake's row
        // An uneaten special apple stays for 200 to 209 moves.
        int shown = ticksUntil(() -> snake.specialApplePosition == null);
        assertTrue(shown >= 200 && shown <= 209);
    }

    @Test
    public void withOpenBordersOnlyHittingItselfEndsTheGame() {
        snake.borderBlocked = false;
        // With open borders, 60 moves left keep the game running because the head wraps.
        tick(60);
        assertEquals(GameStatus.Running, snake.status);
        snake.moveDirection = MoveDirection.right; // straight back into its neck
        // Five moves: the first four colliding moves are forgiven and the fifth fails.
        tick(5);
        assertEquals(GameStatus.Failed, snake.status);

        restart(); // its body lies where the head comes in on the other side
        stopTheTimer();
        snake.borderBlocked = false;
        // Moves until the next left move would cross the left edge and wrap.
        ticksUntil(() -> snake.pieces.get(0).x - Snake.pieceWidth < snake.borderRect.left);
        // Moves the tail to the rightmost cell of the head's row, where the wrapped head would
        // land.
        snake.pieces.set(snake.pieces.size() - 1, new Point((int) snake.borderRect.right - Snake.pieceWidth, snake.pieces.get(0).y));
        snake.moveDirection = MoveDirection.up;
        // canChangeDirection also refuses a turn whose next cell, after wrapping, is part of the
        // body.
        assertFalse(snake.canChangeDirection(MoveDirection.left));
        snake.moveDirection = MoveDirection.left;
        tick(5);
        assertEquals(GameStatus.Failed, snake.status);
    }

    @Test
    public void theHigherMaximumWinsAndNothingIsResumedWhenNoGameWasSaved() {
        // Three added pieces give a score of 3, which save(false) stores as the maximum.
        for (int i = 0; i < 3; i++)
            snake.pieces.add(new Point());
        snake.save(false);
        Snake.maxScore = 0;
        snake.load(false);
        assertEquals(3, Snake.maxScore);
        Snake.maxScore = 10;
        // load keeps the higher of the stored maximum and the one in memory.
        snake.load(false);
        assertEquals(10, Snake.maxScore);

        // save(false) stores only the settings, so isGameSaved stays false and load(true) leaves
        // the pieces as they are.
        assertFalse(Snake.isGameSaved());
        List<Point> pieces = new ArrayList<>(snake.pieces);
        snake.load(true);
        assertEquals(pieces, snake.pieces);
    }

    @Test
    public void aSoundThatFailsIsShownInsteadOfTheGame() {
        // A null MediaInfo makes the player fail, and the snake records the failure in
        // exceptionError.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> null);
        snake.playSound(R.raw.addpoint);
        assertNotNull(Snake.exceptionError);
        // After the failure, the error text is the only thing drawn.
        assertEquals(Collections.singletonList(Snake.exceptionError), drawnTexts());
    }
}
