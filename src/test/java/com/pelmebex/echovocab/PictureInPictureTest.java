/*
 * Tests channel 6, which sets up picture-in-picture for subtitles. configure trims the subtitle
 * and applies params whose auto-enter flag is on only when enabled, playing and a non-blank
 * subtitle all hold. clear turns the feature off, isActive follows the activity's mode, and mode
 * changes are sent back as modeChanged events. ParamsShadow replaces the activity's
 * setPictureInPictureParams so the last params applied can be read.
 */
package com.pelmebex.echovocab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.res.Configuration;
import android.util.Rational;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

/** Subtitle picture-in-picture is configured from channel 6 and reports its mode changes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PictureInPictureTest.ParamsShadow.class)
public class PictureInPictureTest {
    /** Keeps the params the activity applies, which Robolectric's own shadow does not. */
    @Implements(Activity.class)
    public static class ParamsShadow extends ShadowActivity {
        /**
         * The last params applied; null until the activity sets them.
         */
        PictureInPictureParams params;

        @Implementation
        protected void setPictureInPictureParams(PictureInPictureParams params) {
            this.params = params;
        }
    }

    private static PictureInPictureParams params(MainActivity activity) {
        // Shadow.extract returns the shadow bound by @Config, so the cast holds for activities in
        // this class.
        return ((ParamsShadow) Shadow.extract(activity)).params;
    }

    @Test
    public void configureSetsAutoEnterOnlyForAPlayingSubtitle() {
        MainActivity activity = Dart.launch();
        Dart.call(activity, 6, "configure", "subtitle", " Hello there ", "enabled", true, "playing", true);
        assertEquals(new Rational(16, 9), params(activity).getAspectRatio());
        assertTrue(params(activity).isAutoEnterEnabled());
        assertEquals("Hello there", activity.subtitleText);

        // A blank subtitle turns auto-enter off even while enabled and playing.
        Dart.call(activity, 6, "configure", "subtitle", "   ", "enabled", true, "playing", true);
        assertFalse(params(activity).isAutoEnterEnabled());
        // Not playing also turns auto-enter off, even with a subtitle.
        Dart.call(activity, 6, "configure", "subtitle", "Hi", "enabled", true, "playing", false);
        assertFalse(params(activity).isAutoEnterEnabled());
        Dart.call(activity, 6, "clear");
        assertFalse(activity.subtitlePipEnabled);
    }

    @Test
    public void modeChangesAreSentAndIsActiveFollowsTheActivity() {
        MainActivity activity = Dart.launch();
        List<Object[]> events = Dart.listen(activity, 6);
        assertEquals(false, Dart.call(activity, 6, "isActive").value);
        // Entering the mode directly makes isActive true without any configure call.
        activity.enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
        assertEquals(true, Dart.call(activity, 6, "isActive").value);
        // The callback is invoked by hand, and the activity must send it on as an event with
        // active=true.
        activity.onPictureInPictureModeChanged(true, new Configuration());
        assertEquals("modeChanged", events.get(0)[0]);
        assertEquals(Map.of("active", true), events.get(0)[1]);
    }
}
