package com.norbelix.mobile.lbs.aitraffic.utils;

import java.util.Collection;
import java.util.LinkedList;

/**
 * A linked list that holds at most capacity entries: adding at the end drops the oldest entries
 * from the front, adding at the front drops them from the end.
 */
public class BoundedLinkedList<E> extends LinkedList<E> {

    private final int capacity;

    public BoundedLinkedList(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public boolean add(E e) {
        super.add(e);
        while (size() > capacity) {
            removeFirst();
        }
        return true;
    }

    @Override
    public void addFirst(E e) {
        super.addFirst(e);
        while (size() > capacity) {
            removeLast();
        }
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        boolean changed = super.addAll(c);
        while (size() > capacity) {
            removeFirst();
        }
        return changed;
    }

    /** Removes the entries from index from (inclusive) to index to (exclusive). */
    @Override
    public void removeRange(int from, int to) {
        super.removeRange(from, to);
    }
}
