/* Stand-in for the wtbs base module: a function of three arguments with no result. */
package kd.wtc.wtbs.business.rulecondition;

@FunctionalInterface
public interface ThreeFunction<A, B, C> {
    void apply(A a, B b, C c);
}
