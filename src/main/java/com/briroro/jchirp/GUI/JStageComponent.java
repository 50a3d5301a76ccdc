/*
 * Builds the stage view: a titled box with the shown level of each channel, scrolled and wrapped
 * to the visible width, the Master control on the right, and a bar for capturing and clearing
 * channels and recording the stage as a cue. Levels are read from the run-state and passed through
 * the Master control's scale whenever anything they depend on changes. The channel boxes are
 * rebuilt when the patch or its channel count changes. Each listener re-registers itself when the
 * run-state, show or patch it follows is replaced.
 */
package com.briroro.jchirp.GUI;

import com.briroro.jchirp.Model.Application;
import com.briroro.jchirp.Model.Cue;
import com.briroro.jchirp.Model.CueNumber;
import com.briroro.jchirp.Model.CueTime;
import com.briroro.jchirp.Model.Patch;
import com.briroro.jchirp.Model.RunState;
import com.briroro.jchirp.Model.Show;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;
import java.util.Collections;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JViewport;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JStageComponent extends JPanel
{
    final Application application;
    final LevelsPanel levelsPanel;
    final ButtonBar buttonBar;
    final JMasterSlider masterSlider;

    JStageComponent(Application application)
    {
        super(new BorderLayout());
        this.application = application;

        levelsPanel  = new LevelsPanel();
        JScrollPane scrollPane = new JScrollPane(levelsPanel);
        // The panel keeps the viewport so its preferred width can follow the visible width.
        levelsPanel.setViewport(scrollPane.getViewport());
        add(scrollPane, BorderLayout.CENTER);
        buttonBar = new ButtonBar();
        add(buttonBar, BorderLayout.SOUTH);
        // This must exist before the patch listener below calls addChannelBoxes, whose
        // updateLevels calls masterSlider.scale.
        masterSlider = new JMasterSlider();
        add(masterSlider, BorderLayout.EAST);

        // The levels shown follow the Master slider and B/O.
        masterSlider.slider.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) { levelsPanel.updateLevels(); }
            });
        masterSlider.boButton.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) { levelsPanel.updateLevels(); }
            });
        // They follow the run-state (Go, the fade, Halt, Back, Jump, captures) and the cues' levels;
        // each listener follows the current run-state, show and patch as they are replaced.
        new RunState.Adapter() {
                // Called once here with null to register with the current run-state, then on each
                // replacement to register with the new one.
                public void runStateAncestorChanged(ChangeEvent e) {
                    JStageComponent.this.application.getRunState().addRunStateListener(this);
                }
                public void runStateFaderChanged(ChangeEvent e) { levelsPanel.updateLevels(); }
                public void runStateCueProgress(ChangeEvent e) { levelsPanel.updateLevels(); }
            }.runStateAncestorChanged(null);
        new Show.Adapter() {
                public void showAncestorChanged(ChangeEvent e) {
                    JStageComponent.this.application.getRunState().show.addShowListener(this);
                }
                public void showCueModified(Show.CueListChangeEvent e) { levelsPanel.updateLevels(); }
            }.showAncestorChanged(null);
        // A new patch, or a new channel count, gets a box per channel.
        new Patch.Adapter() {
                // Rebuilding the boxes also redraws the levels, so a new patch shows at once.
                public void patchAncestorChanged(ChangeEvent e) {
                    JStageComponent.this.application.getRunState().show.patch.addPatchListener(this);
                    levelsPanel.addChannelBoxes();
                }
                public void patchNumChannelsChanged(ChangeEvent e) { levelsPanel.addChannelBoxes(); }
            }.patchAncestorChanged(null);
    }

    class ButtonBar extends JPanel
    {
        ButtonBar()
        {
            super(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

            JPanel lhs = new JPanel(new GridBagLayout());
            JPanel rhs = new JPanel(new GridBagLayout());
            add(lhs, BorderLayout.WEST);
            add(rhs, BorderLayout.EAST);
            // Index 0 picks channels and index 1 dimmers; spinnerChannels reads the index, not the
            // text.
            channelLabel = new JComboBox(new String[]{"Channel",
                                                      "Dimmer"});
            // The spinner allows 1 to 120 whatever the show holds, so spinnerChannels checks the
            // number against the patch.
            channelSpinner = new JSpinner(new
                SpinnerNumberModel(1, 1, 120, 1));
            JLabel levelLabel = new JLabel("Level:");
            levelSpinner = new JSpinner(new
                SpinnerNumberModel(0, 0, 100, 1));
            JButton captureButton = new JButton("Capture", Icons.PLUS);
            JButton clearButton = new JButton("Clear", Icons.MINUS);
            JButton recordButton = new JButton("Record Stage As Cue",
                                               Icons.CUE_RECORD);
            JButton clearAllButton = new JButton("Clear All Captured",
                                                 Icons.CLEAR);
            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0, 0, 0, 5);
            lhs.add(channelLabel, c);
            lhs.add(channelSpinner, c);
            lhs.add(levelLabel, c);
            lhs.add(levelSpinner, c);
            lhs.add(captureButton, c);
            lhs.add(clearButton, c);

            c.anchor = GridBagConstraints.EAST;
            c.insets = new Insets(0, 15, 0, 0);
            rhs.add(recordButton, c);
            rhs.add(clearAllButton, c);

            captureButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        int level = ((Number) levelSpinner.getValue()).intValue();
                        // One level goes to every channel spinnerChannels returns; an empty set
                        // captures nothing.
                        for (int chan : spinnerChannels())
                            application.getRunState().captureChannel(chan, level);
                    }
                });
            clearButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        for (int chan : spinnerChannels())
                            application.getRunState().clearCapturedChannel(chan);
                    }
                });
            clearAllButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        application.getRunState().clearCapturedChannels();
                    }
                });
            // The cue box is made here but shown only inside the record dialog. It is editable so
            // a new cue number can be typed.
            recordCombo = new CueComboBox(application, false, true);
            recordCombo.setEditable(true);
            recordButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        recordStageAsCue();
                    }
                });
        }

        final JComboBox channelLabel;
        final JSpinner channelSpinner;
        final JSpinner levelSpinner;
        final CueComboBox recordCombo;

        /**
         * The channel in the spinner, or with "Dimmer" chosen every channel patched to that
         * dimmer; a number past the show's count beeps and gives none.
         */
        Set<Integer> spinnerChannels()
        {
            // Turns the one-based spinner value into a zero-based index. With a 48-channel show
            // and 60 in the spinner, n is 59, past the count, so the call beeps and returns an
            // empty set.
            int n = ((Number) channelSpinner.getValue()).intValue() - 1;
            Patch patch = application.getRunState().show.patch;
            boolean byDimmer = channelLabel.getSelectedIndex() == 1;
            if (n >= (byDimmer ? patch.getNumDimmers() : patch.getNumChannels()))
            {
                Toolkit.getDefaultToolkit().beep();
                return Collections.emptySet();
            }
            // In dimmer mode, the patch's set for that dimmer is returned, which is empty for an
            // unpatched dimmer.
            return byDimmer ? patch.getChannelsForDimmer(n) : Collections.singleton(n);
        }

        /**
         * Asks for a cue number, which may be new, in a dialog made on first use. As in Jump To,
         * OK is not its default button: a commit of the cue box, a choice from its list included,
         * is not taken as OK.
         */
        void recordStageAsCue()
        {
            // The dialog is built once and reused, so it keeps the same cue box and its last
            // choice.
            if (recordDialog == null)
                initRecordDialog();
            recordDialog.setLocationRelativeTo(JStageComponent.this);
            recordDialog.setVisible(true);
        }
        OKDialog recordDialog = null;
        private void initRecordDialog()
        {
            recordDialog = new OKDialog
                ((Frame) SwingUtilities.getWindowAncestor(JStageComponent.this),
                 "Record Stage As Cue", true, false) {
                    protected ActionListener okListener() {
                        return new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    // OK hides the dialog first, then records.
                                    setVisible(false);
                                    recordStage();
                                }
                            };
                    }
                    protected ActionListener cancelListener() {
                        return new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    setVisible(false);
                                }
                            };
                    }
                };
            JPanel contentPane = recordDialog.getContentPane();
            GridBagLayout gridBag = new GridBagLayout();
            contentPane.setLayout(gridBag);
            recordDialog.addLabelTextRows
                (new JLabel[] {new JLabel("Record the stage as cue: ")},
                 new JComponent[] {recordCombo}, null, gridBag, contentPane);
            // Sizes the dialog to its one label-and-box row.
            recordDialog.pack();
        }

        /**
         * Records the stage levels, before Master and B/O, into the cue chosen in the dialog. A
         * new cue gets the show's default times; an existing one keeps its times, link and notes.
         */
        void recordStage()
        {
            // Commits the typed text to the box's value; text that does not parse leaves the last
            // committed value.
            try { recordCombo.field.commitEdit(); } catch (ParseException ex) { /* keep the last */ }
            CueNumber cn = (CueNumber) recordCombo.getSelectedItem();
            // With no cue chosen or typed, nothing is recorded.
            if (cn == null)
                return;
            RunState runState = application.getRunState();
            Show show = runState.show;
            short[] levels = runState.getStageChannelLevels();
            Cue cue = show.getCue(cn);
            // beginEdit and endEdit bracket addCue, so recording is one edit step.
            application.beginEdit();
            // A missing cue gets the show's default time for up and down, zero delay and link
            // time, and no link or notes.
            if (cue == null)
                show.addCue(cn, show.getDefaultTime(), show.getDefaultTime(), CueTime.ZERO,
                            null, CueTime.ZERO, levels, null);
            else
                show.addCue(cn, cue.getUpTime(), cue.getDownTime(), cue.getDelayTime(),
                            cue.getLinkNumber(), cue.getLinkTime(), levels, cue.getNotes());
            application.endEdit();
        }
    }
    class LevelsPanel extends JPanel
    {
        /**
         * Kept so getPreferredSize can hand it the viewport width.
         */
        MyFlowLayout layout;
        JViewport viewport;
        // The level label of each channel, set by the channel boxes.
        JLabel[] levelLabels = new JLabel[0];

        LevelsPanel()
        {
            this(new MyFlowLayout(FlowLayout.LEFT));
        }
        private LevelsPanel(MyFlowLayout layout)
        {
            super(layout);
            this.layout = layout;
        }

        /** Makes one box per channel of the current show, then shows the levels. */
        void addChannelBoxes()
        {
            // Old boxes go first. levelLabels is replaced before any box is made, because each
            // ChannelBox writes its labels into it.
            removeAll();
            final int MAX_CHANNELS = application.getRunState().show.patch.getNumChannels();
            final int BLOCK_SIZE   =  6;
            levelLabels = new JLabel[MAX_CHANNELS];
            // Each box holds up to six channels: with 20 channels the boxes start at 1, 7, 13 and
            // 19, and the last holds 2. With no channels there are no boxes and no labels.
            for (int i=1; i<=MAX_CHANNELS; i+=BLOCK_SIZE)
                add(new ChannelBox(i, Math.min(BLOCK_SIZE, MAX_CHANNELS+1-i)));
            // The children changed, so the layout and display are redone.
            revalidate();
            repaint();
            updateLevels();
        }

        /** Shows the stage levels through the Master slider and B/O. */
        void updateLevels()
        {
            short[] levels = application.getRunState().getStageChannelLevels();
            // Stops at the shorter of the two arrays, so labels and stage levels of different
            // lengths cannot overrun either one.
            for (int i=0; i<levelLabels.length && i<levels.length; i++)
            {
                String text = Integer.toString(masterSlider.scale(levels[i]));
                // Labels whose text already matches are left alone.
                if (!text.equals(levelLabels[i].getText()))
                    levelLabels[i].setText(text);
            }
        }

        void setViewport(JViewport viewport)
        {
            this.viewport = viewport;
        }

        public Dimension getPreferredSize()
        {
            // Until a viewport is set, the layout keeps its width constraint of 0, which lays the
            // boxes in one row.
            if (viewport != null)
            {
                // With the visible width fed in, the preferred size wraps the boxes to that width,
                // so the panel grows downward instead of sideways.
                layout.setWidthConstraint(viewport.getWidth());
            }
            return super.getPreferredSize();
        }
    }
    /**
     * FlowLayout that reports its size for rows wrapped at widthConstraint, where plain FlowLayout
     * reports one row; placing the children is still left to FlowLayout.
     */
    static class MyFlowLayout extends FlowLayout
    {
        int widthConstraint = 0;
        MyFlowLayout(int align) { super(align); }
        public void setWidthConstraint(int width)
        {
            widthConstraint = width;
        }

        public Dimension preferredLayoutSize(Container target)
        {
            return layoutSize(target, false);
        }

        public Dimension minimumLayoutSize(Container target)
        {
            return layoutSize(target, true);
        }

        /**
         * Walks the visible children as they would sit in rows: a child that would pass
         * widthConstraint starts a new row, unless it is first in its row. With a width of 300, a
         * gap of 5 and boxes 140 wide, the first row ends at x = 285 and the third box wraps.
         * Insets and a gap on each side are added to the result.
         */
        private Dimension layoutSize(Container target, boolean isMin)
        {
            // Holding the tree lock keeps the children from changing during the walk, as AWT
            // layouts do.
            synchronized (target.getTreeLock())
            {
                Dimension dim = new Dimension(0, 0);
                int nmembers = target.getComponentCount();
                boolean firstVisibleComponent = true;
                int hgap = getHgap(), vgap = getVgap();
                int x = 0, y = 0;
                int rowh = 0;

                for (int i = 0 ; i < nmembers ; i++)
                {
                    Component m = target.getComponent(i);
                    if (m.isVisible())
                    {
                        Dimension d = (isMin)
                            ? m.getMinimumSize() : m.getPreferredSize();
                        // wrap to a new row once the viewport width is exceeded
                        if (x != 0 &&
                            widthConstraint != 0 &&
                            x + d.width > widthConstraint)
                        {
                            // The new row starts with this child: rowh becomes its height and y
                            // moves below the row just finished.
                            x = d.width;
                            y += vgap+rowh;
                            rowh = d.height;
                        }
                        else
                        {
                            if (x > 0) x += hgap;
                            x += d.width;
                            rowh = Math.max(rowh, d.height);
                        }
                        dim.width = Math.max(dim.width, x);
                        dim.height = Math.max(dim.height, y + rowh);
                    }
                }
                Insets insets = target.getInsets();
                dim.width += insets.left + insets.right + hgap*2;
                dim.height += insets.top + insets.bottom + vgap*2;
                return dim;
            }
        }
    }

    class ChannelBox extends Box
    {
        /**
         * start is the one-based first channel and num is how many channels the box holds.
         */
        ChannelBox(int start, int num)
        {
            super(BoxLayout.X_AXIS);
            // Struts of 6 pixels pad each block on both sides.
            add(createHorizontalStrut(6));
            for (int i=0; i<num; ++i)
            {
                JPanel lvl = new JPanel();
                // The level is filled in by updateLevels; "100" sizes the box for any level.
                JLabel level = new JLabel("100", JLabel.CENTER);
                // Fixing the preferred size now keeps it when the text later changes.
                level.setPreferredSize(level.getPreferredSize());
                // Labels are stored by zero-based channel: with start 7 and i 2, channel 9 goes to
                // index 8.
                levelsPanel.levelLabels[start+i-1] = level;
                lvl.add(level);
                // The border title is the one-based channel number.
                lvl.setBorder(BorderFactory.createTitledBorder(Integer.toString(start+i)));
                add(lvl);
            }
            add(createHorizontalStrut(6));
        }
    }
}
