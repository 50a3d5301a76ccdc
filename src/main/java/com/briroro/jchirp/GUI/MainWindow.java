/*
 * Builds the application's main frame: a tabbed pane with stage, cue and patch views, a toolbar, a
 * menu bar and a status bar, all driven by one set of shared Action objects, so a menu item and a
 * toolbar button for the same command enable and disable together. Listeners registered at the end
 * of the constructor on the show, the run state and the application keep those actions, and the
 * window title, in step with the model. New, Open, Revert, Save and Exit run through saveQuestion,
 * doSave and doSaveAs, which share one file chooser and prompt before work is discarded or
 * overwritten. Cut, copy, paste and delete are forwarded to the focused component's ActionMap, and
 * printing chains the cue and patch tables into one page sequence.
 */
package com.briroro.jchirp.GUI;

import com.briroro.jchirp.Model.Application;
import com.briroro.jchirp.Model.RunState;
import com.briroro.jchirp.Model.Show;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

/**
 *  The top-level GUI for software.
 */
public class MainWindow extends JFrame
    implements LAFDialog.Unpackable {
    
    /**
     * The model behind the window. Every action reads the current show through
     * application.getRunState().show at the moment it runs rather than keeping a reference, so a
     * show that was created, opened or reverted is picked up without rewiring the actions.
     */
    final Application application;
    /**
     * One chooser serves both Open and Save As. Each use shows the dialog and reads its selection
     * inside a synchronized block on the chooser, so the file read back belongs to the dialog that
     * was just closed.
     */
    final JFileChooser fileChooser;
    /**
     * Matched case-insensitively by ShowFilter, and appended by fixExtension to typed names that
     * contain no dot, so "act1" becomes "act1.shw".
     */
    static final String SHOW_EXT = ".shw";
    // top-level panels.
    final JStageComponent stageComponent;
    /**
     * Target of the row insert and delete actions. Together with patchTable, it supplies the pages
     * for printing.
     */
    final JCueTable cueTable;
    final JPatchTable patchTable;
    /**
     * Must exist before any toolbar button or menu item is built, because each of them is given
     * this status bar's mouseListener.
     */
    final JStatusBar statusBar;
    // actions shared by the menus and the toolbar.
    final Action aboutAction = new AboutAction();
    final Action copyAction = new CopyAction();
    final Action cutAction = new CutAction();
    final Action deleteAction = new DeleteAction();
    final Action exitAction = new ExitAction();
    final Action newAction = new NewAction();
    /**
     * Public so that other code can fire it. An event whose action command is a file path opens
     * that file without showing the chooser.
     */
    public final Action openAction = new OpenAction();
    final Action pageSetupAction = new PageSetupAction();
    final Action pasteAction = new PasteAction();
    final Action preferencesAction = new PreferencesAction();
    final Action printAction = new PrintAction();
    final Action propertiesAction = new PropertiesAction();
    final Action redoAction = new RedoAction();
    final Action revertAction = new RevertAction();
    final Action saveAction = new SaveAction();
    final Action saveAsAction = new SaveAsAction();
    final Action undoAction = new UndoAction();
    /**
     * The enabled state of these four is set by the RunState listener at the end of the
     * constructor. It is never set by the menus.
     */
    final Action cueGoAction = new CueGoAction();
    final Action cueHaltAction = new CueHaltAction();
    final Action cueBackAction = new CueBackAction();
    final Action cueSkipToAction = new CueSkipToAction();
    /**
     * Enabled only while the Cues tab is selected; see updateView.
     */
    final Action rowDeleteAction = new RowDeleteAction();
    final Action rowInsertAfterAction = new RowInsertAfterAction();
    final Action rowInsertBeforeAction = new RowInsertBeforeAction();
    final Action themeAction = new ThemeAction();
    // one printer job for Page Setup and Print; the page chosen in Page Setup lands in the
    // attributes that Print uses.
    final PrinterJob printerJob = PrinterJob.getPrinterJob();
    /**
     * Kept for the life of the window, so settings chosen in Page Setup or the print dialog carry
     * over to the next Print.
     */
    final PrintRequestAttributeSet printAttributes = new HashPrintRequestAttributeSet();

    /**
     * The order of construction matters here. The status bar has to come before iconButton and the
     * menu items, which attach its mouse listener, and the tables have to come before the actions
     * that use them. Each model listener at the end calls its own handler once, so every action
     * starts with the correct enabled state and the title is set before the window is shown.
     */
    public MainWindow(Application app) {
        // init.
        this.application = app;
        // Starts in the application's remembered show directory, so Open and Save As begin where
        // the user last browsed.
        this.fileChooser = new JFileChooser(app.getDefaultShowDirectory());
        fileChooser.setDragEnabled(true); 
        fileChooser.addChoosableFileFilter(new ShowFilter());
        // remember the last directory the user browsed to
        fileChooser.addActionListener(new ActionListener() {
            // JFileChooser fires this when a dialog closes through approve or through cancel. The
            // current directory is therefore stored even when the user backs out.
            public void actionPerformed(ActionEvent ae) {
                application.setDefaultShowDirectory
                    (fileChooser.getCurrentDirectory());
            }
        });
        setIconImage(Icons.MAIN_WINDOW.getImage());

        //////////////////////////////////////////////////////////////////////

        // "intercept" the Close button by providing our own
        // WindowListener that exits the program
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Window closing goes through exitAction. ExitAction never reads its event, so passing
        // null is fine. Because the default close does nothing, cancelling either of Exit's
        // dialogs leaves the window open.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                exitAction.actionPerformed(null);
            }
        });

        Container contentPane = getContentPane();

        // interior panel above the status bar, holding toolbar and tabs
        JPanel interiorPanel = new JPanel(new BorderLayout());
        // The content pane holds the interior panel in the center and the status bar to the south.
        // The interior panel in turn holds the toolbar to the north and the tabs in the center.
        contentPane.add(interiorPanel, BorderLayout.CENTER);

        // Create the status bar
        statusBar = new JStatusBar(application);
        contentPane.add(statusBar, BorderLayout.SOUTH);

        // create the tabbed pane
        JTabbedPane tabbedPane = new JTabbedPane();
        // Tabs are added in this order: Stage gets index 0, Cues 1 and Patch 2. The View menu's
        // radio items and updateView's test for 1 both rely on these indexes.
        interiorPanel.add(tabbedPane, BorderLayout.CENTER);
        tabbedPane.setBorder(new SoftBevelBorder
                             (SoftBevelBorder.LOWERED));
        
        // pack in the panels
        // show stage component
        stageComponent = new JStageComponent(application);
        tabbedPane.addTab("Stage", null,
                          stageComponent,
                          "Show the current levels up on stage");

        // cue pane
        cueTable = new JCueTable(this, application);
        // The tab holds the scroll pane and not the table itself. Printing and the row actions
        // still work on cueTable directly.
        JScrollPane cuePane = new JScrollPane(cueTable);
        tabbedPane.addTab("Cues", null,
                          cuePane,
                          "Edit cues without affecting stage levels");
        
        // patch pane
        patchTable = new JPatchTable(application);
        JScrollPane patchPane = new JScrollPane(patchTable);
        tabbedPane.addTab("Patch", null,
                          patchPane,
                          "Edit the channel-to-dimmer patch for the show");

        // add toolbar
        JToolBar toolBar = new JToolBar();
        // Each button comes from iconButton, so the button shows the action's icon without text.
        // Disabling an action greys out its button together with its menu item.
        interiorPanel.add(toolBar, BorderLayout.NORTH);
        toolBar.add(iconButton(newAction));
        toolBar.add(iconButton(openAction));
        toolBar.add(iconButton(saveAction));
        toolBar.add(iconButton(printAction));
        toolBar.addSeparator();
        toolBar.add(iconButton(cutAction));
        toolBar.add(iconButton(copyAction));
        toolBar.add(iconButton(pasteAction));
        toolBar.add(iconButton(deleteAction));
        toolBar.addSeparator();
        toolBar.add(iconButton(rowInsertBeforeAction));
        toolBar.add(iconButton(rowInsertAfterAction));
        toolBar.add(iconButton(rowDeleteAction));
        toolBar.addSeparator();
        toolBar.add(iconButton(cueBackAction));
        toolBar.add(iconButton(cueHaltAction));
        toolBar.add(iconButton(cueGoAction));
        toolBar.add(iconButton(cueSkipToAction));
        // No menu item holds Go, Halt, Back or Jump To, so their keys are bound for the whole
        // window; a key does nothing while its action is disabled.
        for (Action a : new Action[] {
                cueGoAction, cueHaltAction, cueBackAction, cueSkipToAction }) {
            // The Action object is itself the key into the ActionMap, so no separate name is
            // needed. The keystroke is read from the action's ACCELERATOR_KEY, which is F1 to F4
            // for these four. A focused component that has its own binding for the same key can
            // take it first.
            getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put
                ((KeyStroke) a.getValue(Action.ACCELERATOR_KEY), a);
            getRootPane().getActionMap().put(a, a);
        }
        // create menus
        JMenuBar menuBar = new JMenuBar();
        // Every item below is built from a shared Action. Each takes its label, icon, mnemonic and
        // accelerator from the action, and has the status bar's mouse listener added.
        setJMenuBar(menuBar);

        // show menu        
        JMenu menu = new JMenu("Show");
        // Alt+S opens the Show menu. Inside it, the New, Open and Save items take their mnemonics
        // from their actions.
        menu.setMnemonic(KeyEvent.VK_S);
        menu.getAccessibleContext().setAccessibleDescription
            ("Create, load, save, or print a show");
        menuBar.add(menu);

        JMenuItem menuItem = new JMenuItem(newAction);
        menuItem.addMouseListener(statusBar.mouseListener);
        menu.add(menuItem);
        menuItem = new JMenuItem(openAction);
        menuItem.addMouseListener(statusBar.mouseListener);
        menu.add(menuItem);
        menuItem = new JMenuItem(saveAction);
        menuItem.addMouseListener(statusBar.mouseListener);
        menu.add(menuItem);
        menuItem = new JMenuItem(saveAsAction);
        menuItem.addMouseListener(statusBar.mouseListener);
        menu.add(menuItem);
        menuItem = new JMenuItem(revertAction);
        menuItem.addMouseListener(statusBar.mouseListener);
        menu.add(menuItem);
        menu.addSeparator();
        menuItem = new JMenuItem(pageSetupAction);
        menuItem.addMouseListener(statusBar.mouseListener);
        menu.add(menuItem);
        menuItem = new JMenuItem(printAction);
        menuItem.addMouseListener(statusBar.mouseListener);
        menu.add(menuItem);
        menu.addSeparator();
        menuItem = new JMenuItem(exitAction);
        menuItem.addMouseListener(statusBar.mouseListener);
        menu.add(menuItem);

        // edit menu
        menu = new JMenu("Edit");
        // Undo and Redo are enabled only while the application reports something to undo or redo.
        // The clipboard items are enabled only when the focused component can handle the command.
        menu.setMnemonic(KeyEvent.VK_E);
        menu.getAccessibleContext().setAccessibleDescription
            ("Cut, copy, and paste levels in cues or edit show properties");
        menuBar.add(menu);

        menuItem = new JMenuItem(undoAction);
        menuItem.addMouseListener(statusBar.mouseListener);
        menu.add(menuItem);
        menuItem = new JMenuItem(redoAction);
        menuItem.addMouseListener(statusBar.mouseListener);
        menu.add(menuItem);
        menu.addSeparator();
        menuItem = new JMenuItem(cutAction);
        menuItem.addMouseListener(statusBar.mouseListener);
        menu.add(menuItem);
        menuItem = new JMenuItem(copyAction);
        menuItem.addMouseListener(statusBar.mouseListener);
        menu.add(menuItem);
        menuItem = new JMenuItem(pasteAction);
        menuItem.addMouseListener(statusBar.mouseListener);
        menu.add(menuItem);
        menuItem = new JMenuItem(deleteAction);
        menuItem.addMouseListener(statusBar.mouseListener);
        menu.add(menuItem);
        menu.addSeparator();
        menuItem = new JMenuItem(propertiesAction);
        menuItem.addMouseListener(statusBar.mouseListener);
        menu.add(menuItem);
        
        // view menu
        menu = new JMenu("View");
        // The radio items below and the tab selection are kept in step in both directions.
        // Choosing an item selects its tab, and changing tabs marks the matching item.
        menu.setMnemonic(KeyEvent.VK_V);
        menu.getAccessibleContext().setAccessibleDescription
            ("Select show, blind, or patch page");
        menuBar.add(menu);

        // make sure the tabbed pane and the menu get synchronized
        // first, declare the listener
        final ActionListener switchView = new ActionListener() {
            // The action command carries the tab index as a decimal string; for example, "1"
            // selects Cues. The inequality check leaves the tab alone when it already matches, for
            // instance when the change began from the tab side.
            public void actionPerformed(ActionEvent ae) {
                int index = Integer.parseInt(ae.getActionCommand());
                if (index != tabbedPane.getSelectedIndex())
                    tabbedPane.setSelectedIndex(index);
            }
        };
        // then create the menu items
        ButtonGroup group = new ButtonGroup();
        // A radio item's position in this array is the same as the index of its tab. The change
        // listener below picks the item to mark by the selected tab's index.
        final JRadioButtonMenuItem rbMenuItem[] = {
            new JRadioButtonMenuItem("Stage"),
            new JRadioButtonMenuItem("Cues"),
            new JRadioButtonMenuItem("Patch"),
            new JRadioButtonMenuItem("Setup"),
        };
        // Parallel to rbMenuItem by index; so is desc below.
        int mnemonic[] = new int[] {
            KeyEvent.VK_S, KeyEvent.VK_C, KeyEvent.VK_P, KeyEvent.VK_T };
        String desc[] = new String[] {
            "Show the current levels up on stage",
            "Edit cues without affecting stage levels",
            "Edit the channel-to-dimmer patch for the show",
            "Setup the number of dimmers, etc.",
        };
        // Each configured item gets its own index as its action command, so switchView can parse
        // that index back.
        for (int i=0; i<3; i++) {
            rbMenuItem[i].setMnemonic(mnemonic[i]);
            rbMenuItem[i].getAccessibleContext().setAccessibleDescription
                (desc[i]);
            rbMenuItem[i].setActionCommand(Integer.toString(i));
            rbMenuItem[i].addActionListener(switchView);
            // The ButtonGroup keeps at most one radio item selected, so marking one clears the
            // previous one.
            group.add(rbMenuItem[i]);
            menu.add(rbMenuItem[i]);
        }
        // a listener to update show/blind/patch menu from tabbedpane
        ChangeListener cl = new ChangeListener() {
            // Runs on every tab change. It marks the radio item for the new tab, and updateView
            // turns the row actions on or off to match.
            public void stateChanged(ChangeEvent ce) {
                rbMenuItem[tabbedPane.getSelectedIndex()].setSelected(true);
                updateView(tabbedPane.getSelectedIndex());
            }
        };
        // Run once with a null event before it is registered, so the initial tab (Stage, index 0)
        // marks its menu item and disables the row actions. The handler never reads its event.
        cl.stateChanged(null); // set initial state
        tabbedPane.addChangeListener(cl);
        menu.addSeparator();
        menuItem = new JMenuItem(themeAction);
        menuItem.addMouseListener(statusBar.mouseListener);
        menu.add(menuItem);

        // help menu
        menu = new JMenu("Help");
        menu.setMnemonic(KeyEvent.VK_H);
        menu.getAccessibleContext().setAccessibleDescription
            ("Get help using the program");
        menuBar.add(menu);

        menuItem = new JMenuItem(aboutAction);
        menuItem.addMouseListener(statusBar.mouseListener);
        menu.add(menuItem);

        // the title of the window: "JChirp: <filename>"
        new Show.Adapter() {
                // Attaches this listener to whatever show the run state currently holds, then
                // refreshes both Save and the title. It is called once below with null at startup.
                // For example, a show saved as shows/act1.shw gives the title "JChirp: act1.shw",
                // and a show that has never been saved gives "JChirp: (untitled)".
                public void showAncestorChanged(ChangeEvent e) {
                    application.getRunState().show.addShowListener(this);
                    showDirtyChanged(e);
                    showFilenameChanged(e);
                }
                // Save is enabled only while the show has unsaved changes, so Ctrl+S does nothing
                // on a clean show.
                public void showDirtyChanged(ChangeEvent e) {
                    // set enable of saveAction to isDirty
                    saveAction.setEnabled
                        (application.getRunState().show.isDirty());
                }
                public void showFilenameChanged(ChangeEvent e) {
                    // put the filename in the window title
                    StringBuffer sb = new StringBuffer("JChirp");
                    sb.append(':'); sb.append(' ');
                    File showfile =
                        application.getRunState().show.getFilename();
                    if (showfile==null)
                        sb.append("(untitled)");
                    else
                        sb.append(showfile.getName());
                    setTitle(sb.toString());
                }
            }.showAncestorChanged(null);

        // revert enable
        new Show.Adapter() {
                // Revert reopens the saved file. It is therefore enabled only when the show has
                // changes to throw away and a file to reload. An untitled show keeps Revert
                // disabled even when dirty.
                public void showAncestorChanged(ChangeEvent e) {
                    application.getRunState().show.addShowListener(this);
                    updateRevert();
                }
                public void showDirtyChanged(ChangeEvent e) {
                    updateRevert();
                }
                public void showFilenameChanged(ChangeEvent e) {
                    updateRevert();
                }
                void updateRevert() {
                    Show show = application.getRunState().show;
                    revertAction.setEnabled
                        (show.isDirty() && show.getFilename()!=null);
                }
            }.showAncestorChanged(null);
        // undo/redo enable: only while there is something to undo or redo
        Application.Listener undoListener = new Application.Adapter() {
                // Sets both Undo and Redo from the application's state each time it changes. It is
                // called once with null after registering, so both start correctly.
                public void applicationUndoChanged(ChangeEvent e) {
                    undoAction.setEnabled(application.canUndo());
                    redoAction.setEnabled(application.canRedo());
                }
            };
        application.addApplicationListener(undoListener);
        undoListener.applicationUndoChanged(null);
        // cue enable/disable
        new RunState.Listener() {
                // Registers on the current run state, then sets Go, Back and Halt. It is invoked
                // once below with null at startup.
                public void runStateAncestorChanged(ChangeEvent e) {
                    application.getRunState().addRunStateListener(this);
                    runStateFaderChanged(e);
                    runStateCueProgress(e);
                }
                // Go needs a next cue and Back needs a current cue. Halt is refreshed too, because
                // a fader change can start or clear the current cue.
                public void runStateFaderChanged(ChangeEvent e) {
                    RunState rs = application.getRunState();
                    cueGoAction.setEnabled(rs.getNextCue() != null);
                    cueBackAction.setEnabled(rs.getCurrentCue() != null);
                    runStateCueProgress(e);
                }
                // Halt is enabled only while a current cue exists and its progress is below 1.0.
                // For example, progress 0.4 enables it, and at 1.0 the cue has finished and Halt
                // is disabled.
                public void runStateCueProgress(ChangeEvent e) {
                    RunState rs = application.getRunState();
                    cueHaltAction.setEnabled
                        (rs.getCurrentCue()!=null && rs.getProgress() < 1.0f);
                }
            }.runStateAncestorChanged(null);
    }
    
    /**
     * The which argument is the selected tab index. Only 1, the Cues tab, enables the three row
     * actions; Stage (0) or Patch (2) disables them all.
     */
    void updateView(int which) {
        boolean isCues  = (which==1);
        rowDeleteAction.setEnabled(isCues);
        rowInsertAfterAction.setEnabled(isCues);
        rowInsertBeforeAction.setEnabled(isCues);
    }

    /**
     * Builds a toolbar button from an action. When the action has an icon, the button drops its
     * text and mnemonic so only the icon shows; an action with no icon keeps its text, placed
     * below and centered. The action's tooltip and enabled state still apply.
     */
    private JButton iconButton(Action a) {
        JButton b = new JButton(a);
        if (b.getIcon() != null) {
            b.setText(""); // omit text
            b.setMnemonic(0); // no mnemonics
        }
        b.setVerticalTextPosition(SwingConstants.BOTTOM);
        b.setHorizontalTextPosition(SwingConstants.CENTER);
        b.addMouseListener(statusBar.mouseListener);
        return b;
    }

    // file menu actions
    class NewAction extends AbstractAction {
        /**
         * New and Ctrl+N. If saveQuestion returns false, because the user cancelled or the save
         * failed, the current show is kept and no new one is made.
         */
        NewAction() {
            super("New", Icons.NEW);
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_N));
            putValue(SHORT_DESCRIPTION, "New");
            putValue(LONG_DESCRIPTION, "Create a new show.");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke
                     (KeyEvent.VK_N, KeyEvent.CTRL_MASK));
        }
        public void actionPerformed(ActionEvent ae) {
            if (!saveQuestion()) return;
            application.newShow();
        }
    }

    /**
     * Open and Ctrl+O. The show is opened either from the chooser or from a path given as the
     * action command. It first asks about saving unsaved changes, and a missing file or a failed
     * load is reported in an error dialog.
     */
    class OpenAction extends AbstractAction {
        OpenAction() {
            super("Open", Icons.OPEN);
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_O));
            putValue(SHORT_DESCRIPTION, "Open");
            putValue(LONG_DESCRIPTION, "Open a show.");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke
                     (KeyEvent.VK_O, KeyEvent.CTRL_MASK));
            // Every menu item and button made from this action sends an empty action command,
            // which makes it show the file chooser; any other command is taken as the path of the
            // show to open. Without it, a button with no icon would send its text, "Open".
            putValue(ACTION_COMMAND_KEY, "");
        }
        /**
         * If a name chosen or typed is not found, it is retried with fixExtension. For example,
         * "act1" becomes "act1.shw" and is opened if it exists. "act1.txt" already contains a dot,
         * so it stays unchanged and is reported as not found.
         */
        public void actionPerformed(ActionEvent ae) {
            if (!saveQuestion()) return;
            File selected;
            if (ae.getActionCommand()==null ||
                ae.getActionCommand().length()<=0) {
                int returnVal;
                synchronized (fileChooser) {
                    returnVal = fileChooser.showOpenDialog(MainWindow.this);
                    selected = fileChooser.getSelectedFile();
                }
                if (returnVal != JFileChooser.APPROVE_OPTION)
                    return;
            } else
                selected = new File(ae.getActionCommand());
            if (!selected.exists())
                selected = fixExtension(selected, SHOW_EXT);

            if (!selected.exists()) // file doesn't exist
                JOptionPane.showMessageDialog
                    (MainWindow.this,
                     "File \""+selected+"\" not found.",
                     "File Open Error", JOptionPane.ERROR_MESSAGE);
            else if (!application.openShow(selected))
                JOptionPane.showMessageDialog
                    (MainWindow.this,
                     "Error loading "+selected,
                     "File Open Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    /** an action listener for actions that propagate the action
     *  down the focus heirarchy to the jcomponent in focus by
     *  calling that component's actionMap.get(command).actionPerformed()
     */
    static class ActionMapAction extends AbstractAction {
        /**
         * Taken once in the constructor. All later lookups, and the focus property listener, go
         * through this manager.
         */
        final KeyboardFocusManager kfm;
        final String command;
        /**
         * Registers for permanentFocusOwner changes and sets the initial state immediately. As a
         * result, the action is enabled only while the focused JComponent has an entry under
         * command in its ActionMap, and it greys out as focus moves elsewhere.
         */
        ActionMapAction(String name, Icon icon, String command) {
            super(name, icon);
            this.kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            this.command = command;
            kfm.addPropertyChangeListener
                ("permanentFocusOwner",
                 new PropertyChangeListener() {
                     public void propertyChange(PropertyChangeEvent e) {
                         updateEnable();
                     }
                 });
            updateEnable();
        }
        /**
         * If the focus owner is null or not a JComponent, the action is disabled. The same happens
         * if the focus owner's ActionMap has no entry under command.
         */
        private void updateEnable() {
            JComponent jc = lookupFocus();
            setEnabled
                (jc!=null && jc.getActionMap().get(command)!=null);
        }
        /**
         * Looks the focus owner up again at the moment of the call instead of caching it. It
         * builds a new event whose source is the focused component and whose command is the lookup
         * key, and does nothing if no action is found.
         */
        public void actionPerformed(ActionEvent ae) {
            JComponent jc = lookupFocus();
            Action action = (jc==null) ?
                null : jc.getActionMap().get(command);
            if (action != null)
                action.actionPerformed
                    (new ActionEvent(jc, ActionEvent.ACTION_PERFORMED,
                                     command));
        }
        /**
         * Uses the permanent focus owner, which temporary focus transfers do not change. The
         * target therefore stays the component the user was working in.
         */
        private JComponent lookupFocus() {
            Component c = kfm.getPermanentFocusOwner();
            if (!(c instanceof JComponent)) return null;
            return (JComponent) c;
        }
    }
    /**
     * Save and Ctrl+S. It is enabled only while the show is dirty. An untitled show is passed on
     * to Save As by doSave.
     */
    class SaveAction extends AbstractAction {
        SaveAction() {
            super("Save", Icons.SAVE);
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
            putValue(SHORT_DESCRIPTION, "Save");
            putValue(LONG_DESCRIPTION, "Commit show changes to disk.");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke
                     (KeyEvent.VK_S, KeyEvent.CTRL_MASK));
        }
        public void actionPerformed(ActionEvent ae) {
            doSave();
        }
    }
    /**
     * Save As and Ctrl+Shift+S. It always shows the chooser, even for a show that already has a
     * file.
     */
    class SaveAsAction extends AbstractAction {
        SaveAsAction() {
            super("Save As...", Icons.SAVE_AS);
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
            putValue(SHORT_DESCRIPTION, "Save As");
            putValue(LONG_DESCRIPTION, "Save show to disk with a different name.");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke
                     (KeyEvent.VK_S, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
        }
        public void actionPerformed(ActionEvent ae) {
            doSaveAs();
        }
    }
    /**
     * Returns true when the caller may go ahead and drop the current show. That happens when there
     * are no unsaved changes, when the user answers No, or when the user answers Yes and the save
     * succeeds. For example, an unsaved show named act1.shw prompts "Save changes to act1.shw
     * first?", and an untitled one prompts "Save changes to show first?".
     */
    boolean saveQuestion() {
        if (!application.getRunState().show.isDirty())
            return true; // don't need to save!
        File file = application.getRunState().show.getFilename();
        String name = (file == null) ? "show" : file.getName();
        int returnValue =
            JOptionPane.showConfirmDialog
            (this, "Save changes to "+name+" first?",
             "Save confirmation",
             JOptionPane.YES_NO_CANCEL_OPTION);
        if (returnValue==JOptionPane.NO_OPTION)
            return true; // fine, don't save.
        // Any answer other than Yes or No counts as cancel, including closing the dialog with its
        // window button.
        if (returnValue!=JOptionPane.YES_OPTION)
            return false; // cancel!
        // returnValue==YES, so do save.
        return doSave();
    }
    /**
     * A show without a filename goes through Save As instead. Otherwise the existing file is
     * renamed to the same name plus "~", replacing any older backup, and then the show is written.
     * For example, act1.shw is moved to act1.shw~ before the new act1.shw is written. If saveShow
     * fails, the previous contents remain only under the backup name.
     */
    boolean doSave() {
        if (application.getRunState().show.getFilename()==null)
            return doSaveAs();
        File file = application.getRunState().show.getFilename();
        File bak = addExtension(file, "~");
        // Only an existing regular file is moved aside. A directory with the show's name is left
        // in place.
        if (file.exists() && file.isFile()) {
            if (bak.exists()) bak.delete();
            file.renameTo(bak); // make a backup of the file we're clobbering.
        }
        boolean b = application.saveShow(file);
        if (!b)
            JOptionPane.showMessageDialog
                (this, "Error saving "+file,
                 "File Save Error", JOptionPane.ERROR_MESSAGE);
        return b;
    }
    /**
     * Keeps asking until the user cancels, which returns false, or picks a target. The chosen name
     * gets its extension fixed, is stored as the show's filename and is then written through
     * doSave. Because the filename is now set, doSave never loops back here. The filename stays
     * set even if the write fails.
     */
    boolean doSaveAs() {
        while (true) { // until the user cancels or picks a file to write
            File file;
            int returnVal;
            synchronized (fileChooser) {
                returnVal = fileChooser.showSaveDialog(this);
                file = fileChooser.getSelectedFile();
            }
            if (returnVal != JFileChooser.APPROVE_OPTION)
                return false;
            // For example, "act2" becomes "act2.shw", and "act2.bak" is left as typed because it
            // already contains a dot.
            file = fixExtension(file, SHOW_EXT);
            // check for existence
            if (!file.exists()) {
                application.getRunState().show.setFilename(file);
                return doSave();
            }
            // file exists, ask for overwrite confirmation.
            int returnValue =
                JOptionPane.showConfirmDialog
                (this, "Overwrite existing file "+file.getName()+"?",
                 "Overwrite confirmation",
                 JOptionPane.YES_NO_OPTION);
            // OK_OPTION has the same value as YES_OPTION, so Yes overwrites. No or closing the
            // dialog goes round the loop and shows the chooser again.
            if (returnValue==JOptionPane.OK_OPTION) {
                application.getRunState().show.setFilename(file);
                return doSave();
            }
            // otherwise ask again.
        }
    }
    /**
     * Revert. It is enabled only for a dirty show that has a file. After an OK/Cancel
     * confirmation, it reloads that file through openShow and discards the changes in memory,
     * without offering to save them.
     */
    class RevertAction extends AbstractAction {
        RevertAction() {
            super("Revert", Icons.REVERT);
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
            putValue(SHORT_DESCRIPTION, "Revert");
            putValue(LONG_DESCRIPTION, "Restore the last saved version of the show.");
        }
        public void actionPerformed(ActionEvent ae) {
            Show show = application.getRunState().show;
            if (!show.isDirty()) return; // don't need to revert!
            File file = show.getFilename();
            String name = (file == null) ? "show" : file.getName();
            int returnValue =
                JOptionPane.showConfirmDialog
                (MainWindow.this,
                 "Revert to last-saved version of "+name+"?",
                 "Revert confirmation",
                 JOptionPane.OK_CANCEL_OPTION);
            if (returnValue!=JOptionPane.OK_OPTION)
                return; // cancel!
            if (!application.openShow(file))
                JOptionPane.showMessageDialog
                    (MainWindow.this,
                     "Error loading "+file,
                     "File Open Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    /**
     * Print and Ctrl+P. It prints the cue table and then the patch table, fitted to page width,
     * under a header with the show's file name. Errors raised by the print system are shown in a
     * dialog.
     */
    class PrintAction extends AbstractAction {
        PrintAction() {
            super("Print...", Icons.PRINT);
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_P));
            putValue(SHORT_DESCRIPTION, "Print to {Current Printer}");
            putValue(LONG_DESCRIPTION, "Print the cues and patch for this show.");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke
                     (KeyEvent.VK_P, KeyEvent.CTRL_MASK));
        }
        public void actionPerformed(ActionEvent ae) {
            File file = application.getRunState().show.getFilename();
            // The header is a MessageFormat pattern, so the name is quoted.
            String name = (file == null) ? "(untitled)" : file.getName();
            // Wrapping the name in single quotes makes MessageFormat print it literally, and
            // doubling any apostrophe keeps the quoting intact. For example, the name cue's.shw
            // becomes the pattern 'cue''s.shw' and prints as cue's.shw, while braces in a name
            // print as plain text.
            MessageFormat header = new MessageFormat("'" + name.replace("'", "''") + "'");
            final Printable[] tables = {
                cueTable.getPrintable(JTable.PrintMode.FIT_WIDTH, header, null),
                patchTable.getPrintable(JTable.PrintMode.FIT_WIDTH, header, null)
            };
            // The cues table's pages, then the patch table's.
            printerJob.setPrintable(new Printable() {
                    // A new Printable is made on every Print, so these counters always start at
                    // zero for each job.
                    int table = 0;      // the table being printed
                    int firstPage = 0;  // the page it starts on
                    int nextPage = 0;   // the first page not asked for yet
                    // Also handles the print system asking for the same page more than once.
                    // Because nextPage is already past that page, the loop is skipped, and
                    // printInOrder sees the same table and firstPage it used the first time.
                    public int print(Graphics g, PageFormat pf, int page)
                        throws PrinterException {
                        // A page range may start past the first page: the pages before it are
                        // printed unseen, so that each table starts where it does in the whole
                        // printout.
                        for (; nextPage < page; nextPage++) {
                            // A throwaway 1x1 image receives the pages that are skipped, so their
                            // output is discarded. The only effect is to move table and firstPage
                            // forward as a full run would. For example, a range starting at page 5
                            // first renders pages 0 to 4 here.
                            Graphics unseen = new BufferedImage
                                (1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
                            printInOrder(unseen, pf, nextPage);
                            unseen.dispose();
                        }
                        nextPage = page + 1;
                        return printInOrder(g, pf, page);
                    }
                    /** Prints a page; the pages are asked for in order from 0. */
                    int printInOrder(Graphics g, PageFormat pf, int page)
                        throws PrinterException {
                        // Offers the page to the current table at its own offset, page minus
                        // firstPage. When that table has run out, the next table starts at this
                        // same page. For example, if the cue table has pages 0 to 2, a request for
                        // page 3 gets NO_SUCH_PAGE from it, then sets table to 1 and firstPage to
                        // 3, and prints patch page 0. A table with no pages is skipped within the
                        // same call. Once every table has run out, NO_SUCH_PAGE ends the job.
                        while (table < tables.length) {
                            if (tables[table].print(g, pf, page - firstPage) == PAGE_EXISTS)
                                return PAGE_EXISTS;
                            table++;
                            firstPage = page;
                        }
                        return NO_SUCH_PAGE;
                    }
                });
            // printDialog returns false when the user cancels, and then nothing is printed. The
            // attribute set passes the page settings from Page Setup and the dialog's choices into
            // the print call.
            try {
                if (printerJob.printDialog(printAttributes))
                    printerJob.print(printAttributes);
            } catch (PrinterException ex) {
                JOptionPane.showMessageDialog
                    (MainWindow.this,
                     (ex.getMessage() == null) ? "Error printing." : "Error printing: "+ex.getMessage(),
                     "Print Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    /**
     * Page Setup. The page dialog writes its choices into the shared printAttributes, and the next
     * Print uses them.
     */
    class PageSetupAction extends AbstractAction {
        PageSetupAction() {
            super("Page Setup", Icons.PAGE_SETUP);
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_G));
            putValue(SHORT_DESCRIPTION, "Page Setup");
            putValue(LONG_DESCRIPTION, "Display an editable list of the properties that affect the printing of this show.");
        }
        public void actionPerformed(ActionEvent ae) {
            printerJob.pageDialog(printAttributes);
        }
    }
    class PreferencesAction extends AbstractAction {
        PreferencesAction() {
            super("Preferences", Icons.PREFERENCES);
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_P));
            putValue(SHORT_DESCRIPTION, "Preferences");
            putValue(LONG_DESCRIPTION, "Modify attributes for the JChirp application.");
        }
        public void actionPerformed(ActionEvent ae) {
        }
    }
    /**
     * Exit, Ctrl+Q and the window's close button. The user is asked first about unsaved changes
     * and then for a plain yes/no confirmation. Cancelling either one keeps the program running.
     */
    class ExitAction extends AbstractAction {
        ExitAction() {
            super("Exit", Icons.EXIT);
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_X));
            putValue(SHORT_DESCRIPTION, "Exit");
            putValue(LONG_DESCRIPTION, "Exit the program.");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke
                     (KeyEvent.VK_Q, KeyEvent.CTRL_MASK));
        }
        public void actionPerformed(ActionEvent ae) {
            if (!saveQuestion()) return;
            int returnValue =
                JOptionPane.showConfirmDialog
                (MainWindow.this,
                 "Are you sure you want to exit?",
                 "Exit confirmation",
                 JOptionPane.YES_NO_OPTION);
            if (returnValue!=JOptionPane.OK_OPTION)
                return; // cancel!
            System.exit(0);
        }
    }
    // edit menu actions
    class UndoAction extends AbstractAction {
        /**
         * Undo and Ctrl+Z, delegated to the application. It is enabled only while the application
         * reports that it can undo.
         */
        UndoAction() {
            super("Undo", Icons.UNDO);
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_U));
            putValue(SHORT_DESCRIPTION, "Undo {Action}");
            putValue(LONG_DESCRIPTION, "Reverse an action.");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke
                     (KeyEvent.VK_Z, KeyEvent.CTRL_MASK));
        }
        public void actionPerformed(ActionEvent ae) {
            application.undo();
        }
    }
    /**
     * Redo and Ctrl+Y. Its enabled state is updated by the same listener as Undo.
     */
    class RedoAction extends AbstractAction {
        RedoAction() {
            super("Redo", Icons.REDO);
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
            putValue(SHORT_DESCRIPTION, "Redo {Action}");
            putValue(LONG_DESCRIPTION, "Restore an undone transaction.");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke
                     (KeyEvent.VK_Y, KeyEvent.CTRL_MASK));
        }
        public void actionPerformed(ActionEvent ae) {
            application.redo();
        }
    }
    /**
     * Ctrl+X runs the focused component's ActionMap entry under "cut". The action is disabled
     * while no focused component has that entry. Copy and Paste below work the same way with
     * "copy" and "paste".
     */
    class CutAction extends ActionMapAction {
        CutAction() {
            super("Cut", Icons.CUT, "cut");
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_T));
            putValue(SHORT_DESCRIPTION, "Cut");
            putValue(LONG_DESCRIPTION, "Remove the selected item from its current context.  It is now available to be pasted elsewhere.");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke
                     (KeyEvent.VK_X, KeyEvent.CTRL_MASK));
        }
    }
    class CopyAction extends ActionMapAction {
        CopyAction() {
            super("Copy", Icons.COPY, "copy");
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
            putValue(SHORT_DESCRIPTION, "Copy");
            putValue(LONG_DESCRIPTION, "Create a duplicate of the selected object.  This duplicate is now available to be pasted elsewhere.");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke
                     (KeyEvent.VK_C, KeyEvent.CTRL_MASK));
        }
    }
    class PasteAction extends ActionMapAction {
        PasteAction() {
            super("Paste", Icons.PASTE, "paste");
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_P));
            putValue(SHORT_DESCRIPTION, "Paste");
            putValue(LONG_DESCRIPTION, "Insert data previously placed into a temporary holding area by \"Copy\" or \"Cut\".");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke
                     (KeyEvent.VK_V, KeyEvent.CTRL_MASK));
        }
    }
    class DeleteAction extends ActionMapAction {
        DeleteAction() {
            // The focused component's ActionMap is looked up under the key "delete-next", which
            // removes the selection or else the character after the caret, as the Delete key does.
            super("Delete", Icons.DELETE, "delete-next");
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_D));
            putValue(SHORT_DESCRIPTION, "Delete");
            putValue(LONG_DESCRIPTION, "Remove the selected item.");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke
                     (KeyEvent.VK_DELETE, 0));
        }
    }
    /**
     * Properties. The first use creates the dialog, and later uses show that same dialog again.
     * While the dialog is visible, this action stays disabled, so it cannot be opened twice.
     */
    class PropertiesAction extends AbstractAction {
        PropertiesAction() {
            super("Properties", Icons.PROPERTIES);
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
            putValue(SHORT_DESCRIPTION, "Properties of the show");
            putValue(LONG_DESCRIPTION, "Modify attributes of the current show.");
        }
        public void actionPerformed(ActionEvent ae) {
            if (propertiesDialog==null) initPropertiesDialog();
            propertiesDialog.setVisible(true);
        }
    }
    /**
     * Stays null until the first Properties command. After that, it holds one dialog for the life
     * of the window.
     */
    PropertiesDialog propertiesDialog = null;
    /**
     * Precondition: called only while no dialog exists yet. The listener added here disables the
     * action when the dialog is shown and re-enables it when the dialog is hidden.
     */
    private void initPropertiesDialog() {
        assert propertiesDialog == null;
        propertiesDialog = new PropertiesDialog(MainWindow.this, application);
        propertiesDialog.addComponentListener(new ComponentAdapter() {
                public void componentHidden(ComponentEvent ce) {
                    propertiesAction.setEnabled(true);
                }
                public void componentShown(ComponentEvent ce) {
                    propertiesAction.setEnabled(false);
                }
            });
    }
    // cue menu actions
    class CueGoAction extends AbstractAction {
        /**
         * Go and F1 start the next cue through the run state. F1 works from anywhere in the
         * window, through the root pane binding, but only while a next cue exists.
         */
        CueGoAction() {
            super("Go", Icons.CUE_GO);
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_G));
            putValue(SHORT_DESCRIPTION, "Go");
            putValue(LONG_DESCRIPTION, "Start the next cue.");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke
                     (KeyEvent.VK_F1, 0));
        }
        public void actionPerformed(ActionEvent ae) {
            application.getRunState().go();
        }
    }
    /**
     * Halt and F2. It is enabled only while a cue is still in progress.
     */
    class CueHaltAction extends AbstractAction {
        CueHaltAction() {
            super("Halt", Icons.CUE_HALT);
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_G));
            putValue(SHORT_DESCRIPTION, "Halt");
            putValue(LONG_DESCRIPTION, "Pause the currently-running cue.");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke
                     (KeyEvent.VK_F2, 0));
        }
        public void actionPerformed(ActionEvent ae) {
            application.getRunState().halt();
        }
    }
    /**
     * Back and F3. It is enabled only while there is a current cue.
     */
    class CueBackAction extends AbstractAction {
        CueBackAction() {
            super("Back", Icons.CUE_BACK);
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_G));
            putValue(SHORT_DESCRIPTION, "Back");
            putValue(LONG_DESCRIPTION, "Go back to the previous cue.");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke
                     (KeyEvent.VK_F3, 0));
        }
        public void actionPerformed(ActionEvent ae) {
            application.getRunState().back();
        }
    }
    /**
     * Jump To and F4. The jump dialog is created on first use, like the properties dialog. The
     * action is disabled while the dialog is showing.
     */
    class CueSkipToAction extends AbstractAction {
        CueSkipToAction() {
            super("Jump To", Icons.CUE_JUMP);
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_J));
            putValue(SHORT_DESCRIPTION, "Jump To");
            putValue(LONG_DESCRIPTION, "Jump to a specified cue.");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke
                     (KeyEvent.VK_F4, 0));
        }
        public void actionPerformed(ActionEvent ae) {
            if (jumpDialog==null) initJumpDialog();
            jumpDialog.setVisible(true);
        }
    }
    /**
     * Stays null until the first Jump To, then is reused.
     */
    JumpDialog jumpDialog = null;
    private void initJumpDialog() {
        assert jumpDialog == null;
        jumpDialog = new JumpDialog(MainWindow.this, application);
        jumpDialog.addComponentListener(new ComponentAdapter() {
                public void componentHidden(ComponentEvent ce) {
                    cueSkipToAction.setEnabled(true);
                }
                public void componentShown(ComponentEvent ce) {
                    cueSkipToAction.setEnabled(false);
                }
            });
    }
    // row insert actions
    class RowDeleteAction extends AbstractAction {
        /**
         * Removes the selected cues from the cue table. It is enabled only while the Cues tab is
         * showing.
         */
        RowDeleteAction() {
            super("Remove", Icons.CUE_DELETE);
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
            putValue(SHORT_DESCRIPTION, "Delete Cue");
            putValue(LONG_DESCRIPTION, "Delete the currently-selected cue.");
        }
        public void actionPerformed(ActionEvent ae) {
            cueTable.deleteSelectedCues();
        }
    }
    /**
     * Adds a new cue after the selection in the cue table. It is enabled only on the Cues tab.
     */
    class RowInsertAfterAction extends AbstractAction {
        RowInsertAfterAction() {
            super("Insert", Icons.CUE_INSERT_AFTER);
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
            putValue(SHORT_DESCRIPTION, "Insert Cue After");
            putValue(LONG_DESCRIPTION, "Add a new cue after the current cue.");
        }
        public void actionPerformed(ActionEvent ae) {
            cueTable.insertAfterSelectedCues();
        }
    }
    /**
     * Adds a new cue before the selection in the cue table. It is enabled only on the Cues tab.
     */
    class RowInsertBeforeAction extends AbstractAction {
        RowInsertBeforeAction() {
            super("Insert Before", Icons.CUE_INSERT_BEFORE);
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
            putValue(SHORT_DESCRIPTION, "Insert Cue Before");
            putValue(LONG_DESCRIPTION, "Add a new cue before the current cue.");
        }
        public void actionPerformed(ActionEvent ae) {
            cueTable.insertBeforeSelectedCues();
        }
    }

    // help menu actions
    class AboutAction extends AbstractAction {
        /**
         * Shows a fixed message box with the main window icon. It needs no state from the show.
         */
        AboutAction() {
            super("About JChirp", Icons.ABOUT);
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
            putValue(SHORT_DESCRIPTION, "About JChirp");
            putValue(LONG_DESCRIPTION, "Provide information regarding the application.");
        }
        public void actionPerformed(ActionEvent ae) {
            String message = "JChirp 0.0\n" + "by Jane Doe\n"
                + "jdoe@lighting.example\n" + "http://lighting.example";
                
            JOptionPane.showMessageDialog(MainWindow.this, message,
                                          "JChirp: About",
                                          JOptionPane.INFORMATION_MESSAGE,
                                          Icons.MAIN_WINDOW);
        }
    }
    // theme menu action
    class ThemeAction extends AbstractAction {
        /**
         * Opens the look-and-feel dialog, which is created on first use. The action is disabled
         * while the dialog is visible.
         */
        ThemeAction() {
            super("Change Theme...", Icons.THEME);
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_H));
            putValue(SHORT_DESCRIPTION, "Select an application theme");
            putValue(LONG_DESCRIPTION, "Change the look and feel of the application.");
        }
        public void actionPerformed(ActionEvent ae) {
            if (themeDialog==null) initThemeDialog();
            themeDialog.setVisible(true);
        }
    }
    /**
     * Stays null until the first Change Theme, then is reused. It is built with this window as its
     * parent, which implements LAFDialog.Unpackable.
     */
    LAFDialog themeDialog = null;
    private void initThemeDialog() {
        assert themeDialog == null;
        themeDialog = new LAFDialog(MainWindow.this);
        themeDialog.addComponentListener(new ComponentAdapter() {
                public void componentHidden(ComponentEvent ce) {
                    themeAction.setEnabled(true);
                }
                public void componentShown(ComponentEvent ce) {
                    themeAction.setEnabled(false);
                }
            });
    }

    /**
     * Lists all directories so the user can browse. Files are shown only if their name ends in
     * ".shw", ignoring case. For example, "ACT1.SHW" is listed, while the backup "act1.shw~" and
     * "notes.txt" are hidden.
     */
    static class ShowFilter extends FileFilter {
        public String getDescription() { return "JChirp Show Files"; }
        public boolean accept(File f) {
            // we accept *any* directory, so that the user
            // can navigate around for us.
            if (f.isDirectory()) return true;
            // other than that, we only accept files ending in the
            // extension we work with.
            if (!f.getName().toLowerCase().endsWith(SHOW_EXT))
                return false;
            return true;
        }
    }

    /**
     * A name containing any dot is returned unchanged. Otherwise the extension is appended through
     * addExtension. For example, "act1" becomes "act1.shw", while "act1.shw" and "act1.v2" are
     * left as they are.
     */
    File fixExtension(File file, String ext) {
        if (file.getName().indexOf('.')>=0)
            return file;
        if (file.getName().toLowerCase().endsWith(ext.toLowerCase()))
            return file;
        return addExtension(file, ext);
    }
    /**
     * Appends ext to the last name part and keeps the same parent, as in act1.shw with "~" giving
     * act1.shw~. When the file has no parent, the new File resolves against the working directory,
     * just as the original name did.
     */
    File addExtension(File file, String ext) {
        return new File(file.getParentFile(),
                        file.getName()+ext);
    }
}
