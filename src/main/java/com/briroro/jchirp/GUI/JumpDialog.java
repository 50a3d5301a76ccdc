/*
 * Lets the user pick a cue number in an editable cue combo box and then run it. Each time the
 * dialog is shown, the combo box is preset to the run state's next cue. OK hides the dialog, sets
 * the chosen number as the next cue, and then calls go on the run state. Cancel only hides the
 * dialog and leaves the run state untouched.
 */
package com.briroro.jchirp.GUI;

import com.briroro.jchirp.Model.Application;
import com.briroro.jchirp.Model.Cue;
import com.briroro.jchirp.Model.CueNumber;
import com.briroro.jchirp.Model.RunState;

import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
    Dialog to choose a cue and jump to it. 
*/
public class JumpDialog extends OKDialog {
    final Application application;
    final CueComboBox ccb;


    JumpDialog(Frame parent, Application application) {
        super(parent, "Jump to Cue...", false, false);
        this.application = application;
        JPanel contentPane = getContentPane();
        GridBagLayout gridBag = new GridBagLayout();
        contentPane.setLayout(gridBag);

        JLabel label = new JLabel("Jump to Cue: ");
        ccb = new CueComboBox(application, false, false);
        // Being editable, the combo box accepts a typed cue number as well as a picked one.
        ccb.setEditable(true);

        addLabelTextRows
            (new JLabel[] {label}, new JComponent[] {ccb}, 
             null, gridBag, contentPane);
        // The preset runs on every show, not only the first, so the choice tracks the run state.
        // When there is no next cue, the previous selection stays.
        addComponentListener
            (new ComponentAdapter() {
                public void componentShown(ComponentEvent e) {
                    Cue cue = application.getRunState().getNextCue();
                    if (cue != null)
                        ccb.setSelectedItem(cue.getCueNumber());
                }
            });
        pack();
    }


    
    protected ActionListener okListener() {
        return
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The dialog is hidden before the cue starts.
                    setVisible(false);
                    RunState runState = application.getRunState();
                    // The next cue is set first so that the following go call acts on the chosen
                    // cue number.
                    runState.setNextCue
                        ((CueNumber) ccb.getSelectedItem());
                    runState.go();
                }
            };
    }

    
    protected ActionListener cancelListener() {
        return
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setVisible(false);
                }
           };
    }
}

// End of JumpDialog.java
