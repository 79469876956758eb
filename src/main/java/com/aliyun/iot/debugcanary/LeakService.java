/*
 * Extends LeakCanary's DisplayLeakService so that, after its default handling, each analysis
 * result is logged and appended to a text file on external storage. afterDefaultHandling builds an
 * entry from the time, class name, leak flag and leak trace. writeFileSdcardFile then appends that
 * entry to a file named after the current day, so every result on the same day goes into one file.
 */
package com.aliyun.iot.debugcanary;

import android.os.Environment;
import android.util.Log;

import com.squareup.leakcanary.AnalysisResult;
import com.squareup.leakcanary.DisplayLeakService;
import com.squareup.leakcanary.HeapDump;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LeakService extends DisplayLeakService {

    public static final String TAG = "LeakService";

    @Override
    public void afterDefaultHandling(HeapDump heapDump, AnalysisResult result, String leakInfo) {
        Log.d(TAG, "afterDefaultHandling");
        Log.d(TAG, result.className);
        Log.d(TAG,result.leakFound+"");
        // Stays empty when there is no leak trace, so the entry still records the class name and
        // the leak flag.
        String leak = "";
        if (result.leakTrace != null) {
            Log.d(TAG, result.leakTrace.toString());
            leak = result.leakTrace.toString();
        }

        SimpleDateFormat thatInsideHourDF = new SimpleDateFormat("HH:mm:ss");
        String thatInsideHour = thatInsideHourDF.format(new Date());
        StringBuilder stringBuilder = new StringBuilder();
        // Two CRLF pairs separate this entry from the previous one in the same day's file.
        stringBuilder.append("\r\n");
        stringBuilder.append("\r\n");
        stringBuilder.append(thatInsideHour).append("\r\n");
        stringBuilder.append("==============================").append("\r\n");
        stringBuilder.append(result.className).append("\r\n");
        stringBuilder.append(result.leakFound).append("\r\n");
        stringBuilder.append(leak);

        try {
            // The yyyy-MM-dd pattern in the default time zone gives one log file per calendar day.
            SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String fileName = mDateFormat.format(new Date());
            String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File parent = new File(absolutePath + File.separator + "com.aliyun.iot.living/leak/");
            if (!parent.exists()) {
                // mkdirs also creates any missing parent directories of the leak folder.
                parent.mkdirs();
            }
            writeFileSdcardFile(new File(parent, fileName + ".log"), stringBuilder.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void writeFileSdcardFile(File file, String message) throws IOException {
        try {
            // The true flag opens the file in append mode, so earlier entries are kept.
            FileOutputStream outStream = new FileOutputStream(file, true);
            // getBytes uses the platform default charset.
            outStream.write(message.getBytes());
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
