/*
 * Lets a JComboBox edit its items through a CCFormattedTextField. Items go in and out as the
 * field's value, and each commit on the field fires the editor's action event.
 */
package com.briroro.jchirp.swing;

import java.awt.Component;

import javax.swing.event.ChangeEvent;

/** Class which adapts a CCFormattedTextField to be an editor for a
 *  JComboBox. */
public class FormattedComboBoxEditor extends AbstractComboBoxEditor {
    private final CCFormattedTextField             jftf;

    public FormattedComboBoxEditor(CCFormattedTextField jftf) {
	this.jftf = jftf;
	this.jftf.addCommitListener(new CommitListener() {
		public void valueCommitted(ChangeEvent e) {
		    fireActionEvent();
		}
	    });
    }
    public Component          getEditorComponent() { return this.jftf; }
    public void            setItem(Object anObject) {
	// setValue notifies commit listeners, so setting an item also fires an action event.
	jftf.setValue(anObject);
    }
    public Object          getItem() {
	return jftf.getValue();
    }
    public void            selectAll() {
	jftf.selectAll();
	jftf.requestFocus();
    }
}
