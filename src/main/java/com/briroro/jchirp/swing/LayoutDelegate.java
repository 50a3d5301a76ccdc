/*
 * Forwards every LayoutManager2 call unchanged to one wrapped layout manager. Subclasses override
 * only the calls they need to change, such as how components are added, and inherit the rest.
 */
package com.briroro.jchirp.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;

/** Class which delegates Layout functions to an instance of
 *  LayoutManager2.  Subclasses ensure that addLayoutComponent is
 *  policed.
 */

public abstract class LayoutDelegate<L extends LayoutManager2>
    implements LayoutManager2 {
    /**
     * Set once at construction and visible to subclasses, so an override can call it directly with
     * its own arguments.
     */
    protected final               L                layout;
    /**
     * Package-private, so only classes in this package can subclass.
     */
    LayoutDelegate(L layout) {
	this.layout = layout;
    }
    public void    addLayoutComponent(String name, Component comp) {
	layout.addLayoutComponent(name, comp);
    }
    public void    layoutContainer(Container parent) {
	layout.layoutContainer(parent);
    }
    public Dimension  minimumLayoutSize(Container parent) {
	return layout.minimumLayoutSize(parent);
    }
    public Dimension  preferredLayoutSize(Container parent) {
	return layout.preferredLayoutSize(parent);
    }
    public void    removeLayoutComponent(Component comp) {
	layout.removeLayoutComponent(comp);
    }
    /**
     * Constraints are passed through as given. An override can replace them before they reach the
     * wrapped manager.
     */
    public void    addLayoutComponent(Component comp, Object constraints) {
	layout.addLayoutComponent(comp, constraints);
    }
    public float   getLayoutAlignmentX(Container target) {
	return layout.getLayoutAlignmentX(target);
    }
    public float   getLayoutAlignmentY(Container target) {
	return layout.getLayoutAlignmentY(target);
    }
    public void    invalidateLayout(Container target) {
	layout.invalidateLayout(target);
    }
    public Dimension  maximumLayoutSize(Container target) {
	return layout.maximumLayoutSize(target);
    }

}
