/*
 * Serves one file, the share screenshot in the app's cache, to other apps as a read-only PNG.
 * openFile ignores the URI and mode and always opens MainActivity.sharedImageFile, so IMAGE_URI
 * only has to reach this provider; the query, insert, delete and update calls do nothing.
 */
package com.tortaza.smartsnake;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

// Lets the app that receives a share read the image stored by MainActivity.saveBitmap
public class ShareImageProvider extends ContentProvider {
    /**
     * Content URIs resolve by authority, so this one reaches the provider only while the authority
     * matches the one it is registered under.
     */
    public static final Uri IMAGE_URI = Uri.parse("content://com.tortaza.smartsnake.share/share.png");

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Throws FileNotFoundException while nothing has been shared yet, because only saveBitmap
        // creates the file.
        return ParcelFileDescriptor.open(MainActivity.sharedImageFile(getContext()),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public boolean onCreate() {
        // There is nothing to set up; returning true reports that the provider loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
