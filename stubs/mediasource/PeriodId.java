package mediasource;

/** Stand-in for the media player library (a library's internals, not served as a jar): names one media period by its uid. */
public final class PeriodId {
    /**
     * There is no equals override, unlike media3's MediaPeriodId, so ids compare by reference in
     * collections.
     */
    public final Object periodUid;

    public PeriodId(Object periodUid) {
        this.periodUid = periodUid;
    }
}
