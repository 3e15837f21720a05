/* Stand-in for the wtbs base module: immutable pairs and triples with public item fields. */
package kd.wtc.wtbs.common.util;

import java.io.Serializable;
import java.util.Objects;

public final class Tuples {

    private Tuples() {
    }

    public static <A, B> Tuple2<A, B> of(A item1, B item2) {
        return new Tuple2<>(item1, item2);
    }

    public static <A, B, C> Tuple3<A, B, C> of(A item1, B item2, C item3) {
        return new Tuple3<>(item1, item2, item3);
    }

    public static class Tuple2<A, B> implements Serializable {
        private static final long serialVersionUID = 1L;

        public final A item1;
        public final B item2;

        public Tuple2(A item1, B item2) {
            this.item1 = item1;
            this.item2 = item2;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Tuple2)) {
                return false;
            }
            Tuple2<?, ?> t = (Tuple2<?, ?>) o;
            return Objects.equals(item1, t.item1) && Objects.equals(item2, t.item2);
        }

        @Override
        public int hashCode() {
            return Objects.hash(item1, item2);
        }

        @Override
        public String toString() {
            return "(" + item1 + ", " + item2 + ')';
        }
    }

    public static class Tuple3<A, B, C> implements Serializable {
        private static final long serialVersionUID = 1L;

        public final A item1;
        public final B item2;
        public final C item3;

        public Tuple3(A item1, B item2, C item3) {
            this.item1 = item1;
            this.item2 = item2;
            this.item3 = item3;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Tuple3)) {
                return false;
            }
            Tuple3<?, ?, ?> t = (Tuple3<?, ?, ?>) o;
            return Objects.equals(item1, t.item1) && Objects.equals(item2, t.item2) && Objects.equals(item3, t.item3);
        }

        @Override
        public int hashCode() {
            return Objects.hash(item1, item2, item3);
        }

        @Override
        public String toString() {
            return "(" + item1 + ", " + item2 + ", " + item3 + ')';
        }
    }
}
