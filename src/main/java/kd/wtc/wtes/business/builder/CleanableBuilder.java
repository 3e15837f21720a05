/*
 * Base of self-typed builders: subclasses return themselves from self() and create the result in
 * building(); build() creates it and then lets the builder drop its state through clear().
 */
package kd.wtc.wtes.business.builder;

public abstract class CleanableBuilder<E, B extends CleanableBuilder<E, B>> {

    protected abstract B self();

    protected abstract E building();

    /**
     * Releases what the builder holds after build; does nothing by default.
     */
    protected void clear() {
    }

    public E build() {
        E result = building();
        clear();
        return result;
    }
}
