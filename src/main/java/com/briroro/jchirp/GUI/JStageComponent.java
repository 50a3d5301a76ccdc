package com.briroro.jchirp.GUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JViewport;
import javax.swing.SpinnerNumberModel;

public class JStageComponent extends JPanel
{
    JStageComponent()
    {
        super(new BorderLayout());

        LevelsPanel levelsPanel  = new LevelsPanel();
        JScrollPane scrollPane = new JScrollPane(levelsPanel);
        // The panel needs the viewport so its preferred width can follow the visible width.
        levelsPanel.setViewport(scrollPane.getViewport());
        add(scrollPane, BorderLayout.CENTER);
        ButtonBar buttonBar = new ButtonBar();
        add(buttonBar, BorderLayout.SOUTH);
        JMasterSlider masterSlider = new JMasterSlider();
        add(masterSlider, BorderLayout.EAST);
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
            // The spinner allows 1 to 120 and the level 0 to 100.
            JComboBox channelLabel = new JComboBox(new String[]{"Channel",
                                                                "Dimmer"});
            JSpinner channelSpinner = new JSpinner(new
                SpinnerNumberModel(1, 1, 120, 1));
            JLabel levelLabel = new JLabel("Level:");
            JSpinner levelSpinner = new JSpinner(new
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
        }
    }
    class LevelsPanel extends JPanel
    {
        MyFlowLayout layout;
        JViewport viewport;

        LevelsPanel()
        {
            this(new MyFlowLayout(FlowLayout.LEFT));
        }
        private LevelsPanel(MyFlowLayout layout)
        {
            super(layout);
            final int MAX_CHANNELS = 48;
            final int BLOCK_SIZE   =  6;
            // With 48 channels in blocks of 6 this makes eight boxes, 1-6 through 43-48. The min()
            // shortens the last block when the count is not a multiple of the block size.
            for (int i=1; i<=MAX_CHANNELS; i+=BLOCK_SIZE)
                add(new ChannelBox(i, Math.min(BLOCK_SIZE, MAX_CHANNELS+1-i)));
            this.layout = layout;
        }

        void setViewport(JViewport viewport)
        {
            this.viewport = viewport;
        }

        public Dimension getPreferredSize()
        {
            if (viewport != null)
            {
                // Keeps the wrap width equal to the viewport, so boxes wrap to new rows instead of
                // scrolling sideways.
                layout.setWidthConstraint(viewport.getWidth());
            }
            return super.getPreferredSize();
        }
    }
    /**
     * FlowLayout that reports a size with wrapped rows when a width constraint is set, so a scroll
     * pane gets a true height. A constraint of 0 means one single row.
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

        private Dimension layoutSize(Container target, boolean isMin)
        {
            // Holds the tree lock, like FlowLayout does, so components do not change while being
            // measured.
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
                // Adds one gap on each side, in the same way FlowLayout does.
                dim.width += insets.left + insets.right + hgap*2;
                dim.height += insets.top + insets.bottom + vgap*2;
                return dim;
            }
        }
    }

    class ChannelBox extends Box
    {
        ChannelBox(int start, int num)
        {
            super(BoxLayout.X_AXIS);
            add(createHorizontalStrut(6));
            for (int i=0; i<num; ++i)
            {
                JPanel lvl = new JPanel();
                // Every level shows 55 for now.
                lvl.add(new JLabel(Integer.toString(55), JLabel.CENTER));
                lvl.setBorder(BorderFactory.createTitledBorder(Integer.toString(start+i)));
                add(lvl);
            }
            add(createHorizontalStrut(6));
        }
    }
}
