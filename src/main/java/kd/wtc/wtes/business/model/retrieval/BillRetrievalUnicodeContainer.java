/*
 * Per-category holder for three string sets of Unicode codes: all dimensions, persisted
 * dimensions, and context dimensions. The add methods mutate whichever set is currently held,
 * while the setters swap in the caller's set object, after which adds change that caller's set.
 * BillRetrievalArgs.setUnicodeContainers indexes containers by category.
 */
package kd.wtc.wtes.business.model.retrieval;

import java.util.Set;

import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashSet;

/**
 * 假勤检索Unicode缓存容器
 *
 */
public class BillRetrievalUnicodeContainer {

    /**
     * 所有维度的Unicode集合
     */
    private Set<String> allUnicode = new NullableConcurrentHashSet<>();

    /**
     * 持久化维度的Unicode集合
     */
    private Set<String> dbUnicode = new NullableConcurrentHashSet<>();

    /**
     * 上下文维度的Unicode集合
     */
    private Set<String> contextUnicode = new NullableConcurrentHashSet<>();

    /**
     * 大分类
     */
    private String category;

    public Set<String> getAllUnicode() {
        return allUnicode;
    }

    /**
     * Stores the caller's set itself, so later addAllUnicode calls modify that set.
     */
    public void setAllUnicode(Set<String> allUnicode) {
        this.allUnicode = allUnicode;
    }

    /**
     * Adds into the set currently held, whether it is the default one or one given through
     * setAllUnicode.
     */
    public void addAllUnicode(Set<String> unicodes) {
        this.allUnicode.addAll(unicodes);
    }

    public Set<String> getDbUnicode() {
        return dbUnicode;
    }

    /**
     * Stores the caller's set itself. Both addDbUnicode overloads then write into it.
     */
    public void setDbUnicode(Set<String> dbUnicode) {
        this.dbUnicode = dbUnicode;
    }

    public void addDbUnicode(Set<String> unicodes) {
        this.dbUnicode.addAll(unicodes);
    }

    public void addDbUnicode(String unicode) {
        this.dbUnicode.add(unicode);
    }

    public Set<String> getContextUnicode() {
        return contextUnicode;
    }

    /**
     * Stores the caller's set itself. Both addContextUnicode overloads then write into it.
     */
    public void setContextUnicode(Set<String> contextUnicode) {
        this.contextUnicode = contextUnicode;
    }

    public void addContextUnicode(Set<String> unicodes) {
        this.contextUnicode.addAll(unicodes);
    }

    public void addContextUnicode(String unicode) {
        this.contextUnicode.add(unicode);
    }

    public String getCategory() {
        return category;
    }

    /**
     * This value is the key used by BillRetrievalArgs.setUnicodeContainers. Changing it after that
     * map is built does not re-key the entry.
     */
    public void setCategory(String category) {
        this.category = category;
    }
}
