/*
 * Base class for sharing: subclasses implement share, and the helpers reach the app through the
 * static MainActivity.instance, which must be set before any call. getBundle packs three text keys
 * into a Bundle and saves the bitmap separately.
 */
package com.tortaza.smartsnake;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

public abstract class ShareDialogProvider {
    protected Context getContext() {
        return getActivity().getApplicationContext();
    }

    protected Activity getActivity() {
        return MainActivity.instance;
    }

    // Builds the share parameters and stores the image through MainActivity
    protected Bundle getBundle(String desc, String link, Bitmap image) {
        Bundle params = new Bundle();
        String appName = getActivity().getResources().getString(R.string.app_name);
        params.putString("name", appName);
        params.putString("description", desc);
        params.putString("link", link);
        // The image is not put into the bundle itself, so the returned params carry only the three
        // strings.
        MainActivity.saveBitmap(image);
        return params;
    }

    public abstract void share(String desc, String link, Bitmap image);
}
