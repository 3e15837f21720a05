package kd.wtc.wtes.business.quota.engine;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.InMemoryStore;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.quota.std.QuotaRequestStd;
import kd.wtc.wtp.business.cumulate.trading.model.QTResignTrialResp;

/**
 * A non-distributed resign trial runs the quota engine without any sub-task and answers with
 * the departure entries, or with the error text when the engine fails.
 */
class QuotaResignTrialTest {

    @BeforeEach
    void seed() {
        WTCAppContextHelper.reloadSettings();
        InMemoryStore.reset();
        InMemoryStore.seedFile(QuotaEngineServiceImplTest.SEED);
    }

    private static QuotaRequestStd trial(String accountMode) {
        QuotaRequestStd request = QuotaEngineServiceImplTest.request(null, accountMode);
        request.setDistributeTask(false);
        return request;
    }

    @Test
    void refusedLinesGiveAnEmptyTrialList() {
        QTResignTrialResp resp = new QuotaEngineServiceImpl().resignTrial(trial("A"));

        // the engine itself succeeds; the unlicensed person produces no departure carry-down entry
        assertNull(resp.getErrorMsg());
        assertTrue(resp.getQtResignTrialList().isEmpty());
    }

    @Test
    void engineErrorIsReturnedAsErrorMessage() {
        QTResignTrialResp resp = new QuotaEngineServiceImpl().resignTrial(trial(null));

        assertTrue(resp.getErrorMsg().startsWith("定额核算报错，请联系运维人员。account mode error."), resp.getErrorMsg());
        assertNull(resp.getQtResignTrialList());
    }
}
