/*
 * A combo box for choosing cue numbers. Its list model copies no cues: it reads them from the
 * current show each time, and it turns show listener callbacks into Swing list data events. Entry
 * and display go through a formatted text field editor. Two flags decide whether an empty cue
 * number and cue numbers missing from the show are accepted.
 */
package com.briroro.jchirp.GUI;

import com.briroro.jchirp.Model.Application;
import com.briroro.jchirp.Model.CueNumber;
import com.briroro.jchirp.Model.Show;
import com.briroro.jchirp.swing.CCComboBox;
import com.briroro.jchirp.swing.CCFormattedTextField;
import com.briroro.jchirp.swing.FormattedComboBoxEditor;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.event.ChangeEvent;

public class CueComboBox extends CCComboBox {

	static class CueComboBoxModel extends AbstractListModel implements ComboBoxModel {
	
	CueComboBoxModel(final Application application, final boolean acceptsNew) {
		this.application = application;
		this.acceptsNew = acceptsNew;
		// The application field must be set before this adapter is built, because its length
		// initializer calls getSize(). Calling showAncestorChanged(null) at once registers the
		// adapter with the current show and sends the first size and content events.
		new Show.Adapter(){
			
			// Size last reported to listeners, so a show change can be turned into an add or
			// remove of the right interval.
			int length = getSize();
			
			public void showAncestorChanged(ChangeEvent e) {
				// Registers with whatever show the run state holds now, so the events keep coming
				// after the show is replaced.
				getShow().addShowListener(this);
				int newLength = CueComboBoxModel.this.getSize();
				// Example: length 5 and newLength 3 fire a removal of rows 3..4, then a change
				// event over rows 0..2.
				if (newLength < length) fireIntervalRemoved(CueComboBoxModel.this, newLength, length-1);
				else if (newLength > length) fireIntervalAdded(CueComboBoxModel.this, length, newLength-1);
				fireContentsChanged(CueComboBoxModel.this, 0, newLength-1);
				length = newLength;
			}

			public void showCueAdded(Show.CueListChangeEvent e) {
				int cueIndex = e.getCueIndex();
				fireIntervalAdded(CueComboBoxModel.this, cueIndex, cueIndex);
				// Keeps length in step with the show so the next ancestor change computes the
				// right difference.
				length++;
			}

			public void showCueModified(Show.CueListChangeEvent e) {
			}

			public void showCueRemoved(Show.CueListChangeEvent e) {
				int cueIndex = e.getCueIndex();
				fireIntervalRemoved(CueComboBoxModel.this, cueIndex, cueIndex);
				length--;
			}

			public void showCueRenumbered(Show.CueListChangeEvent e) {
				int cueIndex = e.getCueIndex();
				int oldCueIndex = e.getOldCueIndex();
				int min, max;
				// A renumbered cue moves from oldCueIndex to cueIndex, and every row between them
				// may shift; old index 2 and new index 5 mark rows 2..5 as changed.
				if (cueIndex < oldCueIndex) {
					min = cueIndex;
					max = oldCueIndex;
				} else {
					min = oldCueIndex;
					max = cueIndex;
				}
				assert(min <= max);
				fireContentsChanged(CueComboBoxModel.this, min, max);
			}
		}.showAncestorChanged(null);
	}
	
	public int getSize() {
		return getShow().getNumCues();
	}
	
	public CueNumber getElementAt(int index) {
		return getShow().getCue(index).getCueNumber();
	}
	
	public CueNumber getSelectedItem() {
		return selectedCueNumber;
	}
	
	CueNumber selectedCueNumber;
	
	public void setSelectedItem(Object anItem) {
		CueNumber cn = (CueNumber) anItem;
		// A null item is always accepted and clears the selection; otherwise, unless acceptsNew is
		// set, a number with no matching cue in the show is ignored and the previous selection
		// stays.
		if (!acceptsNew && cn != null && application.getRunState().show.getCue(cn) == null) return;
		selectedCueNumber = cn;
	}
	
	protected Show getShow() {
		return application.getRunState().show;
	}
	
	final Application application;
	
	final boolean acceptsNew;
	
	}
	
	final CCFormattedTextField field;

	/**
	 * @param acceptsNull whether the text field accepts an empty cue number
	 * @param acceptsNonexistent whether cue numbers that are not in the show may be selected
	 */
	CueComboBox(final Application application, final boolean acceptsNull, final boolean acceptsNonexistent) {
		// acceptsNonexistent becomes the model's acceptsNew, and acceptsNull goes only to the text
		// format.
		super(new CueComboBoxModel(application, acceptsNonexistent));
		field = new CCFormattedTextField(new CueNumber.Format(acceptsNull));
		// Starts three columns wide; setColumns and getColumns act on this same editor field.
		field.setColumns(3);
		setEditor(new FormattedComboBoxEditor(field));
		field.setDragEnabled(true);
	}

	public void setColumns(int columns) {
		field.setColumns(columns);
	}

	public int getColumns() {
		return field.getColumns();
	}
}

// End CueComboBox.java
