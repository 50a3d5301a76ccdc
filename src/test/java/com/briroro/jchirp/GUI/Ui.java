package com.briroro.jchirp.GUI;

import com.briroro.jchirp.Model.Application;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Test helper: runs code on the event thread and answers the dialogs it opens as a user would. */
class Ui {
    /**
     * Milliseconds that waitFor polls before failing.
     */
    static final long TIMEOUT = 20000;

    static MainWindow newWindow() {
        return call(() -> new MainWindow(new Application()));
    }

    static void edt(Runnable r) {
        call(() -> { r.run(); return null; });
    }

    static <T> T call(Callable<T> c) {
        FutureTask<T> task = new FutureTask<T>(c);
        // On the event thread the task runs inline. Queuing it there and then waiting on get would
        // block forever.
        if (SwingUtilities.isEventDispatchThread()) task.run();
        else SwingUtilities.invokeLater(task);
        try {
            return task.get();
        } catch (Exception e) {
            // Errors thrown on the event thread, assertion failures included, reach the test
            // thread here as the cause.
            throw new RuntimeException(e);
        }
    }

    /** Types text into a cell's editor and ends the edit, as Enter does. */
    static void type(JTable t, int row, int col, String text) {
        edt(() -> {
            t.editCellAt(row, col);
            ((JTextComponent) t.getEditorComponent()).setText(text);
            t.getCellEditor().stopCellEditing();
        });
    }

    /** Starts an action that opens modal dialogs, then gives each answer in turn: a button's text,
     *  a File for a file chooser, or what to do with the dialog. Returns once the action is done. */
    @SuppressWarnings("unchecked")
    static void answering(Runnable action, Object... answers) {
        FutureTask<Void> task = new FutureTask<Void>(action, null);
        // The action is queued rather than waited on, because its modal dialogs block until
        // answered. Called from the event thread, this would never see a dialog and would time
        // out.
        SwingUtilities.invokeLater(task);
        for (Object answer : answers) {
            JDialog dialog = waitFor(() -> modalDialog());
            edt(() -> {
                if (answer instanceof Consumer) {
                    ((Consumer<JDialog>) answer).accept(dialog);
                } else if (answer instanceof File) {
                    JFileChooser fc = find(dialog, JFileChooser.class, null);
                    fc.setSelectedFile((File) answer);
                    fc.approveSelection();
                } else {
                    find(dialog, AbstractButton.class, (String) answer).doClick();
                }
            });
            // Waits for the dialog to close, so the next answer cannot be given to the same dialog
            // again.
            waitFor(() -> dialog.isShowing() ? null : dialog);
        }
        try {
            // Rethrows anything the action threw once its dialogs are done.
            task.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The showing modal dialog, or null. */
    private static JDialog modalDialog() {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal())
                return (JDialog) w;
        return null;
    }

    static <T> T waitFor(Callable<T> c) {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < end) {
            T t = call(c);
            // Boolean false counts as not ready, so Boolean predicates can be polled the same as
            // lookups.
            if (t != null && !Boolean.FALSE.equals(t)) return t;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        throw new AssertionError("timed out");
    }

    static <T extends Component> T find(Container c, Class<T> type, String text) {
        // A non-null text casts each match to AbstractButton. For other types, such as
        // JFileChooser, pass null.
        return findWhere(c, type, t -> text == null || text.equals(((AbstractButton) t).getText()));
    }

    /** The toolbar button, or other button, that holds the action. */
    static AbstractButton button(Container c, Action action) {
        return findWhere(c, AbstractButton.class, b -> b.getAction() == action);
    }

    static <T extends Component> T findWhere(Container c, Class<T> type, Predicate<T> test) {
        // Depth-first search that returns the first match in component order, or null.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child)))
                return type.cast(child);
            if (child instanceof Container) {
                T t = findWhere((Container) child, type, test);
                if (t != null) return t;
            }
        }
        return null;
    }

    static void disposeAll() {
        // Also closes dialogs a failed test left open, so they cannot answer for the next test.
        edt(() -> { for (Window w : Window.getWindows()) w.dispose(); });
    }
}
