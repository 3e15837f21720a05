/*
 * Field keys and their code values for the accumulation data source and accumulation dimension.
 */
package kd.wtc.wtes.business.model.accmt;

/**
 * @Description 累计-模型常量
 */
public interface AccumulationConstants {

    String dataSource = "datasource";
    String dataSource_tie = "0";
    String dataSourceImport = "1";

    String accmtDimension = "accmtdimension";
    String accmtDimensionAttFile = "A";

}
