/*
 * Checks that an OKDialog whose cancel listener is null still hides when a window-closing event is
 * dispatched to it; the anonymous subclass's OK listener only hides the dialog.
 */
package com.briroro.jchirp.GUI;

import static org.junit.Assert.assertFalse;

import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import org.junit.After;
import org.junit.Test;

public class OKDialogTest {
    @After public void tearDown() { Ui.disposeAll(); }

    @Test public void closingADialogWithoutCancelHidesIt() {
        OKDialog d = Ui.call(() -> new OKDialog(null, "Note", false, true) {
                protected ActionListener okListener() { return e -> setVisible(false); }
                protected ActionListener cancelListener() { return null; }
            });
        Ui.edt(() -> {
            d.setVisible(true);
            d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
        });
        assertFalse(Ui.call(() -> d.isVisible()));
    }
}
