/*
 * Keeps items without preventing their garbage collection. getAll returns the live items and
 * prunes cleared references. add only appends, so cleared entries pile up until the next getAll.
 */
package com.elvovia.a.a.result;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds items through weak references and drops the ones that were collected.
 */
public final class WeakList<T> {
    private ArrayList<WeakReference<T>> items = new ArrayList<>();

    private void collectAlive(Collection<T> collectTo) {
        ArrayList<WeakReference<T>> aliveItems = new ArrayList<>();
        for (WeakReference<T> e: this.items) {
            T x = e.get();
            if (x != null) {
                aliveItems.add(e);
                collectTo.add(x);
            }
        }
        // Replacing the list drops every reference whose target was collected.
        this.items = aliveItems;
    }

    public final List<T> getAll() {
        ArrayList<T> result = new ArrayList<>();
        collectAlive(result);
        return result;
    }

    public final void add(T item) {
        this.items.add(new WeakReference<>(item));
    }
}
