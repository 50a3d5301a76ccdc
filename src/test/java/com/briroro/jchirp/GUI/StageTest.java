/*
 * Tests the stage view: labels that show each channel's output, captures made from the button bar,
 * the master fader and blackout, and recording the stage into a cue through a modal cue-number
 * dialog. The helpers work on the event thread. capture picks "Channel" or "Dimmer" addressing,
 * sets a 1-based number and a level, then clicks Capture. The expected values come from the
 * default show's model, so the results depend on what Application creates.
 */
package com.briroro.jchirp.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briroro.jchirp.Model.Cue;
import com.briroro.jchirp.Model.CueNumber;
import com.briroro.jchirp.Model.Show;

import java.text.ParseException;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;

import org.junit.After;
import org.junit.Test;

public class StageTest {
    @After public void tearDown() { Ui.disposeAll(); }

    /**
     * The channel is a 0-based index into levelLabels, read on the event thread through Ui.call.
     */
    static String shown(MainWindow w, int channel) {
        return Ui.call(() -> w.stageComponent.levelsPanel.levelLabels[channel].getText());
    }

    /**
     * The number is 1-based, as typed into the spinner, so capturing channel 5 shows in label
     * index 4.
     */
    static void capture(MainWindow w, String by, int number, int level) {
        JStageComponent.ButtonBar bar = w.stageComponent.buttonBar;
        Ui.edt(() -> {
            bar.channelLabel.setSelectedItem(by);
            bar.channelSpinner.setValue(number);
            bar.levelSpinner.setValue(level);
            Ui.find(bar, AbstractButton.class, "Capture").doClick();
        });
    }

    @Test public void stageShowsTheCueAndItsCaptures() {
        MainWindow w = Ui.newWindow();
        Show show = ShowFileTest.show(w);
        // Go makes cue 0 the running cue, so the labels show its levels.
        Ui.edt(() -> w.cueGoAction.actionPerformed(null));
        int level = show.getCue(0).getLevel(4);
        assertEquals("" + level, shown(w, 4));
        assertEquals(show.patch.getNumChannels(), w.stageComponent.levelsPanel.levelLabels.length);

        // The capture overrides the cue's level for label 4 until Clear, which returns the label
        // to the cue's own level.
        capture(w, "Channel", 5, 80);
        assertEquals("80", shown(w, 4));
        Ui.edt(() -> Ui.find(w.stageComponent.buttonBar, AbstractButton.class, "Clear").doClick());
        assertEquals("" + level, shown(w, 4));

        // dimmer 7 drives channels 7 and 9
        Ui.edt(() -> show.patch.getChannelsForDimmer(6).add(8));
        // Dimmer 7 is index 6 in the patch, so one capture at 33 lights both label 6 and label 8.
        capture(w, "Dimmer", 7, 33);
        assertEquals("33", shown(w, 6));
        assertEquals("33", shown(w, 8));
        // Clear All Captured drops every capture, so label 8 goes back to cue 0's level.
        Ui.edt(() -> Ui.find(w.stageComponent.buttonBar, AbstractButton.class, "Clear All Captured").doClick());
        assertEquals("" + show.getCue(0).getLevel(8), shown(w, 8));

        // an edit to the running cue shows at once
        Ui.edt(() -> show.getCue(0).setLevel(4, (short) 64));
        assertEquals("64", shown(w, 4));
    }

    @Test public void masterScalesAndBlackoutDarkens() {
        MainWindow w = Ui.newWindow();
        capture(w, "Channel", 1, 90);
        Ui.edt(() -> w.stageComponent.masterSlider.slider.setValue(50));
        // The label shows the captured level scaled by the master: 90 at 50 percent gives 45.
        // Blackout then forces 0.
        assertEquals("45", shown(w, 0));
        Ui.edt(() -> w.stageComponent.masterSlider.boButton.doClick());
        assertEquals("0", shown(w, 0));
    }

    /**
     * Builds a dialog answer that types a number into the button bar's record field and clicks the
     * named button.
     */
    static Consumer<JDialog> cueNumber(MainWindow w, String number, String button) {
        return d -> {
            w.stageComponent.buttonBar.recordCombo.field.setText(number);
            Ui.find(d, AbstractButton.class, button).doClick();
        };
    }

    @Test public void recordStageAsNewAndExistingCue() throws Exception {
        MainWindow w = Ui.newWindow();
        Show show = ShowFileTest.show(w);
        capture(w, "Channel", 2, 70);
        Ui.edt(() -> w.stageComponent.masterSlider.slider.setValue(10));
        JStageComponent.ButtonBar bar = w.stageComponent.buttonBar;
        // Typed "7" becomes CueNumber(70). The new cue stores the captured 70 unscaled by the
        // master at 10, gets 0 for uncaptured channel index 0, takes the show's default up time
        // and adds a fourth table row.
        Ui.answering(() -> bar.recordStageAsCue(), cueNumber(w, "7", "OK"));
        Cue cue = show.getCue(new CueNumber(70));
        assertEquals(70, cue.getLevel(1));
        assertEquals(0, cue.getLevel(0));
        assertEquals(show.getDefaultTime(), cue.getUpTime());
        assertEquals(4, w.cueTable.getRowCount());

        Cue blackout = show.getCue(1);
        // Recording onto existing cue 2, which is the Blackout cue, replaces its levels but keeps
        // its notes, link and times.
        Ui.answering(() -> bar.recordStageAsCue(), cueNumber(w, "2", "OK"));
        assertEquals(70, blackout.getLevel(1));
        assertEquals("Blackout", blackout.getNotes());
        assertEquals(new CueNumber(30), blackout.getLinkNumber());
        assertEquals("2u/3d", blackout.getCueTimeString());

        // a number typed and committed, as when the focus leaves the box, then Cancel
        Ui.answering(() -> bar.recordStageAsCue(), (Consumer<JDialog>) d -> {
            bar.recordCombo.field.setText("8");
            try { bar.recordCombo.field.commitEdit(); } catch (ParseException e) { throw new RuntimeException(e); }
            assertTrue(d.isShowing());
            Ui.find(d, AbstractButton.class, "Cancel").doClick();
        });
        // Cancel after a committed "8" creates no cue.
        assertEquals(4, show.getNumCues());

        // a cue chosen from the list leaves the dialog open until OK
        Cue scene = show.getCue(new CueNumber(30));
        Ui.answering(() -> bar.recordStageAsCue(), (Consumer<JDialog>) d -> {
            bar.recordCombo.setSelectedItem(new CueNumber(30));
            assertTrue(d.isShowing());
            Ui.find(d, AbstractButton.class, "OK").doClick();
        });
        // OK on cue 30, chosen from the list, overwrites its level in place without adding a cue.
        assertEquals(70, scene.getLevel(1));
        assertEquals(4, show.getNumCues());
    }
}
