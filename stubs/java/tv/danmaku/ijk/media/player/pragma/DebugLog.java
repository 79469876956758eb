// Stand-in for ijkplayer's DebugLog: debug lines go to android.util.Log.
package tv.danmaku.ijk.media.player.pragma;

import android.util.Log;

public class DebugLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
