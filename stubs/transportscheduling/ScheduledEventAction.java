package transportscheduling;

import transportmodel.TransportEvent;
import transportmodel.TransportTarget;
import transportstore.EventStore;

/** Stand-in for the event transport library (a library's internals, not served as a jar): stores one event for its target; run under the scheduler's guard. */
public final class ScheduledEventAction implements Runnable {
    private final EventScheduler scheduler;
    private final TransportTarget target;
    private final TransportEvent event;

    public ScheduledEventAction(EventScheduler scheduler, TransportTarget target, TransportEvent event, int kind) {
        this.scheduler = scheduler;
        this.target = target;
        this.event = event;
    }

    @Override
    public void run() {
        ((EventStore) scheduler.guard).persist(target, event);
    }
}
