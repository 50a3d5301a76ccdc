package com.briroro.jchirp.swing;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/** An AncestorListener whose methods do nothing until overridden. */
public abstract class AncestorAdapter implements AncestorListener {
    /**
     * Subclasses override only the events they need; the others do nothing.
     */
    public void ancestorAdded(AncestorEvent event) {}
    public void ancestorMoved(AncestorEvent event) {}
    public void ancestorRemoved(AncestorEvent event) {}
}
