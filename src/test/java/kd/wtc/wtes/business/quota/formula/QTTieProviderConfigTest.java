/*
 * Seeds formula 88, whose expression joins four provider values with '/'. The providers from
 * QTTieProviderConfig.initProvider are set on the FormulaService bean, and the formula is
 * evaluated under the quota-line scene with a QTFormulaContext in its environment. The expected
 * "AL/2/Y/N" reads as type number AL, line array length 2, crossOrg TRUE rendered as "Y", and a
 * fourth value that comes out "N".
 */
package kd.wtc.wtes.business.quota.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.InMemoryStore;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtp.business.formula.adapt.FormulaService;
import kd.wtc.wtp.business.formula.adapt.provider.SceneEnum;
import kd.wtc.wtp.business.formula.adapt.result.WTCCalResultDetailVO;

/** A quota-line formula reads the quota formula context through the providers, as QTFormulaEvaluator runs it. */
class QTTieProviderConfigTest {

    @BeforeEach
    void seed() {
        InMemoryStore.reset();
        InMemoryStore.seed("{\"wtp_formulaset\":[{\"id\":88,\"resultcode\":\"r\","
                + "\"expression\":\"FM$A$A$3105_S + '/' + FM$A$A$3103_S + '/' + FM$A$A$3301_S + '/' + FM$A$A$3401_S\"}]}");
    }

    @Test
    void formulaYieldsContextValues() {
        FormulaService service = WTCAppContextHelper.getBean(FormulaService.class);
        // The providers are set before invokeFormula, because the formula reads each of its values
        // through them.
        service.setDataProviderMap(new QTTieProviderConfig().initProvider());
        QTFormulaContext qtContext = new QTFormulaContext();
        qtContext.setQtTypeNumber("AL");
        qtContext.setCurFormulaLineArrLen(2);
        qtContext.setCrossOrg(Boolean.TRUE);
        Map<String, Object> env = new HashMap<>();
        // "qtFormulaContext" is the key under which the context goes into the environment.
        env.put("qtFormulaContext", qtContext);
        env.put("sceneCode", SceneEnum.QT_LINE.getCode());

        WTCCalResultDetailVO res = service.invokeFormula(Collections.singletonList(88L), env, 700L, LocalDate.of(2026, 1, 1)).get("700");
        assertTrue(res.isSuccess(), res.getErrorMsg());
        // The fourth value is not set on the context and still comes out as "N".
        assertEquals("AL/2/Y/N", res.getSumResultMap().get("r").getCalResultValue());
    }
}
