package mediaevents;

import mediasource.PeriodId;

/** Stand-in for the media player library (a library's internals, not served as a jar): the window index and period that source events are dispatched for. */
public final class ListenerDispatcher {
    public final int index;
    public final PeriodId periodId;

    public ListenerDispatcher(int index, PeriodId periodId) {
        this.index = index;
        this.periodId = periodId;
    }
}
