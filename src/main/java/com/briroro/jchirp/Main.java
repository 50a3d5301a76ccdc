/*
 * Starts the program: it builds the application model and main window and shows the window at 870
 * by 500. If a first argument is given, it is opened as a file through the window's open action on
 * the Swing event thread.
 */
package com.briroro.jchirp;

import com.briroro.jchirp.GUI.MainWindow;
import com.briroro.jchirp.Model.Application;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class Main {
	public static void main(String[] args) {
		  // Makes the look and feel play all of its auditory cues, where it supports them.
		  UIManager.put("AuditoryCues.playList", UIManager.get("AuditoryCues.allAuditoryCues"));
			final Application application = new Application();
			MainWindow window = new MainWindow(application);
			window.setSize(870, 500);
			window.setVisible(true);
			if (args.length > 0) {
			String filename = args[0];
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
				    	// The filename is passed as the action command of a synthetic event sent
				    	// to the open action.
				    	window.openAction.actionPerformed(new ActionEvent(window, ActionEvent.ACTION_PERFORMED, filename));
					}
				});
			}
	}
}
