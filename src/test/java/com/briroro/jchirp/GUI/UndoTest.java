/*
 * Tests undo and redo in a main window. A table edit, one time-dialog edit and a row deletion each
 * count as one step, undone newest first. The checks cover the enabled state of the undo and redo
 * actions, that undo keeps the show dirty and its title, that the running cues survive an undo,
 * and that a new show clears the history. Level readings go through the run state's current show,
 * since undo may swap it.
 */
package com.briroro.jchirp.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.briroro.jchirp.Model.CueNumber;
import com.briroro.jchirp.Model.RunState;
import com.briroro.jchirp.Model.Show;

import java.io.File;

import org.junit.After;
import org.junit.Test;

public class UndoTest {
    @After public void tearDown() { Ui.disposeAll(); }

    static short level(MainWindow w, int cue, int chan) {
        return ShowFileTest.show(w).getCue(cue).getLevel(chan);
    }

    @Test public void undoAndRedoALevel() {
        MainWindow w = Ui.newWindow();
        assertFalse(w.undoAction.isEnabled());
        assertFalse(w.redoAction.isEnabled());
        // The filename makes the later title check prove that undo keeps the show's name.
        Ui.edt(() -> ShowFileTest.show(w).setFilename(new File("rig.shw")));
        short old = level(w, 0, 2);
        // Column 6 holds channel index 2's level. Typing 51 when the level is already 50 makes
        // sure the edit is a real change.
        Ui.type(w.cueTable, 0, 6, old == 50 ? "51" : "50");
        short typed = level(w, 0, 2);
        assertTrue(w.undoAction.isEnabled());
        Ui.edt(() -> w.undoAction.actionPerformed(null));
        assertEquals(old, level(w, 0, 2));
        // The table shows the restored value, so it redrew after the undo.
        assertEquals(old, w.cueTable.getValueAt(0, 6));
        assertFalse(w.undoAction.isEnabled());
        assertTrue(w.redoAction.isEnabled());
        // Undoing back to the saved level still leaves the show dirty.
        assertTrue(ShowFileTest.show(w).isDirty());
        assertEquals("JChirp: rig.shw", w.getTitle());
        Ui.edt(() -> w.redoAction.actionPerformed(null));
        assertEquals(typed, level(w, 0, 2));
        assertFalse(w.redoAction.isEnabled());
    }

    @Test public void actionsUndoInOrderEachAsOneStep() throws Exception {
        MainWindow w = Ui.newWindow();
        // Step one of three: change the notes of row 1.
        Ui.type(w.cueTable, 1, 0, "Night");
        // one dialog edit sets the up, down and delay times
        JCueTable.DialogEditor time = (JCueTable.DialogEditor) w.cueTable.getDefaultEditor(JCueTable.TimeAggregate.class);
        Ui.edt(() -> {
            w.cueTable.editCellAt(1, 2);
            time.button.doClick();
            try {
                // Up 4, down 6 and delay 1 together give "4u/6dw1" from a single OK.
                time.dialog.fields[0].setValue(CueTableTest.time("4"));
                time.dialog.fields[1].setValue(CueTableTest.time("6"));
                time.dialog.fields[2].setValue(CueTableTest.time("1"));
            } catch (Exception e) { throw new RuntimeException(e); }
            time.dialog.okAction.actionPerformed(null);
        });
        // Step three: select row 0 and delete it, leaving 2 of 3 cues.
        Ui.edt(() -> { w.cueTable.changeSelection(0, 1, false, false); w.rowDeleteAction.actionPerformed(null); });
        assertEquals(2, ShowFileTest.show(w).getNumCues());

        // Undo works back in order: the delete is reversed and the new times kept, then the times
        // return to "2u/3d" while "Night" stays, then the notes go back to "Blackout".
        Ui.edt(() -> w.undoAction.actionPerformed(null));
        Show show = ShowFileTest.show(w);
        assertEquals(3, show.getNumCues());
        assertEquals("4u/6dw1", show.getCue(1).getCueTimeString());
        Ui.edt(() -> w.undoAction.actionPerformed(null));
        assertEquals("2u/3d", ShowFileTest.show(w).getCue(1).getCueTimeString());
        assertEquals("Night", ShowFileTest.show(w).getCue(1).getNotes());
        Ui.edt(() -> w.undoAction.actionPerformed(null));
        assertEquals("Blackout", ShowFileTest.show(w).getCue(1).getNotes());
        assertFalse(w.undoAction.isEnabled());
    }

    @Test public void undoKeepsTheRunningCues() {
        MainWindow w = Ui.newWindow();
        RunState before = w.application.getRunState();
        // Two Go presses make the cue at index 1 (number 20) current, with 30 next.
        Ui.edt(() -> { w.cueGoAction.actionPerformed(null); w.cueGoAction.actionPerformed(null); });
        Ui.type(w.cueTable, 1, 4, "9");
        Ui.edt(() -> { before.halt(); w.undoAction.actionPerformed(null); });
        RunState rs = w.application.getRunState();
        assertEquals(new CueNumber(20), rs.getCurrentCue().getCueNumber());
        // The current cue is the restored show's own cue object, not one from the show before the
        // undo.
        assertSame(ShowFileTest.show(w).getCue(1), rs.getCurrentCue());
        assertEquals(new CueNumber(30), rs.getNextCue().getCueNumber());
    }

    @Test public void newShowEmptiesTheHistory() {
        MainWindow w = Ui.newWindow();
        Ui.type(w.cueTable, 0, 0, "Changed");
        // "No" discards the changed show unsaved. Both the action and the application then report
        // nothing to undo.
        Ui.answering(() -> w.newAction.actionPerformed(null), "No");
        assertFalse(w.undoAction.isEnabled());
        assertFalse(w.application.canUndo());
    }
}
