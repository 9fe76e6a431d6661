/*
 * Each worker checks the paused flag just before it runs a task and waits on the scheduler's
 * monitor while the flag is set. resume() clears the flag and wakes every waiting worker.
 */
package brameza.commerce.views.offlineqrcode;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

/**
 * A scheduler whose pause() holds every task that comes due until resume().
 */
public class PausableScheduler extends ScheduledThreadPoolExecutor {

    private boolean paused;

    public PausableScheduler(int corePoolSize, ThreadFactory threadFactory) {
        super(corePoolSize, threadFactory);
    }

    @Override
    protected synchronized void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        try {
            while (paused) {
                // wait() releases the monitor, so pause() and resume() can still acquire it while
                // workers are held.
                wait();
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait and sets the thread's interrupt flag again; the task then
            // runs even if the scheduler is still paused.
            t.interrupt();
        }
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        notifyAll();
    }
}
