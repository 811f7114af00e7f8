/*
 * Heartbeat polling schedulers. HandlerScheduler drives a Task on a worker-thread Handler: message
 * 1 polls and repeats every ten minutes, and message 0 polls and repeats every second. A new
 * HeartbeatCallback is made for each poll and switches between these loops through the shared
 * connected flag. GatedScheduler holds a task until it is enabled.
 */
package app.serviceinfo.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.thread.ThreadScheduler;

public interface Scheduler {

    /**
     * 调度开始
     */
    void start(Task task);

    /**
     * 调度停止
     */
    void stop();

    class HandlerScheduler implements Scheduler {
        final static int ONE_SECOND = 1000;
        final static int TEN_MINUTES = 1000 * 60 * 10;
        public Runnable pollTask = () -> {
            // The task is read into a local once, so a concurrent stop that nulls the field cannot
            // strike between the check and run.
            final Task task = this.task;
            if (task == null) {
                return;
            }
            task.run(new HeartbeatCallback(this));
        };
        public Handler handler;
        public Task task;
        public volatile boolean connected = false;

        public HandlerScheduler() {
            handler = createHandler();
        }

        public final Handler createHandler() {
            Looper looper = ThreadScheduler.WORKER_THREAD.get().getLooper();
            // Falls back to the main looper when the worker thread has no looper.
            looper = looper == null ? Looper.getMainLooper() : looper;
            return new Handler(looper) {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // Retry loop: after a failed poll while disconnected, polls at 1 s, 2 s, 3
                        // s and so on, until a success clears the queue and switches to message 1.
                        case 0:
                            post(pollTask);
                            sendEmptyMessageDelayed(0, ONE_SECOND);
                            break;
                        case 1:
                            //正常的心跳轮训
                            post(pollTask);
                            sendEmptyMessageDelayed(1, TEN_MINUTES);
                            break;
                    }
                }
            };
        }


        @Override
        public void start(Task task) {
            this.task = task;
            if (handler != null) {
                // Clearing first keeps only one loop alive; message 1 polls immediately, then
                // every TEN_MINUTES (600000 ms).
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessage(1);
            }
        }

        @Override
        public void stop() {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            task = null;
        }
    }

    class GatedScheduler extends HandlerScheduler {
        public volatile boolean enabled;
        public volatile Task pendingTask;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            if (enabled && pendingTask != null) {
                start(pendingTask);
            }
            // Disabling calls stop, which also clears pendingTask, so enabling again starts
            // nothing until start is given a task.
            if (!enabled && pendingTask != null) {
                stop();
            }
        }

        @Override
        public void start(Task task) {
            this.pendingTask = task;
            if (enabled) {
                super.start(pendingTask);
            }
        }

        @Override
        public void stop() {
            pendingTask = null;
            super.stop();
        }
    }
}
