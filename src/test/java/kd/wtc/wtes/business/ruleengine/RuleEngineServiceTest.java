/*
 * Calls RuleEngineService.callRuleEngine for person 1001 on 2 November 2026 with a RuleParam built
 * for a plan version id. The store is reset and seeded with a rule association linking plan 10 to
 * policy 20. Policy 20 has one business unit, a default result setting otlevel to LOW, and one
 * enabled rule R1 whose org condition would give HIGH. The init params hold an empty
 * AttFileCabinet, an empty AttPeriodTable and a RuleEngineMetaData. Plan 10 answers with the
 * policy default; plan 11 has no association and is refused.
 */
package kd.wtc.wtes.business.ruleengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.InMemoryStore;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.task.strategy.model.DisRequest;
import kd.wtc.wtes.common.lang.WtesException;

/** The daily rule-engine call through the configured policy of a plan version. */
class RuleEngineServiceTest {

    private static final LocalDate DAY = LocalDate.of(2026, 11, 2);

    @BeforeEach
    void seed() {
        InMemoryStore.reset();
        InMemoryStore.seed("{\"wtp_ruleassociation\":[{\"id\":1,\"planid\":10,\"policyid\":20}],"
                + "\"brm_policy_edit\":[{\"id\":20,\"number\":\"P20\",\"entrybulist\":[{\"id\":21,\"entitybu\":{\"id\":22,\"number\":\"BU1\"}}],"
                + "\"results\":\"{\\\"resultList\\\":[{\\\"param\\\":\\\"CT.otlevel.x\\\",\\\"paramType\\\":\\\"string\\\",\\\"value\\\":\\\"LOW\\\"}]}\","
                + "\"entryrulelist\":[{\"id\":23,\"rulenumber\":\"R1\",\"ruleenable\":true,"
                + "\"filtercondition\":\"{\\\"conditionList\\\":[{\\\"index\\\":\\\"1\\\",\\\"param\\\":\\\"CT_1301_S.wtp_attfilebase.org\\\",\\\"operators\\\":\\\"=\\\",\\\"value\\\":\\\"1\\\"}]}\","
                + "\"filterresult\":\"{\\\"resultList\\\":[{\\\"param\\\":\\\"CT.otlevel.x\\\",\\\"paramType\\\":\\\"string\\\",\\\"value\\\":\\\"HIGH\\\"}]}\"}]}]}");
    }

    /**
     * RuleEngineMetaData is initialised with the same init map it is later stored in, so init sees
     * ATT_FILE and ATT_PERIOD; it is put under RULE_ENGINE only after init.
     */
    private static RuleParam ruleParam(long planVersionId) {
        Map<String, Object> init = new HashMap<>();
        AttFileCabinet cabinet = new AttFileCabinet(new HashMap<>());
        // The cabinet gets an empty query field mode map, so it holds neither files nor field
        // modes.
        cabinet.setQueryFieldModeMap(new HashMap<>());
        init.put("ATT_FILE", cabinet);
        init.put("ATT_PERIOD", new AttPeriodTable(new HashMap<>(), new HashMap<>()));
        RuleEngineMetaData metaData = new RuleEngineMetaData();
        metaData.init(new InitParam() {
            public List<Long> getAttPersonIds() { return new ArrayList<>(); }
            public LocalDate getStartDate() { return DAY; }
            public LocalDate getEndDate() { return DAY; }
            public DisRequest getRequest() { return null; }
            public Map<String, Object> getInitParams() { return init; }
            public List<Long> getAttFileBoIdList() { return new ArrayList<>(); }
            public long getNationalityId() { return 0L; }
        });
        init.put("RULE_ENGINE", metaData);
        // planVersionId is matched against planid in wtp_ruleassociation: 10 finds policy 20, 11
        // finds nothing.
        RuleParam param = new RuleParam("scene", "wtp", planVersionId);
        param.setInitParams(init);
        param.setPersonId(1001L);
        param.setChainDate(DAY);
        return param;
    }

    /** The person's file is not in the inputs, so the org rule does not hold and the policy default answers. */
    @Test
    void unmatchedRuleGivesPolicyDefault() {
        // The second argument is null. The org condition cannot hold because the cabinet holds no
        // file for person 1001.
        List<PolicyResult> results = RuleEngineService.callRuleEngine(ruleParam(10L), null);
        assertEquals(1, results.size());
        assertEquals(0, results.get(0).getRuleResults().size());
        // The default key is otlevel, the middle segment of the seeded param CT.otlevel.x, and its
        // value is the policy default LOW, not the rule's HIGH.
        assertEquals("LOW", results.get(0).getDefaultResults().get("otlevel"));
    }

    @Test
    void planWithoutPolicyIsRefused() {
        // No association row has planid 11, so the call throws WtesException.
        assertThrows(WtesException.class, () -> RuleEngineService.callRuleEngine(ruleParam(11L), null));
    }
}
