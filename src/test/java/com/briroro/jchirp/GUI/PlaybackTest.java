/*
 * Runs cues through the main window's Go, Halt and Back actions and the function keys, checking
 * the RunState's current cue, next cue and progress, which reads 1.0 once a cue has finished.
 * setTimes gives a cue short times, so that a test can wait for the end, or 30-second fades, so
 * that a halt lands mid-fade. Link times set on cue 20 chain it on to cue 30.
 */
package com.briroro.jchirp.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briroro.jchirp.Model.Cue;
import com.briroro.jchirp.Model.CueNumber;
import com.briroro.jchirp.Model.CueTime;
import com.briroro.jchirp.Model.RunState;
import com.briroro.jchirp.Model.Show;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import javax.swing.JSpinner;

import org.junit.After;
import org.junit.Test;

public class PlaybackTest {
    @After public void tearDown() { Ui.disposeAll(); }

    /**
     * The three parses run inside one lambda, so a ParseException is rethrown unchecked.
     */
    static void setTimes(Cue cue, String up, String down, String delay) throws Exception {
        Ui.edt(() -> {
            try {
                cue.setUpTime(CueTableTest.time(up));
                cue.setDownTime(CueTableTest.time(down));
                cue.setDelayTime(CueTableTest.time(delay));
            } catch (Exception e) { throw new RuntimeException(e); }
        });
    }

    static CueNumber current(RunState rs) { return Ui.call(() -> rs.getCurrentCue().getCueNumber()); }

    @Test public void cueRunsItsTimeThenStatusShowsZero() throws Exception {
        MainWindow w = Ui.newWindow();
        RunState rs = w.application.getRunState();
        setTimes(ShowFileTest.show(w).getCue(0), "0.3", "0.2", "0.4");
        Ui.edt(() -> w.cueGoAction.actionPerformed(null));
        // Component 1 of the cue select panel is taken to be the current-cue panel; anything else
        // fails the cast.
        JStatusBar.CurrentCuePanel panel = (JStatusBar.CurrentCuePanel) w.statusBar.cueSelectPanel.getComponent(1);
        Ui.waitFor(() -> rs.getProgress() == 1.0f);
        // Once progress reaches 1.0 the time label reads zero and Halt is disabled.
        assertEquals("(0:00)", Ui.call(() -> panel.currentTimeLabel.getText()));
        assertFalse(w.cueHaltAction.isEnabled());
    }

    @Test public void cueOfTimeZeroCompletesAtOnce() throws Exception {
        MainWindow w = Ui.newWindow();
        RunState rs = w.application.getRunState();
        setTimes(ShowFileTest.show(w).getCue(0), "0", "0", "0");
        Ui.edt(() -> {
            w.cueGoAction.actionPerformed(null);
            // With every time zero, progress is already 1.0 when Go returns, with no wait.
            assertEquals(1.0f, rs.getProgress(), 0);
            assertFalse(w.cueHaltAction.isEnabled());
        });
    }

    @Test public void haltStopsTheCueAndItsLink() throws Exception {
        MainWindow w = Ui.newWindow();
        RunState rs = w.application.getRunState();
        Show show = ShowFileTest.show(w);
        setTimes(show.getCue(1), "30", "30", "0");
        Ui.edt(() -> {
            // A link time of zero would start cue 30 as soon as cue 20 ends; halting at once keeps
            // progress fixed below 1.0 for the half second, so the link never fires, cue 20 stays
            // current, and the next Go moves to 30.
            show.getCue(1).setLinkTime(CueTime.ZERO);
            rs.setNextCue(new CueNumber(20));
            w.cueGoAction.actionPerformed(null);
            assertTrue(w.cueHaltAction.isEnabled());
            w.cueHaltAction.actionPerformed(null);
        });
        float halted = rs.getProgress();
        Thread.sleep(500);
        assertEquals(halted, rs.getProgress(), 0);
        assertTrue(halted < 1.0f);
        assertEquals(new CueNumber(20), current(rs));
        Ui.edt(() -> w.cueGoAction.actionPerformed(null));
        assertEquals(new CueNumber(30), current(rs));
    }

    @Test public void linkedCueGoesOnAfterItsLinkTime() throws Exception {
        MainWindow w = Ui.newWindow();
        RunState rs = w.application.getRunState();
        Show show = ShowFileTest.show(w);
        CueTime linkTime = CueTableTest.time("0.3");
        Ui.edt(() -> {
            // Cue 20 links on after 0.3 seconds, making 30 current by itself; no cue follows 30,
            // so the next cue is null.
            show.getCue(1).setLinkTime(linkTime);
            rs.setNextCue(new CueNumber(20));
            w.cueGoAction.actionPerformed(null);
        });
        Ui.waitFor(() -> new CueNumber(30).equals(rs.getCurrentCue().getCueNumber()));
        assertNull(rs.getNextCue());
    }

    @Test public void backGoesToTheCueBefore() {
        MainWindow w = Ui.newWindow();
        RunState rs = w.application.getRunState();
        Ui.edt(() -> {
            // Three Gos run cues 10, 20 and 30; Back returns to 20 and makes 30 next again.
            w.cueGoAction.actionPerformed(null);
            w.cueGoAction.actionPerformed(null);
            w.cueGoAction.actionPerformed(null);
            w.cueBackAction.actionPerformed(null);
        });
        assertEquals(new CueNumber(20), current(rs));
        assertEquals(new CueNumber(30), rs.getNextCue().getCueNumber());
    }

    /** Gives a key press to the Stage tab's Level field, as when it holds the focus. */
    static void press(MainWindow w, int key) {
        Ui.edt(() -> {
            Component field = ((JSpinner.DefaultEditor)
                               w.stageComponent.buttonBar.levelSpinner.getEditor()).getTextField();
            // redispatchEvent delivers the press to the field directly, whatever holds the focus
            // at the time.
            KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent
                (field, new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                                     key, KeyEvent.CHAR_UNDEFINED));
        });
    }

    @Test public void functionKeysGoHaltBackAndJump() throws Exception {
        MainWindow w = Ui.newWindow();
        RunState rs = w.application.getRunState();
        setTimes(ShowFileTest.show(w).getCue(1), "30", "30", "0");
        Ui.edt(() -> { w.setSize(870, 500); w.setVisible(true); });
        // F1 runs Go, F2 halts cue 20 in its 30-second fade, F3 goes back to cue 10 and F4 opens
        // the jump dialog; the window is shown first so the dialog can show.
        press(w, KeyEvent.VK_F1);
        assertEquals(new CueNumber(10), current(rs));
        press(w, KeyEvent.VK_F1);
        press(w, KeyEvent.VK_F2);
        float halted = rs.getProgress();
        Thread.sleep(500);
        assertEquals(halted, rs.getProgress(), 0);
        assertEquals(new CueNumber(20), current(rs));
        press(w, KeyEvent.VK_F3);
        assertEquals(new CueNumber(10), current(rs));
        press(w, KeyEvent.VK_F4);
        assertTrue(Ui.call(() -> w.jumpDialog.isShowing()));
    }
}
