package mediasource;

/** Stand-in for the media player library (a library's internals, not served as a jar): told of load events of a media source. */
public interface SourceEventListener {
    void onLoadEvent(int windowIndex, PeriodId periodId, LoadData loadData);
}
