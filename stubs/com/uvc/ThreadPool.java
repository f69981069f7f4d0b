// Stand-in for the host's thread pool, returned by AbstractApplication.getThreadPool() (the host is not available).
package com.uvc;

import com.uvc.ui.BackgroundTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;

public class ThreadPool {

    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "host-background");
        thread.setDaemon(true);
        return thread;
    });

    // Runs the task's run() on a worker thread, then its runSwingUpdate() on the event thread.
    public void invokeInBackground(BackgroundTask task) {
        executor.execute(() -> {
            try {
                task.run();
            } finally {
                SwingUtilities.invokeLater(task::runSwingUpdate);
            }
        });
    }

    public void invokeInBackground(Runnable task) {
        executor.execute(task);
    }
}
