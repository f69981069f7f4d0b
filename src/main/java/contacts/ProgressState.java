/*
 * Progress counters for loadItems: rows read, rows sent, and the send gate.
 */
package contacts;

import com.uvc.SignalLock;

class ProgressState {
    int count;
    int lastSent;
    SignalLock updater;

    ProgressState(final SignalLock updater) {
        this.updater = updater;
    }
}
