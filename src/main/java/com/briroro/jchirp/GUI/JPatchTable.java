/*
 * Shows a lighting patch as a two-column table, with one row per dimmer or per channel plus a last
 * "unassigned" row, and lets the user type the other side of each row as a list like "1, 3-5".
 * Dragging the Channels column to the left makes the rows channels; the model's setSort then fires
 * the row changes. While the user types, the text field's document holds the text to that list
 * form. When the cell commits, stringToSet parses it to zero-based numbers, and setToString writes
 * the numbers back for display. Patch listeners refresh the rows a change touches and rebuild the
 * table when the patch or its counts change.
 */
package com.briroro.jchirp.GUI;

import com.briroro.jchirp.Model.Application;
import com.briroro.jchirp.Model.Patch;
import com.briroro.jchirp.swing.CCTable;

import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class JPatchTable extends CCTable
{
    final JPatchTableModel model;
    final DefaultCellEditor editor;
    final DefaultTableCellRenderer renderer;

    JPatchTable(Application application)
    {
        super(new JPatchTableModel(application));
        model = (JPatchTableModel)getModel();

        setDragEnabled(true);
        // An editor started by a key gets the focus, and the field's focus listener then selects
        // its text.
        setSurrendersFocusOnKeystroke(true);
        // Typing into a selected cell does not begin an edit by itself.
        putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
        // Columns keep their widths instead of being stretched to fill the table.
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        getColumnModel().addColumnModelListener
            (new TableColumnModelListener() {
                public void 	columnAdded(TableColumnModelEvent e) {}
                public void 	columnMarginChanged(ChangeEvent e) {}
                public void 	columnMoved(TableColumnModelEvent e)
                {
                    // Only the leftmost view column matters. If it is model column 0, Dimmer, the
                    // rows are dimmers; otherwise they are channels. Model column indexes stay
                    // fixed while the headers move.
                    model.setSort(convertColumnIndexToModel(0)==0);
                }
                public void 	columnRemoved(TableColumnModelEvent e) {}
                public void 	columnSelectionChanged(ListSelectionEvent e) {}
            });

        JTextField intSetField = new IntSetField();
        intSetField.setHorizontalAlignment(JTextField.CENTER);
        editor = new DefaultCellEditor(intSetField);
        // A count of 0 lets any mouse press on an editable cell start the edit.
        editor.setClickCountToStart(0);

        renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(JTextField.CENTER);
    }

    /**
     * Every cell shares one editor and one centered renderer.
     */
    public TableCellEditor getCellEditor(int row, int column)
    { return editor; }
    public TableCellRenderer getCellRenderer(int row, int column)
    { return renderer; }

    /**
     * Parses a comma-separated list of one-based numbers and ranges into zero-based numbers: "1,
     * 3-5" gives {0, 2, 3, 4}. A range with no end, "8-", is the single number 7, and a reversed
     * range "5-3" adds nothing. Empty items are skipped and repeats collapse in the set. Text that
     * is not a number makes Integer.parseInt throw NumberFormatException.
     */
    private static Set<Integer> stringToSet(String value)
    {
        List<Integer> result = new ArrayList<Integer>(2);

        String str = value.trim();
        // The <= test also covers empty text and a trailing comma: the last pass reads an empty
        // item and skips it.
        for (int begin=0, comma; begin <= str.length(); begin = comma+1)
        {
            comma = str.indexOf(',', begin);
            if (comma == -1)
                comma = str.length();
            String chStr = str.substring(begin, comma).trim();
            if (chStr.length() > 0)
            {
                int dash = chStr.indexOf('-');
                if (dash == -1)
                    result.add(new Integer(Integer.parseInt(chStr)-1));
                else
                {
                    String firstStr = chStr.substring(0, dash).trim();
                    String lastStr = chStr.substring(dash+1).trim();
                    int first = Integer.parseInt(firstStr) - 1;
                    int last = (lastStr.length() == 0) ? first
                        : Integer.parseInt(lastStr) - 1;
                    for (int i=first; i<=last; ++i)
                        result.add(new Integer(i));
                }
            }
        }
        return new HashSet<Integer>(result);
    }
    /**
     * Writes a set of zero-based numbers back as sorted one-based text, joining each run of
     * consecutive numbers as first-last. {0, 2, 3, 4} gives "1, 3-5", {0, 1} gives "1-2", and an
     * empty set gives an empty string.
     */
    private static String setToString(Set<Integer> set)
    {
        StringBuffer sb = new StringBuffer();
        ArrayList<Integer> sorted = new ArrayList<Integer>(set);
        Collections.sort(sorted);
        // Starting at MIN_VALUE means no first number can count as following the one before.
        int last = Integer.MIN_VALUE;
        boolean needsComma = false;
        boolean inRange = false;
        for (Integer chan: sorted)
        {
            int current = chan.intValue() + 1;
            // A number one past the last only extends the run; the run's end is written when the
            // run breaks or after the loop.
            if (current == last + 1)
            {
                if (!inRange)
                    inRange = true;
            }
            else
            {
                // A run just broke, so it is closed with its last number before a new item starts.
                if (inRange)
                {
                    sb.append('-');
                    sb.append(last);
                    inRange = false;
                    needsComma = true;
                }
                if (needsComma)
                    sb.append(", ");
                sb.append(current);
                needsComma = true;
            }
            last = current;
        }
        // Closes a run that reaches the largest number.
        if (inRange)
        {
            sb.append('-');
            sb.append(last);
        }
        return sb.toString();
    }

    /**
     * Text field whose document keeps the text in the list form that stringToSet reads. It selects
     * all its text on gaining focus, so typing replaces the old value.
     */
    static class IntSetField extends JTextField
    {
        private Toolkit toolkit = Toolkit.getDefaultToolkit();

        IntSetField()
        {
            addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e)
                { selectAll(); }
            });
        }

        protected Document createDefaultModel()
        { return new IntSetDocument(); }

        protected class IntSetDocument extends PlainDocument
        {
            boolean error = false;

            /**
             * Repairs the boundary between left, the text before offs, and right, the text after
             * it, until the two characters meeting there form an allowed pair, and returns the
             * boundary's final offset. While insertion is allowed, a missing comma or space is put
             * in. Otherwise one character next to the boundary is deleted and error is set.
             * Example: typing "," after "1" gives "1,", with nothing after the comma, so a space
             * is inserted and the text becomes "1, ".
             */
            private int fixup(String left, String right,
                              int offs, AttributeSet a,
                              boolean allowInsert, boolean discardLeft)
                throws BadLocationException
            {
                StringBuffer l = new StringBuffer(left);
                StringBuffer r = new StringBuffer(right);
                for (;;)
                {
                    // An empty left side counts as a space and an empty right side as a comma, so
                    // the start and end of the text behave like item boundaries.
                    char last = (l.length() > 0) ? l.charAt(l.length()-1) : ' ';
                    char next = (r.length() > 0) ? r.charAt(0) : ',';
                    // text around the cursor is already well formed
                    if (Character.isDigit(last) && next == ',' ||
                        last == ',' && next == ' ' ||
                        last == ' ' && Character.isDigit(next) ||
                        last == '-' && next == ',')
                        break;

                    // remove duplicate '-' denoting ranges
                    int i, j;
                    // i and j find the far ends of the digit runs on each side, so the characters
                    // around the number being formed can be checked.
                    for (i=l.length()-1; i>=0 &&
                             Character.isDigit(l.charAt(i)); --i)
                        ;
                    for (j=0; j<r.length() &&
                             Character.isDigit(r.charAt(j)); ++j)
                        ;

                    char lastNonDigit = (i >= 0) ? l.charAt(i) : ' ';
                    char nextNonDigit = (j < r.length()) ? r.charAt(j) : ',';

                    // Also allowed: digits joining digits or a dash, unless the number would then
                    // sit between two dashes; a dash before digits not followed by another dash;
                    // empty text; and a trailing space. For "1-3" followed by a typed "-", the 3
                    // would have a dash on both sides, so the new dash is refused.
                    if (Character.isDigit(last) &&
                        (Character.isDigit(next) || next == '-') &&
                        !(lastNonDigit == '-' && nextNonDigit == '-') ||
                        last == '-' && Character.isDigit(next) &&
                        nextNonDigit != '-' ||
                        (l.length() == 0 && r.length() == 0) ||
                        (last == ' ' && r.length() == 0))
                        break;
                    if (allowInsert)
                    {
                        // A range running into another dash, or a digit followed by a space, gets
                        // a comma in between.
                        if (last == '-' && Character.isDigit(next) &&
                            (nextNonDigit == '-') ||
                            Character.isDigit(last) && next == ' ')
                        {
                            if (discardLeft)
                                r.insert(0, ',');
                            else
                                l.append(',');

                            // The separator goes into the document and into l or r, so the next
                            // pass sees the text as it now is; when appended on the left, the
                            // boundary moves past it.
                            super.insertString(offs, ",", a);
                            if (! discardLeft)
                                ++offs;

                            continue;
                        }
                        else if (last == ',' &&
                                 (r.length() == 0 || Character.isDigit(next)))
                        {
                            // A comma followed by the end of the text or by a digit gets a space
                            // after it.
                            if (discardLeft)
                                r.insert(0, ' ');
                            else
                                l.append(' ');

                            super.insertString(offs, " ", a);
                            if (! discardLeft)
                                ++offs;

                            continue;
                        }
                    }
                    // No separator fixes the pair, so a character is dropped and the loop checks
                    // again.
                    error = true;
                    // With discardLeft, as after a remove, the character left of the boundary goes
                    // and the boundary moves back one. Deleting the space of "1, 2" leaves "1,2";
                    // the comma is then dropped too, and the text becomes "12".
                    if (l.length() > 0 && (r.length() == 0 || discardLeft))
                    {
                        l.deleteCharAt(l.length()-1);
                        --offs;
                        super.remove(offs, 1);
                    }
                    else if (r.length() > 0 && (l.length() == 0 || ! discardLeft))
                    {
                        r.deleteCharAt(0);
                        super.remove(offs, 1);
                    }
                    else
                    {
                        assert false : "no characters left; should be ok";
                    }
                }
                return offs;
            }

            /**
             * Reads the text on both sides before removing, then repairs the new boundary by
             * deletion only. It may set error, but only insertString beeps.
             */
            public void 	remove(int offs, int len) throws BadLocationException
            {
                String prev = getText(0, offs);
                String next = getText(offs + len, getLength() - (offs + len));
                super.remove(offs, len);
                fixup(prev, next, offs, null, false, true);
            }


            /**
             * Inserts the text as given, then checks each boundary from just before the first new
             * character to just after the last, str.length()+1 in all. It carries the offset fixup
             * returns, so added or removed characters shift the walk. One beep sounds if any
             * character was dropped.
             */
            public void 	insertString(int offs, String str, AttributeSet a)
                throws BadLocationException
            {

                super.insertString(offs, str, a);
                // error is cleared here, so the beep reports only this insertion.
                error = false;
                for (int i=0; i<=str.length(); ++i)
                {
                    offs = 1 + fixup(getText(0, offs), getText(offs, getLength()-offs),
                                     offs, a, true, false);
                }
                if (error)
                    toolkit.beep();
            }
        }

    }
    /**
     * Table model over the current show's patch. With byDimmer the rows are dimmers, keyed in
     * model column 0 with their channel set in column 1. Otherwise the rows are channels, keyed in
     * column 1 with their dimmer set in column 0. The extra last row is "unassigned" in both
     * modes.
     */
    static class JPatchTableModel extends AbstractTableModel
    {
        final Application application;
        boolean byDimmer = true;

        JPatchTableModel(Application application)
        {
            this.application = application;
            // Called once right away with null, so the listener registers with the current patch
            // and sets the structure. On each later ancestor change it registers with the patch
            // then current.
            new Patch.Listener() {
                public void patchAncestorChanged(ChangeEvent e)
                {
                    application.getRunState().show.patch.addPatchListener(this);
                    fireTableStructureChanged();
                }
                public void patchNumChannelsChanged(ChangeEvent e)
                {
                    fireTableStructureChanged();
                }
                public void patchNumDimmersChanged(ChangeEvent e)
                {
                    fireTableStructureChanged();
                }
                public void patchChannelChanged(Patch.ChannelChangeEvent e)
                {
                    // Channel changes only show when the rows are channels. The dimmer set is in
                    // column 0, and the last row, whose index is the channel count, may change
                    // too.
                    if (! byDimmer)
                    {
                        fireTableCellUpdated(e.channel, 0);
                        fireTableCellUpdated(application.getRunState().show.
                                             patch.getNumChannels(), 0);
                    }
                }
                public void patchDimmerChanged(Patch.DimmerChangeEvent e)
                {
                    // Likewise, a dimmer change refreshes that row's channel set and the
                    // unassigned row.
                    if (byDimmer)
                    {
                        fireTableCellUpdated(e.dimmer, 1);
                        fireTableCellUpdated(application.getRunState().show.
                                             patch.getNumDimmers(), 1);
                    }
                }
            }.patchAncestorChanged(null);
        }

        /**
         * Switches the rows between dimmers and channels. The row counts differ by mode, so
         * surplus rows are reported deleted, or new ones inserted, before the full data change.
         * With 24 dimmers and 12 channels, switching to channels deletes rows 13 to 24.
         */
        public void setSort(boolean byDimmer)
        {
            // Choosing the current mode again fires nothing.
            if (this.byDimmer == byDimmer)
                return;
            int beforeRows = getRowCount();
            this.byDimmer = byDimmer;
            int afterRows = getRowCount();
            if (afterRows < beforeRows)
                fireTableRowsDeleted(afterRows, beforeRows - 1);
            if (afterRows > beforeRows)
                fireTableRowsInserted(beforeRows, afterRows - 1);
            fireTableDataChanged();
        }

        public String getColumnName(int col)
        { return (col == 0) ? "Dimmer" : "Channels"; }

        public int getColumnCount() { return 2; }

        public int getRowCount()
        {
            Patch patch = application.getRunState().show.patch;
            // One extra row holds the unassigned list.
            return 1 + (byDimmer ? patch.getNumDimmers() : patch.getNumChannels());
        }

        public boolean isCellEditable(int row, int col)
        {
            if (!application.getRunState().show.isEditable())
                return false;
            // Only the set column is editable, and only while the show allows edits.
            return (byDimmer ? col == 1 : col == 0);
        }

        public Object getValueAt(int row, int col)
        {
            if (row == getRowCount()-1)
            {
                // The key column of the last row holds the word "unassigned"; the set column lists
                // what is not patched.
                if (byDimmer == (col == 0))
                {
                    return "unassigned";
                }
                else
                {
                    Patch patch = application.getRunState().show.patch;
                    Set<Integer> result = new HashSet<Integer>();
                    if (byDimmer)
                    {
                        // With rows by dimmer, the set column lists channels, so channels with no
                        // dimmer are shown; the other branch lists dimmers with no channel.
                        for (int i=0; i<patch.getNumChannels(); ++i)
                        {
                            if (patch.getDimmersForChannel(i).size() == 0)
                            {
                                result.add(new Integer(i));
                            }
                        }
                    }
                    else
                    {
                        for (int i=0; i<patch.getNumDimmers(); ++i)
                        {
                            if (patch.getChannelsForDimmer(i).size() == 0)
                            {
                                result.add(new Integer(i));
                            }
                        }
                    }
                    return setToString(result);
                }
            }
            else
            {
                if (byDimmer == (col == 0))
                {
                    // Row indexes are zero-based in the patch and shown one-based.
                    return new Integer(row+1);
                }
                else
                {
                    Patch patch = application.getRunState().show.patch;
                    Set<Integer> result = byDimmer
                        ? patch.getChannelsForDimmer(row)
                            : patch.getDimmersForChannel(row);
                    return setToString(result);
                }
            }
        }

        public void setValueAt(Object value, int row, int col)
        {
            // A row set from typed text is one step for Undo.
            application.beginEdit();
            try
            {
                setPatchValueAt(value, row, col);
            }
            finally
            {
                application.endEdit();
            }
        }

        private void setPatchValueAt(Object value, int row, int col)
        {
            // Edits reach only the set column, as isCellEditable allows.
            assert(byDimmer == (col == 1));
            Patch patch = application.getRunState().show.patch;
            // Text that does not parse makes stringToSet throw before the patch is touched;
            // setValueAt still ends the edit in its finally block.
            Set<Integer> set = stringToSet((String)value);
            // Channels are typed by dimmer, dimmers by channel. If any number is out of range, in
            // any row, the edit is dropped with a beep and the patch stays as it was.
            int limit = byDimmer ? patch.getNumChannels() : patch.getNumDimmers();
            for (int num: set)
            {
                if (num < 0 || num >= limit)
                {
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }
            }
            // Values typed into the "unassigned" row clear the patch of the named numbers.
            if (row == getRowCount() - 1)
            {
                for (Integer num: set)
                {
                    if (byDimmer)
                        patch.getDimmersForChannel(num.intValue()).clear();
                    else
                        patch.getChannelsForDimmer(num.intValue()).clear();
                }
            }
            else
            {
                if (byDimmer)
                {
                    Set<Integer> channels = patch.getChannelsForDimmer(row);
                    // If the set is unchanged, nothing is written.
                    if (channels.equals(set))
                    {
                        return;
                    }
                    channels.clear();
                    channels.addAll(set);
                }
                else
                {
                    Set<Integer> dimmers = patch.getDimmersForChannel(row);
                    if (dimmers.equals(set))
                    {
                        return;
                    }
                    dimmers.clear();
                    dimmers.addAll(set);
                }
            }
        }
    }
}
