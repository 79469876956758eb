/*
 * Turns an object into bytes, Base64-encodes them and stores the string in one private preferences
 * file, replacing any value under the same key.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.utils;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Keeps an object in preferences under a key, as Base64 of its bytes: a Parcelable as its parcel,
 * anything else through Java serialization.
 */
public class ObjectSaveUtils {

    private static final String FILE_NAME = "saved_objects";

    public static void saveObject(Context context, String key, Object obj) {
        byte[] bytes;
        if (obj instanceof Parcelable) {
            Parcel parcel = Parcel.obtain();
            parcel.writeParcelable((Parcelable) obj, 0);
            bytes = parcel.marshall();
            // Recycled only after marshall, since the bytes must be copied out first.
            parcel.recycle();
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ObjectOutputStream stream = new ObjectOutputStream(out)) {
                stream.writeObject(obj);
            } catch (IOException e) {
                Log.e("ObjectSaveUtils", "cannot save " + key, e);
                return;
            }
            bytes = out.toByteArray();
        }
        // NO_WRAP keeps the string on one line, and apply writes it in the background.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(key, Base64.encodeToString(bytes, Base64.NO_WRAP)).apply();
    }
}
