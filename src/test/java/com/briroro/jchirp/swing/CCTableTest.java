/*
 * Tests CCTable: column widths follow the widest cell as the model grows and shrinks, model events
 * fired during another event's handling are still applied, and FormattedCellEditor round-trips a
 * formatted value.
 */
package com.briroro.jchirp.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.DecimalFormat;

import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class CCTableTest {
    @Test public void columnWidthFollowsWidestCell() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            DefaultTableModel model = new DefaultTableModel(new Object[][] {{"a"}, {"b"}}, new Object[] {"H"});
            CCTable table = new CCTable(model);
            int narrow = table.getColumnModel().getColumn(0).getPreferredWidth();
            model.addRow(new Object[] {"a much, much wider cell than the others"});
            int wide = table.getColumnModel().getColumn(0).getPreferredWidth();
            // The wide row adds over 50 pixels. Removing it restores the exact narrow width, so
            // the width comes from the remaining cells and does not only grow.
            assertTrue(wide > narrow + 50);
            model.removeRow(2);
            assertEquals(narrow, table.getColumnModel().getColumn(0).getPreferredWidth());
        });
    }

    /**
     * A row removal fired from a selection listener, during another removal, must still reach the
     * table. The second invokeAndWait checks that one row remains and widths still track edits.
     */
    @Test public void eventFiredWhileTheTableTakesAnotherWaitsForIt() throws Exception {
        DefaultTableModel model = new DefaultTableModel(new Object[][] {{"a"}, {"b"}, {"c"}}, new Object[] {"H"});
        CCTable[] tables = new CCTable[1];
        int[] narrow = {0};
        SwingUtilities.invokeAndWait(() -> {
            CCTable table = tables[0] = new CCTable(model);
            narrow[0] = table.getColumnModel().getColumn(0).getPreferredWidth();
            // Selecting the last row makes its removal change the selection, which fires the
            // listener.
            table.changeSelection(2, 0, false, false);
            // taking the selected last row away clears the selection, and this listener then takes
            // another row away
            table.getSelectionModel().addListSelectionListener(e -> {
                // The row-count guard makes the listener remove a row only once, so later
                // selection events leave the model alone.
                if (model.getRowCount() == 2) model.removeRow(1);
            });
            model.removeRow(2);
        });
        SwingUtilities.invokeAndWait(() -> {
            CCTable table = tables[0];
            assertEquals(1, table.getRowCount());
            model.setValueAt("a much, much wider cell than the others", 0, 0);
            assertTrue(table.getColumnModel().getColumn(0).getPreferredWidth() > narrow[0] + 50);
        });
    }

    @Test public void formattedEditorShowsTheFormattedValue() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            DefaultTableModel model = new DefaultTableModel(new Object[][] {{1.5}}, new Object[] {"H"});
            CCTable table = new CCTable(model);
            table.setDefaultEditor(Object.class, new FormattedCellEditor(new JFormattedTextField(new DecimalFormat("0.00"))));
            table.editCellAt(0, 0);
            // "0.00" shows 1.5 as "1.50". Stopping the edit parses the text back to exactly 1.5.
            assertEquals("1.50", ((JFormattedTextField) table.getEditorComponent()).getText());
            table.getCellEditor().stopCellEditing();
            assertEquals(1.5, ((Number) model.getValueAt(0, 0)).doubleValue(), 0);
        });
    }
}
