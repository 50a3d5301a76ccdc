package com.briroro.jchirp.swing;

import java.text.ParseException;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.JTree;

/** Class which adapts a JFormattedTextField to be an editor for a
 *  JTable or JTree. */

public class FormattedCellEditor extends DefaultCellEditor {
    /**
     * The same field is reused for every cell edited.
     */
    private final JFormattedTextField             jftf;
    public FormattedCellEditor(JFormattedTextField jftf) {
        super(jftf);
	this.jftf = jftf;
    }
    public Object          getCellEditorValue() {
	try {
	    // A value that fails to parse is dropped, and the last committed value is returned.
	    jftf.commitEdit();
	} catch (ParseException ex) { /* ignore */ }
	return jftf.getValue();
    }
    public JFormattedTextField getTableCellEditorComponent
	(JTable table, Object value, boolean isSelected,
	 int row, int column) {
	JFormattedTextField field = (JFormattedTextField)super.getTableCellEditorComponent
	    (table, value, isSelected, row, column);
	// Loaded through setValue after the inherited editor has set the plain text, so the text
	// shown comes from the field's formatter.
	jftf.setValue(value);
	return field;
    }
    public JFormattedTextField getTreeCellEditorComponent
	(JTree tree, Object value, boolean isSelected,
	 boolean expanded, boolean leaf, int row){
	// Loaded the same way as the table editor.
	JFormattedTextField field = (JFormattedTextField)super.getTreeCellEditorComponent
	    (tree, value, isSelected, expanded, leaf, row);
	jftf.setValue(value);
	return field;
    }
}
