/*
 * Picks the quota-pool accessor for a quota context. A parental-leave context gets the
 * whitelist-filtered ParentalLeaveQTPoolAccessor. Every other case gets DefaultQTPoolAccessor: a
 * null context, a null holder, or a missing current detail logic key, the last three with a
 * warning log. Each call builds a new accessor; nothing is cached between calls.
 */
package kd.wtc.wtes.business.quota.accessor;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtes.business.model.rlqt.QTPoolHolder;
import kd.wtc.wtes.business.quota.executor.generate.ParentalLeaveQuotaService;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;

public class QTPoolAccessorFactory {

    private static final Log LOG = LogFactory.getLog(QTPoolAccessorFactory.class);

    public static QTPoolAccessor create(QuotaContextStd context, QTPoolHolder qtPoolHolder) {
        // The fallback still wraps the holder as given, so a null holder ends up inside the
        // default accessor.
        if (context == null || qtPoolHolder == null) {
            LOG.warn("QuotaContextStd 或 QTPoolHolder 为空，使用默认定额访问器");
            return new DefaultQTPoolAccessor(qtPoolHolder);
        }
        DetailLogicKey curDetailLogicKey = context.getCurDetailLogicKey();
        // Checked here because ParentalLeaveQTPoolAccessor reads the extra dimension key from this
        // key in its constructor.
        if (curDetailLogicKey == null) {
            LOG.warn("获取当前明细逻辑键为空，使用默认定额访问器");
            return new DefaultQTPoolAccessor(qtPoolHolder);
        }
        // The parental-leave decision is delegated to the ParentalLeaveQuotaService singleton;
        // this factory does not inspect the context itself.
        boolean isParentalLeave = ParentalLeaveQuotaService.getInstance().isParentalLeave(context);
        if (isParentalLeave) {
            return new ParentalLeaveQTPoolAccessor(qtPoolHolder, context);
        }
        return new DefaultQTPoolAccessor(qtPoolHolder);
    }
}
