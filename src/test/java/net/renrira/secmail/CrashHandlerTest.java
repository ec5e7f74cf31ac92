package net.renrira.secmail;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionIsWrittenToCrashFileAndHandedOn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        // the handler Secmail.onCreate installed
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(previous instanceof CrashHandler);
        // on a device the runtime's own handler was the default before it: the recorder stands in for it
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.set(e));
        IllegalStateException crash = new IllegalStateException("boom", new IOException("disk full"));
        try {
            ((CrashHandler) previous).install();
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            thread.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }

        File report = new File(context.getExternalFilesDir(null), "crash/crash.txt");
        String text = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("Model: "));
        assertTrue(text, text.contains("AppVersion: 1.0\r\n"));
        // the frame lines come from the direct cause, the traces from the whole chain
        assertTrue(text, text.contains(";  Exception: java.io.IOException: disk full\n"));
        assertTrue(text, text.contains("java.lang.IllegalStateException: boom"));
        assertSame(crash, handedOn.get());
    }
}
