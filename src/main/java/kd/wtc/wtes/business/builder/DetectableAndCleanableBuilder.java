/*
 * A CleanableBuilder that detects reuse: after one build() the builder is spent, and a second
 * build() fails instead of handing out the same (or a cleared) object again.
 */
package kd.wtc.wtes.business.builder;

public abstract class DetectableAndCleanableBuilder<E, B extends DetectableAndCleanableBuilder<E, B>>
    extends CleanableBuilder<E, B> {

    private boolean built;

    @Override
    public E build() {
        if (built) {
            throw new IllegalStateException("builder already built: " + getClass().getName());
        }
        built = true;
        return super.build();
    }
}
