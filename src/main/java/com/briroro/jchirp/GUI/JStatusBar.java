package com.briroro.jchirp.GUI;

import com.briroro.jchirp.Model.Application;
import com.briroro.jchirp.Model.Cue;
import com.briroro.jchirp.Model.CueNumber;
import com.briroro.jchirp.Model.CueTime;
import com.briroro.jchirp.Model.RunState;
import com.briroro.jchirp.Model.Show;
import com.briroro.jchirp.swing.EqualHeightLayout;

import java.awt.BorderLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ChangeEvent;

/**
    The status bar: the horizontal bar which is towards the bottom of the
    window and has miscellaneous status information.
*/
public class JStatusBar extends JPanel {
    /* Backpointer to the Application framework. */
    final Application application;

    /* The cue select panel, on the left of the status bar. */
    final CueSelectPanel cueSelectPanel;

    /* The indicator panel, on the right of the status bar. */ 
    final IndicatorPanel indicatorPanel;

    /* The status message label. */
    final JLabel messageLabel;

    /* Shows a button's long description while the mouse is over it. */
    public final MouseListener mouseListener;


    
    /**
        Constructs the status bar for a given application.
    */
    JStatusBar(Application application) {
        // The greeting text set here must match the one in setStatusMessage, so the resting state
        // looks the same before and after any message has been shown.
        super(new BorderLayout());
        this.application = application;

        add(new JSeparator(), BorderLayout.NORTH);

        JPanel rhs = new JPanel(new BorderLayout());
        add(rhs, BorderLayout.CENTER);

        cueSelectPanel = new CueSelectPanel();
        add(cueSelectPanel, BorderLayout.WEST);

        indicatorPanel = new IndicatorPanel();
        rhs.add(indicatorPanel, BorderLayout.EAST);
        
        messageLabel = new JLabel("Chirp!  Cheap!", JLabel.CENTER);
        messageLabel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(3, 5, 3, 5),
            new SoftBevelBorder(BevelBorder.LOWERED)));
        messageLabel.setEnabled(false);
        rhs.add(messageLabel, BorderLayout.CENTER);

            // Shared with other components, which register it themselves; only buttons carrying an
            // Action change the message, so plain buttons leave it alone.
            mouseListener = new MouseAdapter() {
                public void mouseEntered(MouseEvent e) {process(e, true);}
                public void mouseExited(MouseEvent e) {process(e, false);}
                void process(MouseEvent e, boolean enter) {
                    if (e.getSource() instanceof AbstractButton)
                        updateStatus((AbstractButton) e.getSource(), enter);
                }
            };

        // Keyboard focus updates the message the same way hover does. The old owner is cleared
        // before the new one is shown, so when focus moves between two buttons the new button's
        // text is what remains.
        KeyboardFocusManager.getCurrentKeyboardFocusManager()
            .addPropertyChangeListener("focusOwner",
                new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent e) {
                        if (e.getOldValue() instanceof AbstractButton)
                            updateStatus((AbstractButton) e.getOldValue(),
                                false);
                        if (e.getNewValue() instanceof AbstractButton)
                            updateStatus((AbstractButton) e.getNewValue(),
                                true);
                    }
                });

    }

    /**
        Update the status based on an action belonging to a button.
        This method is used to update the status when
        components receive focus.
    */
    private void updateStatus(AbstractButton button, boolean gotFocus) {
        // A button with no Action has no long description, so it leaves the message unchanged.
        Action action = button.getAction();
        if (action != null)
            updateStatus(action, gotFocus);
    }

    /**
        Update the status based on an action belonging to a button.
        This method is used to update the status when
        components receive focus.
    */
    private void updateStatus(Action action, boolean gotFocus) {
        // Losing focus or hover always restores the greeting, whatever the description holds. A
        // disabled action's text is shown greyed.
        String message = (String) action.getValue(Action.LONG_DESCRIPTION);
        setStatusMessage(gotFocus ? message : null, action.isEnabled());
    }


    /**
        Sets the status message in the status bar.
    */
    public void setStatusMessage(String message, boolean isEnabled) {
        /* With no message, the default greeting is shown disabled. */
        if (message == null) {
            messageLabel.setText("Chirp!  Cheap!");
            messageLabel.setHorizontalAlignment(JLabel.CENTER);
            messageLabel.setEnabled(false);
        } else {
            messageLabel.setText(message);
            messageLabel.setHorizontalAlignment(JLabel.LEFT);
            messageLabel.setEnabled(isEnabled);
        }
    }

    


    /* This panel is on the left side of the status bar, and it contains
       the current cue and next cue information. */
    class CueSelectPanel extends JPanel {

        CueSelectPanel() {
            super(new BorderLayout());
            add(new JSeparator(JSeparator.VERTICAL), BorderLayout.CENTER);
            add(new CurrentCuePanel(), BorderLayout.WEST);
            add(new NextCuePanel(), BorderLayout.EAST);
        }
    }

    /* This panel is in the left part of the SelectPanel, and it contains 
       information about the current cue. */
    class CurrentCuePanel extends JPanel {
        final JLabel currentCueLabel;
        final JLabel currentTimeLabel;

        CurrentCuePanel() {
            // The cue number and time start as placeholders and are replaced as soon as the
            // listener's constructor calls update().
            super(new EqualHeightLayout(5));
            final JLabel label = new JLabel("Current Cue:", JLabel.RIGHT);
            currentCueLabel = new JLabel("1");
            currentTimeLabel = new JLabel("(0:00)");
            add(label);
            add(currentCueLabel);
            add(currentTimeLabel);

            // The listener is not stored. It stays alive only because the constructor registers it
            // with the run state and its cues.
            new CueInfoListener() {
                public void update() {
                    Cue currentCue = getRunState().getCurrentCue();
                    if (currentCue == null) {
                        currentCueLabel.setText("--");
                        currentTimeLabel.setText("(-:--)");
                    } else {
                        /* Update the cue number. */
                        String cueStr = currentCue.getCueNumber().toString();
                        // The text is compared before setting so that the frequent progress
                        // callbacks do not trigger needless relayout and repaint.
                        if (!cueStr.equals(currentCueLabel.getText()))
                            currentCueLabel.setText(cueStr);
                        /* Update the cue time. */
                        CueTime totalTime = totalCueTime(currentCue);
                        // The remaining time is the total scaled by the fraction still to run:
                        // with a 10 second total and progress 0.25, 7.5 seconds are shown.
                        CueTime timeLeft = totalTime.scale(
                            1.0f - getRunState().getProgress());
                        String timeStr =
                            "(" + timeLeft.toString(false) + ")";
                        if (!timeStr.equals(currentTimeLabel.getText()))
                            currentTimeLabel.setText(timeStr);
                    }
                }
            };
        }
    }

    /* This panel is in the right part of the SelectPanel, and 
       it contains information about the next cue, including its
       cue number and estimated total time. */
    class NextCuePanel extends JPanel {
        final JComboBox nextCueCombo;
        final JLabel nextTimeLabel;

        NextCuePanel() {
            super(new EqualHeightLayout(5));
            final JLabel label = new JLabel("Next Cue:", JLabel.RIGHT);
            // The combo box is editable, so a cue number can be typed as well as picked from the
            // list.
            nextCueCombo = new CueComboBox(application, false, false);
            nextCueCombo.setEditable(true);
            nextTimeLabel = new JLabel("(0:00)");

            add(label);
            add(nextCueCombo);
            add(nextTimeLabel);

            new CueInfoListener() {
                public void update() {
                    Cue nextCue = getRunState().getNextCue();
                    if (nextCue == null) {
                        nextCueCombo.setSelectedItem(null);
                        nextTimeLabel.setText("(-:--)");
                    } else {
                        /* Update the cue number in the combo box. */
                        CueNumber cn = nextCue.getCueNumber();
                        // Only a changed number is set. This limits the action events fired to the
                        // listener below, which would otherwise write the same cue back to the run
                        // state on every update.
                        if (!cn.equals(nextCueCombo.getSelectedItem()))
                            nextCueCombo.setSelectedItem(cn);

                        /* Update the estimated length of the next cue. */
                        String timeStr =
                            totalCueTime(nextCue).toString(false);
                        timeStr = "(" + timeStr + ")";
                        if (!timeStr.equals(nextTimeLabel.getText()))
                            nextTimeLabel.setText(timeStr);
                    }
                }
            };

            nextCueCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The item is cast to CueNumber, so an edited entry must come back from the
                    // combo box as a CueNumber; a null item is passed through to setNextCue as it
                    // stands.
                    CueNumber cn =
                        (CueNumber) nextCueCombo.getSelectedItem();
                    RunState runState = application.getRunState();
                    runState.setNextCue(cn);
                }
            });
        }
    }


    /* Return the estimated total time for playing a cue.
       It's the maximum of the up time and
       the sum of the down time and delay time.
     */
    static CueTime totalCueTime(Cue cue) {
        // The down fade and its delay run one after the other, while the up fade runs alongside
        // them. For example, up 5, down 3 and delay 4 gives 7, since 3 + 4 is more than 5.
        return cue.getTotalTime();
    }

    
    /* Listener for the current and next cue progress
       panels in the status bar. */ 
    abstract class CueInfoListener 
            implements RunState.Listener {
        /**
         * These are the cues this listener is currently attached to, so it can detach from exactly
         * them when the current or next cue changes.
         */
        Cue oldCurCue;
        Cue oldNextCue;

        /** Listens to changes to cue information. */
        final Cue.Listener cueListener =
            new Cue.Adapter() {
                public void cueInfoChanged(Cue.ChangeEvent event) {
                    update();
                }
            };

        abstract protected void update();

        CueInfoListener() {
            // Calling this with a null event registers with the run state and fills the display
            // once. Subclasses' update() therefore runs during construction, before any field of
            // the subclass's own initializers are set.
            runStateAncestorChanged(null);
        }

        protected RunState getRunState() {
            return application.getRunState();
        }

        /**
         * The old cues are detached before the new ones are attached. Without that, a cue left
         * behind would keep calling update(), and a cue that stays would be attached twice.
         */
        private void updateListener() {
            if (oldCurCue != null)
                oldCurCue.removeCueListener(cueListener);
            if (oldNextCue != null)
                oldNextCue.removeCueListener(cueListener);

            RunState runState = getRunState();
            oldCurCue = runState.getCurrentCue();
            if (oldCurCue != null)
                oldCurCue.addCueListener(cueListener);

            oldNextCue = runState.getNextCue();
            if (oldNextCue != null)
                oldNextCue.addCueListener(cueListener);
        }

        public void runStateAncestorChanged
                (ChangeEvent event) {
            // The listener re-registers with whatever run state the application now holds, so that
            // changes on the replaced state stop reaching it.
            getRunState().addRunStateListener(this);
            runStateFaderChanged(event);
        }

        public void runStateFaderChanged
                (ChangeEvent event) {
            updateListener();
            update();
        }

        public void runStateCueProgress(ChangeEvent event) {
            update();
        }
    }



    /*
        This panel is on the right side of the status bar.
        From left to right, it contains:
            the clock, 
            the lock indicator,
            the unsaved changes indicator.
     */
    class IndicatorPanel extends JPanel {
        final JLabel dirtyLabel;
        final JLabel lockLabel;

        IndicatorPanel() {
            super(new EqualHeightLayout(5));
            dirtyLabel = new JLabel("*", JLabel.CENTER);
            final JLabel timeLabel = new JTimeLabel(JLabel.CENTER);
            lockLabel = new JLabel(Icons.LOCKED);
            add(timeLabel);
            add(lockLabel);
            add(dirtyLabel);
            // The lock label starts with the locked icon, but this call immediately sets both
            // indicators from the show's real state.
            showListener.showAncestorChanged(null);
        }


        /** Listens to change in whether the show is editable or dirty
         *  and updates the dirty indicator and lock icons.
         */
        final Show.Listener showListener =
            new Show.Adapter() {
                private Show getShow() {
                    return application.getRunState().show;
                }
                public void showAncestorChanged(ChangeEvent e) {
                    // The listener attaches itself to the current show. When the show is replaced,
                    // this is called again to follow the new one.
                    getShow().addShowListener(this);
                    showDirtyChanged(e);
                    showEditableChanged(e);
                }

                public void showDirtyChanged(ChangeEvent e) {
                    boolean dirty = getShow().isDirty();
                    // If either icon is missing, text is used for both states so the indicator
                    // never mixes an icon with text.
                    if (Icons.DIRTY == null || Icons.NOT_DIRTY == null) {
                        dirtyLabel.setText(dirty ? "!" : " ");
                        dirtyLabel.setIcon(null);
                    } else {
                        dirtyLabel.setText(null);
                        dirtyLabel.setIcon(dirty ?
                            Icons.DIRTY : Icons.NOT_DIRTY);
                    }
                    dirtyLabel.setToolTipText(dirty ?
                        "There are unsaved changes to the show." : null);
                }
                public void showEditableChanged(ChangeEvent e) {
                    boolean lock = getShow().isEditable();
                    if (Icons.UNLOCKED == null || Icons.LOCKED == null) {
                        // Blank spaces keep the label about the width of "LOCKED", so the panel
                        // does not resize when the lock state toggles.
                        lockLabel.setText(lock ? "      " : "LOCKED");
                        lockLabel.setIcon(null);
                    } else {
                        lockLabel.setText(null);
                        lockLabel.setIcon(lock ?
                            Icons.UNLOCKED : Icons.LOCKED);
                    }
                    lockLabel.setToolTipText(lock ?
                        "Show is unlocked: changes are allowed." :
                        "Show is locked: changes are not allowed.");
                    // The label is shown enabled only while the show is locked, which draws
                    // attention to the locked state.
                    lockLabel.setEnabled(!lock);
                }
            };
    }
}

// End of JStatusBar.java
