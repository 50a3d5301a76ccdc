// Stand-in for the jutil library's BinaryHeap, which no registry here serves: an array-backed
// binary heap with only the members that swing/CCTable calls.
package net.cscott.jutil;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;

/** Binary heap ordered by the keys' natural order. */
public class BinaryHeap<K extends Comparable<K>, V> implements Heap<K, V> {
    private final ArrayList<Node<K, V>> nodes = new ArrayList<Node<K, V>>();

    /** An entry that knows its place in the array. */
    private static class Node<K, V> extends AbstractMap.SimpleEntry<K, V> {
        K key;
        int index;
        Node(K key, V value) { super(key, value); this.key = key; }
        public K getKey() { return key; }
    }

    public Map.Entry<K, V> insert(K key, V value) {
        Node<K, V> node = new Node<K, V>(key, value);
        node.index = nodes.size();
        nodes.add(node);
        siftUp(node.index);
        return node;
    }

    public void delete(Map.Entry<K, V> entry) {
        int i = ((Node<K, V>) entry).index;
        Node<K, V> last = nodes.remove(nodes.size() - 1);
        if (i == nodes.size()) return; // the last node itself was removed
        set(i, last);
        siftDown(siftUp(i));
    }

    public Map.Entry<K, V> minimum() {
        return nodes.isEmpty() ? null : nodes.get(0);
    }

    public void updateKey(Map.Entry<K, V> entry, K newKey) {
        Node<K, V> node = (Node<K, V>) entry;
        node.key = newKey;
        siftDown(siftUp(node.index));
    }

    private void set(int i, Node<K, V> node) {
        nodes.set(i, node);
        node.index = i;
    }

    private boolean less(int i, int j) {
        return nodes.get(i).key.compareTo(nodes.get(j).key) < 0;
    }

    private void swap(int i, int j) {
        Node<K, V> n = nodes.get(i);
        set(i, nodes.get(j));
        set(j, n);
    }

    /** Moves the node at i up while it is smaller than its parent; returns its new index. */
    private int siftUp(int i) {
        while (i > 0 && less(i, (i - 1) / 2)) {
            swap(i, (i - 1) / 2);
            i = (i - 1) / 2;
        }
        return i;
    }

    private void siftDown(int i) {
        while (true) {
            int smallest = i;
            for (int child = 2 * i + 1; child <= 2 * i + 2 && child < nodes.size(); child++)
                if (less(child, smallest)) smallest = child;
            if (smallest == i) return;
            swap(i, smallest);
            i = smallest;
        }
    }
}
