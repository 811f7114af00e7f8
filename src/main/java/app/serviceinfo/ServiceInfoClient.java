/*
 * Ties a ServiceInfoHolder to a Scheduler. create validates the base URL, builds a holder that has
 * already loaded its disk cache, and hands this client to the scheduler as the Task whose run
 * triggers a holder refresh. getUrl reads the holder's current map, and release stops the
 * scheduler.
 */
package app.serviceinfo;

import app.serviceinfo.callback.Scheduler;
import app.serviceinfo.callback.Task;

public class ServiceInfoClient implements Task {

    public ServiceInfoHolder serviceInfo;
    public Scheduler scheduler;

    public ServiceInfoClient(ServiceInfoHolder serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public static ServiceInfoClient create(String baseUrl, Scheduler scheduler) {
        // In release mode an invalid base URL is only logged, and construction goes on with it.
        Preconditions.checkPreCondition(ServiceInfoUrls.isValidBaseUrl(baseUrl), "Got a invalid config.");

        ServiceInfoHolder serviceInfoHolder = ServiceInfoHolder.create(baseUrl);

        ServiceInfoClient instance = new ServiceInfoClient(serviceInfoHolder);
        instance.setScheduler(scheduler);

        return instance;
    }

    public void release() {
        if (scheduler != null) {
            scheduler.stop();
        }
    }

    /**
     * Stops the previous scheduler first; a null argument falls back to a HandlerScheduler, which
     * is started with this client as its task.
     */
    public void setScheduler(Scheduler scheduler) {
        if (this.scheduler != null) {
            this.scheduler.stop();
        }
        if (scheduler == null) {
            scheduler = new Scheduler.HandlerScheduler();
        }
        this.scheduler = scheduler;
        this.scheduler.start(this);
    }

    public String getUrl(String key) {
        if (serviceInfo != null) {
            return serviceInfo.getUrl(key);
        }
        return "";
    }

    /**
     * Without a holder the callback still gets a failure, so the scheduler always hears back.
     */
    @Override
    public void run(TaskCallback taskCallback) {
        if (serviceInfo != null) {
            serviceInfo.refresh(taskCallback);
        } else {
            if (taskCallback != null) {
                taskCallback.onFailure("Can't find service info content");
            }
        }
    }

}
