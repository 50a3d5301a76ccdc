// Stand-in for the jutil library's Heap, which no registry here serves: only the members that
// swing/CCTable calls.
package net.cscott.jutil;

import java.util.Map;

/** A priority queue of key/value entries, smallest key first. */
public interface Heap<K, V> {
    /** Adds an entry and returns it, for later delete or updateKey calls. */
    Map.Entry<K, V> insert(K key, V value);
    /** Removes an entry that insert returned. */
    void delete(Map.Entry<K, V> entry);
    /** The entry with the smallest key, or null when the heap is empty. */
    Map.Entry<K, V> minimum();
    /** Gives an entry a new key and moves it to its new place. */
    void updateKey(Map.Entry<K, V> entry, K newKey);
}
