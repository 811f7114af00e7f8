package user.login.qq;

import java.util.concurrent.Callable;

import q.c;
import q.k.b.a;
import q.m.b;

/**
 * Description: 在后台处理事件，在主线程monitor
 */
public abstract class BackgroundTask {

    public final void execute() {
        // The callable returns null only because Callable needs a value; onFinished is called
        // after doInBackground returns.
        c.a(new Callable<Void>() {
            @Override
            public Void call() {
                doInBackground();
                return null;
            }
        }).b(q.r.a.d()).a(a.b()).b(new b<Void>() {
            @Override
            public void call(Void aVoid) {
                onFinished();
            }
        });
    }

    public abstract void doInBackground();

    public void onFinished() {}

}
