/*
 * Per-day chain check that the subject entry's person has had card matching run for the current
 * calculation date. It passes early for future dates and for days whose required attendance mode
 * is NO_CARD. For bill calculations it also passes when the parameter switch is off, or when the
 * date is today. Otherwise it needs a TRUE entry in the LOGIC_CARD card-match map, keyed by person
 * id and then by date, or it throws TieLineValidatorException.
 */
package kd.wtc.wtes.business.core.validator;

import java.time.LocalDate;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.enums.AttModeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.init.LogicCardData;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.std.TieRequestStd;

/**
 * 智能考勤核算引擎 - 刷卡匹配校验
 */
public class CardMatchValidator extends AbstractTieChainValidator {

	@Override
	public void validate() throws TieParamValidatorException {

		LogicCardData logicCardData = (LogicCardData)initParams.get("LOGIC_CARD");
		Map<Long, Map<LocalDate, Boolean>> cardMatchMap = logicCardData.getCardMatchMap();

		AttFileCabinet attFileCabinet = (AttFileCabinet)initParams.get("ATT_FILE");
		AttSubject.AttSubjectEntry attSubjectEntry = getAttSubjectEntry();
		long attPersonId = attSubjectEntry.getAttPersonId();
		LocalDate calDate = attSubjectEntry.getCurrentDate();
		// LocalDate.now() uses the JVM default zone, not the request's zone.
		LocalDate today = LocalDate.now();
		if (today.isBefore(calDate)) {
			// 核算日期在当天之后，直接放行
			return;
		}
		AttFileModel attFile = attFileCabinet.getByAttPersonIdAndDate(attPersonId, calDate);
		// 考勤卡模式 【无需打卡】时放行
		AttModeEnum attModeMust = attFile.getAttModeMust(calDate);
		if (AttModeEnum.NO_CARD == attModeMust) {
			return;
		}
		TieRequestStd tieRequest = (TieRequestStd) getTieRequest();
		// The parameter is read only for bill calculations and defaults to false, so bill
		// calculations skip this check unless it is turned on.
		if (tieRequest.isBillCal()){
			boolean isCheckCardMatch = WTCAppContextHelper.getWTCParams().getBoolean("kd.wtc.wtes.billaccount.chain.validator.isCheckCardMatch", false);
			if(!isCheckCardMatch){   // 未开启取卡匹配校验时放行
				return;
			}
		}
		// Even with the switch on, a bill calculation for today passes.
		if (tieRequest.isBillCal() && today.isEqual(calDate)){
			return;
		}
		Map<LocalDate, Boolean> localDateBooleanMap = cardMatchMap.get(attPersonId);
		if(localDateBooleanMap==null){
			throw new TieLineValidatorException(ResManager.loadKDString("人员在该日期（{0}）未执行取卡匹配，请先完成取卡匹配。", "CardMatchValidator_0", "wtc-wtes-business", calDate));
		}
		// A missing date entry and a FALSE entry fail in the same way as a missing person map.
		Boolean isCardMatch = localDateBooleanMap.get(calDate);
		if (isCardMatch != null && isCardMatch) {
			return;
		}
		throw new TieLineValidatorException(ResManager.loadKDString("人员在该日期（{0}）未执行取卡匹配，请先完成取卡匹配。", "CardMatchValidator_0", "wtc-wtes-business", calDate));
	}
}
