// Stand-in for the Qiniu object store client (the cloud store cannot be had): keeps each uploaded
// file under the app's files dir, by bucket and key, replacing what the key held. It copies on a
// background thread and answers on the main thread with a file address that image loaders can read.
package com.qiniu.android.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class UploadManager {

    private final File root;
    private final Handler main = new Handler(Looper.getMainLooper());

    public UploadManager(Context context) {
        root = new File(context.getFilesDir(), "object-store");
    }

    /**
     * Qiniu's real put takes an upload token rather than a bucket, and sends the file to Qiniu's
     * cloud over the network.
     */
    public void put(final String filePath, final String bucket, final String key, final UpCompletionHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = null;
                IOException error = null;
                try {
                    address = Uri.fromFile(store(new File(filePath), new File(root, bucket), key)).toString();
                } catch (IOException e) {
                    error = e;
                }
                final String storedAddress = address;
                final IOException storeError = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.complete(key, storedAddress, storeError);
                    }
                });
            }
        }).start();
    }

    private static File store(File source, File bucketDir, String key) throws IOException {
        if (!bucketDir.isDirectory() && !bucketDir.mkdirs()) {
            throw new IOException("cannot create bucket " + bucketDir);
        }
        File target = new File(bucketDir, key);
        InputStream in = new FileInputStream(source);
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
        return target;
    }
}
