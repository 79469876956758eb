// Stand-in for ImageSelector's picker screen (not served): hands the choice to the system image
// picker (with the camera beside it when asked), copies what comes back into the cache dir and
// returns the copy's path.
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImageSelectorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !getIntent().getBooleanExtra("single", true));
        Intent chooser = Intent.createChooser(pick, null);
        if (getIntent().getBooleanExtra("use_camera", false)) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        startActivityForResult(chooser, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<String> paths = new ArrayList<>();
        boolean camera = false;
        try {
            // Only getData is read. Several picks that arrive only as ClipData therefore end as
            // RESULT_CANCELED, whereas the library returns every chosen path.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                paths.add(copy(data.getData()));
            } else if (resultCode == RESULT_OK && data != null && data.getParcelableExtra("data") != null) {
                camera = true;
                paths.add(save((Bitmap) data.getParcelableExtra("data")));
            }
        } catch (IOException e) {
            paths.clear();
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, paths)
                    .putExtra(ImageSelector.IS_CAMERA_IMAGE, camera));
        }
        finish();
    }

    private File newFile(String suffix) {
        File dir = new File(getCacheDir(), "image_selector");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + suffix);
    }

    private String copy(Uri uri) throws IOException {
        // The copy keeps the picked type's extension, so callers can tell a GIF from a photo.
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        // The path returned points to a copy in the cache dir, not to the media file the library
        // returns.
        File target = newFile("." + (extension != null ? extension : "jpg"));
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot read " + uri);
        }
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return target.getPath();
    }

    private String save(Bitmap photo) throws IOException {
        File target = newFile(".jpg");
        OutputStream out = new FileOutputStream(target);
        try {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return target.getPath();
    }
}
