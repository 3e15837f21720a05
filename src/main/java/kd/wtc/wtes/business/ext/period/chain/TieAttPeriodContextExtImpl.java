/*
 * Exposes an attendance-period calculation context to extension code through the
 * TieAttPeriodContextExt interface. Every method reads from the wrapped context at call time.
 * Where the result is an internal model, it is wrapped in the matching Ext implementation, so
 * callers only receive Ext types. Lists are mapped element by element into freshly collected
 * lists, and the init-parameter map is handed back as the context supplies it.
 */
package kd.wtc.wtes.business.ext.period.chain;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtes.business.tie.core.chain.period.TieAttPeriodContextExt;
import kd.sdk.wtc.wtes.business.tie.model.attenperson.EmployeeInfoExt;
import kd.sdk.wtc.wtes.business.tie.model.attfile.AttFileExt;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemSpecExt;
import kd.sdk.wtc.wtes.business.tie.model.common.TieAttSubjectExt;
import kd.sdk.wtc.wtes.business.tie.model.init.TieRequestExt;
import kd.sdk.wtc.wtes.business.tie.model.perattperiod.PerAttPeriodExt;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.core.init.TieRequestExtImpl;
import kd.wtc.wtes.business.ext.model.attenperson.EmployeeInfoExtImpl;
import kd.wtc.wtes.business.ext.model.attfile.AttFileExtImpl;
import kd.wtc.wtes.business.ext.model.attitem.AttItemSpecExtImpl;
import kd.wtc.wtes.business.ext.model.common.TieAttSubjectExtImpl;
import kd.wtc.wtes.business.ext.model.perattperiod.PerAttPeriodExtImpl;

/**
 * @Description 期间包上下文扩展
 */
public class TieAttPeriodContextExtImpl implements TieAttPeriodContextExt {

    private TieAttPeriodContext tieAttPeriodContext;

    public TieAttPeriodContextExtImpl(TieAttPeriodContext tieAttPeriodContext){
        this.tieAttPeriodContext = tieAttPeriodContext;
    }

    @Override
    public TieRequestExt getTieRequestExt() {
        // A new request wrapper is created on each call rather than cached.
        return new TieRequestExtImpl(tieAttPeriodContext.getRequest());
    }

    @Override
    public List<TieAttSubjectExt> getAttSubjects() {
        // Draws from getRealAttSubject. Each call builds a new list, so adding or removing
        // elements does not change the context's own collection.
        return tieAttPeriodContext.getRealAttSubject().stream().map(TieAttSubjectExtImpl::new).collect(Collectors.toList());
    }

    @Override
    public List<PerAttPeriodExt> getPerAttPeriodList() {
        return tieAttPeriodContext.getPerAttPeriodList().stream().map(PerAttPeriodExtImpl::new).collect(Collectors.toList());
    }

    @Override
    public EmployeeInfoExt getEmployeeInfoByPerAttPeriodId(Long primaryId) {
        // The lookup result is passed to the wrapper without a null check.
        return new EmployeeInfoExtImpl(tieAttPeriodContext.getEmployeeInfoByPerAttPeriodId(primaryId));
    }

	@Override
	public AttFileExt getAttFileByPerAttPeriodId(Long primaryId) {
	    return new AttFileExtImpl(tieAttPeriodContext.getAttFileByPerAttPeriodId(primaryId));
	}

    @Override
    public AttItemSpecExt getAttItemSpecExt(Long bid, Long primaryId) {
        return new AttItemSpecExtImpl(tieAttPeriodContext.getAttItemSpec(bid, primaryId));
    }

    @Override
    public Map<String, Object> getInitMap() {
        return tieAttPeriodContext.getInitParams();
    }

    @Override
    public Object getExtInItData() {
        // Reads the TIE_EXT_PARAM entry of the same init map that getInitMap returns, and yields
        // null when that key is absent.
        return tieAttPeriodContext.getInitParams().get("TIE_EXT_PARAM");
    }
}
