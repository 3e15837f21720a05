/* Stand-in for the wtbs base module: null-safe collection checks and intersection. */
package kd.wtc.wtbs.common.util.third.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /** Elements of a that are also in b, in a's order, without duplicates. */
    public static <E> Collection<E> intersection(Collection<? extends E> a, Collection<? extends E> b) {
        List<E> result = new ArrayList<>();
        if (a == null || b == null) {
            return result;
        }
        Set<Object> other = new HashSet<>(b);
        Set<Object> seen = new HashSet<>();
        for (E e : a) {
            if (other.contains(e) && seen.add(e)) {
                result.add(e);
            }
        }
        return result;
    }
}
