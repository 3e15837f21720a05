/* Stand-in for the wtbs base module: null-safe collection checks and modifiable list/set/map factories. */
package kd.wtc.wtbs.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WTCCollections {

    private WTCCollections() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    public static <E> List<E> modifiableEmptyList() {
        return new ArrayList<>();
    }

    public static <E> List<E> modifiableListWithCap(int capacity) {
        return new ArrayList<>(Math.max(capacity, 0));
    }

    public static <E> List<E> modifiableList(Collection<? extends E> source) {
        return source == null ? new ArrayList<>() : new ArrayList<>(source);
    }

    @SafeVarargs
    public static <E> List<E> modifiableList(E... elements) {
        return elements == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(elements));
    }

    public static <E> Set<E> modifiableEmptySet() {
        return new HashSet<>();
    }

    public static <K, V> Map<K, V> modifiableEmptyMap() {
        return new HashMap<>();
    }

    /** A view of the range [from, to) clipped to the list size; changes write through. */
    public static <E> List<E> subList(List<E> list, int fromIndex, int toIndex) {
        if (list == null) {
            return new ArrayList<>();
        }
        int to = Math.min(toIndex, list.size());
        int from = Math.max(0, Math.min(fromIndex, to));
        return list.subList(from, to);
    }

    public static <E> List<E> unmodifiableList(List<? extends E> list) {
        return list == null ? Collections.emptyList() : Collections.unmodifiableList(list);
    }
}
