package com.briroro.jchirp.GUI;

import com.briroro.jchirp.swing.EqualHeightLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/** Class representing a content dialog with OK/Reset/Cancel. */
public abstract class OKDialog extends JDialog {

  /**
   * Panel that subclasses fill; getContentPane() returns it instead of the root pane's content
   * pane, so subclass content sits inside the bordered layout built below.
   */
  final JPanel contentPane = new JPanel();
  public OKDialog(Frame parent, String title, boolean isModal,
		  boolean useDefaultButton) {
    // Every dialog title gets the "JChirp: " prefix, so "Show Properties" becomes "JChirp: Show
    // Properties".
    super(parent, "JChirp: "+title, isModal);

    final JPanel superContent = new JPanel(new BorderLayout());
    // super.getContentPane() reaches the real root content pane; this class's own override would
    // return the inner panel instead.
    super.getContentPane().add(superContent);

    JPanel bottomPanel = new JPanel(new BorderLayout());
    JPanel commandButtonPanel = new JPanel(new EqualHeightLayout(5));

    superContent.add(bottomPanel, BorderLayout.SOUTH);
    // This places the subclass's panel in the center, with the separator and buttons in the south.
    superContent.add(this.getContentPane(), BorderLayout.CENTER);

    // A separator above the buttons makes things more readable
    JSeparator sep = new JSeparator();
    JPanel sepPanel = new JPanel(new BorderLayout());
    sepPanel.setBorder(BorderFactory.createEmptyBorder(5,0,5,0)); 
    sepPanel.add(sep);

    bottomPanel.add(sepPanel, BorderLayout.NORTH);
    bottomPanel.add(commandButtonPanel, BorderLayout.EAST);

    // The border is one pixel narrower on the bottom and right (12,12,11,11).
    superContent.setBorder(BorderFactory.createEmptyBorder(12,12,11,11));

    // The action fields are set by field initializers before this body runs, so a null here means
    // the subclass listener was null.
    if (okAction!=null) {
      JButton okButton = new JButton(okAction);
      commandButtonPanel.add(okButton);
      // The default button lets Enter trigger OK from anywhere in the dialog.
      if (useDefaultButton)
	this.getRootPane().setDefaultButton(okButton);
    }
    if (resetAction!=null) {
      JButton resetButton = new JButton(resetAction);
      commandButtonPanel.add(resetButton);
    }
    if (cancelAction!=null) {
      JButton cancelButton = new JButton(cancelAction);
      commandButtonPanel.add(cancelButton);
      // Escape is bound on the outer panel, so it fires whenever focus is inside the dialog.
      superContent.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
	.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),"cancel");
      superContent.getActionMap().put("cancel", cancelAction);
    }
    // Closing the window runs the same action as the Cancel button, so subclasses handle both in
    // one place; a dialog without Cancel is just hidden.
    this.addWindowListener(new WindowAdapter() {
	public void windowClosing(WindowEvent we) {
	  if (cancelAction!=null) cancelAction.actionPerformed(null);
	  else setVisible(false);
	}
    });
    // DO_NOTHING_ON_CLOSE leaves hiding or disposing to the cancel listener, if there is one, so
    // closing cannot skip it.
    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
  }
  public JPanel getContentPane() { return contentPane; }

  /** Retrieves the listener for the OK action.  Retrieved at object
   *  initialization time; changing the implementation later won't work. */
  protected abstract ActionListener okListener();
  /** Retrieves the listener for the cancel action.  Retrieved at
   *  object initialization time; changing the implementation later won't
   *  work. */
  protected abstract ActionListener cancelListener();

  /** Initialize the actions */
  protected final Action okAction = 
    makeAction("OK", Icons.OK, -1, okListener());
  /**
   * Fields initialize in source order, so the listeners are fetched as OK, Cancel, Reset. This
   * happens before any subclass constructor body runs, so those listeners must not depend on
   * subclass fields when they are created.
   */
  protected final Action cancelAction = 
    makeAction("Cancel", Icons.CANCEL, -1, cancelListener());
  protected final Action resetAction = 
    makeAction("Reset", Icons.RESET, KeyEvent.VK_R, resetListener());

  /** Retrieves the listener for the reset action.  Retrieved at
   *  object initialization time; changing the implementation later won't
   *  work. */
  protected ActionListener resetListener() { return null; }

  /** Create an action with given listener. */
  private static Action makeAction(String name, Icon icon, final int key, 
				   final ActionListener listener) {
    // A null listener leaves the action null, and the constructor then adds no button for it.
    if (listener==null) return null;
    return new AbstractAction(name, icon) {{
      // Only positive key codes become mnemonics; -1 means no mnemonic.
      if (key>0) putValue(MNEMONIC_KEY, new Integer(key));
    }
    public void actionPerformed(ActionEvent e) { listener.actionPerformed(e); }
    };
  }

  /** Add a list of rows of label/text fields to the given layout */
  protected void addLabelTextRows(JLabel[] labels,
				  JComponent[] textFields,
				  java.awt.Insets[] insets,
				  GridBagLayout gridbag,
				  Container container) {
    // A single constraints object is reused across rows; each field is reset per row before use.
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = c.EAST;
    final int numLabels = labels.length;
    for (int i = 0; i < numLabels; i++) {
      // When insets is non-null it must be at least as long as labels; otherwise rows keep the
      // default insets.
      if (insets!=null) c.insets = insets[i];
      // RELATIVE puts the label next to last in its row; REMAINDER below ends the row with the
      // field, which takes all extra width.
      c.gridwidth = c.RELATIVE;
      c.fill = GridBagConstraints.NONE;
      c.weightx = 0;
      gridbag.setConstraints(labels[i], c);
      container.add(labels[i]);
      
      c.gridwidth = c.REMAINDER;
      c.fill = c.HORIZONTAL;
      c.weightx = 1;
      gridbag.setConstraints(textFields[i], c);
      container.add(textFields[i]);
      
      // Linking the label to the field makes the label's mnemonic move focus to the field.
      labels[i].setLabelFor(textFields[i]);
    }
  }
}
