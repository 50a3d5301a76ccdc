/*
 * Shows and edits a show's properties: the default fade time, the channel and dimmer counts, a
 * one-to-one patch option and whether changes to the show are allowed. Fields are loaded from the
 * application's current run-state show and kept in step by show and patch listeners. Any user edit
 * enables Reset, which reloads every field from the show, and showing the dialog runs Reset. OK
 * runs the checks in a fixed order, stopping at the first refusal to restore that field and stay
 * open; otherwise it writes each changed value inside one beginEdit/endEdit pair and hides the
 * dialog.
 */
package com.briroro.jchirp.GUI;

import com.briroro.jchirp.Model.Application;
import com.briroro.jchirp.Model.CueTime;
import com.briroro.jchirp.Model.Patch;
import com.briroro.jchirp.Model.Show;
import com.briroro.jchirp.swing.CCFormattedTextField;
import com.briroro.jchirp.swing.CommitListener;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatter;

/**
 * The superclass initializers call okListener, cancelListener and resetListener before this
 * constructor assigns the fields below, so those listeners must not touch the fields until they
 * run.
 */
public class PropertiesDialog extends OKDialog {
  final Application application;
  final JCheckBox editButton;
  final CCFormattedTextField fadeField;
  final JSpinner chanSpin, dimSpin;
  final JCheckBox patchButton;
  final JLabel editLabel, fadeLabel, chanLabel, dimLabel, patchLabel;
  public PropertiesDialog(Frame parent, Application application) {
    // Non-modal, and the last flag makes OK the root pane's default button, so Enter in a field
    // runs OK.
    super(parent, "Show Properties", false, true);
    this.application = application;

    // This is the inner panel supplied by OKDialog, so the separator and buttons stay outside this
    // grid.
    JPanel contentPane = this.getContentPane();
    GridBagLayout gridbag = new GridBagLayout();
    contentPane.setLayout(gridbag);

    editLabel = new JLabel("Changes to Show are: ");
    fadeLabel = new JLabel("Default Fade Time: ");
    chanLabel = new JLabel("Number of Channels: ");
    dimLabel = new JLabel("Number of Dimmers: ");
    patchLabel= new JLabel("Patch is: ");
    
    editButton = new JCheckBox("Allowed");
    fadeField = new CCFormattedTextField(new CueTime.Format(false));
    // Initial value 120, minimum 1, maximum 120, step 1, so the spinner never offers more than 120
    // channels; the real count is loaded from the patch below.
    chanSpin = new JSpinner(new SpinnerNumberModel(120,1,120,1));
    dimSpin = new JSpinner(new SpinnerNumberModel(120,1,120,1));
    patchButton = new JCheckBox("One to One");
    
    editButton.setMnemonic(KeyEvent.VK_A);
    fadeLabel.setDisplayedMnemonic(KeyEvent.VK_F);
    // Index 8 underlines the F of "Fade" in "Default Fade Time: "; without it the first f, at
    // index 2 in "Def", would be underlined.
    fadeLabel.setDisplayedMnemonicIndex(8);
    chanLabel.setDisplayedMnemonic(KeyEvent.VK_C);
    dimLabel .setDisplayedMnemonic(KeyEvent.VK_D);
    patchButton.setMnemonic(KeyEvent.VK_O);
    fadeField.setDragEnabled(true);

    this.addLabelTextRows(new JLabel[] { fadeLabel },
			  new JComponent[] { fadeField },
			  null, gridbag, contentPane);
    // And a separator
    {
      // REMAINDER makes the separator end its row, so the next label starts a fresh row.
      GridBagConstraints c = new GridBagConstraints();
      c.gridwidth = c.REMAINDER;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.insets = new Insets(3,0,3,0);
      contentPane.add(new JSeparator(), c);
    }
    this.addLabelTextRows(new JLabel[] { chanLabel, dimLabel },
			  new JComponent[] { chanSpin, dimSpin },
			  null, gridbag, contentPane);
    // And a separator
    {
      GridBagConstraints c = new GridBagConstraints();
      c.gridwidth = c.REMAINDER;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.insets = new Insets(3,0,3,0);
      contentPane.add(new JSeparator(), c);
    }
    this.addLabelTextRows(new JLabel[] { patchLabel },
			  new JComponent[] { patchButton },
			  null, gridbag, contentPane);
    this.addLabelTextRows(new JLabel[] { editLabel },
			  new JComponent[] { editButton },
			  null, gridbag, contentPane);
    // Add some flex.
    GridBagConstraints c = new GridBagConstraints();
    c.gridwidth = c.REMAINDER;
    c.fill = GridBagConstraints.HORIZONTAL;
    // The empty panel takes all spare height, keeping the rows packed at the top when the dialog
    // grows.
    c.weighty = 1;
    contentPane.add(new JPanel(), c);

    // Enable jazz
    editButton.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
	updateEnable();
      }
    });
    // Set the initial enable state
    this.updateEnable();

    // Create reset listeners
    ItemListener il = new ItemListener() {
      public void itemStateChanged(ItemEvent e) { updateReset(); }
    };
    CommitListener col = new CommitListener() {
      public void valueCommitted(ChangeEvent e) { updateReset(); }
    };
    ChangeListener chl = new ChangeListener() {
      public void stateChanged(ChangeEvent e) { updateReset(); }
    };
    editButton.addItemListener(il);
    fadeField.addCommitListener(col);
    chanSpin.addChangeListener(chl);
    dimSpin.addChangeListener(chl);
    patchButton.addItemListener(il);

    // Keep the fields in sync with the show:
    //    ugly hack to get the current values
    new Show.Adapter() {
      // Called at once with null to register with the current show and load its values; on a later
      // call it registers with whatever show the run state then holds and reloads.
      public void showAncestorChanged(ChangeEvent e) {
	PropertiesDialog.this.application.getRunState()
	  .show.addShowListener(this);
	showEditableChanged(e);
	showDefaultTimeChanged(e);
      }
      public void showEditableChanged(ChangeEvent e) { resetEdit(); }
      public void showDefaultTimeChanged(ChangeEvent e) { resetFade(); }
    }.showAncestorChanged(null);
    //    more ugly hack to get the current values
    new Patch.Adapter() {
      // The patch of the current show is used in the same way, and a channel change refreshes the
      // one-to-one box.
      public void patchAncestorChanged(ChangeEvent e) {
	PropertiesDialog.this.application.getRunState()
	  .show.patch.addPatchListener(this);
	patchNumChannelsChanged(e);
	patchNumDimmersChanged(e);
	patchChannelChanged(null);
      }
      public void patchNumChannelsChanged(ChangeEvent e) { resetChan(); }
      public void patchNumDimmersChanged(ChangeEvent e) { resetDim(); }
      public void patchChannelChanged(Patch.ChannelChangeEvent e) { resetPatch(); }
    }.patchAncestorChanged(null);
    // Finally, disable reset.
    resetAction.setEnabled(false);
    // When shown, reset contents
    addComponentListener(new ComponentAdapter() {
      public void componentShown(ComponentEvent e) {
	// Reopening the dialog discards unsaved edits by reloading every field from the show.
	resetAction.actionPerformed(null);
      }
    });
    pack();
  }
  protected ActionListener cancelListener() {
    return new ActionListener() {
      public void actionPerformed(ActionEvent e) { 
	PropertiesDialog.this.setVisible(false);
      }
    };
  }
  protected ActionListener okListener() {
    return new ActionListener() {
      public void actionPerformed(ActionEvent e) { 
	// Example: lowering channels from 120 to 100 asks to remove channels 101 through 120; on
	// Cancel the spinner goes back to 120, the later checks are skipped and the dialog stays open.
	if (!checkEdit()) resetEdit();
	else if (!checkFade()) resetFade();
	else if (!checkChan()) resetChan();
	else if (!checkDim()) resetDim();
	else if (!checkPatch()) resetPatch();
	else {
	  // Changing the counts resets the patch box through the patch listener, so its choice is
	  // read first.
	  boolean oneToOne = patchButton.isSelected();
	  // Every show change made by OK is made between this call and endEdit.
	  application.beginEdit();
	  setEdit();
	  setFade();
	  setChan();
	  setDim();
	  patchButton.setSelected(oneToOne);
	  setPatch();
	  application.endEdit();
	  // The count changes pass through patches that are not one-to-one, so the box's tick and
	  // enabled state are set from the patch once they are done.
	  patchButton.setSelected(getPatch());
	  updateEnable();
	  PropertiesDialog.this.setVisible(false);
	}
      }
    };
  }
  protected ActionListener resetListener() {
    return new ActionListener() {
      public void actionPerformed(ActionEvent e) { 
	// Each reset method does nothing when its field already matches the show.
	PropertiesDialog.this.resetEdit();
	PropertiesDialog.this.resetFade();
	PropertiesDialog.this.resetChan();
	PropertiesDialog.this.resetDim();
	PropertiesDialog.this.resetPatch();
	resetAction.setEnabled(false);
      }
    };
  }

  /** Update so that certain items are enabled/disabled based on the
   *  state of the editButton. */
  private void updateEnable() {
    boolean isEnabled = editButton.isSelected();
    fadeField.setEnabled(isEnabled); fadeLabel.setEnabled(isEnabled);
    chanSpin.setEnabled(isEnabled);  chanLabel.setEnabled(isEnabled);
    dimSpin.setEnabled(isEnabled);   dimLabel .setEnabled(isEnabled);
    // The patch box is enabled only when edits are allowed and the patch is not already
    // one-to-one, since ticking it can only make a patch one-to-one.
    isEnabled = isEnabled && !getPatch();
    patchButton.setEnabled(isEnabled); patchLabel.setEnabled(isEnabled);
  }

  private void updateReset() { resetAction.setEnabled(true); }

  private boolean checkEdit() { return true; }
  private boolean checkFade() { return true; }
  /**
   * Only a reduction prompts; closing the prompt returns a value other than OK_OPTION and counts
   * as a refusal.
   */
  private boolean checkChan() {
    int newnum = ((Number) chanSpin.getValue()).intValue();
    if (newnum>=getChan()) return true;
    int returnValue = JOptionPane.showConfirmDialog
      (this, "Are you sure you want to remove channels "+(newnum+1)+
       " through "+getChan()+" from the patch and all cues?",
       "Confirm Channel Removal", JOptionPane.OK_CANCEL_OPTION);
    return returnValue==JOptionPane.OK_OPTION;
  }
  private boolean checkDim() {
    int newnum = ((Number) dimSpin.getValue()).intValue();
    if (newnum>=getDim()) return true;
    int returnValue = JOptionPane.showConfirmDialog
      (this, "Are you sure you want to remove the patch for dimmers "+(newnum+1)+
       " through "+getDim()+"?",
       "Confirm Dimmer Removal", JOptionPane.OK_CANCEL_OPTION);
    return returnValue==JOptionPane.OK_OPTION;
  }
  private boolean checkPatch() {
    // A prompt appears only when the box is ticked and the current patch is not yet one-to-one.
    if (!patchButton.isSelected()) return true;
    if (getPatch()) return true;
    int returnValue = JOptionPane.showConfirmDialog
      (this, "Are you sure you want to reset the patch?",
       "Confirm Patch Reset", JOptionPane.OK_CANCEL_OPTION);
    return returnValue==JOptionPane.OK_OPTION;
  }
  private boolean getEdit() {
    return application.getRunState().show.isEditable();
  }
  private CueTime getFade() {
    return application.getRunState().show.getDefaultTime();
  }
  private int getChan() {
    Patch patch = application.getRunState().show.patch;
    return patch.getNumChannels();
  }
  private int getDim() {
    Patch patch = application.getRunState().show.patch;
    return patch.getNumDimmers();
  }
  private boolean getPatch() {
    // look for a one-to-one patch
    Patch patch = application.getRunState().show.patch;
    // Indices past the smaller count are not checked: with 3 channels and 5 dimmers only 0 to 2
    // are compared, and dimmers 3 and 4 may be patched anywhere. With a limit of 0 the patch
    // counts as one-to-one.
    int limit = Math.min(patch.getNumChannels(), patch.getNumDimmers());
    for (int i=0; i<limit; i++) {
      Set<Integer> dims = patch.getDimmersForChannel(i);
      Set<Integer> chans = patch.getChannelsForDimmer(i);
      // Channel i must drive exactly dimmer i, and dimmer i must be driven only by channel i;
      // channel 1 patched to dimmers {1, 2} fails here.
      if (dims.size()!=1 || !dims.contains(i)) return false;
      if (!dims.equals(chans)) return false;
    }
    return true;
  }

  private boolean sameEdit() {
    return getEdit()==editButton.isSelected();
  }
  private boolean sameFade() {
    return getFade().equals(fadeField.getValue());
  }
  private boolean sameChan() {
    // The null check keeps an empty spinner value from being unboxed.
    return chanSpin.getValue()!=null &&
      getChan()==((Number) chanSpin.getValue()).intValue();
  }
  private boolean sameDim() {
    return dimSpin.getValue()!=null &&
      getDim()==((Number) dimSpin.getValue()).intValue();
  }
  private boolean samePatch() {
    return getPatch()==patchButton.isSelected();
  }

  private void resetEdit() {
    if (sameEdit()) return;
    editButton.setSelected(getEdit());
  }
  private void resetFade() {
    if (sameFade()) return;
    fadeField.setValue(getFade());
  }
  private void resetChan() {
    if (sameChan()) return;
    chanSpin.setValue(new Integer(getChan()));
  }
  private void resetDim() {
    if (sameDim()) return;
    dimSpin.setValue(new Integer(getDim()));
  }
  private void resetPatch() {
    // The patch box's tick changes the patch box's enabled state too, so it is recomputed here.
    if (samePatch()) return;
    patchButton.setSelected(getPatch());
    this.updateEnable();
  }

  private void setEdit() {
    if (sameEdit()) return;
    application.getRunState().show.setEditable(editButton.isSelected());
  }
  private void setFade() {
    if (sameFade()) return;
    CueTime ct = (CueTime) fadeField.getValue();
    application.getRunState().show.setDefaultTime(ct);
    // The new fade time goes to both the show and the application.
    application.setDefaultTime(ct);
  }
  private void setChan() {
    if (sameChan()) return;
    int numChan = ((Number) chanSpin.getValue()).intValue();
    application.getRunState().show.patch.setNumChannels(numChan);
    // The chosen count is also stored on the application as its default channel count.
    application.setDefaultNumChannels(numChan);
  }
  private void setDim() {
    if (sameDim()) return;
    int numDim = ((Number) dimSpin.getValue()).intValue();
    application.getRunState().show.patch.setNumDimmers(numDim);
    // The chosen count is also stored on the application as its default dimmer count.
    application.setDefaultNumDimmers(numDim);
  }
  private void setPatch() {
    if (samePatch()) return;
    // Unticking the box leaves the patch unchanged; only a tick rewrites it.
    if (patchButton.isSelected()) {
      application.getRunState().show.patch.makeOneToOne();
    }
  }

  private void tweak(JFormattedTextField tf) {
    ((DefaultFormatter)tf.getFormatter()).setAllowsInvalid(false);
  }
}
