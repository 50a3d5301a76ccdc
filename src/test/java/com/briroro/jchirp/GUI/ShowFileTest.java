/*
 * Tests a main window's file handling: new, open, save, save as and revert. The checks cover the
 * show's dirty flag, the window title and the cue notes that come back after a round trip through
 * disk. Each test builds windows with Ui.newWindow and runs actions on the event thread.
 * Ui.answering clicks through the modal dialogs and file choosers they open, in the order given.
 * Files go to a JUnit temporary folder, and tearDown disposes every window so nothing carries over
 * into the next test.
 */
package com.briroro.jchirp.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.briroro.jchirp.Model.Show;

import java.awt.event.ActionEvent;
import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ShowFileTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    @After public void tearDown() { Ui.disposeAll(); }

    /**
     * Reads the show from the application's current run state. After open, revert or new this
     * returns the replacing show, so tests use assertSame and assertNotSame to tell whether a show
     * was swapped.
     */
    static Show show(MainWindow w) { return w.application.getRunState().show; }

    /**
     * The path travels as the ActionEvent's command string. The answers go straight to
     * Ui.answering, so a failing open can be given "OK" for its error dialog.
     */
    static void open(MainWindow w, String path, Object... answers) {
        Ui.answering(() -> w.openAction.actionPerformed
                     (new ActionEvent(w, ActionEvent.ACTION_PERFORMED, path)), answers);
    }

    /**
     * Writes through the cue table's model at row 0, column 0, which later reads back as cue 0's
     * notes. The edit makes the show dirty, which is what enables Save and Revert.
     */
    static void setNotes(MainWindow w, String notes) {
        Ui.edt(() -> w.cueTable.model.setValueAt(notes, 0, 0));
    }

    /** Saves the window's show as dir/act1 and returns the file written. */
    File saveAs(MainWindow w) {
        // The chooser is given dir/act1 with no extension, yet the file expected on disk is
        // act1.shw.
        Ui.answering(() -> w.saveAsAction.actionPerformed(null), new File(tmp.getRoot(), "act1"));
        return new File(tmp.getRoot(), "act1.shw");
    }

    @Test public void newShowIsClean() {
        MainWindow w = Ui.newWindow();
        assertFalse(show(w).isDirty());
        assertFalse(w.saveAction.isEnabled());
        // A fresh show holds three cues. Other tests rely on this default, with cue 0 noted
        // "Preset" and cue 1 "Blackout".
        assertEquals(3, show(w).getNumCues());
    }

    @Test public void saveAsAddsExtensionAndOpenByPathLoadsIt() {
        MainWindow w = Ui.newWindow();
        setNotes(w, "Opening");
        File file = saveAs(w);
        assertTrue(file.isFile());
        assertFalse(show(w).isDirty());
        assertEquals("JChirp: act1.shw", w.getTitle());

        MainWindow other = Ui.newWindow();
        // Opening by the bare name "act1" still loads act1.shw, and the title shows the full name.
        open(other, new File(tmp.getRoot(), "act1").getPath());
        assertEquals("JChirp: act1.shw", other.getTitle());
        assertEquals("Opening", show(other).getCue(0).getNotes());
        assertFalse(show(other).isDirty());

        // the toolbar's Open asks with the chooser
        MainWindow third = Ui.newWindow();
        // The toolbar click carries no path, so the chooser opens and is answered with the saved
        // file.
        Ui.answering(() -> Ui.button(third.getContentPane(), third.openAction).doClick(), file);
        assertEquals("Opening", show(third).getCue(0).getNotes());
    }

    @Test public void missingFileIsReportedAndShowStays() {
        MainWindow w = Ui.newWindow();
        Show before = show(w);
        // The missing file brings up an error dialog, dismissed with "OK". The old show and the
        // untitled title stay.
        open(w, new File(tmp.getRoot(), "nothing.shw").getPath(), "OK");
        assertSame(before, show(w));
        assertEquals("JChirp: (untitled)", w.getTitle());
    }

    @Test public void saveKeepsBackupAndLeavesShowClean() throws Exception {
        MainWindow w = Ui.newWindow();
        setNotes(w, "First");
        File file = saveAs(w);
        long firstLength = file.length();
        // The longer notes make the second save differ in length from the first, so the length
        // check below can show which content the backup holds.
        setNotes(w, "Second, longer");
        assertTrue(w.saveAction.isEnabled());
        Ui.edt(() -> w.saveAction.actionPerformed(null));
        assertFalse(show(w).isDirty());
        // The backup is the saved name plus "~". Its length equals the first save, so it holds the
        // content from before this save.
        File backup = new File(tmp.getRoot(), "act1.shw~");
        assertEquals(firstLength, backup.length());

        MainWindow other = Ui.newWindow();
        open(other, file.getPath());
        assertEquals("Second, longer", show(other).getCue(0).getNotes());
    }

    @Test public void revertGoesBackToSavedShow() {
        MainWindow w = Ui.newWindow();
        setNotes(w, "Saved");
        saveAs(w);
        setNotes(w, "Changed");
        assertTrue(w.revertAction.isEnabled());
        // Revert first asks for confirmation, answered "OK", and then reloads the saved notes.
        Ui.answering(() -> w.revertAction.actionPerformed(null), "OK");
        assertEquals("Saved", show(w).getCue(0).getNotes());
        assertFalse(show(w).isDirty());
    }

    @Test public void newAsksToSaveAChangedShowFirst() {
        MainWindow w = Ui.newWindow();
        setNotes(w, "Changed");
        Show before = show(w);
        // "Cancel" keeps the changed show. "No" then drops it unsaved, and a fresh default show
        // replaces it.
        Ui.answering(() -> w.newAction.actionPerformed(null), "Cancel");
        assertSame(before, show(w));
        Ui.answering(() -> w.newAction.actionPerformed(null), "No");
        assertNotSame(before, show(w));
        assertFalse(show(w).isDirty());
        assertEquals(3, show(w).getNumCues());
        assertEquals("Preset", show(w).getCue(0).getNotes());
    }
}
