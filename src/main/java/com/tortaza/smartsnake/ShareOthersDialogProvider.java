/*
 * Turns a game result into an ACTION_SEND intent and opens the system chooser. getBundle from
 * ShareDialogProvider supplies the name, description and link values. The picture travels as
 * ShareImageProvider.IMAGE_URI, so the cache file must already hold it when the receiving app
 * reads it.
 */
package com.tortaza.smartsnake;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

// Shares the game result with any app through the Android share chooser
public class ShareOthersDialogProvider extends ShareDialogProvider {
    @Override
    public void share(String desc, String link, Bitmap image) {
        Bundle params = getBundle(desc, link, image);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_SUBJECT, params.getString("name"));
        intent.putExtra(Intent.EXTRA_TEXT, params.getString("description") + " " + params.getString("link"));
        intent.putExtra(Intent.EXTRA_STREAM, ShareImageProvider.IMAGE_URI);
        // Lets the chosen app read IMAGE_URI through the provider for this intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getActivity().startActivity(Intent.createChooser(intent,
                getActivity().getResources().getString(R.string.share_game_result)));
    }
}
