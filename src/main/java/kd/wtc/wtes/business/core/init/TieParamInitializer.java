/*
 * Loads one kind of engine parameter (attendance files, rosters, periods...) for all subjects of a
 * run before the lines start. The result is stored in the init parameters under category().
 */
package kd.wtc.wtes.business.core.init;

public interface TieParamInitializer {

    InitParamResult init(InitParam initRequest) throws TieParamInitException;

    String category();
}
