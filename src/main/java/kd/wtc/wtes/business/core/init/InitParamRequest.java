/*
 * Carries the input for initializing base forms. It holds the person ids, the date range and the
 * accounting request, all required, plus a concurrent map of init parameters that callers fill
 * through putInitParams. It serves both the InitParam and TieRequestExt views. The nationality id
 * is read through the request, and the file BO id list is built from the subject list, which only
 * the five-argument constructor sets.
 */
package kd.wtc.wtes.business.core.init;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.sdk.wtc.wtes.business.tie.model.init.TieRequestExt;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.common.lang.NotNull;

/**
 * description: 基础表单初始化请求
 *
 */
public class InitParamRequest implements InitParam, TieRequestExt {

    private final List<Long> attPersonIds;
    private final LocalDate startDate;
    private final LocalDate endDate;
    private final TieRequest request;

    /**
     * The same map instance is returned by getInitParams, so entries added through putInitParams
     * are seen by every holder of it.
     */
    private final Map<String, Object> initParams = new NullableConcurrentHashMap(16);
    /**
     * This is not final and is left null by the four-argument constructor; getAttFileBoIdList then
     * throws NullPointerException.
     */
    private List<AttSubject> attSubjects;

    public InitParamRequest(List<Long> attPersonIds, LocalDate startDate, LocalDate endDate, TieRequest request) {
        // A bare NullPointerException is thrown if any required argument is null, which is what
        // lets the getters carry @NotNull.
        if (attPersonIds == null || startDate == null || endDate == null || request == null) {
            throw new NullPointerException();
        }
        this.attPersonIds = attPersonIds;
        this.startDate = startDate;
        this.endDate = endDate;
        this.request = request;
    }

    @NotNull
    @Override
    public List<Long> getAttPersonIds() {
        return attPersonIds;
    }

    @NotNull
    @Override
    public LocalDate getStartDate() {
        return startDate;
    }

    @NotNull
    @Override
    public LocalDate getEndDate() {
        return endDate;
    }

    @NotNull
    @Override
    public TieRequest getRequest() {
        return request;
    }

    @Override
    public Map<String, Object> getInitParams() {
        return initParams;
    }

    @Override
    public List<Long> getAttFileBoIdList() {
        // 按考勤科目汇总档案BO id，单个科目内去重
        List<Long> allFileBoIdList = Lists.newArrayListWithExpectedSize(attSubjects.size());
        for (AttSubject attSubject : attSubjects) {
            // Duplicates are removed only within one subject. Subjects with BO ids [5,5,7] and [7]
            // give [5,7,7].
            List<Long> attFileBoIdList = attSubject.getAttFileBos().stream().map(AttSubject.AttFileBo::getAttFileBoid).distinct().collect(Collectors.toList());
            allFileBoIdList.addAll(attFileBoIdList);
        }
        return allFileBoIdList;
    }

    @Override
    public long getNationalityId() {
        return request.getNationalityId();
    }

    public void putInitParams(Map<String, Object> map) {
        this.initParams.putAll(map);
    }

    public List<AttSubject> getAttSubjects() {
        return attSubjects;
    }

    /**
     * attSubjects and initParams are left out of the string.
     */
    @Override
    public String toString() {
        return "InitParamRequest{" +
                "attPersonIds=" + attPersonIds +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", request=" + request +
                '}';
    }

    /**
     * Same null checks as the other constructor; attSubjects is not checked and may be null.
     */
    public InitParamRequest(List<Long> attPersonIds, LocalDate startDate, LocalDate endDate, TieRequest request, List<AttSubject> attSubjects) {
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
