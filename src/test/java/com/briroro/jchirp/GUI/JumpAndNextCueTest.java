/*
 * Checks two ways to take cues out of order: the jump dialog, opened by the skip-to action, makes
 * the chosen cue current, and a number typed into the status bar's next-cue box makes that cue the
 * next one.
 */
package com.briroro.jchirp.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.briroro.jchirp.Model.CueNumber;
import com.briroro.jchirp.Model.RunState;

import org.junit.After;
import org.junit.Test;

public class JumpAndNextCueTest {
    @After public void tearDown() { Ui.disposeAll(); }

    @Test public void jumpToGoesToTheChosenCue() {
        MainWindow w = Ui.newWindow();
        Ui.edt(() -> w.cueSkipToAction.actionPerformed(null));
        Ui.edt(() -> {
            w.jumpDialog.ccb.setSelectedItem(new CueNumber(30));
            w.jumpDialog.okAction.actionPerformed(null);
        });
        RunState rs = w.application.getRunState();
        assertEquals(new CueNumber(30), rs.getCurrentCue().getCueNumber());
        // Cue 30 is the last of the three cues, so Go is disabled once it is current.
        assertFalse(w.cueGoAction.isEnabled());
    }

    @Test public void typingInTheNextCueBoxMakesThatCueNext() throws Exception {
        MainWindow w = Ui.newWindow();
        CueComboBox next = Ui.call(() -> Ui.find(w.statusBar, CueComboBox.class, null));
        Ui.edt(() -> {
            next.field.setText("2");
            try { next.field.commitEdit(); } catch (Exception e) { throw new RuntimeException(e); }
        });
        RunState rs = w.application.getRunState();
        assertEquals(new CueNumber(20), rs.getNextCue().getCueNumber());
        Ui.edt(() -> w.cueGoAction.actionPerformed(null));
        assertEquals(new CueNumber(20), rs.getCurrentCue().getCueNumber());
        // After Go runs cue 20, the box moves on to the cue after it, 30.
        assertEquals(new CueNumber(30), next.getSelectedItem());
    }
}
