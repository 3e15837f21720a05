/*
 * Carries the inputs of one quota initialization run: attendance person ids, the date range, the
 * quota request and the attendance subject ranges, plus a concurrent map where earlier
 * initializers leave shared values. The constructor fixes the four required inputs. Later stages
 * add entries through putInitParams and read them through getInitParams, so an initializer that
 * needs another's output must run after it. The flat list of file BO ids is rebuilt from the
 * subject ranges on every call and is never stored.
 */
package kd.wtc.wtes.business.quota.init;

import java.time.LocalDate;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.sdk.wtc.wtbs.common.model.AbstractExtendableObj;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.common.lang.NotNull;

/**
 * 初始化接口请求
 */
public class QuotaInitParamRequest extends AbstractExtendableObj implements InitParam {

    /**
     * 考勤人员id集合
     */
    private final List<Long> attPersonIds;
    /**
     * 开始时间
     */
    private final LocalDate startDate;
    /**
     * 结束时间
     */
    private final LocalDate endDate;
    private final QuotaRequest request;
    /**
     * 存放初始化参数
     */
    private final Map<String, Object> initParams = new NullableConcurrentHashMap<>(16);

    /**
     * The constructor does not reject null here, unlike the other inputs. It feeds
     * getAttFileBoIdList and the per-file end dates and employee ids that the cycle initializer
     * reads.
     */
    private List<AttPersonRange> attSubjects;

    @Override
    @NotNull
    public List<Long> getAttPersonIds() {
        return attPersonIds;
    }

    @Override
    @NotNull
    public LocalDate getStartDate() {
        return startDate;
    }

    @Override
    @NotNull
    public LocalDate getEndDate() {
        return endDate;
    }

    @Override
    @NotNull
    public QuotaRequest getRequest() {
        return request;
    }

    @Override
    public Map<String, Object> getInitParams() {
        // Returns the live map, not a copy, so every later reader of this request sees values
        // stored through it, for example the ATT_FILE and RULE_ENGINE entries.
        return initParams;
    }

    /**
     * 设置初始化参数
     * @param map 参数
     */
    public void putInitParams(Map<String, Object> map) {
        // Merges into the existing map: keys already present are overwritten and other keys are
        // kept.
        initParams.putAll(map);
    }

    @Override
    public String toString() {
        return "InitParamRequest{" +
                "attPersonIds=" + attPersonIds +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", request=" + request +
                '}';
    }

    public List<AttPersonRange> getAttSubjects() {
        return this.attSubjects;
    }

    @Override
    public List<Long> getAttFileBoIdList() {
        // Flattens each subject's file BO id list in subject order and skips null lists. For lists
        // [1, 2], null and [2, 3] the result is [1, 2, 2, 3], with duplicates kept.
        return attSubjects.stream()
                .map(AttPersonRange::getAttFileBoIdList)
                .filter(Objects::nonNull)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    @Override
    public long getNationalityId() {
        return 0L;

    }

    public QuotaInitParamRequest(List<Long> attPersonIds, LocalDate startDate, LocalDate endDate, QuotaRequest request, List<AttPersonRange> attSubjects) {
        // All four are required. attSubjects is stored exactly as given.
        if (attPersonIds == null || startDate == null || endDate == null || request == null) {
            throw new NullPointerException();
        }
        this.attPersonIds = attPersonIds;
        this.startDate = startDate;
        this.endDate = endDate;
        this.request = request;
        this.attSubjects = attSubjects;
    }
}
