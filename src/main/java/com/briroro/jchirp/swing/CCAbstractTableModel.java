package com.briroro.jchirp.swing;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Table model that can announce row moves as well as the standard insert, update and delete
 * changes.
 */
public abstract class CCAbstractTableModel extends AbstractTableModel {
    /**
     * Moves the specified range of rows to the specified destination.
     * @param firstRow first row to be moved (inclusive)
     * @param lastRow last row to be moved (inclusive)
     * @param destinationRow the row at which "firstRow" ends up after
     * the move.
     */
    public void fireTableRowsMoved(int firstRow, int lastRow, int
				   destinationRow) {
	// Guaranteed to return a non-null array
	Object[] listeners = listenerList.getListenerList();
	// Stays null when no TableModelListener is registered, so no event object is built in that
	// case.
	TableModelEvent e = null;
	// Process the listeners last to first, notifying
	// those that are interested in this event
	for (int i = listeners.length-2; i>=0; i-=2) {
	    // The listener array holds class and listener pairs, so even indices are types and odd
	    // indices are the listeners.
	    if (listeners[i]==javax.swing.event.TableModelListener.class) {
		// Lazily create the event:
		if (e == null)
		    e = new CCTableModelEvent(this, firstRow, lastRow,
					      TableModelEvent.ALL_COLUMNS,
					      destinationRow,
					      CCTableModelEvent.MOVE);
		((TableModelListener)listeners[i+1]).tableChanged(e);
	    }
	}
    }

}
