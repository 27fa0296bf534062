package transportcct;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import transportbackends.Backend;
import transportmodel.TransportEvent;

/** Stand-in for the event transport library (a library's internals, not served as a jar): the backend that adds the device's facts to each event. */
public final class CctBackend implements Backend {
    public TransportEvent decorate(TransportEvent event) {
        Map<String, String> metadata = new HashMap<>(event.metadata);
        // Only two keys are added; the library's CCT backend also adds locale, network and other
        // device facts.
        metadata.put("sdk-version", String.valueOf(Build.VERSION.SDK_INT));
        metadata.put("model", Build.MODEL);
        return new TransportEvent(event.payload, metadata);
    }
}
