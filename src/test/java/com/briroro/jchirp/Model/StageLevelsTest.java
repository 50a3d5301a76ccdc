/*
 * Tests how the run state mixes stage channel levels from previous to current cue at a set fade
 * progress, and how captures override the mix. Fields are set directly, not through go, so the
 * progress stays fixed.
 */
package com.briroro.jchirp.Model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StageLevelsTest {
    @Test public void channelsFadeFromThePreviousCueAndCapturesOverride() {
        RunState rs = new Application().getRunState();
        Show show = rs.show;
        Cue from = show.getCue(0), to = show.getCue(1);
        from.setLevel(0, (short) 0);
        from.setLevel(1, (short) 100);
        to.setLevels(0, new short[] {100, 0, 40});
        to.setUpTime(new CueTime(40));
        to.setDownTime(new CueTime(20));
        to.setDelayTime(new CueTime(20));
        rs.previousCue = from;
        rs.currentCue = to;

        // two seconds in: channel 1 halfway up, channel 2 still waiting for its delay
        rs.progress = 0.5f;
        short[] levels = rs.getStageChannelLevels();
        assertEquals(show.patch.getNumChannels(), levels.length);
        // Progress 0.5 of the 4 s up fade is 2 s: 0 + (100 − 0) × 2/4 = 50. Channel index 1 is
        // still inside its 2 s delay.
        assertEquals(50, levels[0]);
        assertEquals(100, levels[1]);
        // three seconds in: channel 2 halfway down
        rs.progress = 0.75f;
        levels = rs.getStageChannelLevels();
        assertEquals(75, levels[0]);
        // At 0.75 progress, 3 s in: 75 up, and channel index 1 is 1 s into its 2 s fall from 100,
        // so 50.
        assertEquals(50, levels[1]);

        rs.captureChannel(0, 10);
        // A second capture of the same channel replaces the first. Clearing it brings back the
        // faded 75.
        rs.captureChannel(0, 20);
        assertEquals(20, rs.getStageChannelLevels()[0]);
        rs.clearCapturedChannel(0);
        assertEquals(75, rs.getStageChannelLevels()[0]);

        // At full progress with no previous cue, the levels are the current cue's own.
        rs.progress = 1.0f;
        rs.previousCue = null;
        assertEquals(40, rs.getStageChannelLevels()[2]);
        assertEquals(0, rs.getStageChannelLevels()[1]);
    }
}
