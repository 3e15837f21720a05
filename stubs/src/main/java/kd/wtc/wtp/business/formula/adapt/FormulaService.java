/* Stand-in for the wtp module (kd.wtc.wtp): runs attendance and quota formulas. A formula is a
 * wtp_formulaset row (by version id): "expression" is a JEXL script, "resultcode" the code of what
 * it yields, "dependentcalitem"/"dependentcustitem"/"dependentcalitemforfunc" the item codes it
 * reads. A script sees the invocation's parameter map by name, "attFileBoId", "calDate",
 * "retrievalDimensions", the results of the formulas run before it (by result code), and any
 * variable a data provider serves under "<sceneCode>$<name>". An accumulation code "AC$<boid>" is the
 * day's accumulator of that item, served by the scene's "AC$" provider (given "uniqueCode") unless a
 * provider serves the code itself; a formula with result code "AC$<boid>" returns it with its new value set.
 */
package kd.wtc.wtp.business.formula.adapt;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlException;
import org.apache.commons.jexl3.JexlScript;
import org.apache.commons.jexl3.introspection.JexlPermissions;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.business.retrieval.service.RetrievalAttFileDateDimension;
import kd.wtc.wtp.business.formula.FormulaCalcUtils;
import kd.wtc.wtp.business.formula.adapt.provider.DataProvider;
import kd.wtc.wtp.business.formula.adapt.result.WTCCalResultDetailVO;
import kd.wtc.wtp.business.formula.adapt.result.WTCCalResultVO;

public class FormulaService {
    private static final String FORMULA_ENTITY = "wtp_formulaset";
    private static final String[] DEPENDENT_FIELDS = {"dependentcalitem", "dependentcustitem", "dependentcalitemforfunc"};
    private static final JexlEngine JEXL = new JexlBuilder()
            .permissions(JexlPermissions.RESTRICTED.compose("kd.*"))
            .strict(false).silent(false).cache(512).create();

    private Map<String, DataProvider> dataProviderMap = new HashMap<>();
    private final List<RetrievalAttFileDateDimension> retrievalDimensions = new ArrayList<>();
    private final Map<String, Set<Long>> sceneFormulaIds = new HashMap<>();
    private final Map<Long, Formula> formulas = new ConcurrentHashMap<>();

    public void setDataProviderMap(Map<String, DataProvider> dataProviderMap) {
        this.dataProviderMap = dataProviderMap == null ? new HashMap<>() : dataProviderMap;
    }

    public void addRetrievalDimension(List<RetrievalAttFileDateDimension> dimensions) {
        if (dimensions != null) {
            retrievalDimensions.addAll(dimensions);
        }
    }

    /** Registers (and loads) the formulas a scene will run. */
    public void addFormulaIds(Collection<Long> formulaIds, String scene) {
        sceneFormulaIds.computeIfAbsent(scene, k -> new LinkedHashSet<>()).addAll(formulaIds);
        load(formulaIds);
    }

    /**
     * Runs the formulas in order for one attendance file at one date. The answer is keyed by the
     * file's business id; it fails as a whole at the first formula that fails.
     */
    public Map<String, WTCCalResultDetailVO> invokeFormula(List<Long> formulaIds, Map<String, Object> paramMap,
                                                           long attFileBoId, LocalDate calDate) {
        WTCCalResultDetailVO detail = new WTCCalResultDetailVO();
        detail.setParamId(String.valueOf(attFileBoId));
        Map<String, Formula> loaded = load(formulaIds).stream().collect(Collectors.toMap(f -> String.valueOf(f.id), f -> f));
        FormulaContext context = new FormulaContext(paramMap);
        context.set("attFileBoId", attFileBoId);
        context.set("calDate", calDate);
        context.set("retrievalDimensions", retrievalDimensions);
        for (Long formulaId : formulaIds) {
            Formula formula = loaded.get(String.valueOf(formulaId));
            try {
                if (formula == null) {
                    throw new IllegalStateException("formula not found: " + formulaId);
                }
                Object value = normalize(formula.script.execute(context));
                context.set(formula.resultCode, value);
                detail.getSumResultMap().put(formula.resultCode, new WTCCalResultVO(formula.resultCode, value));
            } catch (RuntimeException ex) {
                detail.setSuccess(false);
                detail.setErrorMsg("formula " + formulaId + ": "
                        + (ex instanceof JexlException.Throw ? ((JexlException.Throw) ex).getValue() : ex.getMessage()));
                StringWriter trace = new StringWriter();
                ex.printStackTrace(new PrintWriter(trace));
                detail.setErrorTraceInfo(trace.toString());
                break;
            }
        }
        Map<String, WTCCalResultDetailVO> res = new LinkedHashMap<>();
        res.put(String.valueOf(attFileBoId), detail);
        return res;
    }

    /** Per formula, the business ids of the attendance items it reads. */
    public Map<Long, Set<Long>> getUsedAttItemId(List<Long> formulaIds) {
        Map<Long, Set<Long>> res = new LinkedHashMap<>();
        for (Formula formula : load(formulaIds)) {
            res.put(formula.id, formula.usedAttItemIds);
        }
        return res;
    }

    /** The formula yielding each attendance item (by item business id). */
    public Map<Long, Long> getResultAttItemId2FormulaIdMap(List<Long> formulaIds) {
        Map<Long, Long> res = new LinkedHashMap<>();
        for (Formula formula : load(formulaIds)) {
            Long itemId = FormulaCalcUtils.getAttItemBoIdByCode(formula.resultCode);
            if (itemId != null) {
                res.put(itemId, formula.id);
            }
        }
        return res;
    }

    private List<Formula> load(Collection<Long> formulaIds) {
        Set<Long> missing = formulaIds.stream().filter(id -> id != null && !formulas.containsKey(id)).collect(Collectors.toSet());
        if (!missing.isEmpty()) {
            HRBaseServiceHelper dao = new HRBaseServiceHelper(FORMULA_ENTITY);
            for (DynamicObject row : dao.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", missing)})) {
                Formula formula = new Formula(row);
                formulas.put(formula.id, formula);
            }
        }
        List<Formula> res = new ArrayList<>();
        for (Long id : formulaIds) {
            Formula formula = id == null ? null : formulas.get(id);
            if (formula != null) {
                res.add(formula);
            }
        }
        return res;
    }

    /** Whole numbers and decimals become BigDecimal, collections become arrays. */
    private static Object normalize(Object value) {
        if (value instanceof BigDecimal) {
            return value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).toArray();
        }
        return value;
    }

    private static final class Formula {
        private final long id;
        private final String resultCode;
        private final JexlScript script;
        private final Set<Long> usedAttItemIds = new LinkedHashSet<>();

        private Formula(DynamicObject row) {
            this.id = row.getLong("id");
            String result = row.getString("resultcode");
            this.resultCode = result == null || result.isEmpty() ? String.valueOf(id) : result;
            String expression = row.getString("expression");
            this.script = JEXL.createScript(expression == null ? "null" : expression);
            for (String field : DEPENDENT_FIELDS) {
                String codes = row.getString(field);
                if (codes == null || codes.isEmpty()) {
                    continue;
                }
                for (String code : codes.split(",")) {
                    Long itemId = FormulaCalcUtils.getAttItemBoIdByCode(code);
                    if (itemId != null) {
                        usedAttItemIds.add(itemId);
                    }
                }
            }
        }
    }

    /** Variables: what was set, then the parameter map, then the scene's data providers (fetched once). */
    private final class FormulaContext implements JexlContext {
        private final Map<String, Object> paramMap;
        private final Map<String, Object> vars = new HashMap<>();
        private final String sceneCode;

        private FormulaContext(Map<String, Object> paramMap) {
            this.paramMap = paramMap == null ? new HashMap<>() : paramMap;
            Object scene = this.paramMap.get("sceneCode");
            this.sceneCode = scene == null ? "" : scene.toString();
        }

        @Override
        public Object get(String name) {
            if (vars.containsKey(name)) {
                return vars.get(name);
            }
            if (paramMap.containsKey(name)) {
                return paramMap.get(name);
            }
            DataProvider provider = dataProviderMap.get(sceneCode + '$' + name);
            Map<String, Object> params = paramMap;
            if (provider == null && FormulaCalcUtils.isAccumulationCode(name)) {
                provider = dataProviderMap.get(sceneCode + '$' + FormulaCalcUtils.ACCUMULATION_PREFIX);
                params = new HashMap<>(paramMap);
                params.put("uniqueCode", name);
            }
            if (provider != null) {
                Object value = provider.getDataCustom(params);
                vars.put(name, value);
                return value;
            }
            return null;
        }

        @Override
        public void set(String name, Object value) {
            vars.put(name, value);
        }

        @Override
        public boolean has(String name) {
            return vars.containsKey(name) || paramMap.containsKey(name)
                    || dataProviderMap.containsKey(sceneCode + '$' + name)
                    || FormulaCalcUtils.isAccumulationCode(name)
                    && dataProviderMap.containsKey(sceneCode + '$' + FormulaCalcUtils.ACCUMULATION_PREFIX);
        }
    }
}
