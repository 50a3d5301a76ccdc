/*
 * Shows the current time in the locale's short time format, with the medium date format as its
 * tooltip, and refreshes both every ten seconds. A Swing Timer drives the refresh, but only while
 * the label sits in a displayed component hierarchy. The ancestor listener creates and starts the
 * timer when the label is added, and stops and drops it when the label is removed. The constructor
 * fills in the text once so the label is not blank before the first tick.
 */
package com.briroro.jchirp.GUI;

import com.briroro.jchirp.swing.AncestorAdapter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.Timer;
import javax.swing.event.AncestorEvent;

/** Label which displays time, and which updates once every few
 *  seconds.
 */
public class JTimeLabel extends JLabel {
    DateFormat timeFormat;
    DateFormat dateFormat;
    Timer timer;

    JTimeLabel(int horiz_align) {
        setHorizontalAlignment(horiz_align);
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        addAncestorListener
            (new AncestorAdapter() {
                public void ancestorAdded(AncestorEvent event) {
                    if (timer == null) {
                        // A delay of 10000 ms means the shown minute can lag the clock by up to
                        // ten seconds.
                        timer = new Timer
                            (10000,
                             new ActionListener() {
                                 public void actionPerformed
                                     (ActionEvent evt) {
                                     updateTime();
                                 }
                             });
                    }
                    // Guards against starting a timer that is already running if ancestorAdded
                    // fires again.
                    if (!timer.isRunning()) {
                        timer.start();
                    }
                }
                public void ancestorRemoved(AncestorEvent event) {
                    if (timer != null) {
                        timer.stop();
                    }
                    // Clearing the field makes the next ancestorAdded build a fresh timer.
                    timer = null;
                }
            });
        updateTime();
    }

    private void updateTime() {
        Date now = new Date();
        setText(timeFormat.format(now));
        setToolTipText(dateFormat.format(now));
    }
}

// End of JTimeLabel.java
