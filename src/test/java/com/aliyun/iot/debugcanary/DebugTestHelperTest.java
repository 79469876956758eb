/*
 * Robolectric tests of the debug tooling: leak watching through LeakCanary with LeakService
 * writing a per-day log, BlockCanary writing a log for a slow main-thread message, and
 * DebugTestHelper turning failures into log lines. The first test checks the installed watcher,
 * then feeds analysis results straight to the service. The second runs a real main looper and
 * polls the block log directory.
 */
package com.aliyun.iot.debugcanary;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.github.moduth.blockcanary.BlockCanaryInternals;
import com.squareup.leakcanary.AnalysisResult;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DebugTestHelperTest {

    /**
     * Reads a private field by reflection; getDeclaredField looks only at the owner's own class,
     * not its superclasses.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void watchedLeaksAreLoggedByLeakServiceInThatDaysFile() throws Exception {
        // DemoApplication installed the watcher with LeakService as its listener.
        RefWatcher watcher = LeakCanary.installedRefWatcher();
        // Follows the watcher's heapdumpListener field to its listenerServiceClass to check the
        // listener wiring.
        assertEquals(LeakService.class, field(field(watcher, "heapdumpListener"), "listenerServiceClass"));
        Object leaked = new Object();
        DebugTestHelper.getInstance().leakWatcher(leaked);
        // A non-empty retainedKeys set shows the object is now watched.
        assertFalse(((Set<?>) field(watcher, "retainedKeys")).isEmpty());
        // Empties retainedKeys again so the watch does not outlast this step.
        watcher.clearWatchedReferences();

        // A heap dump cannot be analysed here: LeakService gets the analysis results directly.
        LeakService service = Robolectric.buildService(LeakService.class).create().get();
        service.afterDefaultHandling(null, AnalysisResult.leakDetected(false, "com.example.FirstLeak", null, 0, 0), "");
        service.afterDefaultHandling(null, AnalysisResult.leakDetected(false, "com.example.SecondLeak", null, 0, 0), "");

        // The file is named by the device's local date in yyyy-MM-dd form, under the external
        // storage directory.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        File log = new File(Environment.getExternalStorageDirectory(), "com.aliyun.iot.living/leak/" + day + ".log");
        String text = new String(Files.readAllBytes(log.toPath()));
        // Each entry must hold the leaking class name and then true, each line ending in CRLF.
        assertTrue(text, text.contains("com.example.FirstLeak\r\ntrue\r\n"));
        assertTrue(text, text.contains("com.example.SecondLeak\r\ntrue\r\n"));
    }

    // Robolectric's paused main looper skips the looper's printer that BlockCanary listens to; here
    // the main looper runs its own loop on its own thread, as on a device. BlockCanary times the
    // message by the wall clock and samples the stack on a timer that follows Robolectric's clock,
    // so the slow message moves both.
    @Test
    @LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
    public void slowMainThreadMessageIsWrittenToTheBlockLog() throws Exception {
        // Counted first so only a file written by this test makes the count grow by one.
        int before = blockLogs().size();
        new Handler(Looper.getMainLooper()).post(() -> {
            // 2.2 s in all: SystemClock.sleep moves Robolectric's clock and Thread.sleep the wall
            // clock.
            SystemClock.sleep(1000);
            try {
                Thread.sleep(1200);
            } catch (InterruptedException ignored) {
            }
        });
        // The file is made before the writer's thread fills it.
        String text = "";
        // Polls up to 100 times at 100 ms, about 10 s, until the newest log names this test class
        // in its stack.
        for (int i = 0; i < 100 && !text.contains(DebugTestHelperTest.class.getName()); i++) {
            Thread.sleep(100);
            List<File> logs = blockLogs();
            text = logs.size() > before ? new String(Files.readAllBytes(logs.get(logs.size() - 1).toPath())) : "";
        }
        assertEquals(before + 1, blockLogs().size());
        assertTrue(text, text.contains(DebugTestHelperTest.class.getName()));
    }

    private static List<File> blockLogs() {
        File[] files = BlockCanaryInternals.getLogFiles();
        // A null array is treated as an empty list.
        List<File> logs = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        // Sorted by path, and the caller reads the last file as the new one.
        Collections.sort(logs);
        return logs;
    }

    @Test
    public void failingWatchersAreLoggedAndNeverReachTheCaller() {
        Application application = RuntimeEnvironment.getApplication();
        DebugTestHelper.getInstance().initLeak(application);
        // Both calls must log instead of throwing; an exception here would fail the test before
        // the asserts.
        DebugTestHelper.getInstance().leakWatcher(null);
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(DebugTestHelper.TAG)) {
            messages.add(item.msg);
        }
        assertTrue(messages.toString(), messages.contains("init leak error"));
        assertTrue(messages.toString(), messages.contains("leak watcher error"));
    }
}
