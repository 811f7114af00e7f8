package app.serviceinfo.callback;

/**
 * Switches the scheduler between the 1-second retry loop and the 10-minute loop based on each
 * run's result.
 */
public class HeartbeatCallback implements Task.TaskCallback {

    public final Scheduler.HandlerScheduler scheduler;

    public HeartbeatCallback(Scheduler.HandlerScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void onSuccess() {
        // Only the first success after disconnection reschedules; later successes leave the
        // running 10-minute loop alone. A result that comes after stop() schedules nothing.
        if (!scheduler.connected && scheduler.handler != null && scheduler.task != null) {
            scheduler.connected = true;
            scheduler.handler.removeCallbacksAndMessages(null);
            scheduler.handler.sendEmptyMessageDelayed(1, Scheduler.HandlerScheduler.TEN_MINUTES);
        }
    }

    @Override
    public void onFailure(String msg) {
        // Once connected, failures are ignored and the 10-minute loop continues.
        if (!scheduler.connected && scheduler.handler != null && scheduler.task != null) {
            scheduler.handler.removeCallbacksAndMessages(null);
            scheduler.handler.sendEmptyMessageDelayed(0, Scheduler.HandlerScheduler.ONE_SECOND);
        }
    }
}
