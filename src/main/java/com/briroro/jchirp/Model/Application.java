/*
 * Holds the show being run (inside a run-state), the user's preferences and the undo history, and
 * tells registered listeners when any of the three changes. Preferences are read straight from a
 * java.util.prefs node shared by all instances, and each setter writes and flushes only on a real
 * change. New, open and restore each build a run-state from the new show and the previous
 * run-state, then fire a run-state event. An internal listener forwards that event to the
 * run-state being replaced. Undo steps are pairs of whole-show byte snapshots taken between the
 * outermost beginEdit and endEdit.
 */
package com.briroro.jchirp.Model;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.ParseException;
import java.util.Arrays;
import java.util.EventListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.prefs.BackingStoreException;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoManager;

public class Application {
    
    // RUN-STATE
    
    RunState runState;
    
    // PREFERENCES
    
    private static final Preferences prefs = Preferences.userNodeForPackage(Application.class);
    {
        // This block is an instance initializer on a static node, so every Application constructed
        // adds one more listener to the shared preferences node.
        // Preference events come on the preferences' own thread; the listeners are told on the
        // GUI thread, which alone adds and removes them.
        prefs.addPreferenceChangeListener(new PreferenceChangeListener() {
            public void preferenceChange(PreferenceChangeEvent evt) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() { fireApplicationPrefsChanged(); }
                });
            }
        });
    }

    // CONSTRUCTOR
    
    public Application() {
        // Must exist before the first addApplicationListener call just below.
        listenerList = new LinkedList<Listener>();
        
        // pass on run-state changes to the previous run-state
        addApplicationListener(new Adapter() {
           // Captured when the adapter is built, before runState is assigned below, so it starts
           // as null. The first event therefore only records the default run-state, and each later
           // event is passed to the run-state being replaced.
           RunState oldRunState = runState; 
           public void applicationRunStateChanged(final ChangeEvent e) {
               if(oldRunState != null)
                   oldRunState.fireRunStateAncestorChanged(e);
               oldRunState = runState;
           }
        });
        
        // create default run-state
        runState = new RunState(this);
        
        // send out initial changed events
        fireApplicationRunStateChanged();
        // Only the internal adapter is registered at this point, so listeners added later get no
        // replay of these events.
        fireApplicationPrefsChanged();
    }
    
    // RUN-STATE
    
    public RunState getRunState() { return runState; }
    
    // PREFERENCES MANAGEMENT
    
    public int getDefaultNumDimmers() { return prefs.getInt("NUM_DIMMERS", 120); }
    public int getDefaultNumChannels() { return prefs.getInt("NUM_CHANNELS", 120); }
    /**
     * Tries the stored string first, then the built-in "3" (30 tenths). A stored value that fails
     * to parse falls through to 3 seconds, so the exception below fires only if the fallback
     * itself fails to parse.
     */
    public CueTime getDefaultTime() {
        final String DEFAULT = "3";
        final String[] options = {
            prefs.get("DEFAULT_TIME", DEFAULT),
            DEFAULT
        };
        for(int i = 0; i < options.length; i++)
            try {
                return CueTime.valueOf(options[i]);
            } catch(final ParseException pe) {
                continue;
            }
        throw new RuntimeException("Bad default for default cue time");
    }
    public File getDefaultShowDirectory() {
        // Returns null both when nothing is stored and when the stored path no longer names an
        // existing directory.
        final String path = prefs.get("SHOW_DIR", null);
        if(path == null)
            return null;
        final File f = new File(path);
        if(!f.isDirectory())
            return null;
        return f;
    }
    public boolean isSilent() { return prefs.getBoolean("SILENT_MODE", false); }
    
    public void setDefaultNumDimmers(final int defaultNumDimmers) {
        // Each setter skips the write and flush when the value is unchanged; a real write later
        // reaches listeners through the preference listener set up above.
        if(getDefaultNumDimmers() == defaultNumDimmers) return; // ignore no-change
        prefs.putInt("NUM_DIMMERS", defaultNumDimmers);
        flush();
    }
    public void setDefaultNumChannels(final int defaultNumChannels) {
        if(getDefaultNumChannels() == defaultNumChannels) return; // ignore no-change
        prefs.putInt("NUM_CHANNELS", defaultNumChannels);
        flush();
    }
    public void setDefaultTime(final CueTime defaultTime) {
        if(getDefaultTime().equals(defaultTime)) return; // ignore no-change
        prefs.put("DEFAULT_TIME", defaultTime.toString());
        flush();
    }
    public void setDefaultShowDirectory(final File showDir) {
        // Null and a missing directory compare equal. If the stored path is no longer a directory,
        // the getter reports null, so passing null returns here and leaves that path stored.
        if((showDir == null ? getDefaultShowDirectory() == null : showDir.equals(getDefaultShowDirectory()))) return; // ignore no-change        
        if(showDir == null) prefs.remove("SHOW_DIR");
        else prefs.put("SHOW_DIR", showDir.toString());
        flush();
    }
    public void setSilent(final boolean isSilent) {
        if(isSilent() == isSilent) return; // ignore no-change
        prefs.putBoolean("SILENT_MODE", isSilent);
        flush();
    }
    
    // FILE NEW/OPEN/SAVE
    
    public void newShow() {
        // Undo snapshots belong to the replaced show, so history is cleared after the run-state
        // event.
        runState = new RunState(new Show(this), runState);
        fireApplicationRunStateChanged();
        discardEdits();
    }
    
    public boolean openShow(final File file) {
        final Show show = Show.load(file);
        // A failed load changes nothing: the run-state and undo history stay as they were.
        if(show == null) return false;
        runState = new RunState(show, runState);
        fireApplicationRunStateChanged();
        discardEdits();
        return true;
    }
    
    public boolean saveShow(final File file) {
        // Writes the current show only; no event is fired and undo history is kept.
        return runState.show.save(file);
    }
    
    // UNDO/REDO
    
    // A user's change to the show is one edit: the show as it was before and after it.
    private final UndoManager undoManager = new UndoManager();
    /**
     * Counts nested beginEdit calls; editBefore holds the snapshot taken by the outermost one.
     */
    private int editDepth = 0;
    private byte[] editBefore;
    
    /**
     * Starts a user's change to the show; the outermost begin and end make one step for Undo.
     */
    public void beginEdit() {
        // Only the call that lifts the depth from 0 takes a snapshot. For example, begin, begin,
        // end, end gives one undo step.
        if(editDepth++ == 0) editBefore = runState.show.toBytes();
    }
    public void endEdit() {
        if(--editDepth > 0) return;
        final byte[] before = editBefore;
        final byte[] after = runState.show.toBytes();
        // When the show's bytes are unchanged, no step is recorded and no undo event is fired.
        if(Arrays.equals(before, after)) return; // ignore no-change
        // Each step keeps both snapshots: undo loads the before bytes and redo loads the after
        // bytes. The super calls keep UndoManager's own done/undone state in step.
        undoManager.addEdit(new AbstractUndoableEdit() {
            public void undo() { super.undo(); restoreShow(before); }
            public void redo() { super.redo(); restoreShow(after); }
        });
        fireApplicationUndoChanged();
    }
    public boolean canUndo() { return undoManager.canUndo(); }
    public boolean canRedo() { return undoManager.canRedo(); }
    public void undo() {
        // UndoManager throws CannotUndoException when there is nothing to undo, so callers check
        // canUndo first.
        undoManager.undo();
        fireApplicationUndoChanged();
    }
    public void redo() {
        undoManager.redo();
        fireApplicationUndoChanged();
    }
    private void discardEdits() {
        undoManager.discardAllEdits();
        fireApplicationUndoChanged();
    }
    /**
     * Installs the show as it was, the way openShow does; it keeps the file name and the unsaved
     * mark, and the run-state keeps its cues.
     */
    private void restoreShow(final byte[] state) {
        final Show show = Show.load(new ByteArrayInputStream(state));
        show.filename = runState.show.filename;
        show.isDirty = true;
        final RunState oldState = runState;
        runState = new RunState(show, oldState);
        runState.sameCuesAs(oldState);
        // Unlike newShow and openShow, this does not discard edits, so the rest of the undo
        // history survives. undo and redo fire the undo event afterwards.
        fireApplicationRunStateChanged();
    }
    
    // INTERNALS
    
    private void flush() {
        // A failed flush is ignored; the new value still sits in the in-memory preference node.
        try { prefs.flush(); } catch(final BackingStoreException e) {}
    }
    
    // LISTENERS
    
    public static interface Listener extends EventListener {
        public void applicationPrefsChanged(ChangeEvent e);
        public void applicationRunStateChanged(ChangeEvent e);
        public void applicationUndoChanged(ChangeEvent e);
    }
    public static abstract class Adapter implements Listener {
        public void applicationPrefsChanged(final ChangeEvent e) {}
        public void applicationRunStateChanged(final ChangeEvent e) {}
        public void applicationUndoChanged(final ChangeEvent e) {}
    };
    
    final LinkedList<Listener> listenerList;
    
    public void addApplicationListener(final Listener l) {
        // Inserting at the head means the newest listener is told first and the internal adapter
        // is told last. Adding the same listener twice calls it twice; remove drops only one
        // occurrence.
        listenerList.add(0, l);
    }
    public void removeApplicationListener(final Listener l) {
        listenerList.remove(l);
    }
        
    protected void fireApplicationPrefsChanged() {
        // The event is built only when there is at least one listener, and one instance is shared
        // by all of them.
        ChangeEvent changeEvent = null;
        final Iterator<Listener> it = listenerList.iterator();
        while(it.hasNext()) {
            if(changeEvent == null) changeEvent = new ChangeEvent(this);
            it.next().applicationPrefsChanged(changeEvent);
        }
    }
    
    protected void fireApplicationUndoChanged() {
        ChangeEvent changeEvent = null;
        final Iterator<Listener> it = listenerList.iterator();
        while(it.hasNext()) {
            if(changeEvent == null) changeEvent = new ChangeEvent(this);
            it.next().applicationUndoChanged(changeEvent);
        }
    }
    
    protected void fireApplicationRunStateChanged() {
        ChangeEvent changeEvent = null;
        final Iterator<Listener> it = listenerList.iterator();
        while(it.hasNext()) {
            if(changeEvent == null) changeEvent = new ChangeEvent(this);
            it.next().applicationRunStateChanged(changeEvent);
        }
    }

}
