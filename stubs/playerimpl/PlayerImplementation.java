package playerimpl;

import playeranalytics.AnalyticsRecorder;

/** Stand-in for the media player library (a library's internals, not served as a jar): the player, with its analytics recorder. */
public final class PlayerImplementation {
    public final AnalyticsRecorder analytics;

    public PlayerImplementation(AnalyticsRecorder analytics) {
        this.analytics = analytics;
    }
}
