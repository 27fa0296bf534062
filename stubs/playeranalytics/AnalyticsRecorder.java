package playeranalytics;

import periodtracking.PeriodQueueTracker;

import playerimpl.PlayerHandle;

/** Stand-in for the media player library (a library's internals, not served as a jar): records analytics for a player, tracking its queue of periods. */
public final class AnalyticsRecorder {
    public final PlayerHandle player;
    public final PeriodQueueTracker periodTracker = new PeriodQueueTracker();

    public AnalyticsRecorder(PlayerHandle player) {
        this.player = player;
    }
}
