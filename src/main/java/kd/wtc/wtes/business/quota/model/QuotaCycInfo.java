/*
 * Holds the outcome of a quota cycle calculation: either a failure with a message, or a success
 * with its rest entries, enjoyAttItem, usableAttItem and an optional use config. A result becomes
 * composite once it has at least one child. From then on getRestVos and isSuccessFlag answer from
 * the children instead of its own fields, and getFlatCycInfos hands out the children so callers
 * can iterate both kinds alike. The merged rest list is cached until the next addChildCycInfo
 * call.
 */
package kd.wtc.wtes.business.quota.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtes.business.model.rlqt.QTUseConfig;

public class QuotaCycInfo {

    private List<CircleRestVo> restVos;

    private boolean successFlag;

    private String errorMsg;

    private String extraDimensionKey;

    private List<QuotaCycInfo> childCycInfos;

    /**
     * Built lazily by getRestVos and cleared only by addChildCycInfo; setChildCycInfos and changes
     * inside a child's list leave it as is, so such changes after the first read are not
     * reflected.
     */
    private transient List<CircleRestVo> compositeRestVosCache;

    private long enjoyAttItem;
    private long usableAttItem;
    private QTUseConfig qtUseConfig;

    /**
     * Failure result: restVos is an immutable empty list, both attendance item fields stay 0 and
     * qtUseConfig stays null.
     */
    public QuotaCycInfo(String errorMsg) {
        this.restVos = Collections.emptyList();
        this.successFlag = false;
        this.errorMsg = errorMsg;
    }

    public QuotaCycInfo(List<CircleRestVo> restVos, long enjoyAttItem, long usableAttItem) {
        this.restVos = restVos;
        this.successFlag = true;
        this.errorMsg = null;
        this.enjoyAttItem = enjoyAttItem;
        this.usableAttItem = usableAttItem;
        this.qtUseConfig = null;
    }

    public QuotaCycInfo(List<CircleRestVo> restVos, long enjoyAttItem, long usableAttItem, QTUseConfig qtUseConfig) {
        this.restVos = restVos;
        this.successFlag = true;
        this.errorMsg = null;
        this.enjoyAttItem = enjoyAttItem;
        this.usableAttItem = usableAttItem;
        this.qtUseConfig = qtUseConfig;
    }

    /**
     * 当为组合结果时，restVos为各组合配额results数据汇总List
     */
    public List<CircleRestVo> getRestVos() {
        // Children holding 2 entries, a null list and 3 entries give one list of 5 in child order.
        // Later calls return that same list object, so a caller that modifies it modifies the
        // cache.
        if (isComposite()) {
            if (this.compositeRestVosCache != null) {
                return this.compositeRestVosCache;
            }
            List<CircleRestVo> all = new ArrayList<>();
            for (QuotaCycInfo child : this.childCycInfos) {
                if (child.restVos != null) {
                    all.addAll(child.restVos);
                }
            }
            this.compositeRestVosCache = all;
            return all;
        } else {
            return restVos;
        }
    }

    /**
     * 组合结果任意一个计算成功成功就算成功
     */
    public boolean isSuccessFlag() {
        // Reads each child's own successFlag field, not its isSuccessFlag, so grandchildren are
        // never consulted and the parent's own flag is ignored; children false, true, false give
        // true.
        if (isComposite()) {
            for (QuotaCycInfo child : this.childCycInfos) {
                if (child.successFlag) {
                    return true;
                }
            }
            return false;
        } else {
            return successFlag;
        }
    }

    /**
     * Always the object's own message, never gathered from children, so a composite answers with
     * whatever its own constructor set.
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    public long getEnjoyAttItem() {
        return enjoyAttItem;
    }

    public long getUsableAttItem() {
        return usableAttItem;
    }

    public QTUseConfig getQtUseConfig() {
        return qtUseConfig;
    }

    public String getExtraDimensionKey() {
        return extraDimensionKey;
    }

    public void setExtraDimensionKey(String extraDimensionKey) {
        this.extraDimensionKey = extraDimensionKey;
    }

    /**
     * A child list that is set but empty counts as not composite, so the object's own fields are
     * used.
     */
    public boolean isComposite() {
        return this.childCycInfos != null && !this.childCycInfos.isEmpty();
    }

    public List<QuotaCycInfo> getChildCycInfos() {
        return childCycInfos;
    }

    public void setChildCycInfos(List<QuotaCycInfo> childCycInfos) {
        this.childCycInfos = childCycInfos;
    }

    /**
     * Creates the list on first use and drops the cached merge so that the next getRestVos
     * includes this child.
     */
    public void addChildCycInfo(QuotaCycInfo child) {
        if (this.childCycInfos == null) {
            this.childCycInfos = new ArrayList<>();
        }
        this.childCycInfos.add(child);
        this.compositeRestVosCache = null;
    }

    /**
     * 获取扁平化列表
     *
     * @return 子周期列表 或 单元素列表
     */
    public List<QuotaCycInfo> getFlatCycInfos() {
        // Returns the live child list, not a copy; for a plain result, an immutable one-element
        // list holding this object.
        if (isComposite()) {
            return this.childCycInfos;
        }
        return Collections.singletonList(this);
    }
}
