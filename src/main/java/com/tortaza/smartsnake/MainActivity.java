/*
 * Hosts the game: onCreate builds a Snake(8), loads its saved settings and hands it to a DrawView
 * that fills the screen, then, once the view is laid out, asks the view's startNewGameHandler to
 * start a new game or resume a saved one. The lifecycle brackets play: onPause adds a pause and
 * stores a running game, onResume removes the pause, and onDestroy cancels the view's timer. Menu
 * items and dialogs change the shared snake's speed, borders and background, and each change is
 * stored through snake.save(false). The static instance gives saveBitmap a Context for writing the
 * share screenshot that ShareImageProvider serves.
 */
package com.tortaza.smartsnake;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// The game's one activity: shows the DrawView that plays the snake
public class MainActivity extends Activity {
    /**
     * Set in onCreate and read by the static saveBitmap as its Context; when several activities
     * are started, as the tests do, it points to the latest one.
     */
    public static MainActivity instance;
    Snake snake;
    DrawView drawView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        snake = new Snake(8);
        snake.load(false); // saved settings and maximum score
        drawView = new DrawView(this);
        drawView.snake = snake;
        setContentView(drawView);
        // setGameBorder needs the view's size, so start once it is laid out (what 1 resumes the saved game)
        drawView.post(new Runnable() {
            public void run() {
                drawView.startNewGameHandler.sendEmptyMessage(Snake.isGameSaved() ? 1 : 0);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, the snake neither moves nor turns, as pauseHoldsTheGameAndResumeGoesOn
        // checks.
        drawView.addPause();
        // Only a running game is stored with save(true); a failed one is not kept for resuming.
        if (snake.status == GameStatus.Running)
            snake.save(true); // keep the running game for the next start
    }

    @Override
    protected void onResume() {
        super.onResume();
        drawView.removePause(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        drawView.timer.cancel(); // the view's timer thread goes with the activity
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_startNewGame:
            // This is the same message 0 as a fresh start, so it makes a new game even when one
            // was saved.
            drawView.startNewGameHandler.sendEmptyMessage(0);
            return true;
        case R.id.action_settings:
            showSettingsDialog();
            return true;
        case R.id.action_changeBackground:
            showBackgroundsDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The tests see a 500 ms vibration when the snake hits the border.
     */
    public void vibrate(int milliseconds) {
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(milliseconds);
    }

    public void showGameFinishedDialog() {
        // The string resource carries a {0} placeholder that is filled with the score; the test
        // reads the result as "Your score: N".
        String score = getString(R.string.score_0_).replace("{0}", snake.getScore() + "");
        new AlertDialog.Builder(this).setTitle(R.string.game_over).setMessage(score)
                .setPositiveButton(R.string.start_new_game, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        drawView.startNewGameHandler.sendEmptyMessage(0);
                    }
                })
                .setNeutralButton(R.string.share, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        drawView.shareGameResult(new ShareOthersDialogProvider());
                    }
                }).show();
    }

    void showSettingsDialog() {
        final View view = getLayoutInflater().inflate(R.layout.activity_settings, null);
        final int[] speedRadios = { R.id.SlowSpeedRadio, R.id.NormalSpeedRadio, R.id.FastSpeedRadio }; // in SnakeSpeed's order
        ((RadioButton) view.findViewById(speedRadios[snake.speed.ordinal()])).setChecked(true);
        final CheckBox borders = view.findViewById(R.id.BordersCheckBox);
        borders.setChecked(snake.borderBlocked);
        new AlertDialog.Builder(this).setTitle(R.string.settings).setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The index of the checked radio maps back to SnakeSpeed.values(); if none
                        // is checked, the speed stays as it was.
                        for (int i = 0; i < speedRadios.length; i++)
                            if (((RadioButton) view.findViewById(speedRadios[i])).isChecked())
                                snake.speed = SnakeSpeed.values()[i];
                        snake.borderBlocked = borders.isChecked();
                        // save(false) stores the settings, and the tests see them return after a
                        // restart.
                        snake.save(false);
                    }
                }).show();
    }

    void showBackgroundsDialog() {
        // The values are boxed Integers because ArrayAdapter holds objects; a row's position is
        // also the "which" of its click.
        final Integer[] walls = { R.drawable.wall, R.drawable.wall1, R.drawable.wall2, R.drawable.wall3,
                R.drawable.wall4, R.drawable.wall5, R.drawable.wall6, R.drawable.wall7, R.drawable.wall8,
                R.drawable.wall9, R.drawable.wall10, R.drawable.wall11, R.drawable.wall12 };
        new AlertDialog.Builder(this).setTitle(R.string.change_background)
                .setAdapter(new ArrayAdapter<Integer>(this, 0, walls) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View wall = new View(getContext()); // each background shown as a row of its own
                        wall.setBackgroundResource(walls[position]);
                        // A plain View has no content to give it a height, so 80 pixels keeps each
                        // row visible.
                        wall.setMinimumHeight(80);
                        return wall;
                    }
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The drawable id is stored and then drawn at once; the test sees the
                        // choice survive a restart.
                        snake.backgroundImage = walls[which];
                        snake.save(false);
                        drawView.drawBackground();
                    }
                }).show();
    }

    // the screenshot that a share sends, read by the receiving app through ShareImageProvider
    static File sharedImageFile(Context context) {
        return new File(context.getCacheDir(), "share.png");
    }

    public static void saveBitmap(Bitmap bitmap) {
        try {
            // The method is static, so instance supplies the Context; every share overwrites the
            // same file.
            FileOutputStream out = new FileOutputStream(sharedImageFile(instance));
            // The quality value 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Toast.makeText(instance, R.string.share_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
