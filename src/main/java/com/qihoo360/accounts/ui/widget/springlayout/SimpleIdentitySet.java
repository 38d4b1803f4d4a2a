/*
 * Holds distinct object references in a growable array and compares them with == rather than
 * equals, so two equal but separate objects are both kept. Elements can only be appended or
 * cleared all at once. get reads them by index in insertion order, while iteration, removal and
 * typed toArray throw UnsupportedOperationException.
 */
package com.qihoo360.accounts.ui.widget.springlayout;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class SimpleIdentitySet<T> implements Set<T> {

	/**
	 * Slots 0 to count-1 hold elements; every later slot is null.
	 */
	private Object[] elements;
	private int count;

	public SimpleIdentitySet() {
		elements = new Object[16];
		count = 0;
	}

	private void ensureCapacity(int minCapacity) {
		if (elements.length < minCapacity) {
			Object[] exist = elements;
			elements = new Object[minCapacity];
			System.arraycopy(exist, 0, elements, 0, exist.length);
		}
	}

	@Override
	public boolean add(T object) {
		// Each add scans every current element, so building n elements takes about n²/2
		// comparisons.
		if (!contains(object)) {
			if (count >= elements.length) {
				// Grows only when full and doubles the size, so the 17th add copies 16 slots into
				// a new 32-slot array.
				ensureCapacity(elements.length * 2);
			}
			elements[count] = object;
			count++;
			return true;
		}
		return false;
	}

	public T get(int n) {
		// No check against count: an index from count up to the array length returns null.
		return (T)elements[n];
	}

	@Override
	public boolean addAll(Collection<? extends T> collection) {
		int exist = count;
		for (T object : collection) {
			add(object);
		}
		// Returns true if at least one element was new, judged by whether the size changed.
		return exist != count;
	}

	@Override
	public void clear() {
		// help GC...
		for (int i = 0; i < count; ++i) {
			elements[i] = null;
		}
		count = 0;
	}

	@Override
	public boolean contains(Object object) {
		for (int i = 0; i < count; ++i) {
			if (elements[i] == object) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean containsAll(Collection<?> collection) {
		for (Object object : collection) {
			if (!contains(object)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isEmpty() {
		return count == 0;
	}

	@Override
	public Iterator<T> iterator() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean remove(Object object) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int size() {
		return count;
	}

	@Override
	public Object[] toArray() {
		// Returns the backing array itself rather than a copy, and only the first size() entries
		// are elements.
		return elements;
	}

	@Override
	public <U> U[] toArray(U[] array) {
		throw new UnsupportedOperationException();
	}
}
