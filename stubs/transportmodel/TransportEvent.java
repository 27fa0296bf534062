package transportmodel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for the event transport library (a library's internals, not served as a jar): an event's payload and the metadata a backend adds. */
public final class TransportEvent {
    public final String payload;
    public final Map<String, String> metadata;

    public TransportEvent(String payload, Map<String, String> metadata) {
        this.payload = payload;
        this.metadata = Collections.unmodifiableMap(new HashMap<>(metadata));
    }
}
