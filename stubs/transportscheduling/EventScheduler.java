package transportscheduling;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import transportbackends.Backend;
import transportstore.EventStore;
import transportsync.SyncGuard;

/** Stand-in for the event transport library (a library's internals, not served as a jar): schedules events for their backend and stores them under the guard. */
public final class EventScheduler {
    public static final Logger LOGGER = Logger.getLogger(EventScheduler.class.getName());
    public final Map<String, Backend> backendRegistry = new HashMap<>();
    public final SyncGuard guard;

    public EventScheduler(EventStore store) {
        this.guard = store;
    }
}
