/*
 * Builds the Master control, a vertical 0 to 100 percent slider above a B/O toggle, and turns a
 * stage level into the level shown through them. The slider's tooltip follows its value, and while
 * B/O is down the slider is disabled. scale reads both controls each time it is called, so a view
 * that wants to redraw listens to the same slider and button. A nested Dictionary gives fixed
 * slider labels keyed by tens.
 */
package com.briroro.jchirp.GUI;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Dictionary;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JMasterSlider extends JPanel
{
    final JSlider slider;
    final JToggleButton boButton;

    JMasterSlider()
    {
        GridBagLayout gridBag = new GridBagLayout();
        setLayout(gridBag);
        GridBagConstraints c = new GridBagConstraints();

        // The label, and the slider after it because gridwidth is still REMAINDER, each take a
        // whole row of the grid.
        c.fill = c.HORIZONTAL;
        c.gridwidth = c.REMAINDER;
        JLabel label = new JLabel("Master", JLabel.CENTER);
        add(label, c);

        slider = new JSlider(JSlider.VERTICAL, 0, 100, 100);
        slider.setMajorTickSpacing(25);
        slider.setMinorTickSpacing(5);
        slider.setPaintTicks(true);
        slider.setToolTipText("100%");
        c.fill = c.VERTICAL;
        // Weight 1 gives the slider all spare height, so it stretches with the panel.
        c.weighty = 1.0;
        add(slider, c);

        boButton = new JToggleButton("B/O");
        // Fresh constraints drop the vertical fill and the weight, so the button keeps its own
        // size.
        c = new GridBagConstraints();
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(3, 3, 3, 3);
        add(boButton, c);

        setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

        slider.addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    slider.setToolTipText(slider.getValue()+"%");
                }
            });

        boButton.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    // Disabling keeps the slider's value, so releasing B/O brings back the same
                    // scaling.
                    slider.setEnabled(!boButton.isSelected());
                }
            });
    }

    /**
     * The level shown for a stage level: scaled by the slider, or 0 while B/O is down; 55 at 50
     * shows 28.
     */
    int scale(int level)
    {
        return boButton.isSelected() ? 0 : Math.round(level * slider.getValue() / 100.0f);
    }

    // To make the labels for sliders
    static class TenLabels extends Dictionary
    {
        /**
         * Label i reads the number i and stands for key 10*i, so the keys run from 0 to 100.
         */
        JLabel[] labels = new JLabel[11];
        TenLabels()
        { for(int i=0; i<labels.length; i++) labels[i] = new JLabel(""+i); }
        public int size() { return labels.length; }
        public Enumeration elements() { return new LabelEnumeration(false); }
        public Enumeration keys() { return new LabelEnumeration(true); }
        /**
         * Integer division maps a key between tens to the lower label: key 25 gives the label "2".
         */
        public Object get(Object key) { return labels[((Integer)key).intValue()/10]; }
        public boolean isEmpty() { return false; }
        public Object put(Object key, Object value) { throw new RuntimeException(); }
        public Object remove(Object key) { throw new RuntimeException(); }
        class LabelEnumeration implements Enumeration
        {
            final boolean keys;
            private int i = 0;
            LabelEnumeration(boolean keys) { this.keys = keys; }
            public boolean hasMoreElements() { return i < labels.length; }
            public Object nextElement()
            { return (keys) ? new Integer(10*i++) : labels[i++]; }
        }
    }
}
