package mediasource;

/** Stand-in for the media player library (a library's internals, not served as a jar): what one load of media data fetched. */
public final class LoadData {
    public final String uri;
    public final long bytesLoaded;

    public LoadData(String uri, long bytesLoaded) {
        this.uri = uri;
        this.bytesLoaded = bytesLoaded;
    }
}
