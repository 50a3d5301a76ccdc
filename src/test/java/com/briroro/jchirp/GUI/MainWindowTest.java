package com.briroro.jchirp.GUI;

import static org.junit.Assert.assertEquals;

import javax.swing.JTabbedPane;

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
}
