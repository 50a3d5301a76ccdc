package com.briroro.jchirp.swing;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import net.cscott.jutil.BinaryHeap;
import net.cscott.jutil.Heap;

/** JTable with the following additions:
 *  <ul>
 *  <li> Deferred handling of nested tableChanged processing.
 *  <li> Accessors for the row and column selection models.
 *  <li> A simple automatic column sizing algorithm.
 *  <li> Support for CCTableModelEvent.MOVE events.
 *  </ul>
 */
@SuppressWarnings("unchecked")
public class CCTable extends JTable
{
    /**
     * Count of tableChanged calls whose handling has not finished; the first plain event runs
     * inline, later ones are queued.
     */
    int     pendingEvents = 0;
    /** Our own version of ArrayList, exposing removeRange. */
    static private class CCArrayList<T> extends ArrayList<T>
    {
	CCArrayList(int size) {super(size);}
	public void   removeRange(int fromIndex, int toIndex){
	    super.removeRange(fromIndex, toIndex);
	}
    }
    static private class RowNumber
    {
	final int               row;
	RowNumber(int row){this.row = row;}
	
	/**
	 * The row number alone is the hash, matching equals, which compares rows only.
	 */
	public int             hashCode() {
	    return              row;
	}
	public boolean         equals(Object o) {
	    if (!(o instanceof RowNumber)) {return false; }
	    return((RowNumber)o).row==row;	
	}
    }
    /** Class to wrap an int.  Compares the ints by comparing the
     *  wrapped values in opposite order, so the maximum value
     *  has the minimum compare() value. */
    static private class CellSize implements Comparable<CellSize>
    {
	final int               size;
	CellSize(int size){this.size = size;}
	public int             compareTo(CellSize cn){
	    // Reversed order makes the heap minimum the widest cell, for example sizes 40 and 90 give
	    // 90 first. The subtraction assumes widths small enough not to overflow.
	    return              cn.size-size;
	}
    }

    /**
     * Column whose preferred width follows its widest cell, header included, unless a width was
     * set explicitly.
     */
    class CCTableColumn extends TableColumn {
	/**
	 * Becomes true on any explicit setPreferredWidth and is never cleared, which stops automatic
	 * sizing for good.
	 */
	boolean                 override   = false;
	Heap<CellSize, RowNumber>               sizeHeap   = null;
	/**
	 * Heap entry per row, offset by one: index 0 holds the header entry and row r sits at r+1.
	 */
	CCArrayList<Map.Entry<CellSize, RowNumber>>   rowEntries;
	CCTableColumn(int i) {super(i); }

	/* The width heap is built lazily on first use. */
	public int            getPreferredWidth() {
	    if (sizeHeap == null) {initHeap(); }
	    return super.getPreferredWidth();
	}
	public void            setPreferredWidth(int width) {
	    override = true;
	    super.setPreferredWidth(width);
	}
	void  updateWith(TableModelEvent e) {
	    // Nothing is tracked until the heap is first built, so earlier events can be ignored.
	    if (sizeHeap == null) {return; }
	    // Inclusive range: rows 3 to 5 give 3.
	    int rangeSize =
		1 + e.getLastRow()-e.getFirstRow();
	    switch (e.getType()) {
	    case     TableModelEvent.DELETE :
		for (int row = e.getFirstRow();
		     row <= e.getLastRow(); row++) {
		    sizeHeap.delete(rowEntries.get(1 + row));
		}
		// entry 0 is the header, so row r lives at index r+1
		rowEntries.removeRange(1 + e.getFirstRow(),
				       2 + e.getLastRow());
		break;
	    case     TableModelEvent.INSERT :
		// Null placeholders open the slots for the inserted rows; the UPDATE code below fills them
		// in.
		rowEntries.addAll(1 + e.getFirstRow(),
				  Collections.nCopies
				  (rangeSize, null));
                // fall-through
	    case     TableModelEvent.UPDATE :
		// A first row of -1 means a structure change, and a last row past the list means an
		// all-rows update; both rebuild everything.
		if ((e.getFirstRow()==-1) ||
		    (rowEntries.size() < e.getLastRow())) {
		    initHeap();
		    return;
		}
		for (int row = e.getFirstRow();
		     row <= e.getLastRow(); row++) {
		    updateCellWidth(row);
		}
		break;
	    default:
		// MOVE events are handled by our own event handling code
		assert false;
		break;
	    }
	    updatePreferredWidth();
	}
	private void          initHeap() {
	    // The raw BinaryHeap relies on the unchecked suppression on the class.
	    sizeHeap   =    new BinaryHeap();
	    rowEntries = new CCArrayList<Map.Entry<CellSize, RowNumber>>
		(1+ getRowCount());
	    // Starts at -1 so the header is measured along with every row.
	    for (int i = -1; i < getRowCount(); i++) {
		rowEntries.add(i+1, null);
		updateCellWidth(i);
	    }
	    updatePreferredWidth();
	}
	private void          updatePreferredWidth() {
	    if (override) { return; }
	    // One pixel is added to the widest measured cell.
	    int width = 1 + sizeHeap.minimum().getKey().size;
	    if (super.getPreferredWidth() != width) {
		super.setPreferredWidth(width);
	    }
	}
	private void          updateCellWidth(int row) {
	                       int  col = getModelIndex();
	    TableCellRenderer renderer;
	    Object            value;
	    // Row -1 is the header: its renderer falls back to the table header's default renderer.
	    if (row == -1) {
		renderer = getHeaderRenderer ();
		if (renderer == null) {
		    renderer = getTableHeader().getDefaultRenderer();
		}
		value    = getHeaderValue();
	    } else {
		TableModel        model    = getModel();
		renderer = getCellRenderer();
		if (renderer == null) {
		    renderer     =
			getDefaultRenderer(model.getColumnClass(col));
		}
		value    = model.getValueAt(row, col);
	    }
	    Component comp =
		renderer.getTableCellRendererComponent
		(CCTable.this, value, false, false, row, col);
	    int width = comp.getPreferredSize().width;
	    updateEntry(row, width);
	}
	private void          updateEntry(int row, int width) {
	    Map.Entry<CellSize, RowNumber>        cellEntry =
		rowEntries.get(row+1);
	    // A null slot means the row has no heap entry yet; otherwise only a changed width touches
	    // the heap.
	    if (cellEntry == null) { 
		cellEntry =
		    sizeHeap.insert(new CellSize(width),
				    new RowNumber(row));
		rowEntries.set(row+1,cellEntry);
	    } else if (cellEntry.getKey().size != width) {
		sizeHeap.updateKey(cellEntry, new CellSize(width));
	    }
	}
    }
    public CCTable() {super();}
    public CCTable(int numRows, int numColumns) {
	super(numRows, numColumns);
    }
    public CCTable(Object[][] rowData, Object[] columnNames) {
	super(rowData, columnNames);
    }
    public CCTable(TableModel dm) {super(dm);}
    public CCTable(TableModel dm, TableColumnModel cm) {
	super(dm, cm);
    }
    public CCTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
	super(dm, cm, sm);
    }
    public CCTable(Vector rowData, Vector columnNames) {
	super(rowData, columnNames);
    }

    /**
     * Handles one model event, either inline or later on the event thread, and keeps the selection
     * across moves.
     */
    private class EventHandler implements Runnable {
	final TableModelEvent         e;
	EventHandler(TableModelEvent e) {
	    this.e = e;
	}
	public void run(){
	    // Decremented once the table and its columns have taken this event, so an event that
	    // arrives while they do is counted as pending and queued behind it.
	    if (e.getType() != CCTableModelEvent.MOVE) {
		CCTable.super.tableChanged(e);
		updateColumn(e);
		pendingEvents--;
	    } else {
		assert e instanceof CCTableModelEvent;
		CCTableModelEvent ee = (CCTableModelEvent)e;

		// get currently selected rows
		ListSelectionModel rowSelectionModel = getRowSelectionModel();
		int[] selRows    = getSelectedRows();
		int anchorRow    = rowSelectionModel.getAnchorSelectionIndex();
		int leadRow      = rowSelectionModel.getLeadSelectionIndex();

		// issue a single tableChanged event covering every row
		// affected by the move.
		int numMoved = 1 + ee.getLastRow()-ee.getFirstRow();
		// Covers the moved block's old place and its new one: moving rows 2 to 3 to destination 6
		// updates rows 2 to 7.
		TableModelEvent tme = new TableModelEvent
		    (ee.getSource(),
		     Math.min(ee.getFirstRow(), ee.getDestinationRow()),
		     Math.max(ee.getLastRow(),
			      ee.getDestinationRow()+numMoved-1),
		     ee.getColumn()
		     );
		CCTable.super.tableChanged(tme);
		updateColumn(tme);
		pendingEvents--;

		// abort if the move shifts none of the selected rows
		boolean needsUpdate = false;
		for (int i=0; i<selRows.length; i++) {
		    if (remap(selRows[i], ee) != selRows[i]) {
			needsUpdate = true;
			break;
		    }
		}
		// A selection that the move leaves in place is left as Swing left it.
		if (!needsUpdate) { return; }

		// remap the selected rows: rows <firstRow..lastRow> go
		// to <destinationRow.. destinationRow+(lastRow-firstRow)>
		// and everything in between is shifted.
		for (int i=0; i<selRows.length; i++)
		    selRows[i] = remap(selRows[i], ee);

		// now apply the remapped selection
		setSelectionFromArray(rowSelectionModel, selRows);

		// now set the anchor & lead
		rowSelectionModel.setAnchorSelectionIndex
		    (remap(anchorRow, ee));
		rowSelectionModel.setLeadSelectionIndex(remap(leadRow, ee));
	    }
	}

	/**
	 * The destination is given after the block is taken out. Moving rows 2 to 3 to 5 maps row 2 to
	 * 5, row 4 to 2 and row 7 to 7.
	 */
	private int remap(int row, CCTableModelEvent ee) {
	    // remap selection index after the move
	    if (ee.getFirstRow() <= row && row <= ee.getLastRow()) {
		// within move window
		return row - ee.getFirstRow() + ee.getDestinationRow();
	    } else { // not in move window
		// first, subtract out rows being deleted
		int numMoved = 1 + ee.getLastRow()-ee.getFirstRow();
		if (row > ee.getLastRow()) {
		    row -= numMoved;
		}
		// next, add in rows being inserted
		if (row >= ee.getDestinationRow()) {
		    row += numMoved;
		}
		return row;
	    }
	}
    }
    public void           tableChanged(TableModelEvent e) {
	pendingEvents++; assert pendingEvents > 0;
	EventHandler          eh = new EventHandler(e);
	// A MOVE is always deferred, and so is any event that arrives while another is still pending,
	// which keeps events in order.
	if ((pendingEvents == 1) &&
	    (e.getType() != CCTableModelEvent.MOVE)) {
	    eh.run();
	} else {
	    SwingUtilities.invokeLater(eh);
	}
    }
    /** Returns the column selection model for this table. */
    public ListSelectionModel getColumnSelectionModel(){
	return                 getColumnModel().getSelectionModel ();
    }
    /** Returns the row selection model for this table. */
    public ListSelectionModel getRowSelectionModel(){
	return                 getSelectionModel();
    }
    private static void    setSelectionFromArray(ListSelectionModel lsm,
						 int[]  selected) {
	boolean wasAdjusting = lsm.getValueIsAdjusting();
	// Only a batch this method started is closed, so an outer adjusting batch is left open for its
	// owner.
	if (!wasAdjusting) { lsm.setValueIsAdjusting(true); }
	lsm.clearSelection();
	// sort list of row to select
	Arrays.sort(selected);
	// construct selection
	int first = -1, last = -1;
	for (int i=0; i<selected.length; i++) {
	    final int idx = selected[i];
	    if (first < 0) {
		last = idx;
		first = idx;
	    } else if (idx == last+1) {
		last = idx;
	    } else {
		lsm.addSelectionInterval(first, last);
		last = idx;
		first = idx;
	    }
	}
	// An empty array leaves the selection cleared.
	if (first>=0) { lsm.addSelectionInterval(first, last); }
	if (!wasAdjusting) { lsm.setValueIsAdjusting(false); }
    }
    /** Removes all columns and adds a CCTableColumn for each column
     *  of the model. */
    public void            createDefaultColumnsFromModel() {
	TableModel             tm = getModel();
	if (tm == null) { return; }
	TableColumnModel       tcm   = getColumnModel();
	// Every column is replaced, explicit widths included, so each one is a CCTableColumn.
	while (tcm.getColumnCount() > 0) {
	    tcm.removeColumn(tcm.getColumn(0));
	}
	for (int i=0; i<tm.getColumnCount(); i++) {
	    addColumn(new CCTableColumn(i));
	}
    }

    /** Given a TableModelEvent, update the column models with it. */
    private void           updateColumn(TableModelEvent e) {
	// A structure change updates every column, whichever column it names.
	boolean               structureChange = (e.getFirstRow() == -1);
	if ((e.getColumn() == -1) || structureChange) {
	    for (int i=0; i < getColumnCount(); i++) {
		updateColumn(e, i);
	    }
	} else {
	    // The event names a model column; the user may have moved it elsewhere in the view.
	    updateColumn(e, convertColumnIndexToView(e.getColumn()));
	}
    }
    private void           updateColumn(TableModelEvent e, int col) {
	TableColumn            cc =
	    getColumnModel().getColumn(col);
	// Columns added from outside are not CCTableColumns and keep their own width.
	if (cc instanceof CCTableColumn) {
	    ((CCTableColumn)cc).updateWith(e);
	}
    }
}
