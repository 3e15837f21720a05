/* Stand-in for the wtbd module: a retrieval dimension of one rule match (an entry row of a bill or config, keyed by dimensionKey). */
package kd.wtc.wtbd.business.retrieval.service;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class RetrievalRuleMatchDimension extends RetrievalDimension {
    private static final long serialVersionUID = 1L;
    private String dimensionKey;
    private String entryKey;
    private Integer index;
    private RetrievalRuleMatchType type = RetrievalRuleMatchType.store;
    private transient DynamicObject context;

    public String getDimensionKey() { return dimensionKey; }
    public void setDimensionKey(String dimensionKey) { this.dimensionKey = dimensionKey; }
    public String getEntryKey() { return entryKey; }
    public void setEntryKey(String entryKey) { this.entryKey = entryKey; }
    public Integer getIndex() { return index; }
    public void setIndex(Integer index) { this.index = index; }
    public RetrievalRuleMatchType getType() { return type; }
    public void setType(RetrievalRuleMatchType type) { this.type = type; }
    public DynamicObject getContext() { return context; }
    public void setContext(DynamicObject context) { this.context = context; }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RetrievalRuleMatchDimension)) {
            return false;
        }
        RetrievalRuleMatchDimension d = (RetrievalRuleMatchDimension) o;
        return Objects.equals(dimensionKey, d.dimensionKey) && Objects.equals(entryKey, d.entryKey)
                && Objects.equals(index, d.index) && type == d.type && Objects.equals(getAttFileBoId(), d.getAttFileBoId())
                && Objects.equals(getOwnDate(), d.getOwnDate());
    }

    @Override
    public int hashCode() {
        return Objects.hash(dimensionKey, entryKey, index, type, getAttFileBoId(), getOwnDate());
    }
}
