/*
 * Tests that renumbering the running cue in the show updates the run state's derived cues. The
 * renumber fires one fader change and leaves no next and no previous cue, and the next go makes
 * the renumbered cue the previous one. Everything runs on the event thread.
 */
package com.briroro.jchirp.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

import org.junit.Test;

public class RunStateTest {
    @Test public void renumberingTheCurrentCueUpdatesTheDerivedNextCue() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            RunState rs = new Application().getRunState();
            rs.go();
            rs.halt();
            final int[] changes = {0};
            rs.addRunStateListener(new RunState.Adapter() {
                public void runStateFaderChanged(ChangeEvent e) { changes[0]++; }
            });
            // Cue 10 is current after go and halt. As 40, it sorts after 20 and 30, so nothing
            // follows it.
            rs.show.renumberCue(new CueNumber(10), new CueNumber(40));
            assertEquals(1, changes[0]);
            assertNull(rs.getNextCue());
            assertNull(rs.previousCue);
            rs.setNextCue(new CueNumber(20));
            rs.go();
            assertEquals(new CueNumber(40), rs.previousCue.getCueNumber());
            rs.halt();
        });
    }
}
