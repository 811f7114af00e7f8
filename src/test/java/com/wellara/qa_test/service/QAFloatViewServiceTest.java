/*
 * Tests the QA overlay service: its live CPU, memory and traffic figures, CSV recording, the
 * monkey button, and shutdown. Two Robolectric shadows fix the inputs: Memory sets the process PSS
 * figures and Traffic returns counters the test changes between ticks. The service is built and
 * started through Robolectric, and await drives the main looper while its timer posts updates.
 * Each test cancels the service's timer or destroys the service, so its ticks stop once the test
 * ends. The CSV is read from a QATools folder under external storage, named by the service's
 * fileName.
 */
package com.wellara.qa_test.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.TrafficStats;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDebug;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import qa.toolkit.core.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class,
        shadows = {QAFloatViewServiceTest.Memory.class, QAFloatViewServiceTest.Traffic.class})
public class QAFloatViewServiceTest {

    /** The device's memory figures for this process: 8 MB native, 4 MB Dalvik. */
    @Implements(Debug.class)
    public static class Memory extends ShadowDebug {
        @Implementation
        protected static void getMemoryInfo(Debug.MemoryInfo info) {
            // These values are in kB: 8192 + 4096 = 12288 kB, which the service shows as "12.0M"
            // and writes as 8.0 and 4.0 in the CSV.
            info.nativePss = 8192;
            info.dalvikPss = 4096;
        }
    }

    /** The device's traffic counters for this app's uid. */
    @Implements(TrafficStats.class)
    public static class Traffic extends ShadowTrafficStats {
        /**
         * Volatile because the test writes these while the service's timer thread reads them
         * through the shadow.
         */
        static volatile long tx;
        static volatile long rx;

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return tx;
        }

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return rx;
        }
    }

    @Test
    public void showsFiguresRecordsCsvAndRunsMonkey() throws Exception {
        // 2048 and 4096 bytes become "↑2.0↓4.0KB" in the net figure.
        Traffic.tx = 2048;
        Traffic.rx = 4096;
        QAFloatViewService service = Robolectric.buildService(QAFloatViewService.class)
                .create().startCommand(0, 1).get();
        // Kept so System.err can be restored in finally after the monkey step redirects it.
        PrintStream err = System.err;
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        try {
            assertTrue(service.rootView.isAttachedToWindow());
            TextView cpu = service.rootView.findViewById(R.id.qa_cpu_value);
            TextView memory = service.rootView.findViewById(R.id.qa_mem_value);
            TextView net = service.rootView.findViewById(R.id.qa_net_value);
            TextView speed = service.rootView.findViewById(R.id.qa_speed_value);

            await(() -> cpu.getText().length() > 0);
            // CPU text must be digits with one decimal and a percent sign, such as "3.5%"; the
            // value itself is not fixed.
            assertTrue(cpu.getText().toString(), cpu.getText().toString().matches("\\d+\\.\\d%"));
            assertEquals("12.0M", memory.getText().toString());
            assertEquals("↑2.0↓4.0KB", net.getText().toString());

            // 3 KB more sent before the next tick: the totals grow and the upload rate shows it.
            Traffic.tx = 5120;
            await(() -> net.getText().toString().startsWith("↑5.0"));
            // Splitting "↑1.5↓0.0KB/s" on the arrows and "KB/s" gives ["", "1.5", "0.0"], so index
            // 1 is the upload rate and index 2 the download rate.
            String[] rates = speed.getText().toString().split("[↑↓]|KB/s");
            assertTrue(speed.getText().toString(), Double.parseDouble(rates[1]) > 0);
            // rx did not change, so the download rate must be exactly zero.
            assertEquals(0.0, Double.parseDouble(rates[2]), 0);

            service.recordSwitch.setChecked(true);
            assertTrue(service.recording);
            // Clearing the text makes the next await wait for a fresh tick, so at least one row is
            // recorded while recording is on.
            cpu.setText("");
            await(() -> cpu.getText().length() > 0);
            service.recordSwitch.setChecked(false);
            // Turning recording off saves the file and posts the toast; idling the looper lets
            // that toast show.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("数据已经保存至：/sdcard/QATools/" + service.fileName, ShadowToast.getTextOfLatestToast());
            File csv = new File(Environment.getExternalStorageDirectory(), "QATools/" + service.fileName);
            await(() -> csv.length() > 0);
            List<String> lines = Files.readAllLines(csv.toPath());
            // Columns are found by header name, so the checks below do not depend on column order.
            List<String> header = Arrays.asList(lines.get(0).split(","));
            String[] row = lines.get(1).split(",");
            assertEquals("12.0", row[header.indexOf("memory")]);
            assertEquals("8.0", row[header.indexOf("nativePss")]);
            assertEquals("4.0", row[header.indexOf("dalvikPss")]);
            // flowUp is the total sent after the change: 5120 bytes, or 5.0 KB.
            assertEquals("5.0", row[header.indexOf("flowUp")]);
            assertTrue(row[header.indexOf("cpu")].matches("\\d+\\.\\d"));

            // The monkey command runs, or its failure is printed as the service does.
            System.setErr(new PrintStream(errors, true));
            service.monkeyButton.performClick();
            assertEquals("开始monkey", ShadowToast.getTextOfLatestToast());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("monkey 结束", ShadowToast.getTextOfLatestToast());
            // The first log under this tag is the command line itself, with the app's package and
            // an event count.
            assertEquals("monkey -v  -p com.teldelio.blackcat 1000 ", ShadowLog.getLogsForTag("cyj__").get(0).msg);
            // Passes when a second log line appears or the service prints a failure mentioning
            // monkey to System.err, which is captured here.
            await(() -> ShadowLog.getLogsForTag("cyj__").size() > 1 || errors.toString().contains("monkey"));
        } finally {
            System.setErr(err);
            // Cancelling the timer stops ticks from running into the next test.
            service.timer.cancel();
        }
    }

    @Test
    public void recordSwitchTurnsBackWhenTheFileCannotBeMade() throws Exception {
        // A plain file where the QATools folder should be.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "QATools").createNewFile());
        QAFloatViewService service = Robolectric.buildService(QAFloatViewService.class)
                .create().startCommand(0, 1).get();
        try {
            service.recordSwitch.setChecked(true);
            // The switch has to turn itself back off, with recording left false, when the CSV
            // cannot be created.
            assertEquals(false, service.recordSwitch.isChecked());
            assertEquals(false, service.recording);
            assertTrue(ShadowToast.showedToast("无读写文件权限"));
        } finally {
            service.timer.cancel();
        }
    }

    @Test
    public void stoppingTheServiceTakesTheOverlayDownEndsTheTicksAndSavesTheRecording() throws Exception {
        ServiceController<QAFloatViewService> controller = Robolectric.buildService(QAFloatViewService.class)
                .create().startCommand(0, 1);
        QAFloatViewService service = controller.get();
        TextView cpu = service.rootView.findViewById(R.id.qa_cpu_value);
        service.recordSwitch.setChecked(true);
        await(() -> cpu.getText().length() > 0);
        // Destroying the service while recording must detach the overlay and still save the CSV.
        controller.destroy();
        assertFalse(service.rootView.isAttachedToWindow());
        File csv = new File(Environment.getExternalStorageDirectory(), "QATools/" + service.fileName);
        await(() -> csv.length() > 0);
        cpu.setText("");
        // Any tick still running after destroy would refill the cleared text within this wait; it
        // must stay empty.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", cpu.getText().toString());
    }

    /** Runs the main looper until the condition holds, for up to 10 s of the service's ticks. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 100 ms, about 10 s. Each round idles the main looper so posted UI
        // updates run before the condition is checked again.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last check after the loop, so a timeout fails here with the condition false.
        assertTrue(condition.getAsBoolean());
    }
}
