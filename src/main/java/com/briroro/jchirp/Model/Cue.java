package com.briroro.jchirp.Model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.regex.Pattern;

/** Represents a cue.
 * 
 * A cue has a cue number (mandatory), channel levels (0 to 100 per channel,
 * defaulting to all zero), an up time, a down time, a delay time, an optional
 * link to another cue number together with a link time, and notes (an
 * optional arbitrary string).
 */
@SuppressWarnings("serial")
public class Cue implements Serializable {
    
    // notes
    private String notes;
    
    // cue number
    private CueNumber cueNumber;
    
    // times, linking, and levels
    private CueTime upTime;
    private CueTime downTime;
    private CueTime delayTime;
    private CueNumber linkNumber; // null means cue does not link to next cue
    private CueTime linkTime;
    private short[] levels;
    
    // patch
    public final Patch patch;
    
    // CONSTRUCTORS
  
    /*
     * Generates a cue whose levels initially are all level 0 (i.e., globally
     * zero, blacked-out, off), whose cue number is as given, whose up and
     * down times are the show's default time, whose delay is zero, whose
     * link is nil, and whose notes are empty.
     */
    Cue(final CueNumber cueNumber, final Show show) {
        // Each channel gets its own level slot, zero-filled by Java, so the cue starts fully off;
        // the level count is the patch's channel count when the cue is made.
        this(cueNumber, show.getDefaultTime(), show.getDefaultTime(), CueTime.ZERO, null, CueTime.ZERO, new short[show.patch.getNumChannels()], null, show.patch);
    }
    
    Cue(
            final CueNumber cueNumber,
            final CueTime upTime,
            final CueTime downTime,
            final CueTime delayTime,
            final CueNumber linkNumber, // null means cue does not link
            final CueTime linkTime,
            final short[] levels,
            final String notes,
            final Patch patch
            ) {
        this.cueNumber = cueNumber;
        this.upTime = upTime;
        this.downTime = downTime;
        this.delayTime = delayTime;
        this.linkNumber = linkNumber;
        this.linkTime = linkTime;
        // The level array is copied so the caller's array and the cue never share later changes.
        this.levels = levels.clone();
        this.notes = notes;
        this.patch = patch;
        registerListeners();
        // isValid only checks through asserts and always returns true, so checks run only with
        // assertions enabled.
        assert isValid();
    }
    
    /**
     * The listener list is transient, so a deserialized cue has none and the fire methods return
     * early until a listener is added.
     */
    private void readObject(final ObjectInputStream stream) throws IOException, ClassNotFoundException { 
        stream.defaultReadObject();
        registerListeners();
    }
    
    private boolean isValid() {
        assert cueNumber != null && cueNumber.isValid();
        assert upTime != null && upTime.isValid();
        assert downTime != null && downTime.isValid();
        assert delayTime != null && delayTime.isValid();
        if(linkNumber != null) {
            assert linkNumber.isValid();
            assert linkTime != null && linkTime.isValid();
        }
        for(int i = 0; i < levels.length; i++)
        	assert true
        	  && levels[i] >= 0 && levels[i] <= 100;
        assert patch != null;
        return true;
    }

    // ACCESS
    
    // getters
    
	public String getNotes() { return notes == null ? "" : notes; }
    public CueNumber getCueNumber() { return cueNumber; }
    public CueTime getUpTime() { return upTime; }
    public CueTime getDownTime() { return downTime; }
    public CueTime getDelayTime() { return delayTime; }
    /**
     * Example: up 3, down 5, delay 2 gives "3u/5dw2"; equal up and down with no delay gives just
     * "3".
     */
    public String getCueTimeString() {
      final StringBuffer sb = new StringBuffer();
      sb.append(upTime.toString());
      if(!upTime.equals(downTime)) { sb.append('u'); sb.append('/'); sb.append(downTime.toString()); sb.append('d'); }
      if(delayTime.tenths > 0) { sb.append('w'); sb.append(delayTime.toString()); }
      return sb.toString();
    }
    /**
     * The time the cue takes to run: the up fade runs from the start, the down fade after the
     * delay, and whichever ends later ends the cue. Up 5, down 3 and delay 4 give 7.
     */
    public CueTime getTotalTime() {
      final CueTime downEnd = downTime.add(delayTime);
      return upTime.compareTo(downEnd) > 0 ? upTime : downEnd;
    }
    public CueNumber getLinkNumber() { return linkNumber; }
    /**
     * Without a link the time reads as zero, whatever value is stored in linkTime.
     */
    public CueTime getLinkTime() {
    	if(linkNumber == null) return CueTime.ZERO;
    	else {
    		assert true
    		  && linkNumber != null
    		  && linkTime != null;
    		return linkTime;
    	}
    }
    /**
     * Channels past the end of the array read as 0, so a cue made before the channel count grew
     * still answers; negative indexes still throw.
     */
    public short getLevel(final int chan) {
        if(chan < levels.length)
            return levels[chan];
        else return 0;
    }
    
    // setters
    
    public void setNotes(String notes) {
        // Empty notes are stored as null so that "" and null count as the same value and cause no
        // change event.
        if(notes != null && notes.length() == 0) notes = null; // map empty strings to nulls
        if(notes == null ? this.notes == null : notes.equals(this.notes)) return; // ignore no-change
        this.notes = notes;
        fireCueInfoChanged(ChangeEvent.NOTES);
    }
    
    void setCueNumber(final CueNumber cueNumber) {
        assert true
          && cueNumber != null;
        if(this.cueNumber.equals(cueNumber)) return; // ignore no-change
        this.cueNumber = cueNumber;
        fireCueInfoChanged(ChangeEvent.NUMBER);
    }

    public void setUpTime(final CueTime upTime) {
        assert true
          && upTime != null;
        if(this.upTime.equals(upTime)) return; // ignore no-change
        this.upTime = upTime;
        fireCueInfoChanged(ChangeEvent.TIMES);
    }
    
    public void setDownTime(final CueTime downTime) {
        assert true
          && downTime != null;
        if(this.downTime.equals(downTime)) return; // ignore no-change
        this.downTime = downTime;
        fireCueInfoChanged(ChangeEvent.TIMES);
    }
    
    public void setDelayTime(final CueTime delayTime) {
        assert true
          && delayTime != null;
        if(this.delayTime.equals(delayTime)) return; // ignore no-change
        this.delayTime = delayTime;
        fireCueInfoChanged(ChangeEvent.TIMES);
    }
    

    public void setLinkNumber(final CueNumber linkNumber) {
        if(this.linkNumber == null ? linkNumber == null : this.linkNumber.equals(linkNumber)) return; // ignore no-change
        this.linkNumber = linkNumber;
        fireCueInfoChanged(ChangeEvent.LINK);
    }
    
    /**
     * The current link time must already be non-null, or the comparison throws.
     */
    public void setLinkTime(final CueTime linkTime) {
        assert true
          && linkTime != null;
        if(this.linkTime.equals(linkTime)) return; // ignore no-change
        this.linkTime = linkTime;
        fireCueInfoChanged(ChangeEvent.LINK);
    }

    public void setLevel(final int chan, final short newLevel) {
        assert true
          && newLevel >= 0 && newLevel <= 100;
        // A write past the array, in a cue made while the show had fewer channels, grows it first.
        growLevels(chan + 1);
        if(this.levels[chan] == newLevel) return; // ignore no-change
        this.levels[chan] = newLevel;
        fireCueLevelsChangedOne(chan);
    }
    
    /**
     * All given levels are written before any event, and one event then covers the whole range;
     * e.g. start 10 with 3 levels reports channels 10 to 12.
     */
    public void setLevels(final int startChan, final short[] newLevels) {
        boolean changed = false;
        growLevels(startChan + newLevels.length);
        for(int i = 0; i < newLevels.length; i++) {
            assert true
              && newLevels[i] >= 0 && newLevels[i] <= 100;
            if(this.levels[startChan+i] != newLevels[i]) changed = true;
            this.levels[startChan+i] = newLevels[i];
        }
        if(!changed) return; // ignore no-change
        // An empty array with no change returns here, which keeps the range check below from
        // seeing an end before the start.
        fireCueLevelsChanged(startChan, startChan+newLevels.length-1);
    }
    
    /**
     * Grows the level array to the patch's channel count, and at least to size; new channels are 0.
     */
    private void growLevels(final int size) {
        if(size > levels.length)
            levels = Arrays.copyOf(levels, Math.max(size, patch.getNumChannels()));
    }
    
    /**
     * Drops the levels of the channels from numChannels on, which the patch has lost, so that a
     * channel added again starts at 0.
     */
    void dropLevels(final int numChannels) {
        if(numChannels < levels.length)
            levels = Arrays.copyOf(levels, numChannels);
    }
    
    // OBJECT EQUALITY
    
    public boolean equals(final Object o) {
        // Cues are equal by number alone, so two cues with different levels but the same number
        // match in lists.
        if(!(o instanceof Cue)) return false;
        return cueNumber.equals(((Cue)o).cueNumber);
    }
    
    // OBJECT TO-STRING
 
    public String toString() {
        final StringBuffer sb = new StringBuffer();

        sb.append("Cue#");
        sb.append(cueNumber);
        
        sb.append('[');
        
        sb.append("up=");
        sb.append(upTime);
        sb.append(',');

        sb.append("down=");
        sb.append(downTime);
        sb.append(',');

        sb.append("delay=");
        sb.append(delayTime);
        
        if(linkNumber == null) sb.append(",no link");
        else {
        	sb.append(",link=");
        	sb.append(linkNumber);
        	sb.append(",link time=");
        	sb.append(linkTime);
        }
        
        sb.append(",levels=");
        sb.append(new AbstractList() {
            public int size() { return levels.length; }
            public Short get(final int i) {
                return new Short(levels[i]);
            }
        });
        
        sb.append(",notes=\"");
        sb.append(escape(getNotes()));
        sb.append("\"");
        
        sb.append(",patch=");
        sb.append(patch);
        
        sb.append(']');
        
        return sb.toString();
    }
    private String escape(final String str) {
        // Control and other non-printable characters become "?" so the notes stay on one line in
        // the output.
        return Pattern.compile("[^ \\p{Print}]").matcher(str).replaceAll("?");
    }
    
    // CHANGE EVENTS
    
    transient LinkedList<Listener> listenerList;
    
    public static interface Listener extends EventListener {
        public void cueLevelsChanged(ChangeEvent e);
        public void cueInfoChanged(ChangeEvent e);
    }
    public static abstract class Adapter implements Listener {
        public void cueLevelsChanged(final ChangeEvent e) {}
        public void cueInfoChanged(final ChangeEvent e) {}
    };

    public static class ChangeEvent extends javax.swing.event.ChangeEvent {
        public static final int NOTES = 0;
        public static final int NUMBER = 1;
        public static final int TIMES = 2;
        public static final int LINK = 3;
        public static final int LEVELS = 4;
        int type; // NOTES, NUMBER, TIMES, LINK, LEVELS
        int startChannel, endChannel;
        
        ChangeEvent(final Cue source, final int type) {
            // The channel range is meaningful only for LEVELS events, which need the four-argument
            // form.
            this(source, type, 0, 0); assert type != LEVELS;
        }
        ChangeEvent(final Cue source, final int type, final int startChannel, final int endChannel) {
            super(source); this.type = type; this.startChannel = startChannel; this.endChannel = endChannel;
        }
        public Cue getSource() { return (Cue)super.getSource(); }
        public int getType() { return type; }
        public int getStartChannel() { return startChannel; }
        public int getEndChannel() { return endChannel; }
    };

    protected void fireCueLevelsChangedAll() { fireCueLevelsChanged(0, patch.getNumChannels()-1); }
    protected void fireCueLevelsChangedOne(final int channel) { fireCueLevelsChanged(channel, channel); }
    /**
     * The range is inclusive at both ends and must fall within the patch's channel count.
     */
    protected void fireCueLevelsChanged(final int startChannel, final int endChannel) {
        assert true
          && 0 <= startChannel && startChannel < patch.getNumChannels();
        assert true
          && 0 <= endChannel && endChannel < patch.getNumChannels();
        assert true
          && startChannel <= endChannel;
        if(listenerList == null) return;
        ChangeEvent changeEvent = null;
        final Iterator<Listener> it = listenerList.iterator();
        while(it.hasNext()) {
            if (changeEvent == null) changeEvent = new ChangeEvent(this, ChangeEvent.LEVELS, startChannel, endChannel);
            it.next().cueLevelsChanged(changeEvent);
        }
    }
    
    protected void fireCueInfoChanged(final int type) {
        if(listenerList == null) return;
        ChangeEvent changeEvent = null;
        final Iterator<Listener> it = listenerList.iterator();
        while(it.hasNext()) {
            if(changeEvent == null) changeEvent = new ChangeEvent(this, type);
            it.next().cueInfoChanged(changeEvent);
        }
    }

    
    // REGISTER LISTENERS
    
    private void registerListeners() {
    }
    
    public void addCueListener(final Listener l) {
        if(listenerList == null)
            listenerList = new LinkedList<Listener>();
        listenerList.add(0, l);
    }
    public void removeCueListener(final Listener l) {
        if(listenerList == null) return;
        listenerList.remove(l);
    }

}
