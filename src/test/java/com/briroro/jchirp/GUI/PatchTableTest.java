/*
 * Types into the patch table of a new main window and checks the Patch model. Typed lists are
 * one-based while Patch indexes are zero-based, so 1, 3-5 for dimmer row 1 gives channels 0, 2, 3
 * and 4. An entry naming a number past the count changes nothing. Moving the channels column first
 * turns the rows into channels, and the last row, unassigned, lists the channels or dimmers
 * patched to nothing.
 */
package com.briroro.jchirp.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briroro.jchirp.Model.Patch;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

public class PatchTableTest {
    @After public void tearDown() { Ui.disposeAll(); }

    @Test public void typedChannelsPatchTheDimmer() {
        MainWindow w = Ui.newWindow();
        Patch patch = ShowFileTest.show(w).patch;
        Ui.type(w.patchTable, 1, 1, "1, 3-5");
        assertEquals(new HashSet<Integer>(Arrays.asList(0, 2, 3, 4)), patch.getChannelsForDimmer(1));
        assertEquals("1, 3-5", w.patchTable.getValueAt(1, 1));
        assertTrue(patch.getDimmersForChannel(2).contains(1));
    }

    @Test public void channelPastTheCountChangesNothing() {
        MainWindow w = Ui.newWindow();
        Patch patch = ShowFileTest.show(w).patch;
        Ui.type(w.patchTable, 1, 1, "1, " + (patch.getNumChannels() + 1));
        // The default patch is one-to-one, so dimmer 1 keeps channel 1 when the entry is refused.
        assertEquals(new HashSet<Integer>(Arrays.asList(1)), patch.getChannelsForDimmer(1));
    }

    @Test public void outOfRangeInTheUnassignedRowChangesNothing() {
        MainWindow w = Ui.newWindow();
        Patch patch = ShowFileTest.show(w).patch;
        Ui.type(w.patchTable, w.patchTable.getRowCount() - 1, 1, "5, " + (patch.getNumChannels() + 1));
        assertEquals(new HashSet<Integer>(Arrays.asList(4)), patch.getDimmersForChannel(4));
        // with channels as rows, dimmers are typed
        Ui.edt(() -> w.patchTable.moveColumn(1, 0));
        Ui.type(w.patchTable, w.patchTable.getRowCount() - 1, 1, "5, " + (patch.getNumDimmers() + 1));
        assertEquals(new HashSet<Integer>(Arrays.asList(4)), patch.getChannelsForDimmer(4));
        // Neither refused entry left an undo step.
        assertFalse(w.application.canUndo());
    }

    @Test public void channelsColumnFirstListsDimmersPerChannel() {
        MainWindow w = Ui.newWindow();
        Patch patch = ShowFileTest.show(w).patch;
        // Two more dimmers than channels leave two dimmers undriven; after the move there is one
        // row per channel plus the unassigned row, and row 2 shows channel 3.
        Ui.edt(() -> { patch.setNumDimmers(patch.getNumChannels() + 2); w.patchTable.moveColumn(1, 0); });
        assertEquals("Channels", w.patchTable.getColumnName(0));
        assertEquals(patch.getNumChannels() + 1, w.patchTable.getRowCount());
        assertEquals(3, w.patchTable.getValueAt(2, 0));
        Set<Integer> updated = new HashSet<Integer>();
        Ui.edt(() -> w.patchTable.getModel().addTableModelListener(e -> updated.add(e.getColumn())));
        // Channel row 2 gets dimmers 6 and 7 zero-based; its old dimmer, shown as 3, joins the two
        // extra dimmers in the unassigned row.
        Ui.type(w.patchTable, 2, 1, "7-8");
        assertEquals(new HashSet<Integer>(Arrays.asList(6, 7)), patch.getDimmersForChannel(2));
        // the dimmers' cells are the ones repainted, model column 0
        assertEquals(new HashSet<Integer>(Arrays.asList(0)), updated);
        // the last row lists the dimmers that no channel drives
        int last = w.patchTable.getRowCount() - 1;
        assertEquals("unassigned", w.patchTable.getValueAt(last, 0));
        assertEquals("3, " + (patch.getNumChannels() + 1) + "-" + (patch.getNumChannels() + 2),
                     w.patchTable.getValueAt(last, 1));
    }

    @Test public void unassignedRowUnpatchesTypedChannels() {
        MainWindow w = Ui.newWindow();
        Patch patch = ShowFileTest.show(w).patch;
        int last = w.patchTable.getRowCount() - 1;
        assertEquals("unassigned", w.patchTable.getValueAt(last, 0));
        assertEquals("", w.patchTable.getValueAt(last, 1));
        // Typing 2-3 in the channels cell of the unassigned row cuts channels 1 and 2, zero-based,
        // from their dimmers, so channel 1 has none and dimmer 2, once channel 2's, has no
        // channel.
        Ui.type(w.patchTable, last, 1, "2-3");
        assertEquals(0, patch.getDimmersForChannel(1).size());
        assertEquals(0, patch.getChannelsForDimmer(2).size());
        assertEquals("2-3", w.patchTable.getValueAt(last, 1));
    }
}
