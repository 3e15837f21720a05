/*
 * An object travelling from a quota line to storage that carries flag bits (for example bit 1:
 * the package closes the last chain of an attendance file). mark sets bits without losing the
 * others; isMarked tests them.
 */
package kd.wtc.wtes.business.quota.datanode;

public interface QuotaPoisonPillObj {

    int getBitMap();

    void setBitMap(int bitMap);

    default void mark(int bits) {
        setBitMap(getBitMap() | bits);
    }
}
