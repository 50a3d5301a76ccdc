/*
 * Holds a lighting show: a patch, a default cue time, an editable flag and a list of cues kept in
 * ascending cue-number order, which is saved to and loaded from files by Java serialization. Every
 * cue change goes through addCue, removeCue, renumberCue or a cue's own listener, and each of
 * these fires a show event to listeners, newest first. An internal listener registered at
 * construction and after deserialization turns every change event, patch change included, into a
 * dirty flag. Lookups by cue number binary-search a live read-only view of the cue list, so all
 * methods depend on that sort order.
 */
package com.briroro.jchirp.Model;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.RandomAccess;

import javax.swing.event.ChangeEvent;

public class Show implements Serializable {
    
    /**
     * Neither the file nor the dirty flag is serialized; load sets both after reading.
     */
    transient File filename;
    transient boolean isDirty;
    
    private CueTime defaultTime;
    private boolean isEditable;
    
    /**
     * Sorted strictly ascending by cue number with no duplicates; isValid checks this, and binary
     * searches depend on it.
     */
    private final List<Cue> cues;
    /**
     * Rebuilt lazily by getCueNumberList after deserialization because it is transient.
     */
    private transient List<CueNumber> cueNumberList;
    
    public final Patch patch;
    
    /**
     * Created lazily by addShowListener, so every fire method first checks for null.
     */
    transient LinkedList<Listener> listenerList;
    private transient Cue.Listener cueChangeListener;
    
    Show(Application app) {
        // The show reports itself clean once construction has finished: the cues demo() adds fire
        // add events that mark it dirty, so it is marked clean after them.
        this.isDirty = true;
        // Listeners must be registered before demo runs, because addCue attaches the shared cue
        // listener and fires add events.
        this.cues = new ArrayList<Cue>();
        this.filename = null;
        
        defaultTime = app.getDefaultTime();
        isEditable = true;
        int numChannels = app.getDefaultNumChannels();
        int numDimmers = app.getDefaultNumDimmers();
        
        this.cues.clear();
        this.patch = new Patch(numChannels, numDimmers);
        
        // At this point the cue list is empty, so only the show and patch listeners are attached
        // here.
        registerListeners();
        
        // +++ FOR DEMO PURPOSES ONLY.
        demo();
        // Assigned directly rather than through setDirty, so no dirty event is fired.
        this.isDirty = false;
        
        assert isValid();
    }
    
    /**
     * Checks run only as assertions, and the method always returns true so that it can itself be
     * asserted.
     */
    private boolean isValid() {
        assert defaultTime != null && defaultTime.isValid();
        assert patch != null && patch.isValid();
        
        Iterator<Cue> i = cues.iterator();
        if (i.hasNext()) {
            Cue c = i.next();
            CueNumber prev = c.getCueNumber();
            while (i.hasNext()) {
                c = i.next();
                assert prev.compareTo(c.getCueNumber()) < 0;
                prev = c.getCueNumber();
            }
        }
        return true;
    }
    
    /**
     * Blackout levels stay at Java's default zero; the other two cues get random levels from 0 to
     * 100 per channel, and cue 20 links to cue 30.
     */
    private void demo() {
        short[] presetLevels = new short[patch.getNumChannels()];
        short[] blackoutLevels = new short[patch.getNumChannels()];
        short[] sceneLevels = new short[patch.getNumChannels()];
        CueTime zero = CueTime.ZERO;
        CueTime two = new CueTime(20);
        CueTime three = new CueTime(30);
        CueTime five = new CueTime(50);
        for (int i = 0; i < patch.getNumChannels(); i++) {
            presetLevels[i] = (short)Math.round(Math.random() * 100);
            sceneLevels[i] = (short)Math.round(Math.random() * 100);
        }
        addCue(new CueNumber(10), zero, zero, zero, null, zero, presetLevels, "Preset");
        addCue(new CueNumber(20), two, three, zero, new CueNumber(30), five, blackoutLevels, "Blackout");
        addCue(new CueNumber(30), two, two, zero, null ,zero, sceneLevels, "Scene 1");
    }
    
    /**
     * Listeners are transient, so they are reattached to the show, the patch and each read cue.
     */
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        registerListeners();
    }
    
    public boolean isDirty() {
        return isDirty;
    }
    
    void setDirty(boolean dirty) {
        // Returning early on no change means the many dirty() calls fire showDirtyChanged only
        // when the flag actually flips.
        if (this.isDirty == dirty) return;
        this.isDirty = dirty;
        fireShowDirtyChanged();
    }
    
    public boolean isEditable() {
        return isEditable;
    }
    
    public void setEditable(boolean editable) {
        if (this.isEditable == editable) return;
        isEditable = editable;
        fireShowEditableChanged();
    }
    
    public File getFilename() {
        return filename;
    }
    
    /**
     * Fires even when the file is unchanged, and the internal listener then marks the show dirty.
     */
    public void setFilename(File filename) {
        this.filename = filename;
        fireShowFilenameChanged();
    }
    
    public CueTime getDefaultTime() {
        return defaultTime;
    }
    
    public void setDefaultTime(CueTime defaultTime) {
        assert defaultTime != null;
        // An equal time fires no event and leaves the dirty flag alone.
        if (this.defaultTime.equals(defaultTime)) return;
        this.defaultTime = defaultTime;
        fireShowDefaultTimeChanged();
    }
    
    // +++ Cue list management.
    
    public int getNumCues() {
        return cues.size();
    }
    
    public Cue getCue(int i) {
        return cues.get(i);
    }
    
    /**
     * Returns null when no cue has exactly that number.
     */
    public Cue getCue(CueNumber cn) {
        int i = getCueNumberList().indexOf(cn);
        return (i < 0) ? null : getCue(i);
    }
    
    Cue getCueBefore(CueNumber cn) {
        int i = getCueNumberList().indexOf(cn);
        // A result below 1 covers both a missing number (-1) and the first cue (0), which has no
        // predecessor.
        return (i < 1) ? null : getCue(i - 1);
    }
    
    Cue getCueAfter(CueNumber cn) {
        int i = getCueNumberList().indexOf(cn);
        // Null when the number is missing or names the last cue.
        return (i < 0 || i + 1 >= cues.size()) ? null : getCue(i + 1);
    }
    
    private List<CueNumber> getCueNumberList() {
        if (cueNumberList == null) {
            cueNumberList = new CueNumberList();
        }
        return cueNumberList;
    }
    
    public void addCue(CueNumber cueNumber, CueTime upTime, CueTime downTime, CueTime delayTime, CueNumber linkNumber, CueTime linkTime, short[] levels, String notes) {
        // A negative result encodes the insertion point: searching 25 among cues 10, 20, 30
        // returns -3, so index becomes -(-3 + 1) = 2, just before cue 30.
        int index = Collections.binarySearch(getCueNumberList(), cueNumber);
        if (index < 0) {
            // Insert the new cue.
            index = -(index + 1);
            addCue(index, new Cue(cueNumber, upTime, downTime, delayTime, linkNumber, linkTime, levels, notes, patch));
            
        } else {
            // Overwrite the existing cue.
            Cue cue = cues.get(index);
            assert cue.getCueNumber().equals(cueNumber);
            cue.setUpTime(upTime);
            cue.setDownTime(downTime);
            cue.setDelayTime(delayTime);
            cue.setLinkNumber(linkNumber);
            cue.setLinkTime(linkTime);
            cue.setLevels(0, levels);
            cue.setNotes(notes);
            assert cue.patch == patch;
        }
    }
    
    /**
     * Adds a blank cue at the given index, numbered halfway between its neighbours in tenths: 0
     * stands below the first cue, and past the last cue the number is one more than the last.
     * Returns false, adding nothing, when no tenth is free there.
     */
    public boolean insertCue(int index) {
        // Worked numbers: between tenths 10 and 20 the new cue gets 15; between 10 and 11, (10 +
        // 11) / 2 = 10 is not above low, so nothing is added; in an empty show index 0 gives low
        // 0, high 20, tenths 10.
        int low = (index == 0) ? 0 : getCue(index - 1).getCueNumber().tenths;
        int high = (index == cues.size()) ? low + 20 : getCue(index).getCueNumber().tenths;
        int tenths = (low + high) / 2;
        if (tenths <= low) return false;
        addCue(index, new Cue(new CueNumber(tenths), this));
        return true;
    }
    
    /**
     * The single shared cue listener is attached so that removeCue can later detach it with the
     * same instance.
     */
    private void addCue(int index, Cue cue) {
        cues.add(index, cue);
        cue.addCueListener(getCueChangeListener());
        fireShowCueAdded(cue, index);
    }
    
    public void removeCue(CueNumber cn) {
        int i = getCueNumberList().indexOf(cn);
        // A missing number gives index -1, which only the assertion catches.
        assert(i >= 0);
        removeCue(i);
    }
    
    public void removeCue(int i) {
        assert i >= 0 && i < cues.size();
        Cue old = cues.remove(i);
        old.removeCueListener(getCueChangeListener());
        fireShowCueRemoved(old, i);
    }
    
    public void renumberCue(CueNumber oldCueNumber, CueNumber newCueNumber) {
        int oldIndex = getCueNumberList().indexOf(oldCueNumber);
        assert oldIndex >= 0 : "old cue number not present";
        // The cue is taken out first, so the binary search below runs over the remaining cues and
        // finds the slot for the new number without the old entry in the way.
        Cue cue = cues.remove(oldIndex);
        int index = Collections.binarySearch(getCueNumberList(), newCueNumber);
        assert index < 0 : "new cue number already present";
        index = -(index + 1);
        cues.add(index, cue);
        // Set after the cue reaches its sorted place: if this fires a cue event, the cue listener
        // looks the cue up by its new number, which only succeeds at that place.
        cue.setCueNumber(newCueNumber);
        // One renumbered event, carrying both indexes, stands in for a remove and an add; the cue
        // keeps its listener.
        fireShowCueRenumbered(cue, index, oldIndex);
    }
    
    // +++ Load/Save.
    
    static Show load(File filename) {
        assert filename != null;
        Show show;
        try (FileInputStream fis = new FileInputStream(filename)) {
            show = load(fis);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        // Set directly, not through setFilename, so the freshly loaded show fires no filename or
        // dirty events and reports itself clean.
        if (show == null) return null;
        show.filename = filename;
        show.isDirty = false;
        return show;
    }
    
    /**
     * Reads a show from the stream, or null when it holds none.
     */
    static Show load(InputStream fis) {
        Object o;
        try {
            // Each class descriptor in the stream is checked before it is resolved, so a class
            // outside the allowed packages stops the read with an InvalidClassException, which the
            // IOException handler turns into null.
            ObjectInputStream ois = new ObjectInputStream(fis) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isShowFileClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "unexpected class in show file");
                    }
                    return super.resolveClass(desc);
                }
                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    for (String name : interfaces) {
                        if (!isShowFileClass(name)) {
                            throw new InvalidClassException(name, "unexpected class in show file");
                        }
                    }
                    return super.resolveProxyClass(interfaces);
                }
            };
            o = ois.readObject();
            ois.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
            return null;
        }
        // A stream whose root object is something other than a Show also yields null.
        if (!(o instanceof Show)) return null;
        return (Show)o;
    }
    
    /**
     * The show as Save writes it, for Undo to put back.
     */
    byte[] toBytes() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(this);
            oos.close();
            return bos.toByteArray();
        } catch (IOException ex) {
            // Nothing but the show's own classes is written, and memory does not fail to write.
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * Array names are unwrapped first: "[[Ljava.util.ArrayList;" becomes "Ljava.util.ArrayList;",
     * then "java.util.ArrayList", whose package java.util passes; "[I" reduces to the single
     * letter "I", a primitive element, and passes.
     */
    private static boolean isShowFileClass(String name) {
        String element = name;
        while (element.startsWith("[")) element = element.substring(1);
        if (element.length() != name.length()) {
            if (element.length() == 1) return true;
            // Any other array element form is rejected.
            if (!element.startsWith("L") || !element.endsWith(";")) return false;
            element = element.substring(1, element.length() - 1);
        }
        int dot = element.lastIndexOf('.');
        String pkg = (dot < 0) ? "" : element.substring(0, dot);
        String modelName = Show.class.getName();
        // The allowed package is derived from Show's own name, so nested classes such as
        // Show$CueListChangeEvent match as well.
        String modelPackage = modelName.substring(0, Math.max(modelName.lastIndexOf('.'), 0));
        // Only this model package, java.lang and java.util pass; for example
        // javax.swing.event.ChangeEvent is rejected.
        return pkg.equals(modelPackage) || pkg.equals("java.lang") || pkg.equals("java.util");
    }
    
    boolean save(File filename) {
        assert filename != null;
        // The filename is set before writing, which marks the show dirty through its listener;
        // only a successful write below clears it, so a failed save leaves the show dirty.
        setFilename(filename);
        try (FileOutputStream fos = new FileOutputStream(this.filename)) {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(this);
            oos.close();
            setDirty(false);
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    // +++ Listeners and fire*() methods.
    
    public void addShowListener(Listener listener) {
        if (listenerList == null) listenerList = new LinkedList<Listener>();
        // Inserting at the front notifies later listeners first, so the internal dirty-marking
        // listener, registered earliest, runs after outside listeners for each event.
        listenerList.add(0, listener);
    }
    
    public void removeShowListener(Listener listener) {
        if (listenerList == null) return;
        listenerList.remove(listener);
    }
    
    protected void fireShowAncestorChanged() {
        fireShowAncestorChanged(null);
    }
    
    /**
     * The event passed in is forwarded unchanged; a new one is made only when none was given, and
     * the internal listener passes it on to the patch.
     */
    protected void fireShowAncestorChanged(ChangeEvent e) {
        if (listenerList == null) return;
        ChangeEvent rebroadcast = e;
        for (Listener l : listenerList) {
            if (rebroadcast == null) rebroadcast = new ChangeEvent(this);
            l.showAncestorChanged(rebroadcast);
        }
    }
    
    protected void fireShowFilenameChanged() {
        if (listenerList == null) return;
        ChangeEvent e = null;
        // The event is built only once a listener exists and is then shared by all listeners of
        // this call.
        for (Listener l : listenerList) {
            if (e == null) e = new ChangeEvent(this);
            l.showFilenameChanged(e);
        }
    }
    
    protected void fireShowDirtyChanged() {
        if (listenerList == null) return;
        ChangeEvent e = null;
        for (Listener l : listenerList) {
            if (e == null) e = new ChangeEvent(this);
            l.showDirtyChanged(e);
        }
    }
    
    protected void fireShowEditableChanged() {
        if (listenerList == null) return;
        ChangeEvent e = null;
        for (Listener l : listenerList) {
            if (e == null) e = new ChangeEvent(this);
            l.showEditableChanged(e);
        }
    }
    
    protected void fireShowDefaultTimeChanged() {
        if (listenerList == null) return;
        ChangeEvent e = null;
        for (Listener l : listenerList) {
            if (e == null) e = new ChangeEvent(this);
            l.showDefaultTimeChanged(e);
        }
    }
    
    /**
     * The cue's own change event is wrapped so listeners can see which cue field changed as well
     * as the cue's index.
     */
    protected void fireShowCueModified(Cue cue, int cueIndex, Cue.ChangeEvent cce) {
        if (listenerList == null) return;
        CueListChangeEvent e = null;
        for (Listener l : listenerList) {
            if (e == null) e = new CueListChangeEvent(this, cue, cueIndex, cce);
            l.showCueModified(e);
        }
    }
    
    protected void fireShowCueAdded(Cue cue, int cueIndex) {
        if (listenerList == null) return;
        CueListChangeEvent e = null;
        for (Listener l : listenerList) {
            if (e == null) e = new CueListChangeEvent(this, cue, cueIndex, null);
            l.showCueAdded(e);
        }
    }
    
    protected void fireShowCueRemoved(Cue cue, int cueIndex) {
        if (listenerList == null) return;
        CueListChangeEvent e = null;
        for (Listener l : listenerList) {
            if (e == null) e = new CueListChangeEvent(this, cue, cueIndex, null);
            l.showCueRemoved(e);
        }
    }
    
    protected void fireShowCueRenumbered(Cue cue, int cueIndex, int oldCueIndex) {
        if (listenerList == null) return;
        CueListChangeEvent e = null;
        for (Listener l : listenerList) {
            // Only this event sets oldCueIndex; the other cue events leave it at -1.
            if (e == null) e = new CueListChangeEvent(this, cue, cueIndex, oldCueIndex, null);
            l.showCueRenumbered(e);
        }
    }
    
    // +++ Supporting interfaces, classes & methods.
    
    private Cue.Listener getCueChangeListener() {
        if (cueChangeListener == null) {
            cueChangeListener = new Cue.Listener() {
                public void cueLevelsChanged(Cue.ChangeEvent e) {
                    doit(e);
                }
                public void cueInfoChanged(Cue.ChangeEvent e) {
                    doit(e);
                }
                private void doit(Cue.ChangeEvent e) {
                    // The index is recomputed by cue-number search on each event rather than
                    // stored, so it stays right after inserts, removals and renumbering.
                    int index = getCueNumberList().indexOf(e.getSource().getCueNumber());
                    assert index >= 0;
                    fireShowCueModified(e.getSource(), index, e);
                }
            };
        }
        assert cueChangeListener != null; 
        return cueChangeListener;
    }
    
    /**
     * Called from the constructor and from readObject, so this is the one place all transient
     * listener wiring is rebuilt.
     */
    private void registerListeners() {
        addShowListener(new Listener() {
            public void showAncestorChanged(ChangeEvent e) {
                patch.firePatchAncestorChanged(e);
            }
            // Left empty so that the setDirty call below does not re-enter itself.
            public void showDirtyChanged(ChangeEvent e) {}
            public void showFilenameChanged(ChangeEvent e) { dirty(); }
            public void showEditableChanged(ChangeEvent e) { dirty(); }
            public void showDefaultTimeChanged(ChangeEvent e) { dirty(); }
            public void showCueAdded(CueListChangeEvent e) { dirty(); }
            public void showCueModified(CueListChangeEvent e) { dirty(); }
            public void showCueRemoved(CueListChangeEvent e) { dirty();  }
            public void showCueRenumbered(CueListChangeEvent e) { dirty(); }
            private void dirty() { setDirty(true); }
        });
        
        patch.addPatchListener(new Patch.Listener() {
            public void patchAncestorChanged(ChangeEvent e) {}
            public void patchNumChannelsChanged(ChangeEvent e) {
                // Channels that the patch lost leave every cue too.
                for (Cue cue : cues) cue.dropLevels(patch.getNumChannels());
                dirty();
            }
            public void patchNumDimmersChanged(ChangeEvent e) { dirty(); }
            public void patchChannelChanged(Patch.ChannelChangeEvent e) { dirty(); }
            public void patchDimmerChanged(Patch.DimmerChangeEvent e) { dirty(); }
            private void dirty() { setDirty(true); }
        });
        
        // Needed after deserialization, when the read cues carry no listeners; in the constructor
        // the list is still empty here.
        for (Cue cue : cues) {
            cue.addCueListener(getCueChangeListener());
        }
    }
    
    /**
     * A live view mapping each cue to its number, so binary searches run over cue numbers without
     * copying; the mutators only cast and defer to AbstractList, which rejects them.
     */
    private class CueNumberList extends AbstractList implements RandomAccess {
        
        public CueNumber get(int i) {
            return cues.get(i).getCueNumber();
        }
        
        public int size() {
            return cues.size();
        }
        
        
        public int indexOf(CueNumber cn) {
            // Correct only while cues stay sorted by number; any non-match becomes -1 instead of
            // an insertion point.
            int idx = Collections.binarySearch(this, cn);
            return (idx < 0) ? -1 : idx;
        }
        
        public int indexOf(Object o) {
            try {
                return indexOf((CueNumber)o);
            } catch (ClassCastException ex) {
                return -1;
            }
        }
        
        /**
         * Cue numbers are unique, so the first and last match are the same index.
         */
        public int lastIndexOf(Object o) { return indexOf(o); }
        
        public Object remove(int index) { return super.remove(index); }
        
        public void add(int index, Object element) { super.add(index, (CueNumber)element); }
        
        public Object set(int index, Object element) { return super.set(index, (CueNumber)element); }
        
        public boolean add(Object element) { return super.add((CueNumber)element); }
    }
    
    /**
     * Carries the affected cue and its index; the wrapped cue event is non-null only for
     * modifications, and the old index is -1 except for renumbering.
     */
    public static class CueListChangeEvent extends ChangeEvent {
        
        final Cue cue;
        final int cueIndex;
        final int oldCueIndex;
        final Cue.ChangeEvent changeEvent;
        
        CueListChangeEvent(Show source, Cue cue, int cueIndex, Cue.ChangeEvent changeEvent) {
            this(source, cue, cueIndex, -1, changeEvent);
        }
        
        CueListChangeEvent(Show source, Cue cue, int cueIndex, int oldCueIndex, Cue.ChangeEvent changeEvent) {
            super(source);
            this.cue = cue;
            this.cueIndex = cueIndex;
            this.changeEvent = changeEvent;
            this.oldCueIndex = oldCueIndex;
        }
        
        public Show getSource() {
            return (Show)super.getSource();
        }
        
        public Cue getCue() {
            return cue;
        }
        
        public int getCueIndex() {
            return cueIndex;
        }
        
        public int getOldCueIndex() {
            return oldCueIndex;
        }
        
        public Cue.ChangeEvent getChangeEvent() {
            return changeEvent;
        }
    }
    
    public interface Listener extends EventListener {
        public void showAncestorChanged(ChangeEvent e);
        public void showFilenameChanged(ChangeEvent e);
        public void showDirtyChanged(ChangeEvent e);
        public void showEditableChanged(ChangeEvent e);
        public void showDefaultTimeChanged(ChangeEvent e);
        public void showCueAdded(CueListChangeEvent e);
        public void showCueModified(CueListChangeEvent e);
        public void showCueRemoved(CueListChangeEvent e);
        public void showCueRenumbered(CueListChangeEvent e);
    }
    
    /**
     * Empty implementations let a listener override only the events it cares about.
     */
    public static abstract class Adapter implements Listener {
        public void showAncestorChanged(ChangeEvent e) {}
        public void showFilenameChanged(ChangeEvent e) {}
        public void showDirtyChanged(ChangeEvent e) {}
        public void showEditableChanged(ChangeEvent e) {}
        public void showDefaultTimeChanged(ChangeEvent e) {}
        public void showCueAdded(CueListChangeEvent e) {}
        public void showCueModified(CueListChangeEvent e) {}
        public void showCueRemoved(CueListChangeEvent e) {}
        public void showCueRenumbered(CueListChangeEvent e) {}
    }
}
