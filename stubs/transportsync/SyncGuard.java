package transportsync;

/** Stand-in for the event transport library (a library's internals, not served as a jar): runs work that must not interleave with other store work. */
public interface SyncGuard {
    void runGuarded(Runnable work);
}
