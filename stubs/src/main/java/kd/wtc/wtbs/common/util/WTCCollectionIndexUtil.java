/* Stand-in for the wtbs base module: bounds-safe element access. */
package kd.wtc.wtbs.common.util;

import java.util.List;
import java.util.Optional;

public final class WTCCollectionIndexUtil {

    private WTCCollectionIndexUtil() {
    }

    /** The element at the index, empty when the list is null, too short or holds null there. */
    public static <E> Optional<E> getEleFromList(List<E> list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return Optional.empty();
        }
        return Optional.ofNullable(list.get(index));
    }
}
