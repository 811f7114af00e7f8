/*
 * Asynchronous unit of work that reports back through TaskCallback success or failure.
 */
package app.serviceinfo.callback;

public interface Task {

    void run(TaskCallback callback);

    interface TaskCallback {
        void onSuccess();

        void onFailure(String msg);
    }
}
