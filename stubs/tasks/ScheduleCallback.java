package tasks;

/** Stand-in for the event transport library (a library's internals, not served as a jar): told when a scheduled event has been handled. */
public interface ScheduleCallback {
    void onSchedule(Exception error);
}
