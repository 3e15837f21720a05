/* Stand-in for the host platform (kd.bos): an immutable pair (item1, item2); also the base of the wtbs Tuple and Tuples.Tuple2/3. */
package kd.bos.dataentity;

import java.io.Serializable;
import java.util.Objects;

/**
 * Immutable value pair whose equals needs the same runtime class, so subclass and base instances
 * never match.
 */
public class Tuple<T1, T2> implements Serializable {

    private static final long serialVersionUID = 1L;

    public final T1 item1;
    public final T2 item2;

    public Tuple(T1 item1, T2 item2) {
        this.item1 = item1;
        this.item2 = item2;
    }

    public static <T1, T2> Tuple<T1, T2> create(T1 item1, T2 item2) {
        return new Tuple<>(item1, item2);
    }

    public T1 getKey() {
        return item1;
    }

    public T2 getValue() {
        return item2;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        Tuple<?, ?> t = (Tuple<?, ?>) o;
        return Objects.equals(item1, t.item1) && Objects.equals(item2, t.item2);
    }

    @Override
    public int hashCode() {
        return Objects.hash(item1, item2);
    }

    @Override
    public String toString() {
        return "(" + item1 + ", " + item2 + ")";
    }
}
