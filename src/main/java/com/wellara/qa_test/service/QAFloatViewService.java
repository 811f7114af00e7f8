/*
 * Shows a draggable overlay window with CPU, memory and traffic figures for the service's own
 * process, can record them to a CSV file, and can run monkey against the app's package. onCreate
 * builds the window parameters, a daemon Timer and the overlay, and onStartCommand creates the
 * UiHandler and schedules StatsTask once a second. Each tick samples the monitors on the timer
 * thread, fills the shared statsBundle, appends a row while recording, and posts a copy to the
 * handler as message 1. Message 2 saves the recording and message 3 starts monkey, so the switch
 * and the button reach the file and process work through the handler. The recording flag, fileName
 * and writer are shared between the UI thread and the timer thread.
 */
package com.wellara.qa_test.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import qa.toolkit.core.ContextProvider;
import qa.toolkit.core.R;
import qa.toolkit.core.record.RecordWriter;
import qa.toolkit.core.util.AppInfoUtils;
import qa.toolkit.core.util.CpuMonitor;
import qa.toolkit.core.util.MemoryMonitor;
import qa.toolkit.core.util.NetworkMonitor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

public class QAFloatViewService extends Service {

    public Timer timer;
    /**
     * Holds the currently scheduled task, so startStatsTimer can cancel it and repeated start
     * commands leave only one task running.
     */
    public StatsTask timerTask;
    public String fileName;
    /**
     * Becomes true only after createFile succeeds, and the timer thread reads it on every tick to
     * decide whether to append a row.
     */
    public boolean recording = false;

    public Switch recordSwitch;
    public Button monkeyButton;

    /**
     * Filled in place on every tick and never cleared, so any key once written stays in it.
     */
    public Bundle statsBundle = new Bundle();

    /**
     * Assigned only in startStatsTimer, so every message below is posted after the first start
     * command.
     */
    public Handler handler;
    public TextView cpuView;
    public TextView memView;
    public TextView netView;
    public TextView speedView;

    public View rootView;
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;
    public String packageName;
    public String logTag = "cyj__";

    public RecordWriter writer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ContextProvider.getInstance().init(this);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // From API 26, TYPE_APPLICATION_OVERLAY is the type allowed for app overlay windows, and
        // older releases use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // NOT_TOUCH_MODAL lets touches outside the overlay reach the windows beneath it, and
        // NOT_FOCUSABLE keeps key input going to other windows.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager
                .LayoutParams.FLAG_NOT_FOCUSABLE;
        // With LEFT|TOP gravity, the window is 400 by 300 pixels and its top-left corner is 300
        // pixels right of and below the screen's top-left corner.
        layoutParams.width = 400;
        layoutParams.height = 300;
        layoutParams.x = 300;
        layoutParams.y = 300;
        layoutParams.alpha = 1.0f;
        layoutParams.dimAmount = 1.0f;
        // A daemon timer thread does not keep the process alive, and onDestroy cancels it.
        timer = new Timer(true);
        // Must follow the parameter setup above, because addView uses windowManager and
        // layoutParams.
        setupFloatView();
    }


    @Override
    public void onDestroy() {
        // Stops the ticks and takes the overlay down; a recording still on is saved, as switching it
        // off would.
        timer.cancel();
        windowManager.removeView(rootView);
        if (recording) {
            saveDataToFile();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command reschedules the task, so the first tick comes one second after the
        // most recent start.
        startStatsTimer();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Writes on a new thread to keep file I/O off the main thread, and reads writer and fileName
     * when that thread runs; an IOException is only printed.
     */
    public final void saveDataToFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    writer.saveFile(fileName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public final void runMonkey() {
        final String monkeyFile = AppInfoUtils.getAppName(ContextProvider.getInstance().getContext()) + "_" + "monkey_log_" + RecordWriter.getTimestamp() + ".txt";
        final String monkeyCommand;
        packageName = AppInfoUtils.getPackageName(ContextProvider.getInstance().getContext());
        // Runtime.exec(String) splits the command on whitespace, so the doubled space adds no
        // empty argument: monkey runs verbosely on this package with 1000 events.
        monkeyCommand = "monkey -v  -p " + packageName + " " + "1000 ";
        Log.d(logTag, monkeyCommand);
        new Thread(new Runnable() {
            @Override
            public void run() {
                    Process p = null;
                    try {
                        // The loop reads monkey's output until the stream ends, skips blank lines
                        // and logs the rest; it runs on its own thread so the UI does not wait.
                        p = Runtime.getRuntime().exec(monkeyCommand);
                        BufferedReader bufferedReader =
                                new BufferedReader(new InputStreamReader(p.getInputStream()));
                        String s;
                        while ( (s = bufferedReader.readLine()) != null) {
                            s = s.trim();
                            if (TextUtils.isEmpty(s)) {
                                continue;
                            }
                            else {
                                Log.d(logTag, s);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }).start();
    }

    public final void setupFloatView() {
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_qa_float_view, null);
        // The view is attached before its children are looked up, and all later lookups go through
        // rootView.
        windowManager.addView(rootView, layoutParams);
        rootView.setOnTouchListener(new DragListener());
        recordSwitch = rootView.findViewById(R.id.record_switch);
        recordSwitch.setOnCheckedChangeListener(new RecordSwitchListener());
        monkeyButton = rootView.findViewById(R.id.monkey);
        // The click posts message 3 instead of calling runMonkey, so the command starts from
        // UiHandler.
        monkeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ContextProvider.getInstance().getContext(), "开始monkey", Toast.LENGTH_SHORT).show();
                Message message = Message.obtain();
                message.what = 3;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Uses raw screen coordinates because the view moves with the finger. For example, a down at
     * (500,400) then a move to (520,390) gives dx=20 and dy=-10, which moves the window from
     * (300,300) to (320,290). It returns false, so the event is not consumed.
     */
    public class DragListener implements View.OnTouchListener {

        private int lastX;
        private int lastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) event.getRawX() - lastX;
                    int dy = (int) event.getRawY() - lastY;
                    // Adding the delta sets the last position to the current raw position, which
                    // becomes the base for the next move.
                    lastX += dx;
                    lastY += dy;
                    layoutParams.x += dx;
                    layoutParams.y += dy;
                    windowManager.updateViewLayout(v, layoutParams);
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Runs on the handler's thread for message 1 and looks up the views again on each call; a
     * missing key is shown as "null" because getString returns null.
     */
    public void showStats(Bundle bundle) {
        cpuView = rootView.findViewById(R.id.qa_cpu_value);
        cpuView.setText(bundle.getString("cpu") + "%");

        memView = rootView.findViewById(R.id.qa_mem_value);
        memView.setText(bundle.getString("memory") + "M");

        netView = rootView.findViewById(R.id.qa_net_value);
        // For example, flowUp "12.0" and flowDown "3.5" are shown as "↑12.0↓3.5KB".
        netView.setText("↑" + bundle.getString("flowUp") + "↓" + bundle.getString(
                "flowDown") + "KB");

        speedView = rootView.findViewById(R.id.qa_speed_value);
        speedView.setText("↑" + bundle.getString("speedUp") + "↓" + bundle.getString("speedDown") +
                "KB/s");
    }

    public class RecordSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // Each recording gets a new writer and a file named from the app name and
                // timestamp, such as name_timestamp.csv.
                fileName = AppInfoUtils.getAppName(ContextProvider.getInstance().getContext()) + "_" + RecordWriter.getTimestamp() + ".csv";
                writer = new RecordWriter();
                boolean canWrite = writer.createFile(fileName);
                if (canWrite) {
                    recording = true;
                }
                else {
                    // Unchecking the switch here calls this listener again with false, which saves
                    // nothing, as no recording was started.
                    recordSwitch.setChecked(false);
                    Toast.makeText(ContextProvider.getInstance().getContext(), "无读写文件权限", Toast.LENGTH_SHORT).show();
                }
            }
            else if (recording) {
                recording = false;
                Message message = Message.obtain();
                message.what = 2;
                handler.sendMessage(message);
            }
        }
    }

    public class UiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showStats(msg.getData());
                    break;
                case 2:
                    saveDataToFile();
                    // The path in the toast is a fixed prefix joined with fileName; it is not read
                    // from the writer.
                    String message = "数据已经保存至：" + "/sdcard/QATools/" + fileName;
                    Toast.makeText(ContextProvider.getInstance().getContext(), message, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    runMonkey();
                    // runMonkey returns as soon as its thread starts, so this toast is shown
                    // without waiting for monkey's output.
                    Toast.makeText(ContextProvider.getInstance().getContext(), "monkey 结束", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 每1s检测一次
     */
    public class StatsTask extends TimerTask {

        @Override
        public void run() {
            // CPU and memory are sampled by this process's pid, and traffic by its uid.
            String cpuUsage = CpuMonitor.getInstance().getCpuUsage(String.valueOf(android.os.Process.myPid()));
            double[] memInfo = MemoryMonitor.getInstance()
                    .getMemoryInfo(android.os.Process.myPid());
            double[] netInfo = NetworkMonitor.getInstance().getTrafficInfo(android.os.Process.myUid());
            // The same bundle is reused on every tick; the UI message gets a copy, which the next
            // tick does not overwrite.
            statsBundle.putString("cpu", cpuUsage);
            // Numbers are kept to one decimal place, so 12.345 becomes "12.3"; netInfo indexes 0
            // to 3 fill flowUp, flowDown, speedUp and speedDown.
            statsBundle.putString("memory", String.format("%.1f", memInfo[0]));

            statsBundle.putString("flowUp", String.format("%.1f", netInfo[0]));
            statsBundle.putString("flowDown", String.format("%.1f", netInfo[1]));
            statsBundle.putString("speedUp", String.format("%.1f", netInfo[2]));
            statsBundle.putString("speedDown", String.format("%.1f", netInfo[3]));

            // The PSS keys are added only while recording, but they stay in the bundle after
            // recording stops.
            if (recording) {
                statsBundle.putString("nativePss", String.format("%.1f", memInfo[1]));
                statsBundle.putString("dalvikPss", String.format("%.1f", memInfo[2]));
                // The row is appended on the timer thread before the UI message for the same tick
                // is posted.
                writer.appendRecord(fileName, statsBundle);
            }

            Message message = Message.obtain();
            message.what = 1;
            message.setData(new Bundle(statsBundle));
            handler.sendMessage(message);
        }
    }

    public final void startStatsTimer() {
        // new Handler() binds to the calling thread's looper, which is the main thread here
        // because onStartCommand runs there, so handleMessage runs on the UI thread.
        handler = new UiHandler();
        if (timer != null) {
            if (timerTask != null) {
                timerTask.cancel();
            }
            timerTask = new StatsTask();
            // Timer.schedule with a period runs the task at a fixed delay: the first run comes
            // after 1000 ms, and each later run comes 1000 ms after the previous one.
            timer.schedule(timerTask, 1000, 1000);
        }
    }
}
