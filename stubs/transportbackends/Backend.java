package transportbackends;

/** Stand-in for the event transport library (a library's internals, not served as a jar): a backend that events can be sent through. */
public interface Backend {
}
