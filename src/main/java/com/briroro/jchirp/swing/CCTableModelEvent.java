package com.briroro.jchirp.swing;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * CCTableModelEvent is a TableModelEvent which can also carry
 * row-moving information.
 */
public class CCTableModelEvent extends TableModelEvent
{
    /**
     * Event type for row moves, next to TableModelEvent's INSERT, UPDATE and DELETE.
     */
    public final static int MOVE        = 55;
    /**
     * Stays -1 for every event type but MOVE.
     */
    protected int           destinationRow = -1;

    /* Constructors */

    /** Create a CCTableModelEvent that represents an update of every
     *  row. */
    public CCTableModelEvent(TableModel source) {
	// Integer.MAX_VALUE as the last row is how TableModelEvent marks all rows, and row 0 is the
	// first.
	this(source, 0, Integer.MAX_VALUE, TableModelEvent.ALL_COLUMNS);
    }

    /** Create a CCTableModelEvent that represents an update of the
     *  specified row. */
    public CCTableModelEvent(TableModel source, int row) {
	this(source, row, row);
    }

    /** Create a CCTableModelEvent that represents an update of the
     *  specified rows. */
    public CCTableModelEvent(TableModel source,
			     int firstRow, int lastRow){
	this(source, firstRow, lastRow, TableModelEvent.ALL_COLUMNS);
    }

    /** Create a CCTableModelEvent that represents an update of 
     *  the specified rows and columns. */
    public CCTableModelEvent(TableModel source,
			     int firstRow, int lastRow, int column) {
	this(source, firstRow, lastRow, column, TableModelEvent.UPDATE);
    }

    /** Create a CCTableModelEvent that represents an update of the
     *  specified rows and columns of the specified type. */
    public CCTableModelEvent(TableModel source,
			     int firstRow, int lastRow, int column,
			     int type) {
	this(source, firstRow, lastRow, column, -1, type);
    }

    /** Create a CCTableModelEvent that represents a move of the
     *  specifed rows and columns to the destination row.  Note that this
     *  operation is intended to run after rows <tt>firstRow</tt> through
     *  <tt>lastRow</tt> have been moved to the new location.  That is to
     *  say, this is a subtractive move rather than one which trades sections
     *  of the table.
     */
    public CCTableModelEvent(TableModel source,
			     int firstRow, int lastRow,
			     int column,
			     int destinationRow, int type) {
	super(source, firstRow, lastRow, column, type);
	this.destinationRow = destinationRow;
	// A MOVE needs a destination of zero or more; any other type has to keep -1.
	assert (type == MOVE) ? destinationRow >= 0 : destinationRow == -1;
    }

    /** Returns the destination of the move if this is a MOVE event. */
    public int getDestinationRow() { return destinationRow; }

    /**
     * Narrowed to TableModel, since every constructor takes one as its source.
     */
    public TableModel getSource(){ return (TableModel)super.getSource(); }
}
