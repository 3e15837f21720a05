/* Stand-in for the wtbs base module: immutable pairs and triples with public item fields (pairs are the platform's kd.bos.dataentity.Tuple). */
package kd.wtc.wtbs.common.util;

import java.util.Objects;

import kd.bos.dataentity.Tuple;

public final class Tuples {

    private Tuples() {
    }

    public static <A, B> Tuple2<A, B> of(A item1, B item2) {
        return new Tuple2<>(item1, item2);
    }

    public static <A, B, C> Tuple3<A, B, C> of(A item1, B item2, C item3) {
        return new Tuple3<>(item1, item2, item3);
    }

    public static class Tuple2<A, B> extends Tuple<A, B> {
        private static final long serialVersionUID = 1L;

        public Tuple2(A item1, B item2) {
            super(item1, item2);
        }
    }

    public static class Tuple3<A, B, C> extends Tuple2<A, B> {
        private static final long serialVersionUID = 1L;

        public final C item3;

        public Tuple3(A item1, B item2, C item3) {
            super(item1, item2);
            this.item3 = item3;
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o) && Objects.equals(item3, ((Tuple3<?, ?, ?>) o).item3);
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + Objects.hashCode(item3);
        }

        @Override
        public String toString() {
            return "(" + item1 + ", " + item2 + ", " + item3 + ')';
        }
    }
}
