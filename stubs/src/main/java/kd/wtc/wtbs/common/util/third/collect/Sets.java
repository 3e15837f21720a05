/* Stand-in for the wtbs base module: set factories, handed on to guava. */
package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashSet;
import java.util.Iterator;

public final class Sets {

    private Sets() {
    }

    public static <E> HashSet<E> newHashSet() {
        return com.google.common.collect.Sets.newHashSet();
    }

    @SafeVarargs
    public static <E> HashSet<E> newHashSet(E... elements) {
        return com.google.common.collect.Sets.newHashSet(elements);
    }

    public static <E> HashSet<E> newHashSet(Iterable<? extends E> elements) {
        return com.google.common.collect.Sets.newHashSet(elements);
    }

    public static <E> HashSet<E> newHashSet(Iterator<? extends E> elements) {
        return com.google.common.collect.Sets.newHashSet(elements);
    }

    public static <E> HashSet<E> newHashSetWithExpectedSize(int expectedSize) {
        return com.google.common.collect.Sets.newHashSetWithExpectedSize(expectedSize);
    }
}
