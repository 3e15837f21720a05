/*
 * Small mutable-content tuples with public fields, for grouping values in local computations.
 */
package kd.wtc.wtes.business.util;

/**
 * Holds two or three values in public final fields and defines no equals or hashCode, so two
 * tuples with equal items are still different objects and do not work as map keys by value.
 */
public final class Tuples {

    private Tuples() {
    }

    public static class Tuple2<A, B> {
        public final A item1;
        public final B item2;

        public Tuple2(A item1, B item2) {
            this.item1 = item1;
            this.item2 = item2;
        }

        @Override
        public String toString() {
            // A null item is printed as the word null, so new Tuple2<>(null, 5) prints (null, 5).
            return "(" + item1 + ", " + item2 + ")";
        }
    }

    public static class Tuple3<A, B, C> {
        public final A item1;
        public final B item2;
        public final C item3;

        public Tuple3(A item1, B item2, C item3) {
            this.item1 = item1;
            this.item2 = item2;
            this.item3 = item3;
        }

        @Override
        public String toString() {
            return "(" + item1 + ", " + item2 + ", " + item3 + ")";
        }
    }
}
