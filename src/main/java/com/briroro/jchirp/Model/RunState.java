package com.briroro.jchirp.Model;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Timer;
import javax.swing.event.ChangeEvent;

public class RunState {

    public final Show show;                                                                                           
    Cue currentCue;
    Cue previousCue;
    Cue nextCue;
    float progress; // fade amount through current cue
    
    /**
     * The fade clock: when the current cue went, and the timer that advances progress from then
     * every tenth of a second, CueTime's unit, until the cue has run and any link has gone.
     */
    long goTime;
    final Timer clock = new Timer(100, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            tick();
        }
    });
    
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
            this.goTime = oldState.goTime;
            // A running cue goes on in the new run-state.
            if (oldState.clock.isRunning()) {
                oldState.clock.stop();
                clock.start();
            }
            // Copies the entries by reference; both run states share the same CapturedChannel
            // objects.
            this.capturedChannels.addAll(oldState.capturedChannels);
        }
    }
    
    /**
     * After Undo or Redo has put back the show: the previous, current and next cues are the
     * restored show's cues of the same numbers. A running cue that the restored show lacks stays
     * on stage, as after Open; a next cue that it lacks is the one after the current cue.
     */
    void sameCuesAs(RunState oldState) {
        previousCue = cueIn(oldState.previousCue, oldState.previousCue);
        currentCue = cueIn(oldState.currentCue, oldState.currentCue);
        nextCue = cueIn(oldState.nextCue, null);
        if (currentCue != null) {
            currentCue.addCueListener(cueRenumberListener);
        }
    }
    
    private Cue cueIn(Cue cue, Cue otherwise) {
        Cue same = (cue == null) ? null : show.getCue(cue.getCueNumber());
        return (same == null) ? otherwise : same;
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

    /**
     * One level per channel of the show's patch. Each channel fades from its level in the previous
     * cue to its level in the current cue (0 without one): a rising channel over the up time from
     * Go, a falling one over the down time after the delay. A captured channel has its captured
     * level instead.
     */
    public short[] getStageChannelLevels() {
        short[] levels = new short[show.patch.getNumChannels()];
        // Tenths of a second into the current cue.
        float time = (currentCue == null) ? 0 : progress * currentCue.getTotalTime().tenths;
        for (int chan = 0; chan < levels.length; chan++) {
            int from = (previousCue == null) ? 0 : previousCue.getLevel(chan);
            int to = (currentCue == null) ? 0 : currentCue.getLevel(chan);
            float done = 1.0f;
            if (to > from) done = fadeDone(time, 0, currentCue.getUpTime());
            if (to < from) done = fadeDone(time, currentCue.getDelayTime().tenths, currentCue.getDownTime());
            levels[chan] = (short) Math.round(from + (to - from) * done);
        }
        for (CapturedChannel cc : capturedChannels) {
            if (cc.channel < levels.length) levels[cc.channel] = (short) cc.level;
        }
        return levels;
    }
    
    /**
     * How far, from 0 to 1, a fade that starts at start and lasts length has come at time.
     */
    private static float fadeDone(float time, int start, CueTime length) {
        if (time >= start + length.tenths) return 1.0f;
        if (time <= start) return 0.0f;
        return (time - start) / length.tenths;
    }
    
    /**
     * The channel shows the level on stage, whatever the cues hold, until it is cleared.
     */
    public void captureChannel(int channel, int level) {
        removeCapture(channel);
        CapturedChannel cc = new CapturedChannel();
        cc.channel = channel;
        cc.level = level;
        capturedChannels.add(cc);
        fireRunStateFaderChanged();
    }
    
    public void clearCapturedChannel(int channel) {
        removeCapture(channel);
        fireRunStateFaderChanged();
    }
    
    public void clearCapturedChannels() {
        capturedChannels.clear();
        fireRunStateFaderChanged();
    }
    
    private void removeCapture(int channel) {
        for (Iterator<CapturedChannel> it = capturedChannels.iterator(); it.hasNext();) {
            if (it.next().channel == channel) it.remove();
        }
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
        Cue next = getNextCue();
        if (next == null) return; // all done!
        // The renumber listener moves to the new cue, as in setCurrentCue.
        if (currentCue != null) {
            currentCue.removeCueListener(cueRenumberListener);
        }
        previousCue = currentCue;
        currentCue = next;
        currentCue.addCueListener(cueRenumberListener);
        nextCue = null;
        // A cue whose total time is 0 completes at once.
        progress = (currentCue.getTotalTime().tenths == 0) ? 1.0f : 0.0f;
        goTime = System.currentTimeMillis();
        clock.restart();
        
        fireRunStateFaderChanged();
        fireRunStateCueProgress();
    }
    
    /**
     * Advances progress to the time since Go; once the cue has run for its link time, the linked
     * cue goes.
     */
    void tick() {
        int elapsed = (int) ((System.currentTimeMillis() - goTime) / 100);
        int total = currentCue.getTotalTime().tenths;
        CueNumber link = currentCue.getLinkNumber();
        boolean links = link != null && show.getCue(link) != null;
        if (links && elapsed >= currentCue.getLinkTime().tenths) {
            setNextCue(link);
            go();
            return;
        }
        float newProgress = (elapsed >= total) ? 1.0f : (float) elapsed / total;
        if (newProgress >= 1.0f && !links) clock.stop();
        if (newProgress == progress) return;
        progress = newProgress;
        fireRunStateCueProgress();
    }
    
    /**
     * Pauses the running cue where it is; it does not link on. Go then starts the next cue.
     */
    public void halt() {
        if (!clock.isRunning()) return;
        clock.stop();
        fireRunStateCueProgress();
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
                        (changeEvent.getType() == Cue.ChangeEvent.NUMBER) &&
                        (nextCue == null)) {
                    fireRunStateFaderChanged();
                }
            }
        };
}
