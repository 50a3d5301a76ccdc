package com.briroro.jchirp.Model;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.ChangeEvent;

public class RunState {

    public final Show show;                                                                                           
    Cue currentCue;
    Cue previousCue;
    Cue nextCue;
    float progress; // fade amount through current cue
    
    /**
     * Capture state.
     * Currently it's a list of channels and their levels.
     */
    static class CapturedChannel {
        int channel;
        int level;
    }
    final List<CapturedChannel> capturedChannels = new ArrayList<CapturedChannel>();
    
    RunState(Show aShow) {
        this(aShow, null);
    }

    RunState(Show aShow, RunState oldState) {
        // Registered first and so notified last; it passes ancestor changes up to the show. The
        // listener list is a field initializer, so it already exists here.
        addRunStateListener(new RunState.Adapter() {
            public void runStateAncestorChanged(ChangeEvent changeEvent) {
                show.fireShowAncestorChanged(changeEvent);
            } 
        });
        
        this.show = aShow;
        
        // Poor man's normalization.
        this.nextCue = show.getNumCues() > 0 ? show.getCue(0) : null;    
        
        if (oldState == null) {
            this.previousCue = null;
            this.currentCue = null;
            this.progress = 1.0f;
            this.capturedChannels.clear();
        } else {
            this.previousCue = oldState.previousCue;
            this.currentCue = oldState.currentCue;
            this.progress = oldState.progress;
            // Copies the entries by reference; both run states share the same CapturedChannel
            // objects.
            this.capturedChannels.addAll(oldState.capturedChannels);
        }
    }
    
    RunState(Application application) {
        this(new Show(application), null);
    }
    
    public Cue getCurrentCue() { return currentCue; }
    
    /**
     * An explicit next cue wins; otherwise it is derived from the current cue, so after go() it
     * follows any renumbering of the current cue.
     */
    public Cue getNextCue() { 
        if (nextCue != null) {
            return nextCue; 
        } else if (currentCue == null) {
            return null;
        } else {
            return show.getCueAfter(currentCue.getCueNumber());
        }
    }
    
    public float getProgress() { return progress; }

    public short[] getStageChannelLevels() {
        throw new RuntimeException("unimplemented");
    }

    public void setCurrentCue(CueNumber cn) {
        Cue oldCurCue = currentCue;
        // The renumber listener moves from the old current cue to the new one; if the cue is the
        // same it is removed and added again, and no event fires.
        if (oldCurCue != null) {
            oldCurCue.removeCueListener(cueRenumberListener);
        }
        currentCue = (cn == null) ? null : show.getCue(cn); 
        if (currentCue != null) {
            currentCue.addCueListener(cueRenumberListener);
        }
        if (oldCurCue == currentCue) return; 
        fireRunStateFaderChanged();
    }
    
    public void setNextCue(CueNumber cn) {
        Cue oldNextCue = nextCue;
        nextCue = (cn == null) ? null : show.getCue(cn);
        if (nextCue == oldNextCue) return;
        fireRunStateFaderChanged();
    }
    
    public void go() {
        if (getNextCue() == null) return; // all done!
        // This sets currentCue directly, so unlike setCurrentCue it does not move the renumber
        // listener to the new cue.
        currentCue = getNextCue();
        nextCue = null;
        progress = 0.0f;
        
        fireRunStateFaderChanged();
        fireRunStateCueProgress();
    }
    
    public void halt() {
        throw new RuntimeException("unimplemented");
    }
    
    public void back() {
        if (currentCue == null) return;
        Cue prev = show.getCueBefore(currentCue.getCueNumber());
        if (prev == null) return;
        // Going back works by making the previous cue the next one and running go(), which starts
        // its fade from zero.
        setNextCue(prev.getCueNumber());
        go();
    } 

    ////////////////////////////////////////////////////////////////////////////
    //
    // ListenerList and fireDo() crap ahoy!  Feh.
    
    public void addRunStateListener(Listener l) { listenerList.add(0, l); }
    public void removeRunStateListener(Listener l) { listenerList.remove(l); }

    protected void fireRunStateAncestorChanged() { fireRunStateAncestorChanged(null); }
    
    protected void fireRunStateAncestorChanged(ChangeEvent changeEvent) {
        for (Iterator it = listenerList.iterator(); it.hasNext();) {
            if (changeEvent == null) {
                changeEvent = new ChangeEvent(this);
            }
            ((Listener)it.next()).runStateAncestorChanged(changeEvent);
        }
    }
    
    protected void fireRunStateFaderChanged() {
        ChangeEvent changeEvent = null;
        for (Iterator it = listenerList.iterator(); it.hasNext();) {
            if (changeEvent == null) {
                changeEvent = new ChangeEvent(this);
            }
            ((Listener)it.next()).runStateFaderChanged(changeEvent);
        }
    }
    
    protected void fireRunStateCueProgress() {
        ChangeEvent changeEvent = null;
        for (Iterator it = listenerList.iterator(); it.hasNext();) {
            if (changeEvent == null) {
                changeEvent = new ChangeEvent(this);
            }
            ((Listener)it.next()).runStateCueProgress(changeEvent);
        }
    }
    
    final LinkedList<Listener> listenerList = new LinkedList<Listener>();
    
    public interface Listener extends EventListener {
        public void runStateAncestorChanged(ChangeEvent changeEvent);
        public void runStateFaderChanged(ChangeEvent changeEvent);
        public void runStateCueProgress(ChangeEvent changeEvent);
    }
    
    public static abstract class Adapter implements Listener {
        public void runStateAncestorChanged(ChangeEvent changeEvent) {}
        public void runStateFaderChanged(ChangeEvent changeEvent) {}
        public void runStateCueProgress(ChangeEvent changeEvent) {}
    }
    
    private final Cue.Listener cueRenumberListener
        = new Cue.Adapter() {
            // Handle cue-renumbers.
            public void cueInfoChanged(Cue.ChangeEvent changeEvent) {
                // A renumber only matters while the next cue is derived from the current one; an
                // explicit next cue is unaffected by it.
                if ((changeEvent.getSource() == currentCue) &&
                        (changeEvent.getType() == 1) && // cue number changed
                        (nextCue == null)) {
                    fireRunStateFaderChanged();
                }
            }
        };
}
