/*
 * Edits the cue table of a new main window and checks the Show model behind it: typed notes,
 * levels and cue numbers, the time and link dialog editors, row inserts, the delete action inside
 * a cell editor, and the table's cut, copy and paste. The assertions treat ShowFileTest.show as
 * three cues shown as 1, 2 and 3 and stored as CueNumber 10, 20 and 30. Column 0 holds notes, 1
 * the number, 2 the times, 3 the link, and column 4 plus n the level of channel n.
 */
package com.briroro.jchirp.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.briroro.jchirp.Model.Cue;
import com.briroro.jchirp.Model.CueNumber;
import com.briroro.jchirp.Model.CueTime;
import com.briroro.jchirp.Model.Show;

import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.JTabbedPane;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

public class CueTableTest {
    @After public void tearDown() { Ui.disposeAll(); }

    /**
     * Parses a time as typed in the table; a string that doesn't parse throws ParseException out
     * of the calling test.
     */
    static CueTime time(String s) throws Exception {
        return (CueTime) new CueTime.Format(false).parseObject(s);
    }

    /**
     * Row 1 is the second cue and column 4 is its channel 0 level; the typed 101 is refused, so
     * the level stays at 42.
     */
    @Test public void notesAndLevelsAreTyped() {
        MainWindow w = Ui.newWindow();
        Show show = ShowFileTest.show(w);
        Ui.type(w.cueTable, 1, 0, "Sunrise");
        assertEquals("Sunrise", show.getCue(1).getNotes());
        Ui.type(w.cueTable, 1, 4, "42");
        assertEquals(42, show.getCue(1).getLevel(0));
        Ui.type(w.cueTable, 1, 4, "101");
        assertEquals(42, show.getCue(1).getLevel(0));
    }

    /**
     * Cue numbers are stored in tenths. Typing 2 on the first cue asks for 20, which the second
     * cue holds, so the number stays 10, while 2.5 becomes 25. The cue then sorts into index 1,
     * and row 1's notes cell must come to show its notes.
     */
    @Test public void renumberingRefusesATakenNumber() {
        MainWindow w = Ui.newWindow();
        Show show = ShowFileTest.show(w);
        Cue first = show.getCue(0);
        Ui.type(w.cueTable, 0, 1, "2");
        assertEquals(new CueNumber(10), first.getCueNumber());
        Ui.type(w.cueTable, 0, 1, "2.5");
        assertEquals(new CueNumber(25), first.getCueNumber());
        assertEquals(first, show.getCue(1));
        Ui.waitFor(() -> w.cueTable.getValueAt(1, 0).equals("Preset"));
    }

    @Test public void timeAndLinkDialogsSetTheCue() throws Exception {
        MainWindow w = Ui.newWindow();
        Cue cue = ShowFileTest.show(w).getCue(0);
        JCueTable.DialogEditor time = (JCueTable.DialogEditor) w.cueTable.getDefaultEditor(JCueTable.TimeAggregate.class);
        CueTime four = time("4"), six = time("6"), one = time("1");
        Ui.edt(() -> {
            // Fields 0, 1 and 2 take the up, down and delay times, which the model writes as
            // 4u/6dw1 and the cell shows as 4u/6d/w1.
            w.cueTable.editCellAt(0, 2);
            time.button.doClick();
            time.dialog.fields[0].setValue(four);
            time.dialog.fields[1].setValue(six);
            time.dialog.fields[2].setValue(one);
            time.dialog.okAction.actionPerformed(null);
        });
        assertEquals("4u/6dw1", cue.getCueTimeString());
        assertEquals("4u/6d/w1", w.cueTable.getValueAt(0, 2).toString());

        JCueTable.DialogEditor link = (JCueTable.DialogEditor) w.cueTable.getDefaultEditor(JCueTable.LinkAggregate.class);
        CueTime two = time("2");
        Ui.edt(() -> {
            // Link number 30 shows as cue 3 with its time in brackets, and OK ends the edit, so no
            // cell editor remains.
            w.cueTable.editCellAt(0, 3);
            link.button.doClick();
            link.dialog.fields[0].setValue(new CueNumber(30));
            link.dialog.fields[1].setValue(two);
            link.dialog.okAction.actionPerformed(null);
        });
        assertEquals(new CueNumber(30), cue.getLinkNumber());
        assertEquals(two, cue.getLinkTime());
        assertEquals("3 (0:02)", w.cueTable.getValueAt(0, 3).toString());
        assertNull(w.cueTable.getCellEditor());
    }

    @Test public void insertAddsABlankCueHalfwayAndSelectsIt() {
        MainWindow w = Ui.newWindow();
        Show show = ShowFileTest.show(w);
        // Inserting after cue 10 and before cue 20 takes the halfway number 15; the new cue gets
        // the show's default time for up and down, zero delay, no link, empty notes and zero
        // levels.
        Ui.edt(() -> { w.cueTable.changeSelection(0, 1, false, false); w.rowInsertAfterAction.actionPerformed(null); });
        Cue cue = show.getCue(1);
        assertEquals(new CueNumber(15), cue.getCueNumber());
        assertEquals(1, w.cueTable.getSelectedRow());
        assertEquals(show.getDefaultTime(), cue.getUpTime());
        assertEquals(show.getDefaultTime(), cue.getDownTime());
        assertEquals(CueTime.ZERO, cue.getDelayTime());
        assertNull(cue.getLinkNumber());
        assertEquals("", cue.getNotes());
        assertEquals(0, cue.getLevel(0));

        // past the last cue: one more; before the first: halfway from 0
        Ui.edt(() -> { w.cueTable.changeSelection(3, 1, false, false); w.rowInsertAfterAction.actionPerformed(null); });
        // After the first insert the cues are 10, 15, 20 and 30, so row 3 is the last and the new
        // cue takes 40.
        assertEquals(new CueNumber(40), show.getCue(4).getCueNumber());
        // Insert Before from its toolbar button, enabled on the Cues tab
        Ui.edt(() -> {
            Ui.find(w.getContentPane(), JTabbedPane.class, null).setSelectedIndex(1);
            w.cueTable.changeSelection(0, 1, false, false);
            Ui.button(w.getContentPane(), w.rowInsertBeforeAction).doClick();
        });
        // Halfway from 0 to 10 gives 5, which becomes row 0, stays selected and makes six cues.
        assertEquals(new CueNumber(5), show.getCue(0).getCueNumber());
        assertEquals(0, w.cueTable.getSelectedRow());
        assertEquals(6, show.getNumCues());
    }

    @Test public void insertWithNoFreeNumberAddsNothing() {
        MainWindow w = Ui.newWindow();
        Show show = ShowFileTest.show(w);
        // 1.1 is stored as 11, right after 10 in tenths, so no number lies between the first two
        // cues and Insert Before adds nothing.
        Ui.type(w.cueTable, 1, 1, "1.1");
        Ui.edt(() -> { w.cueTable.changeSelection(1, 1, false, false); w.rowInsertBeforeAction.actionPerformed(null); });
        assertEquals(3, show.getNumCues());
    }

    @Test public void levelTypedInAChannelAddedLater() {
        MainWindow w = Ui.newWindow();
        Show show = ShowFileTest.show(w);
        int channels = show.patch.getNumChannels();
        // The channel is added after the table is built, so the table must grow a level column for
        // it at channels plus 4.
        Ui.edt(() -> show.patch.setNumChannels(channels + 1));
        int col = channels + 4;
        Ui.type(w.cueTable, 2, col, "77");
        assertEquals(77, show.getCue(2).getLevel(channels));
        assertEquals((short) 77, w.cueTable.getValueAt(2, col));
    }

    @Test public void deleteRemovesTheCharacterAfterTheCaret() {
        MainWindow w = Ui.newWindow();
        Ui.edt(() -> {
            w.setSize(870, 500);
            w.setVisible(true);
            Ui.find(w.getContentPane(), JTabbedPane.class, null).setSelectedIndex(1);
            w.cueTable.editCellAt(0, 0);
            w.cueTable.getEditorComponent().requestFocus();
        });
        JTextComponent field = Ui.call(() -> (JTextComponent) w.cueTable.getEditorComponent());
        Ui.waitFor(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == field);
        // With the caret after the P of Preset, the delete action removes the r, leaving Peset.
        Ui.edt(() -> { field.setCaretPosition(1); w.deleteAction.actionPerformed(null); });
        assertEquals("Peset", Ui.call(() -> field.getText()));
    }

    /** Runs the table's own cut, copy or paste action, as the Edit menu does. */
    static void clipboard(JCueTable t, String command) {
        // The action is looked up by name in the table's ActionMap; a name with no entry gives
        // null and so a NullPointerException.
        Ui.edt(() -> t.getActionMap().get(command).actionPerformed
               (new ActionEvent(t, ActionEvent.ACTION_PERFORMED, command)));
    }

    static void select(JCueTable t, int row, int firstCol, int lastCol) {
        // The first changeSelection sets the anchor cell; the second, with extend true, stretches
        // the selection along the row to lastCol.
        Ui.edt(() -> { t.changeSelection(row, firstCol, false, false); t.changeSelection(row, lastCol, false, true); });
    }

    @Test public void copiedLevelsPasteIntoAnotherCue() {
        MainWindow w = Ui.newWindow();
        Show show = ShowFileTest.show(w);
        Ui.edt(() -> show.getCue(0).setLevels(0, new short[] {11, 22, 33}));
        // Columns 4 to 6 are channels 0 to 2 of the first cue; pasting at column 5 of row 2 puts
        // them on channels 1 to 3 of the third cue, and copying leaves the source at 22.
        select(w.cueTable, 0, 4, 6);
        clipboard(w.cueTable, "copy");
        select(w.cueTable, 2, 5, 5);
        clipboard(w.cueTable, "paste");
        assertEquals(11, show.getCue(2).getLevel(1));
        assertEquals(22, show.getCue(2).getLevel(2));
        assertEquals(33, show.getCue(2).getLevel(3));
        assertEquals(22, show.getCue(0).getLevel(1));
    }

    @Test public void cutCopiesAndZeroesTheLevels() throws Exception {
        MainWindow w = Ui.newWindow();
        Show show = ShowFileTest.show(w);
        Ui.edt(() -> show.getCue(0).setLevels(0, new short[] {11, 22}));
        Ui.edt(() -> show.getCue(0).setNotes("Preset"));
        // Columns 0 to 5 cover notes, number, time, link and channels 0 and 1; the clipboard gets
        // them tab-separated as Preset, 1, 0, an empty link, 11 and 22, but the cut zeroes only
        // the levels and keeps the notes.
        select(w.cueTable, 0, 0, 5);
        clipboard(w.cueTable, "cut");
        assertEquals(0, show.getCue(0).getLevel(0));
        assertEquals(0, show.getCue(0).getLevel(1));
        assertEquals("Preset", show.getCue(0).getNotes());
        String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard()
            .getData(DataFlavor.stringFlavor);
        assertEquals("Preset\t1\t0\t\t11\t22\n", text);
    }

    @Test public void pieceThatDoesNotParseIsSkipped() {
        MainWindow w = Ui.newWindow();
        Show show = ShowFileTest.show(w);
        Ui.edt(() -> {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents
                (new StringSelection("Dusk\t2u\t\t\t150\t40\tx\n"), null);
            show.getCue(2).setLevels(0, new short[] {5, 5, 5});
        });
        // Pasting at column 0 spreads the row from the notes onward: 2u doesn't parse as a cue
        // number, so the number stays 30, and 150 and x are skipped, leaving channels 0 and 2 at 5
        // while Dusk and 40 are set.
        select(w.cueTable, 2, 0, 0);
        clipboard(w.cueTable, "paste");
        Cue cue = show.getCue(2);
        assertEquals("Dusk", cue.getNotes());
        assertEquals(new CueNumber(30), cue.getCueNumber());
        assertEquals(5, cue.getLevel(0));
        assertEquals(40, cue.getLevel(1));
        assertEquals(5, cue.getLevel(2));
    }
}
