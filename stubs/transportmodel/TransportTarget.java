package transportmodel;

/** Stand-in for the event transport library (a library's internals, not served as a jar): where events go, by backend name. */
public final class TransportTarget {
    /**
     * There is no equals override, unlike the library's TransportContext, so targets with one
     * backend name stay separate map keys.
     */
    public final String backendName;

    public TransportTarget(String backendName) {
        this.backendName = backendName;
    }
}
