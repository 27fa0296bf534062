package mediatimeline;

/** Stand-in for the media player library (a library's internals, not served as a jar): a scratch period that a lookup fills in. */
public final class TimelinePeriod {
    public Object uid;
}
