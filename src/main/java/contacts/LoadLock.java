package contacts;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The lock that keeps one reload of the module's caches at a time; it is taken on the loading
 * thread and given back on the Swing thread.
 */
final class LoadLock extends Semaphore {

    LoadLock() {
        super(1);
    }

    boolean tryLock(long millis) {
        try {
            return tryAcquire(millis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return false;
        }
    }

    void unlock() {
        release();
    }
}
