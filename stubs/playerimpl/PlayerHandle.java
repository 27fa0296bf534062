package playerimpl;

/** Stand-in for the media player library (a library's internals, not served as a jar): the player's current timeline and the uid of the period it plays. */
public final class PlayerHandle {
    public Object timeline;
    public Object currentPeriodUid;

    public Object currentState() {
        return timeline;
    }
}
