package transportstore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import transportmodel.TransportEvent;
import transportmodel.TransportTarget;
import transportsync.SyncGuard;

/** Stand-in for the event transport library (a library's internals, not served as a jar): the events waiting to be sent, per target, kept under one lock. */
public final class EventStore implements SyncGuard {
    private final Map<TransportTarget, List<TransportEvent>> events = new HashMap<>();

    @Override
    public synchronized void runGuarded(Runnable work) {
        work.run();
    }

    public synchronized void persist(TransportTarget target, TransportEvent event) {
        events.computeIfAbsent(target, key -> new ArrayList<>()).add(event);
    }

    public synchronized List<TransportEvent> eventsFor(TransportTarget target) {
        return new ArrayList<>(events.getOrDefault(target, new ArrayList<>()));
    }
}
