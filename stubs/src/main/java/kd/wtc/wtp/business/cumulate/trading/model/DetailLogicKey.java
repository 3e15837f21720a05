/* Stand-in for the wtp module (kd.wtc.wtp): the logical key of a group of quota line details (file, quota type, cycle, period, extra dimension). */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.util.Objects;

public class DetailLogicKey {
    private final long attFileBoId;
    private final long qtTypeId;
    private final long cycleId;
    private final int cycleIndex;
    private final String extraDimensionKey;

    public DetailLogicKey(QTLineDetail line) {
        this(line.getAttFileBoId(), line.getQtTypeId(), line.getpCycleId(), line.getPeriodNum());
    }

    public DetailLogicKey(long attFileBoId, long qtTypeId, long cycleId, int cycleIndex) {
        this(attFileBoId, qtTypeId, cycleId, cycleIndex, null);
    }

    public DetailLogicKey(long attFileBoId, long qtTypeId, long cycleId, int cycleIndex, String extraDimensionKey) {
        this.attFileBoId = attFileBoId;
        this.qtTypeId = qtTypeId;
        this.cycleId = cycleId;
        this.cycleIndex = cycleIndex;
        this.extraDimensionKey = extraDimensionKey;
    }

    /**
     * "file_type_cycle_index", the form the index maps are keyed by.
     */
    public static String getIndexKey(long attFileBoId, long qtTypeId, long cycleId, long cycleIndex) {
        return attFileBoId + "_" + qtTypeId + "_" + cycleId + "_" + cycleIndex;
    }

    public String getIndexKey() {
        return getIndexKey(cycleIndex);
    }

    /**
     * The key of another period of the same file, type, cycle and extra dimension.
     */
    public String getIndexKey(int periodNum) {
        String key = getIndexKey(attFileBoId, qtTypeId, cycleId, periodNum);
        return extraDimensionKey == null || extraDimensionKey.isEmpty() ? key : key + "_" + extraDimensionKey;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public long getQtTypeId() {
        return qtTypeId;
    }

    public long getCycleId() {
        return cycleId;
    }

    public int getCycleIndex() {
        return cycleIndex;
    }

    public String getExtraDimensionKey() {
        return extraDimensionKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DetailLogicKey)) {
            return false;
        }
        DetailLogicKey that = (DetailLogicKey) o;
        return attFileBoId == that.attFileBoId && qtTypeId == that.qtTypeId && cycleId == that.cycleId
                && cycleIndex == that.cycleIndex && Objects.equals(extraDimensionKey, that.extraDimensionKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(attFileBoId, qtTypeId, cycleId, cycleIndex, extraDimensionKey);
    }

    @Override
    public String toString() {
        return getIndexKey();
    }
}
