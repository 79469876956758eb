// Stand-in for GSYVideoPlayer's FileUtils (not served): the folder the app keeps its working files in.
package com.shuyu.gsyvideoplayer.utils;

import java.io.File;

public final class FileUtils {

    /** A folder under the temporary directory, which Android points at the app's cache dir. */
    public static String getPath() {
        File dir = new File(System.getProperty("java.io.tmpdir"), "GSYVideo");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
