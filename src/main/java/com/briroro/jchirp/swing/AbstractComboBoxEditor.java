package com.briroro.jchirp.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.ComboBoxEditor;

/** ComboBoxEditor that keeps its ActionListeners; subclasses call fireActionEvent when the
 *  edited item changes. */
public abstract class AbstractComboBoxEditor implements ComboBoxEditor {
    /**
     * Listeners are kept in the order added, and a listener added twice is called twice.
     */
    private final LinkedList<ActionListener> listenerList =
	new LinkedList<ActionListener>();

    public void addActionListener(ActionListener l) {
	listenerList.add(l);
    }
    public void removeActionListener(ActionListener l) {
	listenerList.remove(l);
    }
    protected void fireActionEvent() {
	// The editor is the source: JComboBox takes the typed item only from its editor's events.
	ActionEvent ae = null;
	// Iterates over a copy, so a listener may add or remove listeners while being called.
	Iterator<ActionListener> it = new LinkedList<ActionListener>(listenerList).iterator();
	while (it.hasNext()) {
	    // Built only once there is a listener, and all listeners share the one event.
	    if (ae == null) {ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "comboBoxEdited");}
	    it.next().actionPerformed(ae);
	}
    }
}
