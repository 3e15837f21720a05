/*
 * Loads one kind of quota engine parameter (quota types, cycles, pools, issue records...) for all
 * subjects of a run before the lines start. The result is stored in the init parameters under
 * category().
 */
package kd.wtc.wtes.business.quota.init;

public interface QuotaParamInitializer {

    QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException;

    String category();
}
