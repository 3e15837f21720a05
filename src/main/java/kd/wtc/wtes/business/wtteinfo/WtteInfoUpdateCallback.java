/*
 * After an attendance calculation run finishes, writes each attendance file's "account to" date
 * into the state ledger. completedCallback ignores bill-triggered and backtrack runs. It converts
 * the event's success and error maps into file bid to Date maps, and clears an error date that
 * falls on or before the day before the file's earliest version. updateAccountToDate then drops
 * success dates that would move an existing ledger date backward. Error entries override success
 * entries for the same bid, and the merged map is written in one call.
 */
package kd.wtc.wtes.business.wtteinfo;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.engine.TieEngineCallbackEvent;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.service.ICalFinishAfterProcessService;
import kd.wtc.wtes.business.std.TieRequestStd;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * description: 计算完成后更新考勤档案台账(wtp_attstateinfo)的核算到日期
 */
public class WtteInfoUpdateCallback implements ICalFinishAfterProcessService {
    /**
     * 日志
     */
    private static final Log LOG = LogFactory.getLog(WtteInfoUpdateCallback.class);

    /**
     * 根据核算成功和出错的考勤档案更新台账核算到日期，单据计算和回溯计算不更新
     *
     * @param callbackEvent 规则引擎回调事件
     */
    @Override
    public void completedCallback(TieEngineCallbackEvent callbackEvent) {
        // Requests of any other type skip the bill and backtrack checks and are always processed.
        if (callbackEvent.getRequest() instanceof TieRequestStd) {
            TieRequestStd request = (TieRequestStd) callbackEvent.getRequest();
            // 排除来自单据和回溯的计算
            if (request.isBillCal()) {
                return;
            }
            if (request.isBacktrack()) {
                return;
            }
        }
        // 正常核算完成的考勤档案及最后核算日期
        Map<AttSubject.AttFileBo, LocalDate> lastTieDateMap = callbackEvent.getLastTieDateMap();
        // 异常核算出错的人员
        Map<AttSubject.AttFileBo, LocalDate> errorDateMap = callbackEvent.getErrorDateMap();

        // lastTieDateMap和errorDateMap都为空则不需要更新核算状态信息
        if (WTCMaps.isEmpty(lastTieDateMap) && WTCMaps.isEmpty(errorDateMap)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("没有需要更新核算信息的考勤主体，计算版本={}", callbackEvent.getRequest().getVersion());
            }
            return;
        }

        // obj1:attfilebo bid, obj2:正常核算日期
        Map<Long, Date> successMap = Maps.newHashMapWithExpectedSize(lastTieDateMap.size());
        Map<Long, Date> errorMap = Maps.newHashMapWithExpectedSize(errorDateMap.size());

        // The cabinet under "ATT_FILE" is used only for error entries, to look up file versions by
        // attendance person.
        AttFileCabinet attFileCabinet = (AttFileCabinet) callbackEvent.getInitParams().get("ATT_FILE");

        // Success dates are copied without any start-date check; the backward check happens later
        // against the ledger.
        lastTieDateMap.forEach((attFileBo, localDate) -> successMap.put(attFileBo.getAttFileBoid(), WTCDateUtils.toDate(localDate)));
        if (LOG.isDebugEnabled()) {
            LOG.debug("TieEngine completedCallback try to update wtp_attstateInfo lastTieDateMap={}，errorDateMap={}", lastTieDateMap, errorDateMap);
        }
        errorDateMap.forEach((attFileBo, localDate) -> {
            errorMap.put(attFileBo.getAttFileBoid(), WTCDateUtils.toDate(localDate));
            // The person's list can hold several files, so getStartDate filters it by this file's
            // bid.
            List<TimeSeqBo<AttFileModel>> attFileModelList = attFileCabinet.getByAttPersonId(attFileBo.getAttSubject().getAttPersonId());
            LocalDate startDate = getStartDate(attFileModelList, attFileBo.getAttFileBoid());
            // 出错日期早于档案最早生效日期时，核算到日期置空
            if (localDate != null && startDate != null && startDate.compareTo(localDate) >= 0) {
                // The key stays in the map with a null value, so the clearing reaches accountTo
                // instead of the entry being skipped.
                errorMap.put(attFileBo.getAttFileBoid(), null);
            }
        });
        updateAccountToDate(successMap, errorMap);
    }

    /**
     * 获取考勤档案最早版本生效日期的前一天
     *
     * @param attFileModelList 台账版本列表
     * @param attFileBoid 考勤档案bid
     * @return 最早生效日期的前一天，找不到时返回null
     */
    private LocalDate getStartDate(List<TimeSeqBo<AttFileModel>> attFileModelList, long attFileBoid) {
        if (!CollectionUtils.isEmpty(attFileModelList)) {
            for (TimeSeqBo<AttFileModel> attFileModel : attFileModelList) {
                if (attFileModel.getBid() != attFileBoid) {
                    continue;
                }
                // The version with the earliest start date wins. An empty version list gives an
                // empty Optional, and the loop moves on to the next entry with the same bid.
                Optional<AttFileModel> optional = attFileModel.getVersions().stream().min(Comparator.comparing(AttFileModel::getStartDate));
                if (optional.isPresent()) {
                    return optional.get().getStartDate().plusDays(-1);
                }
            }
        }
        // Null means no matching file or versions were found, and the caller then keeps the
        // converted error date unchanged.
        return null;
    }

    /**
     * 更新考勤档案台账信息的核算状态
     *
     * @param successMap 核算完成的<考勤档案bid，考勤核算状态时间>
     * @param errorMap 核算失败的<考勤档案bid，考勤核算状态时间>
     */
    private void updateAccountToDate(Map<Long, Date> successMap, Map<Long, Date> errorMap) {
        AttStateInfoService instance = AttStateInfoService.getInstance();
        // 台账已核算到更晚日期的档案不回退核算到日期
        List<AttStateInfoBO> infoBOS = instance.queryAttStateInfoByBoid(new ArrayList<>(successMap.keySet()));
        for (AttStateInfoBO infoBO : infoBOS) {
            Long fileBoId = infoBO.getFileBoid();
            Date date = successMap.get(fileBoId);
            // The comparison is strict, so an equal date is kept and rewritten. A missing ledger
            // date or a missing success date also keeps the entry.
            if (infoBO.getAccountTo() != null && date != null && date.before(infoBO.getAccountTo())) {
                successMap.remove(fileBoId);
            }
        }
        // This merge runs after filtering, so an error date, even a null one, replaces any success
        // date for the same bid.
        successMap.putAll(errorMap);
        if (LOG.isDebugEnabled()) {
            LOG.debug("TieEngine try to update wtp_attstateInfo accountTo successMap={},errorMap={}", successMap, errorMap);
        }
        // successMap now carries both the filtered success dates and every error date.
        instance.accountTo(successMap);
    }

}
