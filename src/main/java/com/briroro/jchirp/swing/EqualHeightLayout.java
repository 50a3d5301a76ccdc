package com.briroro.jchirp.swing;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/** Ensures that anything put in this panel will match the preferred
 *  height of any other component put in the same panel. 
 */
public class EqualHeightLayout extends LayoutDelegate<GridBagLayout> {
    /**
     * One set of constraints for every component; the vertical fill matches each height to the
     * row's tallest.
     */
    GridBagConstraints          constraints = new GridBagConstraints();
    public EqualHeightLayout() { this(0); }
    public EqualHeightLayout(int padx) {
	super(new GridBagLayout());
	constraints.fill = GridBagConstraints.VERTICAL;
	// An odd padx puts the extra pixel on the right: 5 gives 2 on the left and 3 on the right.
	int half = padx/2;
	constraints.insets = new Insets(0, half, 0, padx - half);
    }
    public void addLayoutComponent(String name, Component comp) {
	// Routed to the constraints form, so the given name is dropped and the shared constraints
	// apply.
	addLayoutComponent(comp, name);
    }
    public void addLayoutComponent(Component comp, Object ignore) {
	// Any constraints passed in are ignored.
	layout.addLayoutComponent(comp, constraints);
    }
}
