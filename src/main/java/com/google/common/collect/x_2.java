/*
 * List helpers for element-by-element equality, first and last index search, and building an
 * ArrayList. Equality and both index searches choose a path by whether the list implements
 * RandomAccess: positional get(i) loops for random-access lists, and list iterators otherwise, so
 * a sequential list is never walked by index. A null element matches only null. g builds on f,
 * filling the new empty list by draining an iterator.
 */
package com.google.common.collect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

public abstract class x_2 {
    static boolean a(List list, Object obj) {
        // Identity short-circuit; checkNotNull throws when list is null, even if obj is null as
        // well.
        if (obj == Preconditions.checkNotNull(list)) {
            return true;
        }
        if (!(obj instanceof List)) {
            return false;
        }
        List list2 = (List) obj;
        int size = list.size();
        // Lists of different sizes can never be equal, so the element walk is skipped.
        if (size != list2.size()) {
            return false;
        }
        // Both lists must support cheap get(i); if either does not, the comparison falls back to
        // stepping two iterators in lockstep.
        if (list instanceof RandomAccess && list2 instanceof RandomAccess) {
            for (int i = 0; i < size; i++) {
                if (!Objects.equal(list.get(i), list2.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return Iterators.elementsEqual(list.iterator(), list2.iterator());
    }

    static int b(List list, Object obj) {
        if (list instanceof RandomAccess) {
            return c(list, obj);
        }
        ListIterator listIterator = list.listIterator();
        while (listIterator.hasNext()) {
            if (Objects.equal(obj, listIterator.next())) {
                // After next() has returned the match, previousIndex() is that element's index,
                // e.g. a match on the first element gives 0.
                return listIterator.previousIndex();
            }
        }
        return -1;
    }

    private static int c(List list, Object obj) {
        int size = list.size();
        int i = 0;
        // Null is handled separately so that equals is never called on a null probe.
        if (obj == null) {
            while (i < size) {
                if (list.get(i) == null) {
                    return i;
                }
                i++;
            }
            return -1;
        }
        while (i < size) {
            if (obj.equals(list.get(i))) {
                return i;
            }
            i++;
        }
        return -1;
    }

    static int d(List list, Object obj) {
        if (list instanceof RandomAccess) {
            return e(list, obj);
        }
        // The iterator starts past the end so previous() walks backward; after previous(),
        // nextIndex() is the index of the element just returned.
        ListIterator listIterator = list.listIterator(list.size());
        while (listIterator.hasPrevious()) {
            if (Objects.equal(obj, listIterator.previous())) {
                return listIterator.nextIndex();
            }
        }
        return -1;
    }

    private static int e(List list, Object obj) {
        // Starts from the last index; for an empty list this is -1, neither loop runs and -1 is
        // returned.
        int size = list.size() - 1;
        if (obj == null) {
            while (size >= 0) {
                if (list.get(size) == null) {
                    return size;
                }
                size--;
            }
            return -1;
        }
        while (size >= 0) {
            if (obj.equals(list.get(size))) {
                return size;
            }
            size--;
        }
        return -1;
    }

    public static ArrayList f() {
        return new ArrayList();
    }

    public static ArrayList g(Iterator it) {
        ArrayList list = f();
        // Consumes the iterator, which is exhausted afterwards.
        Iterators.addAll(list, it);
        return list;
    }
}
