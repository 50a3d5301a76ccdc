/*
 * Keeps a two-way patch between numbered channels and numbered dimmers: each channel holds a list
 * of its dimmers, and each dimmer holds a mirror list of its channels. The set views from
 * getDimmersForChannel and getChannelsForDimmer are the only code shown that edits these lists,
 * and they update both sides together, firing a channel event and a dimmer event for every link
 * added or removed. setNumChannels and setNumDimmers resize the tables, unlinking dropped entries
 * before removing them. Listeners live in a transient list that is created on first registration,
 * so a freshly deserialized patch notifies no one until listeners are added again.
 */
package com.briroro.jchirp.Model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.event.ChangeEvent;

public class Patch implements java.io.Serializable {
                                    
    /**
     * Indexed by channel number; the list position is the channel, and the constructor replaces
     * this list with one sized to the requested count.
     */
    List<ChannelAssignment> channels = new ArrayList<ChannelAssignment>();
    /**
     * Indexed by dimmer number, mirroring the channel table.
     */
    List<DimmerAssignment> dimmers = new ArrayList<DimmerAssignment>();

    public Patch(int numChannels, int numDimmers) {
        channels = new ArrayList<ChannelAssignment>(numChannels);
        dimmers = new ArrayList<DimmerAssignment>(numDimmers);
        // Growing from zero only appends empty assignments; the change event finds no listeners
        // yet and returns at once.
        setNumChannels(numChannels);
        setNumDimmers(numDimmers);
        assert getNumChannels() == numChannels;
        assert getNumDimmers() == numDimmers;
        registerListeners();
        // Starts every new patch one-to-one, so new Patch(3, 5) links channels 0–2 to dimmers 0–2
        // and leaves dimmers 3 and 4 unpatched.
        makeOneToOne();
    }
    
    /**
     * Checks that the patch is internally consistent.
     * 
     * Feel free to enable this with <tt>-ea</tt> if you've been hacking on the code and
     * it isn't working.  (Otherwise it doesn't get run very much.)
     */
    boolean isValid() {
        // Every forward link must have its reverse link, checked in both directions; the method
        // itself always returns true so it can sit inside an assert.
        for (int chan = 0; chan < getNumChannels(); chan++) {
            for (int dim : getDimmersForChannel(chan)) {
                assert getChannelsForDimmer(dim).contains(new Integer(chan));
            }
        }
        for (int dim = 0; dim < getNumDimmers(); dim++) {
            for (int chan : getChannelsForDimmer(dim)) {
                assert getDimmersForChannel(chan).contains(new Integer(dim));
            }
        }
        return true;
    }
    
    /**
     * Overrides deserialization to register change-listeners, etc. for imported objects.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Restores both assignment tables; listenerList is transient and comes back null, which
        // every fire method treats as having no listeners.
        in.defaultReadObject();
        registerListeners();
    }
    
    /**
     * Hook for registering change-listeners, etc. for imported objects; currently does nothing.
     */
    private void registerListeners() {}
    
    /**
     * Patches channel N to dimmer N, for N up to the lesser of the number of channels
     * or number of dimmers available.  Clears the assignments of leftover channels or dimmers.
     */
    public void makeOneToOne() {
        // clear() on these set views goes through the view's iterator remove, so each dropped link
        // is also removed from the dimmer's channel list.
        for (int i = 0; i < Math.min(getNumChannels(), getNumDimmers()); i++) {
            Set<Integer> dimmers = getDimmersForChannel(i);
            dimmers.clear();
            dimmers.add(new Integer(i));
        }
        // Runs only when there are more dimmers than channels, for example dimmers 4 and 5 when
        // there are 4 channels and 6 dimmers.
        for (int i = getNumChannels(); i < getNumDimmers(); i++) {
            getChannelsForDimmer(i).clear();
        }
        // Runs only when there are more channels than dimmers, dropping every link of the leftover
        // channels.
        for (int i = getNumDimmers(); i < getNumChannels(); i++) {
            getDimmersForChannel(i).clear();
        }
    }
    
    public int getNumChannels() {
        return channels.size();
    }
    
    public int getNumDimmers() {
        return dimmers.size();
    }
    
    public void setNumChannels(int numChannels) {
        int oldChannels = getNumChannels();
        // An unchanged count fires no event.
        if (oldChannels == numChannels) return;
        for (int i = oldChannels; i < numChannels; i++) {
            channels.add(new ChannelAssignment());
        }
        // Removes from the top index down so lower channel numbers keep their positions; the links
        // are cleared first so no dimmer still lists a channel that no longer exists.
        for (int i = oldChannels - 1; i >= numChannels; i--) {
            getDimmersForChannel(i).clear();
            channels.remove(i);
        }
        assert getNumChannels() == numChannels;
        firePatchNumChannelsChanged();
    }
    
    public void setNumDimmers(int numDimmers) {
        int oldDimmers = getNumDimmers();
        if (oldDimmers == numDimmers) return;
        for (int i = oldDimmers; i < numDimmers; i++) {
            dimmers.add(new DimmerAssignment());
        }
        // Same top-down order as for channels; clearing first drops this dimmer from every
        // channel's list.
        for (int i = oldDimmers - 1; i >= numDimmers; i--) {
            getChannelsForDimmer(i).clear();
            dimmers.remove(i);
        }
        assert getNumDimmers() == numDimmers;
        firePatchNumDimmersChanged();
    }
    
    public String getChannelName(int channel) {
        assert channel < getNumChannels();
        String name = channels.get(channel).channelName;
        // An unset name is reported as the empty string, never null.
        return name == null ? "" : name;
    }
    
    public void setChannelName(int channel, String name) {
        // An out-of-range channel throws from the list before any event fires.
        channels.get(channel).channelName = name;
        firePatchChannelChanged(channel);
    }

    /**
     * Returns a live view over the channel's dimmer list; edits through it also update the reverse
     * list and fire events.
     */
    public Set<Integer> getDimmersForChannel(final int channel) {
        final List<Integer> dimmersOfChannel = channels.get(channel).dimmers;
        return new AbstractSet<Integer>() {
            public int size() {return dimmersOfChannel.size();}
            public boolean add(Integer element) {
                // Adding an existing link is a no-op that returns false and fires nothing.
                if (dimmersOfChannel.contains(element)) {
                    return false;
                }
                int dimmer = element;
                // The dimmer side is looked up first, so an out-of-range dimmer throws before the
                // channel's own list is touched.
                dimmers.get(dimmer).channels.add(new Integer(channel));
                dimmersOfChannel.add(element);
                firePatchChannelChanged(channel);
                firePatchDimmerChanged(dimmer);
                return true;
            }
            public Iterator<Integer> iterator() {
                final Iterator<Integer> it = dimmersOfChannel.iterator();
                return new Iterator<Integer>() {
                    // Remembers the last dimmer returned so remove() knows which reverse list to
                    // edit.
                    int dimmer;
                    public boolean hasNext() {return it.hasNext();}
                    public Integer next() {
                        return dimmer = it.next();
                    }
                    public void remove() {
                        it.remove();
                        // Boxing the channel makes this List.remove(Object), removing the value
                        // rather than the element at that index.
                        dimmers.get(dimmer).channels.remove(new Integer(channel));
                        firePatchChannelChanged(channel);
                        firePatchDimmerChanged(dimmer);
                    }
                };
            }
        };
    }
    
    /**
     * Mirror image of getDimmersForChannel, viewed from the dimmer side.
     */
    public Set<Integer> getChannelsForDimmer(final int dimmer) {
        final List<Integer> channelsOfDimmer = dimmers.get(dimmer).channels;
        return new AbstractSet<Integer>() {
            public int size() {return channelsOfDimmer.size();}
            public boolean add(Integer element) {
                if (channelsOfDimmer.contains(element)) {
                    return false;
                }
                int channel = element;
                // The channel side is looked up first, so an out-of-range channel throws before
                // the dimmer's list changes.
                channels.get(channel).dimmers.add(new Integer(dimmer));
                channelsOfDimmer.add(element);
                firePatchChannelChanged(channel);
                firePatchDimmerChanged(dimmer);
                return true;
            }
            public Iterator<Integer> iterator() {
                final Iterator<Integer> it = channelsOfDimmer.iterator();
                return new Iterator<Integer>() {
                    int channel;
                    public boolean hasNext() {return it.hasNext();}
                    public Integer next() {
                        return channel = it.next();
                    }
                    public void remove() {
                        it.remove();
                        // The boxed dimmer selects removal by value, not by position.
                        channels.get(channel).dimmers.remove(new Integer(dimmer));
                        firePatchChannelChanged(channel);
                        firePatchDimmerChanged(dimmer);
                    }
                };
            }
        };
    }
    
    ////////////////////////////////////////////////////////////////////////////
    //
    // Silly ListenerList and fireDo() crap ahoy!
    
    public void addPatchListener(Listener l) {
        // The list is created lazily, covering both new and deserialized patches.
        if (listenerList == null) {
            listenerList = new LinkedList<Listener>();
        }
        // Inserting at the front means the most recently added listener is notified first.
        listenerList.add(0, l);
    }
    public void removePatchListener(Listener l) {
        if (listenerList == null) return;
        listenerList.remove(l);
    }
    
    protected void firePatchAncestorChanged() { firePatchAncestorChanged(null); }
    
    /**
     * A caller's event is forwarded unchanged; otherwise one event is built on the first listener
     * and shared by the rest, and none is built when the list is empty.
     */
    protected void firePatchAncestorChanged(ChangeEvent changeEvent) {
        if (listenerList == null) return;
        for (Iterator it = listenerList.iterator(); it.hasNext();) {
            if (changeEvent == null) {
                changeEvent = new ChangeEvent(this);
            }
            ((Listener)it.next()).patchAncestorChanged(changeEvent);
        }
    }
    
    protected void firePatchNumDimmersChanged() {
        if (listenerList == null) return;
        ChangeEvent changeEvent = null;
        for (Iterator it = listenerList.iterator(); it.hasNext();) {
            if (changeEvent == null) {
                changeEvent = new ChangeEvent(this);
            }
            ((Listener)it.next()).patchNumDimmersChanged(changeEvent);
        }
    }
    
    protected void firePatchNumChannelsChanged() {
        if (listenerList == null) return;
        ChangeEvent changeEvent = null;
        for (Iterator it = listenerList.iterator(); it.hasNext();) {
            if (changeEvent == null) {
                changeEvent = new ChangeEvent(this);
            }
            ((Listener)it.next()).patchNumChannelsChanged(changeEvent);
        }
    }
    
    protected void firePatchChannelChanged(int which) {
        if (listenerList == null) return;
        ChannelChangeEvent changeEvent = null;
        // One event carrying the channel number is shared by every listener.
        for (Iterator it = listenerList.iterator(); it.hasNext();) {
            if (changeEvent == null) {
                changeEvent = new ChannelChangeEvent(this, which);
            }
            ((Listener)it.next()).patchChannelChanged(changeEvent);
        }
    }
    
    protected void firePatchDimmerChanged(int which) {
        if (listenerList == null) return;
        DimmerChangeEvent changeEvent = null;
        // One event carrying the dimmer number is shared by every listener.
        for (Iterator it = listenerList.iterator(); it.hasNext();) {
            if (changeEvent == null) {
                changeEvent = new DimmerChangeEvent(this, which);
            }
            ((Listener)it.next()).patchDimmerChanged(changeEvent);
        }
    }
    
    // Not serialized; created on first listener registration.
    transient LinkedList<Listener> listenerList;
    
    /**
     * Channel and dimmer events come in pairs for each link change: the channel event fires first,
     * then the dimmer event.
     */
    public interface Listener extends EventListener {
        public void patchAncestorChanged(ChangeEvent changeEvent);
        public void patchNumChannelsChanged(ChangeEvent changeEvent);
        public void patchNumDimmersChanged(ChangeEvent changeEvent);
        public void patchChannelChanged(ChannelChangeEvent changeEvent);
        public void patchDimmerChanged(DimmerChangeEvent changeEvent);
    }
    
    public static class ChannelChangeEvent extends ChangeEvent {
        /**
         * Index of the channel whose name or links changed.
         */
        public final int channel;
        
        ChannelChangeEvent(Object source, int channel) {
            super(source);
            this.channel = channel;
        }
    };

    public static class DimmerChangeEvent extends ChangeEvent {
        /**
         * Index of the dimmer whose links changed.
         */
        public final int dimmer;
        
        DimmerChangeEvent(Object source, int dimmer) {
            super(source);
            this.dimmer = dimmer;
        }
    };
    
    /**
     * Empty bodies let a subclass override only the notifications it needs.
     */
    public static abstract class Adapter implements Listener {
        public void patchAncestorChanged(ChangeEvent e) {}
        public void patchNumChannelsChanged(ChangeEvent changeEvent) {}
        public void patchNumDimmersChanged(ChangeEvent changeEvent) {}
        public void patchChannelChanged(ChannelChangeEvent changeEvent) {}
        public void patchDimmerChanged(DimmerChangeEvent changeEvent) {}
    }
    
    /**
     * One per channel: its optional name and the dimmers it drives.
     */
    static class ChannelAssignment implements Serializable {
        String channelName = null;
        List<Integer> dimmers = new ArrayList<Integer>(2);
    }
    
    static class DimmerAssignment implements Serializable {
        /**
         * The channels driving this dimmer, always kept as the reverse of the channels' dimmer
         * lists.
         */
        List<Integer> channels = new ArrayList<Integer>(2);
    }
}
