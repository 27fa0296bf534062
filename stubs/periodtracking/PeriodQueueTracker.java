package periodtracking;

import com.google.common.collect.ImmutableList;

import mediasource.PeriodId;

import mediatimeline.TimelinePeriod;

import playerimpl.PlayerHandle;

/** Stand-in for the media player library (a library's internals, not served as a jar): the player's queue of periods: first, selected and current, and the timeline they belong to. */
public final class PeriodQueueTracker {
    public ImmutableList queue;
    public PeriodId firstPeriod;
    public PeriodId selectedPeriod;
    public PeriodId currentPeriod;
    public final TimelinePeriod period = new TimelinePeriod();
    public Object timeline;

    /** The queued period that the player plays now, else the first one when it does, else null. */
    public static PeriodId resolveCurrentPeriod(PlayerHandle player, ImmutableList queue, PeriodId first,
            TimelinePeriod period) {
        // The match is by uid alone; media3's tracker also matches the ad group and ad index being
        // played.
        period.uid = player.currentPeriodUid;
        for (Object item : queue) {
            if (((PeriodId) item).periodUid.equals(period.uid)) {
                return (PeriodId) item;
            }
        }
        return first != null && first.periodUid.equals(period.uid) ? first : null;
    }

    public void refresh(Object timeline) {
        this.timeline = timeline;
    }
}
