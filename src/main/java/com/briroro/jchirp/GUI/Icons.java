/*
 * Holds the program's icon constants, all built when the class loads, through one lookup that
 * tries several resource locations in a fixed order. A constant is null when no location holds its
 * image. Several constants reuse another constant's object, so those names share one Icon
 * instance.
 */
package com.briroro.jchirp.GUI;

import java.net.URL;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * <code>Icons</code> provides constants that name icons, a
 * centralization of icon assignments, and a procedure for
 * loading icons from resources.
 */
public abstract class Icons {

	/**
	 * if false, use just icons.  If true, use text labels.
	 *
	 * @see #USE_BIG_ICONS
	 */
	public static final boolean BUTTONS_WITH_TEXT = false;

	/**
	 * true if you want to use big icons everywhere;
	 * false if you want to use 16x16 icons in most places.
	 */
	public static final boolean USE_BIG_ICONS = true;

	/**
	 * When false, gtkIcon returns null at once and the GTK stock location is skipped.
	 */
	public static final boolean USE_GTK = true;

	/**
	 * May be null if none of the resource locations has the image.
	 */
	public static final Icon PLUS = stdIcon("add_16.png");

	public static final Icon MINUS = stdIcon("remove_16.png");

	public static final Icon YES = stdIcon("yes_20.png");

	public static final Icon NO = stdIcon("no_20.png");

	public static final Icon CLEAR = stdIcon("clear_24.png");

	public static final Icon OK = stdIcon("ok_20.png");

	/**
	 * Same object as CLEAR.
	 */
	public static final Icon RESET = Icons.CLEAR;

	public static final Icon APPLY = stdIcon("apply_20.png");

	public static final Icon CANCEL = stdIcon("cancel_20.png");

	public static final Icon ABOUT = stdIcon("general/About16.gif");

	public static final Icon COPY = stdIcon("copy_16.png");

	public static final Icon CUT = stdIcon("cut_16.png");

	public static final Icon DELETE = stdIcon("trash_16.png");

	public static final Icon EXIT = stdIcon("exit_16.png");

	public static final Icon NEW = stdIcon("new_16.png");

	public static final Icon OPEN = stdIcon("open_16.png");

	public static final Icon PAGE_SETUP = stdIcon("general/PageSetup16.gif");

	public static final Icon PASTE = stdIcon("paste_16.png");

	public static final Icon PREFERENCES = stdIcon("preferences_16.png");

	public static final Icon PRINT = stdIcon("print_16.png");

	public static final Icon PROPERTIES = stdIcon("properties_16.png");

	public static final Icon REDO = stdIcon("redo_16.png");

	public static final Icon REVERT = stdIcon("revert_16.png");

	public static final Icon SAVE = stdIcon("save_16.png");

	public static final Icon SAVE_AS = stdIcon("save_as_16.png");

	public static final Icon UNDO = stdIcon("undo_16.png");

	public static final Icon CUE_FIRST = stdIcon("first_16.png");

	public static final Icon CUE_GO = stdIcon("right_arrow_16.png");

	public static final Icon CUE_HALT = stdIcon("stop_16.png");

	public static final Icon CUE_BACK = stdIcon("left_arrow_16.png");

	public static final Icon CUE_JUMP = stdIcon("jump_to_16.png");

	public static final Icon CUE_RECORD = stdIcon("yes_16.png");

	/**
	 * The cue delete and insert icons reuse the MINUS and PLUS objects, so both insert actions
	 * show the same image.
	 */
	public static final Icon CUE_DELETE = Icons.MINUS;

	public static final Icon CUE_INSERT_AFTER = Icons.PLUS;

	public static final Icon CUE_INSERT_BEFORE = Icons.PLUS;

	
	public static final Icon LOCKED = stdIcon("dialog_error_16.png");

	public static final Icon UNLOCKED = stdIcon("yes_16.png");

	/**
	 * Dirty state reuses the NO and YES objects.
	 */
	public static final Icon DIRTY = Icons.NO;

	public static final Icon NOT_DIRTY = Icons.YES;

	
	public static final Icon THEME = stdIcon("gnome-ccthemes-16.png");
	
	/**
	 * Declared as ImageIcon rather than Icon, so callers can get its Image directly.
	 */
	public static final ImageIcon MAIN_WINDOW = stdIcon("gnome-ccthemes-lav-48.png");

	// Prefers a 24-pixel variant of a 16-pixel name, then tries GTK stock, toolbar graphics and local resources.
	private static ImageIcon stdIcon(String s) {
		ImageIcon icon = null;
		// Example: "add_16.png" first tries "add_24.png" through the whole chain. The new name no
		// longer contains "16", so the recursion stops after one level, and the 16 name is used
		// only if no 24 variant is found.
		if (s.indexOf("16") >= 0) {
			icon = stdIcon(replaceAll(s, "16", "24"));
		}
		// The first location that finds the image wins: GTK stock, then toolbar graphics, then
		// resources beside this class.
		if (icon == null) icon = gtkIcon(s);
		if (icon == null) icon = metalIcon(s);
		if (icon == null) icon = localIcon(s);
		return icon;
	}

	private static ImageIcon gtkIcon(String s) {
		if (!USE_GTK) {
			return null;
		}
		// "add_24.png" becomes "gtk/stock-icons/stock_add_24.png" on the system class path.
		String imgLocation = "gtk/stock-icons/stock_" + s;
		// A missing resource gives a null URL, and the chain moves to the next location instead of
		// failing.
		URL imageURL = ClassLoader.getSystemResource(imgLocation);
		return imageURL == null ? null : new ImageIcon(imageURL);
	}

	private static ImageIcon metalIcon(String s) {
		String imgLocation = "toolbarButtonGraphics/" + s;
		URL imageURL = ClassLoader.getSystemResource(imgLocation);
		return imageURL == null ? null : new ImageIcon(imageURL);
	}

	private static ImageIcon localIcon(String s) {
		// A relative name is resolved against this class's package folder on the class path.
		URL imageURL = Icons.class.getResource(s);
		return imageURL == null ? null : new ImageIcon(imageURL);
	}

	private static
	String replaceAll(String str, String regex, String replacement) {
		return Pattern.compile(regex).matcher(str).replaceAll(replacement);
	}
}
