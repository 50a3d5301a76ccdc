package com.briroro.jchirp.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box whose editor is made to follow the selection whenever an action event fires, in every
 * constructor.
 */
public class CCComboBox extends JComboBox {
    public CCComboBox() {
	super();
	addActionListener(new ActionListener() {
		/* Only touch the editor if the combo box is editable,
		 * and only if the displayed item differs from the
		 * selected item.
		 */
		public void actionPerformed(ActionEvent ae) {
		    if (!isEditable()) { return; }
		    Object i1 = getEditor().getItem();
		    Object i2 = getSelectedItem();
		    // Skipping equal values avoids setting the editor to what it already shows, which
		    // could fire another action event and loop.
		    if ((i1 == null) ? (i2 == null)
			             :i1.equals(i2)) { return; }
		    // The selected item is read again here and not taken from i2; both come from the same
		    // unchanged selection.
		    getEditor().setItem(getSelectedItem());
		}
	});

    }
    public CCComboBox(ComboBoxModel aModel) {
	super(aModel);
	addActionListener(new ActionListener() {
		/* Only touch the editor if the combo box is editable,
		 * and only if the displayed item differs from the
		 * selected item.
		 */
		public void actionPerformed(ActionEvent ae) {
		    if (!isEditable()) { return; }
		    Object i1 = getEditor().getItem();
		    Object i2 = getSelectedItem();
		    if ((i1 == null) ? (i2 == null)
			             :i1.equals(i2)) { return; }
		    getEditor().setItem(getSelectedItem());
		}
	});
    }
    public CCComboBox(Object[] items) {
	super(items);
	addActionListener(new ActionListener() {
		/* Only touch the editor if the combo box is editable,
		 * and only if the displayed item differs from the
		 * selected item.
		 */
		public void actionPerformed(ActionEvent ae) {
		    if (!isEditable()) { return; }
		    Object i1 = getEditor().getItem();
		    Object i2 = getSelectedItem();
		    if ((i1 == null) ? (i2 == null)
			             :i1.equals(i2)) { return; }
		    getEditor().setItem(getSelectedItem());
		}
	});
    }
    public CCComboBox(Vector items) {
	super(items);
	addActionListener(new ActionListener() {
		/* Only touch the editor if the combo box is editable,
		 * and only if the displayed item differs from the
		 * selected item.
		 */
		public void actionPerformed(ActionEvent ae) {
		    if (!isEditable()) { return; }
		    Object i1 = getEditor().getItem();
		    Object i2 = getSelectedItem();
		    if ((i1 == null) ? (i2 == null)
			             :i1.equals(i2)) { return; }
		    getEditor().setItem(getSelectedItem());
		}
	});
    }
}
