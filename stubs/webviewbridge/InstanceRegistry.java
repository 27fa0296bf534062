package webviewbridge;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/** Stand-in for the WebView plug-in's generated bridge (a library's internals, not served as a jar): the native instances the Dart side knows. */
public final class InstanceRegistry {
    private final Set<Object> instances = Collections.newSetFromMap(new IdentityHashMap<>());

    public void addInstance(Object instance) {
        instances.add(instance);
    }

    public boolean containsInstance(Object instance) {
        return instances.contains(instance);
    }
}
