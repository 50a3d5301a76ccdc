package com.briroro.jchirp.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
            assertTrue(wide > narrow + 50);
            model.removeRow(2);
            assertEquals(narrow, table.getColumnModel().getColumn(0).getPreferredWidth());
        });
    }

    @Test public void movedColumnFollowsItsOwnCells() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            DefaultTableModel model = new DefaultTableModel(new Object[][] {{"a", "b"}}, new Object[] {"H", "I"});
            CCTable table = new CCTable(model);
            table.moveColumn(1, 0);
            int narrow = table.getColumnModel().getColumn(1).getPreferredWidth();
            model.setValueAt("a much, much wider cell than the others", 0, 0);
            assertTrue(table.getColumnModel().getColumn(1).getPreferredWidth() > narrow + 50);
        });
    }
}
