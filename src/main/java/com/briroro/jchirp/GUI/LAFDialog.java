/*
 * Lets the user choose a Swing look-and-feel from radio buttons, one per installed look-and-feel.
 * While building the list, the constructor registers GTK if it is missing. It then tries to set
 * each entry, drops any that throw, and writes the pruned list back to UIManager. Clicking a
 * button previews that look on this dialog only: the global look-and-feel is set briefly and then
 * restored. OK applies the selection to every frame and its owned windows, and packs each window
 * that is not Unpackable.
 */
package com.briroro.jchirp.GUI;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Dialog which allows you to change the Swing look-and-feel.
 */
public class LAFDialog extends OKDialog {
    /**
     * Each button's action command is a look-and-feel class name, which findButton and the OK
     * listener read.
     */
    ButtonGroup group;

    LAFDialog(Frame parent) {
        super(parent, "Look and Feel", false, true);
        JPanel contentPane = getContentPane();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        contentPane.add(new JLabel("Select a theme:", JLabel.LEFT));
        group = new ButtonGroup();

        final ActionListener previewListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The original look-and-feel is saved so the preview leaves the application's
                // global setting unchanged.
                LookAndFeel origLAF = UIManager.getLookAndFeel();
                try {
                    UIManager.setLookAndFeel(e.getActionCommand());
                } catch (Exception ex) {
                    // A look-and-feel that fails to load has its button disabled, and reset then
                    // reselects the active one.
                    findButton(e.getActionCommand()).setEnabled(false);
                    Toolkit.getDefaultToolkit().beep();
                    reset();
                    return;
                }
                // The dialog's components pick up their UI delegates while the previewed look is
                // current, and they keep that look after the original is restored.
                SwingUtilities.updateComponentTreeUI(LAFDialog.this);
                pack();
                try {
                    UIManager.setLookAndFeel(origLAF);
                } catch (Exception ex) {
                    assert (false);
                }
            }
        };

        // Scans the installed look-and-feels for the GTK class name.
        boolean seenGTK = false;
        for (Iterator it = 
                Arrays.asList(UIManager.getInstalledLookAndFeels()).iterator();
             it.hasNext();) {
            if (((UIManager.LookAndFeelInfo) it.next()).getClassName()
                    .equals("com.sun.java.swing.plaf.gtk.GTKLookAndFeel"))
                seenGTK = true;
        }

        // GTK is registered when absent; if its class cannot be set, the pruning loop below
        // removes it again.
        if (!seenGTK)
             UIManager.installLookAndFeel
                ("GTK", "com.sun.java.swing.plaf.gtk.GTKLookAndFeel");

        /* get installed look & feels (again) */
        ArrayList lafs = new ArrayList(
            Arrays.asList(UIManager.getInstalledLookAndFeels()));

        {
            /* prune any which return an exception when we install them */
            LookAndFeel curLAF = UIManager.getLookAndFeel();
        // Each entry is tested by setting it. Iterator.remove drops failures without breaking the
        // iteration, and the global look-and-feel changes during the loop until it is restored
        // below.
        for (Iterator it = lafs.iterator(); it.hasNext();)
            try {
                UIManager.setLookAndFeel
                    (((UIManager.LookAndFeelInfo) it.next()).getClassName());
            } catch (Exception ex) {
                it.remove();
            }
        try {
            UIManager.setLookAndFeel(curLAF);
        } catch (Exception ex) {
            assert (false);
        }
        }

        // Writing the pruned list back means later calls to getInstalledLookAndFeels return only
        // entries that loaded.
        UIManager.setInstalledLookAndFeels((UIManager.LookAndFeelInfo[])
            lafs.toArray(new UIManager.LookAndFeelInfo[lafs.size()]));

        UIManager.LookAndFeelInfo[] lafInfo =
            UIManager.getInstalledLookAndFeels();


        // Each button shows the entry's name and carries its class name as the action command.
        for (int i = 0; i < lafInfo.length; i++) {
            JRadioButton button = new JRadioButton(lafInfo[i].getName());
            button.setActionCommand(lafInfo[i].getClassName());
            group.add(button);
            contentPane.add(button);
            button.addActionListener(previewListener);
        }
        // Resetting on every show selects the active look-and-feel and discards any preview left
        // from an earlier visit.
        addComponentListener
            (new ComponentAdapter() {
                public void componentShown(ComponentEvent evt) {
                    reset();
                }
            });
        pack();
    }

    void reset() {
        String currentLAF = UIManager.getLookAndFeel().getClass().getName();
        findButton(currentLAF).setSelected(true);
        // Redraws the dialog in the active look-and-feel, replacing any previewed look.
        SwingUtilities.updateComponentTreeUI(this);
        pack();
    }

    /**
     *  Returns the button with the given action command. Returns null if not
     * found.
     */
    AbstractButton findButton(String className) {
        // A linear search that compares each button's action command with the class name.
        for (Enumeration e = group.getElements(); e.hasMoreElements();) {
            AbstractButton ab = (AbstractButton) e.nextElement();
            if (ab.getActionCommand().equals(className))
                return ab;
        }
        return null;
    }

    protected ActionListener okListener() {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String laf = group.getSelection().getActionCommand();

                try {
                    UIManager.setLookAndFeel(laf);
                } catch (Exception ex) {
                    assert (false);
                }

                // Frame.getFrames returns every frame the application created, so all top-level
                // windows and their owned windows are restyled.
                Frame[] frames = Frame.getFrames();

                for (int i = 0; i < frames.length; i++) {
                    SwingUtilities.updateComponentTreeUI(frames[i]);
                    // Unpackable windows manage their own size, so they keep it.
                    if (!(frames[i] instanceof Unpackable))
                        frames[i].pack();
                    Window[] owned = frames[i].getOwnedWindows();
                    for (int j = 0; j < owned.length; j++) {
                        SwingUtilities.updateComponentTreeUI(owned[j]);
                        if (!(owned[j] instanceof Unpackable))
                            owned[j].pack();
                    }
                }
                setVisible(false);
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


    
    /**
     * Opens the dialog with no parent next to a second plain frame, which OK restyles along with
     * the dialog.
     */
    public static void main(String[] args) {
        LAFDialog lafDialog = new LAFDialog(null);
        lafDialog.setVisible(true);
        JFrame otherFrame = new JFrame("yo yo!");
        otherFrame.setVisible(true);
    }

    /** Interface to be implemented by a window which manages its own size.
     * When the look and feel changes, windows of this kind are not
     * 'packed'; all other windows are.
     */
    interface Unpackable {}

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps the original
     * exception as its cause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)
                new NoClassDefFoundError().initCause(e);
        }
    }
}
// End LAFDialog.java
