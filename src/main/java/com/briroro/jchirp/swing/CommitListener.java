package com.briroro.jchirp.swing;

import java.util.EventListener;

import javax.swing.event.ChangeEvent;

/** Listens to a JFormattedTextField for commits. */
public interface CommitListener extends EventListener {
    /**
     * Called after each successful commit or set of the value.
     */
    public void valueCommitted(ChangeEvent e);
}
