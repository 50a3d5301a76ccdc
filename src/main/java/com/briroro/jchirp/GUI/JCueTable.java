/*
 * Shows a show's cue list as an editable Swing table, one row per cue, with columns for notes, cue
 * number, a time summary, the link, and then one level per patched channel. The model reads every
 * value from the application's current show on each call, and its listeners turn show and patch
 * events into table events so the view redraws. Every write goes through setValueAt, which wraps
 * each change in beginEdit/endEdit. Time and link cells are edited by a button that opens a small
 * dialog, and a transfer handler copies, cuts and pastes blocks of cells as tab-separated text.
 */
package com.briroro.jchirp.GUI;

import com.briroro.jchirp.Model.Application;
import com.briroro.jchirp.Model.Cue;
import com.briroro.jchirp.Model.CueNumber;
import com.briroro.jchirp.Model.CueTime;
import com.briroro.jchirp.Model.Patch;
import com.briroro.jchirp.Model.Show;
import com.briroro.jchirp.swing.CCAbstractTableModel;
import com.briroro.jchirp.swing.CCFormattedTextField;
import com.briroro.jchirp.swing.CCTable;
import com.briroro.jchirp.swing.CommitListener;
import com.briroro.jchirp.swing.FormattedCellEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.Format;
import java.text.ParsePosition;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class JCueTable extends CCTable {
    /**
     * Field initializers run after the super constructor returns, so this cast sees the
     * JCueTableModel passed to super below.
     */
    final JCueTableModel model = (JCueTableModel) getModel();

    JCueTable(Frame parent, Application application) {
        super(new JCueTableModel(application));

        // With auto-resize off, each channel column keeps its own width however many channels are
        // patched, instead of all being squeezed to fit the viewport.
        setAutoResizeMode(AUTO_RESIZE_OFF);
        // Typing in a cell hands keyboard focus to the cell's editor component, so keystrokes go
        // straight into the text field.
        setSurrendersFocusOnKeystroke(true);

        // Default editors are picked by the class getColumnClass reports, so this one serves every
        // channel level column.
        setDefaultEditor(Short.class,
                         new FormattedCellEditor(new CCFormattedTextField(new MinMaxIntegerFormat(0, 100))) {
            public Object getCellEditorValue() {
                // The format yields some Number; it is narrowed to Short because setCueValueAt
                // casts channel values to Short.
                return new Short(((Number) super.getCellEditorValue()).shortValue());
            }
        });

        setDefaultEditor(CueNumber.class,
                         new FormattedCellEditor(new CCFormattedTextField(new CueNumber.Format())));

        // The time and link columns hold aggregate objects that no single text field can edit, so
        // each is edited through a dialog.
        setDefaultEditor(TimeAggregate.class,
                         new TimeAggregateEditor(parent));

        setDefaultEditor(LinkAggregate.class,
                         new LinkAggregateEditor(parent));

        // Single-interval selection combined with cell selection limits the selection to one
        // rectangular block, which is the shape copy, cut and paste work on.
        setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        setCellSelectionEnabled(true);
        setDragEnabled(true);
        setTransferHandler(new CellTransferHandler());
    }

    /**
     * Copies the selected cells as tab-separated rows, and pastes such text cell by cell from the
     * selected cell on, as if typed. Cut copies, then sets the cut levels to 0.
     */
    class CellTransferHandler extends TransferHandler {
        /**
         * The cells of the last export, kept so exportDone can clear the same cells after a cut.
         */
        int[] exportedRows, exportedCols;

        public int getSourceActions(JComponent c) {
            return COPY_OR_MOVE;
        }

        /**
         * For example, with rows 2–3 and columns 4–5 selected, the text is "a\tb\nc\td\n", each
         * value written through its toString, so time and link cells give their summary strings.
         */
        protected Transferable createTransferable(JComponent c) {
            exportedRows = getSelectedRows();
            exportedCols = getSelectedColumns();
            // Returning null means nothing is exported when no cell is selected.
            if (exportedRows.length == 0 || exportedCols.length == 0)
                return null;
            StringBuffer sb = new StringBuffer();
            for (int row : exportedRows) {
                for (int i = 0; i < exportedCols.length; i++) {
                    if (i > 0) sb.append('\t');
                    sb.append(getValueAt(row, exportedCols[i]));
                }
                sb.append('\n');
            }
            return new StringSelection(sb.toString());
        }

        protected void exportDone(JComponent source, Transferable data, int action) {
            // Only a cut (MOVE) changes anything; a plain copy leaves the show alone.
            if (action != MOVE) return;
            // The whole cut is bracketed by one beginEdit/endEdit pair around the per-cell pairs
            // that setValueAt opens.
            model.application.beginEdit();
            for (int row : exportedRows)
                for (int col : exportedCols)
                    if (getColumnClass(col) == Short.class && isCellEditable(row, col))
                        setValueAt(new Short((short) 0), row, col);
            model.application.endEdit();
        }

        public boolean canImport(TransferSupport support) {
            return support.isDataFlavorSupported(DataFlavor.stringFlavor);
        }

        public boolean importData(TransferSupport support) {
            if (!canImport(support)) return false;
            String text;
            try {
                text = (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
            } catch (Exception ex) {
                return false;
            }
            // A keyboard paste starts at the lead selected cell, while a drop starts at the cell
            // under the pointer.
            int row = getSelectedRow(), col = getSelectedColumn();
            if (support.isDrop()) {
                JTable.DropLocation dl = (JTable.DropLocation) support.getDropLocation();
                row = dl.getRow();
                col = dl.getColumn();
            }
            if (row < 0 || col < 0) return false;
            // String.split drops trailing empty strings, so a final newline such as the one
            // createTransferable adds does not count as an extra row.
            String[] lines = text.split("\n");
            model.application.beginEdit();
            // Lines and pieces that run past the last row or column are dropped, so a paste never
            // grows the table.
            for (int i = 0; i < lines.length && row + i < getRowCount(); i++) {
                // The -1 limit keeps empty fields, so "5\t\t7" fills three columns and the empty
                // middle one gets its own parse, which yields "" in the notes column and fails,
                // with a beep, elsewhere.
                String[] pieces = lines[i].split("\t", -1);
                for (int j = 0; j < pieces.length && col + j < getColumnCount(); j++) {
                    Object value = parse(pieces[j].trim(), col + j);
                    // A bad or read-only cell beeps and is skipped; the rest of the paste still
                    // goes in and importData still returns true.
                    if (value == null || !isCellEditable(row + i, col + j))
                        Toolkit.getDefaultToolkit().beep();
                    else
                        setValueAt(value, row + i, col + j);
                }
            }
            model.application.endEdit();
            return true;
        }

        /**
         * The value a piece of text gives in a column, as its editor reads it, or null when it
         * does not parse whole; the time and link columns take no text.
         */
        private Object parse(String text, int col) {
            // The column class decides the format, matching the default editors set up in the
            // constructor.
            Class cls = getColumnClass(col);
            if (cls == String.class) return text;
            Format format;
            if (cls == Short.class)
                format = new MinMaxIntegerFormat(0, 100);
            else if (cls == CueNumber.class)
                format = new CueNumber.Format();
            else
                return null;
            ParsePosition pos = new ParsePosition(0);
            Object value = format.parseObject(text, pos);
            // Requiring the parse position to reach the end rejects text with trailing junk; for
            // example "50x" parses as 50 but stops at index 2 of 3, so null is returned.
            if (value == null || pos.getIndex() != text.length()) return null;
            // Level values are narrowed to Short for the same reason as in the level cell editor.
            return (cls == Short.class) ? new Short(((Number) value).shortValue()) : value;
        }
    }

    public void deleteSelectedCues() {
        // Assumes the selection rows map directly onto model rows, since they are passed straight
        // to the model's getValueAt.
        Show show = model.application.getRunState().show;
        int[] selRows = getSelectedRows();
        // Collect the cue numbers first; removing cues shifts the row indices.
        CueNumber[] cueNumbers = new CueNumber[selRows.length];
        for (int i = 0; i < selRows.length; i++)
            cueNumbers[i] = (CueNumber) model.getValueAt(selRows[i], 1);
        model.application.beginEdit();
        for (int i = 0; i < cueNumbers.length; i++) {
            CueNumber cn = cueNumbers[i];
            // A row with no cue number is skipped rather than passed to removeCue.
            if (cn != null)
                show.removeCue(cn);
        }
        model.application.endEdit();
    }

    public void insertAfterSelectedCues() {
        // After the last selected cue, or after the last cue when none is selected.
        int[] selRows = getSelectedRows();
        // For example, with rows 3 to 5 selected the new cue goes at row 6; with no selection it
        // goes at getRowCount(), the end of the list.
        insertCue(selRows.length == 0 ? model.getRowCount() : selRows[selRows.length - 1] + 1);
    }

    public void insertBeforeSelectedCues() {
        int[] selRows = getSelectedRows();
        // With no selection the new cue goes at row 0, before the first cue.
        insertCue(selRows.length == 0 ? 0 : selRows[0]);
    }

    /**
     * Adds a blank cue at the row and selects it; beeps, as renumbering does, when no cue number
     * is free there.
     */
    private void insertCue(int row) {
        model.application.beginEdit();
        boolean inserted = model.application.getRunState().show.insertCue(row);
        model.application.endEdit();
        // Column 1 is selected so the new cue's number cell is the one the user sees picked.
        if (inserted)
            changeSelection(row, 1, false, false);
        else
            Toolkit.getDefaultToolkit().beep();
    }

    /**
     * A snapshot of a cue's up, down and delay times for the time column; the editor changes these
     * fields in place and the cue itself is only touched when setCueValueAt copies them back.
     */
    static class TimeAggregate {
        CueTime upTime;
        CueTime downTime;
        CueTime delayTime;

        TimeAggregate(Cue cue) {
            this(cue.getUpTime(), cue.getDownTime(), cue.getDelayTime());
        }

        TimeAggregate(CueTime upTime, CueTime downTime, CueTime delayTime) {
            this.upTime = upTime;
            this.downTime = downTime;
            this.delayTime = delayTime;
        }

        /**
         * Shows one time when up equals down, otherwise "<up>u/<down>d"; a nonzero delay adds
         * "w<delay>", after a '/' only in the split form, so up=down with a delay gives
         * "<up>w<delay>" and a split with a delay gives "<up>u/<down>d/w<delay>".
         */
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append(upTime.toString(true));
            if (! upTime.equals(downTime)) {
                sb.append('u');
                sb.append('/');
                sb.append(downTime.toString(true));
                sb.append('d');
            }
            if (! delayTime.equals(CueTime.ZERO)) {
                if (! upTime.equals(downTime)) {
                    sb.append('/');
                }
                sb.append('w');
                sb.append(delayTime.toString(true));
            }
            return sb.toString();
        }
    }

    /**
     * A snapshot of a cue's link target and link time for the link column, edited in place like
     * TimeAggregate.
     */
    static class LinkAggregate {
        CueNumber linkNumber;
        CueTime linkTime;

        LinkAggregate(Cue cue) {
            // When the cue has no link and its up and down times match, the up time is shown as
            // the link time instead of the cue's stored link time.
            this(cue.getLinkNumber(), 
                 cue.getLinkNumber() == null &&
                 cue.getUpTime().equals(cue.getDownTime())
                 ? cue.getUpTime() : cue.getLinkTime());
        }

        LinkAggregate(CueNumber linkNumber, CueTime linkTime) {
            this.linkNumber = linkNumber;
            this.linkTime = linkTime;
        }

        public String toString() {
            // An unlinked cue shows an empty cell whatever its link time.
            if (linkNumber == null) {
                return "";
            }
            return linkNumber.toString()
                + " (" + linkTime.toString(false) + ")";
        }
    }

    /**
     * A table cell editor whose component is a flat button; clicking it opens a modeless dialog
     * that holds the value being edited, and the dialog's OK or Cancel ends the edit.
     */
    static abstract class DialogEditor<T> extends AbstractCellEditor
    implements TableCellEditor {
        final Frame frameParent;
        final JButton button;
        final MyDialog<T> dialog;

        /**
         * Shows the dialog's value through its toString, so the button reads like the rendered
         * cell.
         */
        private void setButtonText() {
            button.setText(dialog.value == null ? "" :
                           dialog.value.toString());
        }

        DialogEditor(Frame frameParent) {
            this(frameParent, JButton.LEFT);
        }

        DialogEditor(Frame frameParent, int button_alignment) {
            this.frameParent = frameParent;
            button = new JButton();
            button.setHorizontalAlignment(button_alignment);
            button.setBackground(Color.white);
            button.setBorderPainted(false);
            button.setMargin(new Insets(0, 0, 0, 0));
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The button text is refreshed from the dialog's value before the dialog
                    // opens.
                    setButtonText();
                    dialog.setLocationRelativeTo(button);
                    dialog.setVisible(true);
                    // Position the dialog again once it is showing.
                    dialog.setLocationRelativeTo(button);
                }
            });
            // The dialog is made last, after the button exists, because createDialog is handed the
            // button as its parent component.
            dialog = createDialog(button);
        }
        
        abstract MyDialog<T> createDialog(Component c);

        public T getCellEditorValue() {
            return dialog.value;
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
            // Any earlier edit is cancelled first, which also hides a dialog still open from that
            // edit.
            cancelCellEditing();
            // The value is loaded into the dialog here, while the fields are filled from it only
            // when the dialog is next shown, through the reset action.
            dialog.setValue(value);
            setButtonText();
            return button;
        }
        
        /**
         * Hiding the dialog here means that when the table ends an edit by itself, no stale dialog
         * stays on screen.
         */
        public void cancelCellEditing() {
            dialog.setVisible(false);
            super.cancelCellEditing();
        }

        public boolean stopCellEditing() {
            dialog.setVisible(false);
            return super.stopCellEditing();
        }
    }

    /**
     * A dialog of labelled formatted fields, one per entry in fieldNames, that edits a value of
     * type T; subclasses map field indices to parts of the value through getField and setField.
     */
    static abstract class MyDialog<T> extends OKDialog {
        DialogEditor<T> editor;
        T value;
        JLabel[] labels;
        CCFormattedTextField[] fields;

        abstract void setValue(Object value);
        abstract Object getField(int idx);
        abstract void setField(int idx, Object value);

        MyDialog(DialogEditor<T> editor, Component parent, String title, String[] fieldNames, Format fieldFormats[]) {
            // The dialog's owner is the editor's frame, while the parent component is not used in
            // this constructor.
            super(editor.frameParent, title, false, true);
            this.editor = editor;
            // Each field needs a matching format; the loop below reads both arrays with the same
            // index.
            assert fieldNames.length == fieldFormats.length;

            JPanel contentPane = getContentPane();
            GridBagLayout gridbag = new GridBagLayout();
            contentPane.setLayout(gridbag);

            labels = new JLabel[fieldNames.length];
            fields = new CCFormattedTextField[fieldNames.length];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = new JLabel(fieldNames[i] + ": ");
                fields[i] = new CCFormattedTextField(fieldFormats[i]);
                fields[i].setDragEnabled(true);
            }
            addLabelTextRows(labels, fields, null, gridbag, contentPane);
            
            // Any committed change to a field enables Reset, so the user can go back to the value
            // the dialog opened with.
            CommitListener cl = new CommitListener() {
                public void valueCommitted(ChangeEvent e) {
                    resetAction.setEnabled(true);
                }
            };
            for (int i = 0; i < fields.length; i++) {
                fields[i].addCommitListener(cl);
            }
            resetAction.setEnabled(false);

            // Each time the dialog is shown, the reset action fills the fields from the current
            // value and disables Reset again.
            addComponentListener(new ComponentAdapter() {
                public void componentShown(ComponentEvent e) {
                    resetAction.actionPerformed(null);
                }
            });

            pack();
        }

        protected ActionListener cancelListener() {
            return new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setVisible(false);
                    editor.cancelCellEditing();
                }
            };
        }

        protected ActionListener okListener() {
            return new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // OK copies each field into the value object, then stopCellEditing makes the
                    // table read that object back through getCellEditorValue and store it with
                    // setValueAt.
                    for (int i = 0; i < fields.length; i++)
                        setField(i, fields[i].getValue());
                    setVisible(false);
                    editor.stopCellEditing();
                }
            };
        }

        protected ActionListener resetListener() {
            return new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Reset reloads every field from the value object; since OK is the only path
                    // that writes the fields back, this undoes all uncommitted field changes.
                    for (int i = 0; i < fields.length; i++)
                        fields[i].setValue(getField(i));
                    resetAction.setEnabled(false);
                }
            };
        }
    }

    static class TimeAggregateEditor extends DialogEditor {
        TimeAggregateEditor(Frame frame) {
            super(frame);
        }
        
        MyDialog<TimeAggregate> createDialog(Component c) {
            String[] fieldNames = { "Up Time", "Down Time", "Delay Time" };
            Format cueTimeFormat = new CueTime.Format(false);
            Format[] fieldFormats = {
                cueTimeFormat,
                cueTimeFormat,
                cueTimeFormat
            };
            return new MyDialog<TimeAggregate>(this, c, "Edit Cue Time", fieldNames, fieldFormats) {
                // True while the up and down fields hold equal times, so editing the up time also
                // moves the down time.
                boolean sameUpDown;
                
                void setValue(Object value) {
                    this.value = (TimeAggregate) value;
                    sameUpDown = this.value.upTime.equals(this.value.downTime);
                }
                Object getField(int idx) {
                    switch (idx) {
                    case 0: return value.upTime;
                    case 1: return value.downTime;
                    case 2: return value.delayTime;
                    default: throw new RuntimeException("bad field");
                    }
                }
                {
                    // Ensure up and down times match if they matched initially
                    fields[0].addCommitListener(new CommitListener() {
                        public void valueCommitted(ChangeEvent e) {
                            // For example, opening with up=down=3 and committing up=5 sets down to
                            // 5 and keeps the flag true; once down is set to 2 the flag is false
                            // and later up edits leave down alone.
                            if (sameUpDown)
                                fields[1].setValue(fields[0].getValue());
                            // The flag is worked out again after each commit, so equal values
                            // typed by hand turn the link between the two fields back on.
                            sameUpDown = fields[0].getValue().equals(fields[1].getValue());
                        }
                    });
                    fields[1].addCommitListener(new CommitListener() {
                        public void valueCommitted(ChangeEvent e) {
                            sameUpDown = fields[0].getValue().equals(fields[1].getValue());
                        }
                    });
                }
                // Writes into the TimeAggregate passed to setValue, which getValueAt built fresh
                // for this edit, so the cue only changes once the edited object reaches
                // setCueValueAt.
                void setField(int idx, Object v) {
                    switch (idx) {
                    case 0:
                        value.upTime = (CueTime) v;
                        break;
                    case 1:
                        value.downTime = (CueTime) v;
                        break;
                    case 2:
                        value.delayTime = (CueTime) v;
                        break;
                    default:
                        assert false;
                    }
                }
            };
        }

        public Object getCellEditorValue() {
            return super.getCellEditorValue();
        }
    }

    static class LinkAggregateEditor extends DialogEditor {
        LinkAggregateEditor(Frame frame) {
            super(frame);
        }
        
        MyDialog<LinkAggregate> createDialog(Component c) {
            // The link number field uses a CueNumber format built with the true flag, unlike the
            // plain cue number column editor.
            String[] fieldNames = { "Link to Cue", "Link After" };
            Format[] fieldFormats = {
                new CueNumber.Format(true),
                new CueTime.Format(false)
            };
            return new MyDialog<LinkAggregate>(this, c, "Edit Link", fieldNames, fieldFormats) {
                void setValue(Object value) { this.value = (LinkAggregate) value; }
                Object getField(int idx) {
                    switch (idx) {
                    case 0: return value.linkNumber;
                    case 1: return value.linkTime;
                    default: throw new RuntimeException("bad field");
                    }
                }
                // Like the time editor, this changes the LinkAggregate object that was passed in,
                // and setCueValueAt then copies both fields onto the cue.
                void setField(int idx, Object v) {
                    switch (idx) {
                    case 0:
                        value.linkNumber = (CueNumber) v;
                        break;
                    case 1:
                        value.linkTime = (CueTime) v;
                        break;
                    default:
                        assert false;
                    }
                }
            };
        }

        public Object getCellEditorValue() {
            return super.getCellEditorValue();
        }
    }

    /**
     * Maps the current show's cues to rows and its channel levels to columns; no data is cached,
     * so every read goes back to the application's run state.
     */
    static class JCueTableModel extends CCAbstractTableModel {
        /**
         * Columns 0 to 3 are notes, number, time and link; column 4 + n holds channel n.
         */
        private static final int NONCHANNEL_COLUMNS = 4;
        final Application application;

        JCueTableModel(Application application) {
            this.application = application;

            // Keep the table up to date with patch / cuelist changes.
            new Show.Adapter() {
                public void showAncestorChanged(ChangeEvent event) {
                    JCueTableModel.this.application.getRunState().show.addShowListener(this);
                    fireTableStructureChanged();
                }

                public void showCueModified(Show.CueListChangeEvent event) {
                    Cue.ChangeEvent ce = event.getChangeEvent();
                    int row = event.getCueIndex();
                    switch (ce.getType()) {
                    case Cue.ChangeEvent.NOTES:
                        fireTableCellUpdated(row, 0);
                        break;

                    case Cue.ChangeEvent.NUMBER:
                        fireTableCellUpdated(row, 1);
                        break;

                    // Column 3 also changes on a times change because LinkAggregate takes its
                    // shown link time from the up and down times when there is no link.
                    case Cue.ChangeEvent.TIMES:
                        fireTableCellUpdated(row, 2);
                        fireTableCellUpdated(row, 3);
                        break;

                    case Cue.ChangeEvent.LINK:
                        fireTableCellUpdated(row, 3);
                        break;

                    case Cue.ChangeEvent.LEVELS:
                        // A change to one channel redraws just that cell, for example channel 0 is
                        // column 4; a range of channels falls through to redrawing the whole row.
                        if (ce.getStartChannel() == ce.getEndChannel()) {
                            fireTableCellUpdated(row, ce.getStartChannel() + NONCHANNEL_COLUMNS);
                            break;
                        }
                        // nobreak!

                    default:
                        fireTableRowsUpdated(row, row);
                    }
                }

                public void showCueAdded(Show.CueListChangeEvent event) {
                    int row = event.getCueIndex();
                    fireTableRowsInserted(row, row);
                }

                public void showCueRemoved(Show.CueListChangeEvent event) {
                    int row = event.getCueIndex();
                    fireTableRowsDeleted(row, row);
                }

                public void showCueRenumbered(Show.CueListChangeEvent event) {
                    int newRow = event.getCueIndex();
                    int oldRow = event.getOldCueIndex();
                    // The renumbered cue moved from oldRow to newRow, so a single row is reported
                    // as moved.
                    fireTableRowsMoved(oldRow, oldRow, newRow);
                }
            }.showAncestorChanged(null);
            // Works like the show adapter above: calling it once registers on the current show's
            // patch, and a change in channel count rebuilds the columns.
            new Patch.Adapter() {
                public void patchAncestorChanged(ChangeEvent event) {
                    JCueTableModel.this.application.getRunState().show.patch.addPatchListener(this);
                    fireTableStructureChanged();
                }

                public void patchNumChannelsChanged(ChangeEvent event) {
                    fireTableStructureChanged();
                }
            }.patchAncestorChanged(null);
        }

        public String getColumnName(int col) {
            switch (col) {
            case 0:
                return "Notes";
            case 1:
                return "Cue #";
            case 2:
                return "Time (s)";
            case 3:
                return "Link";
            default:
                int chan = col - NONCHANNEL_COLUMNS;
                // Channel headers count from 1, so column 4 is headed "1".
                return "" + (chan + 1);
            }
        }

        public int getColumnCount() {
            // For example, a patch of 24 channels gives 28 columns.
            return application.getRunState().show.patch.getNumChannels() +
                NONCHANNEL_COLUMNS;
        }

        public int getRowCount() {
            return application.getRunState().show.getNumCues();
        }

        public boolean isCellEditable(int row, int col) {
            // Editability is decided for the whole show; no row or column is treated differently.
            return application.getRunState().show.isEditable();
        }

        public Class getColumnClass(int col) {
            switch (col) {
            case 0:
                return String.class;
            case 1:
                return CueNumber.class;
            case 2:
                return TimeAggregate.class;
            case 3:
                return LinkAggregate.class;
            default:
                return Short.class;
            }
        }

        public Object getValueAt(int row, int col) {
            Cue cue = application.getRunState().show.getCue(row);
            switch (col) {
            case 0:
                return cue.getNotes();
            case 1:
                return cue.getCueNumber();
            case 2:
                return new TimeAggregate(cue);
            case 3:
                return new LinkAggregate(cue);
            default:
                int chan = col - NONCHANNEL_COLUMNS;
                return new Short(cue.getLevel(chan));
            }
        }

        public void setValueAt(Object value, int row, int col) {
            // Each edit is one step for Undo.
            application.beginEdit();
            try {
                setCueValueAt(value, row, col);
            } finally {
                application.endEdit();
            }
        }

        private void setCueValueAt(Object value, int row, int col) {
            Show show = application.getRunState().show;
            Cue cue = show.getCue(row);
            switch (col) {
            case 0:
                cue.setNotes((String) value);
                break;
            case 1:
                // Renumbering only happens when no cue already has the new number; otherwise the
                // cell keeps its old value and the user hears a beep.
                if (show.getCue((CueNumber) value) == null) {
                    show.renumberCue(cue.getCueNumber(), (CueNumber) value);
                } else {
                    Toolkit.getDefaultToolkit().beep();
                }
                break;
            case 2:
                // If up, down and link times were all the same with no delay,
                // keep the link time in step with the new up time.
                boolean locked = cue.getUpTime().equals(cue.getDownTime())
                    && cue.getUpTime().equals(cue.getLinkTime())
                    && cue.getDelayTime().equals(CueTime.ZERO);
                TimeAggregate ta = (TimeAggregate) value;
                cue.setUpTime(ta.upTime);
                cue.setDownTime(ta.downTime);
                cue.setDelayTime(ta.delayTime);
                // For example, with up, down and link all 3 and no delay, setting up and down to 5
                // with no delay sets link to 5; making up and down differ, or adding a delay,
                // leaves link at 3.
                if (locked && cue.getUpTime().equals(cue.getDownTime()) &&
                    cue.getDelayTime().equals(CueTime.ZERO)) {
                    cue.setLinkTime(cue.getUpTime());
                }
                break;
            case 3:
                LinkAggregate la = (LinkAggregate) value;
                // The link number and link time are both written, including a null link number
                // coming from the dialog.
                cue.setLinkNumber(la.linkNumber);
                cue.setLinkTime(la.linkTime);
                break;
            default:
                int chan = col - NONCHANNEL_COLUMNS;
                // The Short cast matches the level editor and the paste parser, which both produce
                // Short values.
                cue.setLevel(chan, ((Short) value).shortValue());
            }
        }
    }

}
