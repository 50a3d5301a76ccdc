/*
 * Builds a main window and checks its structure: the tab pane's three tabs and their titles, the
 * cue table's three rows, and that no two menu items share an accelerator.
 */
package com.briroro.jchirp.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

import org.junit.After;
import org.junit.Test;

public class MainWindowTest {
    @After public void tearDown() { Ui.disposeAll(); }

    @Test public void mainWindowHasStageCuesAndPatchTabs() {
        MainWindow w = Ui.newWindow();
        JTabbedPane tabs = Ui.call(() -> Ui.find(w.getContentPane(), JTabbedPane.class, null));
        assertEquals(3, tabs.getTabCount());
        assertEquals("Stage", tabs.getTitleAt(0));
        assertEquals("Cues", tabs.getTitleAt(1));
        assertEquals("Patch", tabs.getTitleAt(2));
        assertEquals(3, (int) Ui.call(() -> w.cueTable.getRowCount()));
    }

    @Test public void noTwoMenuItemsShareAKey() {
        MainWindow w = Ui.newWindow();
        Set<KeyStroke> keys = new HashSet<KeyStroke>();
        Ui.edt(() -> {
            for (int m = 0; m < w.getJMenuBar().getMenuCount(); m++) {
                JMenu menu = w.getJMenuBar().getMenu(m);
                for (int i = 0; i < menu.getItemCount(); i++) {
                    JMenuItem item = menu.getItem(i);
                    // keys.add returns false for a KeyStroke already in the set, so a clash fails
                    // with the item's text as message; getItem gives null for separators, hence
                    // the null check.
                    if (item != null && item.getAccelerator() != null)
                        assertTrue(item.getText(), keys.add(item.getAccelerator()));
                }
            }
        });
    }
}
