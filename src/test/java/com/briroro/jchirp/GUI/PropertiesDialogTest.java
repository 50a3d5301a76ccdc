/*
 * Opens the properties dialog through the main window's action and checks what OK applies: the
 * default fade, the channel and dimmer counts, the one-to-one patch box and the editing box. The
 * fade and the counts also become the application's defaults. Removing channels or dimmers asks
 * for confirmation, and Cancel keeps the dialog open with nothing changed.
 */
package com.briroro.jchirp.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briroro.jchirp.Model.CueTime;
import com.briroro.jchirp.Model.Patch;
import com.briroro.jchirp.Model.Show;

import org.junit.After;
import org.junit.Test;

public class PropertiesDialogTest {
    @After public void tearDown() { Ui.disposeAll(); }

    static PropertiesDialog open(MainWindow w) {
        Ui.edt(() -> w.propertiesAction.actionPerformed(null));
        // Returns whatever propertiesDialog holds after the action has run.
        return w.propertiesDialog;
    }

    @Test public void okSetsFadeCountsAndOneToOnePatch() throws Exception {
        MainWindow w = Ui.newWindow();
        Show show = ShowFileTest.show(w);
        Patch patch = show.patch;
        int channels = patch.getNumChannels() - 1, dimmers = patch.getNumDimmers() - 1;
        CueTime fade = (CueTime) new CueTime.Format(false).parseObject("0:07.5");
        // Adding dimmer 5 to channel 0 breaks the one-to-one patch, which ticking the box then
        // restores, leaving channel 0 with one dimmer.
        Ui.edt(() -> patch.getDimmersForChannel(0).add(5));
        PropertiesDialog d = open(w);
        Ui.edt(() -> {
            d.fadeField.setValue(fade);
            d.chanSpin.setValue(channels);
            d.dimSpin.setValue(dimmers);
            d.patchButton.setSelected(true);
        });
        // each removal and the patch reset are confirmed
        Ui.answering(() -> d.okAction.actionPerformed(null), "OK", "OK", "OK");
        assertFalse(d.isVisible());
        assertEquals(fade, show.getDefaultTime());
        assertEquals(channels, patch.getNumChannels());
        assertEquals(dimmers, patch.getNumDimmers());
        assertEquals(1, patch.getDimmersForChannel(0).size());
        assertEquals(fade, w.application.getDefaultTime());
        assertEquals(channels, w.application.getDefaultNumChannels());
        assertEquals(dimmers, w.application.getDefaultNumDimmers());
        // The cue table keeps four columns before the level columns, then one per channel.
        assertEquals(channels + 4, w.cueTable.getColumnCount());
    }

    @Test public void removedChannelsLeaveEveryCue() {
        MainWindow w = Ui.newWindow();
        Show show = ShowFileTest.show(w);
        int channels = show.patch.getNumChannels();
        // The last channel gets level 50; lowering the count by two removes it and the channel
        // before it.
        Ui.edt(() -> show.getCue(0).setLevel(channels - 1, (short) 50));
        PropertiesDialog d = open(w);
        Ui.edt(() -> d.chanSpin.setValue(channels - 2));
        Ui.answering(() -> d.okAction.actionPerformed(null), "OK");
        // still one-to-one: the box is ticked and greyed
        assertTrue(d.patchButton.isSelected());
        assertFalse(d.patchButton.isEnabled());
        open(w);
        // Raising the count back needs no confirmation, and the returned channels read level 0 in
        // every cue rather than their old levels.
        Ui.edt(() -> { d.chanSpin.setValue(channels); d.okAction.actionPerformed(null); });
        for (int i = 0; i < show.getNumCues(); i++) {
            assertEquals(0, show.getCue(i).getLevel(channels - 2));
            assertEquals(0, show.getCue(i).getLevel(channels - 1));
        }
    }

    @Test public void swappedChannelsAreNotOneToOne() {
        MainWindow w = Ui.newWindow();
        Patch patch = ShowFileTest.show(w).patch;
        Ui.edt(() -> {
            patch.getDimmersForChannel(0).clear();
            patch.getDimmersForChannel(1).clear();
            patch.getDimmersForChannel(0).add(1);
            patch.getDimmersForChannel(1).add(0);
        });
        PropertiesDialog d = open(w);
        // Swapping dimmers 0 and 1 between channels 0 and 1 leaves one dimmer each but not
        // one-to-one, so the box is clear and can be ticked; ticking it puts dimmer 0 back on
        // channel 0.
        assertFalse(d.patchButton.isSelected());
        assertTrue(d.patchButton.isEnabled());
        Ui.edt(() -> d.patchButton.setSelected(true));
        Ui.answering(() -> d.okAction.actionPerformed(null), "OK");
        assertTrue(patch.getDimmersForChannel(0).contains(0));
        assertFalse(patch.getDimmersForChannel(0).contains(1));
    }

    @Test public void cancelledRemovalKeepsTheDialogOpen() {
        MainWindow w = Ui.newWindow();
        Patch patch = ShowFileTest.show(w).patch;
        int channels = patch.getNumChannels();
        PropertiesDialog d = open(w);
        Ui.edt(() -> d.chanSpin.setValue(channels - 1));
        // Cancelling the confirmation leaves the dialog showing, the count unchanged and the
        // spinner back at the old count.
        Ui.answering(() -> d.okAction.actionPerformed(null), "Cancel");
        assertTrue(d.isVisible());
        assertEquals(channels, patch.getNumChannels());
        assertEquals(channels, ((Number) d.chanSpin.getValue()).intValue());
    }

    @Test public void untickingAllowedLocksTheShow() {
        MainWindow w = Ui.newWindow();
        PropertiesDialog d = open(w);
        // Unticking editButton makes the show read-only: cue and patch cells stop being editable
        // and the status bar shows LOCKED.
        Ui.edt(() -> { d.editButton.setSelected(false); d.okAction.actionPerformed(null); });
        assertFalse(ShowFileTest.show(w).isEditable());
        assertFalse(w.cueTable.isCellEditable(0, 4));
        assertFalse(w.patchTable.isCellEditable(0, 1));
        assertEquals("LOCKED", w.statusBar.indicatorPanel.lockLabel.getText());
    }
}
