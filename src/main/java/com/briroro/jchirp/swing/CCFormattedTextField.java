/*
 * Notifies registered CommitListeners whenever the field's value is committed, either by a
 * successful commitEdit or by setValue. Both overrides call the superclass first, so listeners see
 * the new value. The listener list is created on the first add and stays null until then, so
 * remove and fire do nothing before any listener has been added.
 */
package com.briroro.jchirp.swing;

import java.text.Format;
import java.text.ParseException;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JFormattedTextField;
import javax.swing.event.ChangeEvent;

public class CCFormattedTextField extends JFormattedTextField {
    private LinkedList<CommitListener> listenerList;

    public CCFormattedTextField() { super(); }
    public CCFormattedTextField(Format format) { super(format); }
    public CCFormattedTextField(JFormattedTextField.AbstractFormatter formatter)
	{super(formatter); }
    public CCFormattedTextField
	(JFormattedTextField.AbstractFormatterFactory factory)
	{super(factory);}
    public CCFormattedTextField
	(JFormattedTextField.AbstractFormatterFactory factory, Object currentValue)
        {super(factory, currentValue); }
    public CCFormattedTextField(Object value) {super(value);}
    
    public void commitEdit() throws ParseException {
	// If this throws a ParseException, no listeners are notified and the exception propagates.
	super.commitEdit();
	fireValueCommitted();
    }
    public void setValue(Object value) {
	super.setValue(value);
	fireValueCommitted();
    }
    public void addCommitListener(CommitListener l) {
	if (listenerList       == null) {
	    listenerList       = new LinkedList<CommitListener>();
	}
	// Inserting at the front means the most recently added listener is notified first.
	listenerList.add(0, l);
    }
    public void removeCommitListener(CommitListener l) {
	if (listenerList == null) { return; }
	listenerList.remove(l);
    }
    protected void fireValueCommitted() {
	if (listenerList       == null) { return; }
	ChangeEvent       changeEvent = null;
	Iterator<CommitListener>       it = listenerList.iterator();
	while (it.hasNext()) {
	    // The event is built lazily, so none is created when the list is empty, and every listener
	    // receives the same instance.
	    if (changeEvent == null) {changeEvent = new ChangeEvent(this);}
	    it.next().valueCommitted(changeEvent);
	}
    }
}
