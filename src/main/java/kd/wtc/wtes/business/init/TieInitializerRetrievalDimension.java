/*
 * Builds the list of matching dimensions for retrieval rules from the attendance-file cabinet and
 * the period table that earlier initializers put in the shared init map under `ATT_FILE` and
 * `ATT_PERIOD`. The first pass walks every day of the inclusive request range. For each
 * time-sequenced file it takes the version valid that day, which yields one dimension dated that
 * day. The second pass indexes every file version by id under each cabinet key, then turns each
 * period of that key whose file id matches into one dimension dated at the period's end. Both
 * passes append to one list, which is wrapped in a `TieRetrievalDimensions` as the success
 * payload.
 */
package kd.wtc.wtes.business.init;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbd.business.retrieval.service.RetrievalRuleMatchDimension;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitException;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.retrieval.TieRetrievalDimensions;

/**
 * description: 初始化智能归集相关变量
 *
 */
public class TieInitializerRetrievalDimension implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) throws TieParamInitException {
        Map<String, Object> initParams = initRequest.getInitParams();
        // Precondition: the init map must already hold the cabinet under `ATT_FILE`. It is cast
        // and used without any check.
        AttFileCabinet attFileCabinet = (AttFileCabinet) initParams.get("ATT_FILE");
        Map<Long, List<TimeSeqBo<AttFileModel>>> attFileTimeSeqBoMap = attFileCabinet.getAttFileTimeSeqBoMap();
        List<RetrievalRuleMatchDimension> dimensions = new ArrayList<>();
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        // The loop is inclusive at both ends. Start equal to end runs exactly one day, and a start
        // after the end runs none while the period pass below still runs. For example, a three-day
        // range with two files that each have a version on every day gives six daily dimensions.
        for (LocalDate date = startDate; !date.isAfter(endDate); date = date.plusDays(1)) {
            // The day is converted to a `Date` once, outside the file loops, and every dimension
            // made for that day shares it as its own date.
            Date currDate = WTCDateUtils.toDate(date);
            for (Map.Entry<Long, List<TimeSeqBo<AttFileModel>>> entry : attFileTimeSeqBoMap.entrySet()) {
                List<TimeSeqBo<AttFileModel>> value = entry.getValue();
                if (WTCCollections.isEmpty(value)) {
                    continue;
                }
                for (TimeSeqBo<AttFileModel> tmModel : value) {
                    // A file with no version on this date is skipped, so a day only yields
                    // dimensions for files that are valid on it.
                    AttFileModel version = tmModel.getVersionByDate(date);
                    if (version == null) {
                        continue;
                    }
                    RetrievalRuleMatchDimension dimension = new RetrievalRuleMatchDimension();
                    dimension.setAttFileBoId(version.getBid());
                    dimension.setAttFileId(version.getId());
                    dimension.setEmployeeBoId(version.getEmployeeId());
                    dimension.setDepempBoId(version.getAssignment());
                    dimension.setOwnDate(currDate);
                    dimensions.add(dimension);
                }
            }
        }
        // Precondition: the period table must already sit in the init map under `ATT_PERIOD`.
        AttPeriodTable attPeriodTable = (AttPeriodTable) initParams.get("ATT_PERIOD");

        for (Map.Entry<Long, List<TimeSeqBo<AttFileModel>>> entry : attFileTimeSeqBoMap.entrySet()) {
            List<TimeSeqBo<AttFileModel>> value = entry.getValue();
            if (WTCCollections.isEmpty(value)) {
                continue;
            }
            // Indexes every version of every file under this key by version id. The capacity is
            // only a sizing hint, and if two versions share an id the later one wins.
            Map<Long, AttFileModel> attfileMap = new HashMap<>(value.size() * 2);
            for (TimeSeqBo<AttFileModel> tmModel : value) {
                List<AttFileModel> versions = tmModel.getVersions();
                if (versions == null) {
                    continue;
                }
                for (AttFileModel version : versions) {
                    attfileMap.put(version.getId(), version);
                }
            }
            // Periods are looked up with the same key as the cabinet entry, so the versions
            // indexed above and the periods read here belong to that one key.
            List<PerAttPeriod> perAttPeriodList = attPeriodTable.getPerAttPeriodList(entry.getKey());
            if (WTCCollections.isEmpty(perAttPeriodList)) {
                continue;
            }
            for (PerAttPeriod attPeriodModel : perAttPeriodList) {
                if (attPeriodModel == null) {
                    continue;
                }
                Long fileId = attPeriodModel.getFileId();
                if (fileId == null) {
                    continue;
                }
                // Only a period whose file id matches a version loaded for this key makes a
                // dimension; a period pointing at any other file is dropped.
                AttFileModel version = attfileMap.get(fileId);
                if (version == null) {
                    continue;
                }
                RetrievalRuleMatchDimension dimension = new RetrievalRuleMatchDimension();
                // The file bo id and the date come from the period, and the employee and
                // assignment come from the matched version.
                dimension.setAttFileBoId(attPeriodModel.getFileBoId());
                dimension.setAttFileId(fileId);
                dimension.setEmployeeBoId(version.getEmployeeId());
                dimension.setDepempBoId(version.getAssignment());
                dimension.setOwnDate(attPeriodModel.getPerAttEndDate());
                dimensions.add(dimension);
            }
        }
        // Duplicates are not removed. A daily dimension and a period dimension with the same file
        // and date both stay in the list passed on.
        TieRetrievalDimensions tieDims = new TieRetrievalDimensions();
        tieDims.addRetrievalDimensions(dimensions);
        return InitParamResult.success(tieDims);
    }

    @Override
    public String category() {
        // A fixed category key that this initializer reports with its result.
        return "TIE_RETRIEVAL_DIMENSTION";
    }
}
