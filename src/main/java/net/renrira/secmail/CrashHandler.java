/*
 * Catches uncaught exceptions for the whole process once install() has run. Each crash flushes
 * through FlushHelper and builds a text report of device data and stack traces. The report is
 * written to crash/crash.txt in the app's external files directory when storage is mounted, and
 * handed to a ReportSender thread. The crashing thread then waits three seconds and passes the
 * exception to the previous default handler.
 */
package net.renrira.secmail;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 
 * 应用的未捕获异常处理器
 *
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    // 反馈的url
    static final String REPORT_URL = "http://crash-report.example/index.php/Report";

    Context context;

    /**
     * Set only by install(); uncaughtException calls it unconditionally, so install() must run
     * before any crash reaches this handler.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Context context) {
        this.context = context;
    }

    /**
     * 安装Handler到UncaughExceptionHandler
     */
    public void install() {
        // 从UncaughExceptionHandler中得到默认的Handler
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 将此Handler设入UncaughExceptionHandler中
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        net.renrira.secmail.helper.FlushHelper.flush();

        // 在后台线程中处理异常报告
        if (e != null) {
            String name = e.getLocalizedMessage();
            String data = buildReport(e);
            new ReportSender(this, name, data).start();
        }

        // Gives the ReportSender thread three seconds before the previous handler takes over; an
        // interrupt just ends the wait early.
        try {
            Thread.sleep(3000L);
        } catch (InterruptedException e1) {
        }

        // 交给系统来处理,默认行为!
        defaultHandler.uncaughtException(thread, e);
    }

    /**
     * Same flush and report steps as uncaughtException, without the wait or the hand-off, and it
     * returns true whether or not e is null.
     */
    private boolean reportCrash(Throwable e) {

        net.renrira.secmail.helper.FlushHelper.flush();

        // 在后台线程中处理异常报告
        if (e != null) {
            String name = e.getLocalizedMessage();
            String data = buildReport(e);
            new ReportSender(this, name, data).start();
        }
        return true;
    }

    /**
     * 创建错误报告，可用时同时写入 crash.txt，返回报告内容
     */
    private String buildReport(Throwable ex) {
        StringBuffer sb = new StringBuffer(8192);
        FileOutputStream fos = null;
        sb.append("Model: " + android.os.Build.MODEL + "\r\n");
        sb.append("MANUFACTURER: " + android.os.Build.MANUFACTURER + "\r\n");
        sb.append("Version_Release: " + android.os.Build.VERSION.RELEASE
                + "\r\n");
        sb.append("AppVersion: "
                + net.renrira.secmail.helper.AppInfoHelper.getAppVersion(context) + "\r\n");
        sb.append(formatStackTrace(ex));

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // Appends the full printStackTrace text of the exception and then of each cause down the
        // getCause chain.
        Throwable cause = ex;
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);

        boolean hasSdcard = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (hasSdcard) {
            File dir = context.getExternalFilesDir(null);
            File crashFile = new File(dir, "crash");
            // If the crash directory is missing and mkdir fails, the report is returned without
            // writing any file.
            boolean checkFile = true;
            if (!crashFile.exists()) {
                boolean mkDir = crashFile.mkdir();
                checkFile = mkDir;
            }
            if (checkFile) {
                crashFile = new File(crashFile, "crash.txt");
            } else {
                return sb.toString();
            }
            try {
                // Opened without append, so each crash replaces the previous file; write or close
                // errors are ignored and the report is still returned.
                fos = new FileOutputStream(crashFile);
                fos.write(sb.toString().getBytes());
            } catch (Exception e) {
            } finally {
                if (fos != null) {
                    try {

                        fos.close();
                    } catch (Exception e) {
                    }
                }
            }

        }
        return sb.toString();
    }

    /**
     * Steps down at most one cause level, then writes one line per frame of that throwable, each
     * ending with its toString(); a throwable with three frames gives three lines.
     */
    private static StringBuffer formatStackTrace(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        Throwable cause = ex;
        if (cause.getCause() != null) {
            cause = cause.getCause();
        }
        StackTraceElement[] stacks = cause.getStackTrace();
        for (int i = 0; i < stacks.length; i++) {
            sb.append("class: ").append(stacks[i].getClassName())
                    .append("; method: ").append(stacks[i].getMethodName())
                    .append("; line: ").append(stacks[i].getLineNumber())
                    .append(";  Exception: ").append(cause.toString())
                    .append("\n");
        }
        return sb;
    }

}
