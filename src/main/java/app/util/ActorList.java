package app.util;

/**
 * A growable list of objects kept in insertion order; it grows by a fixed
 * increment when full.
 */
public final class ActorList {
    private Object[] items;
    private int count;
    private final int increment;

    public ActorList() {
        this(10, 10);
    }

    public ActorList(int initialCapacity, int increment) {
        this.items = new Object[initialCapacity];
        this.increment = increment;
    }

    public final int size() {
        return count;
    }

    public final Object get(int index) {
        return items[index];
    }

    public final void set(int index, Object item) {
        items[index] = item;
    }

    public final void add(Object item) {
        insert(count, item);
    }

    /** Inserts the item at index, shifting the later items one place right. */
    public final void insert(int index, Object item) {
        if (count == items.length) {
            Object[] grown = new Object[items.length + increment];
            System.arraycopy(items, 0, grown, 0, count);
            items = grown;
        }
        System.arraycopy(items, index, items, index + 1, count - index);
        items[index] = item;
        count++;
    }

    public final void removeAt(int index) {
        System.arraycopy(items, index + 1, items, index, count - index - 1);
        items[--count] = null;
    }

    public final void remove(Object item) {
        for (int i = 0; i < count; i++) {
            if (items[i] == item) {
                removeAt(i);
                return;
            }
        }
    }

    public final boolean contains(Object item) {
        for (int i = 0; i < count; i++) {
            if (items[i] == item) {
                return true;
            }
        }
        return false;
    }

    public final void clear() {
        for (int i = 0; i < count; i++) {
            items[i] = null;
        }
        count = 0;
    }

    /** Copies the items into the given array, which must hold {@link #size()} items. */
    public final Object[] toArray(Object[] array) {
        System.arraycopy(items, 0, array, 0, count);
        return array;
    }
}
