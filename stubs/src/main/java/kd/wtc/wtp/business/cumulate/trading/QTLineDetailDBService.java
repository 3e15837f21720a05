/* Stand-in for the wtp module (kd.wtc.wtp): stores quota line details (wtp_qtlinedetail, one row per business id) and their signs (wtp_qtlinedetailsign). */
package kd.wtc.wtp.business.cumulate.trading;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.cumulate.calculate.model.result.QTPool;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetailSign;

public final class QTLineDetailDBService {
    public static final String LINE_ENTITY = "wtp_qtlinedetail";
    public static final String SIGN_ENTITY = "wtp_qtlinedetailsign";

    private static final HRBaseServiceHelper LINE_DAO = new HRBaseServiceHelper(LINE_ENTITY);
    private static final HRBaseServiceHelper SIGN_DAO = new HRBaseServiceHelper(SIGN_ENTITY);

    /** Bean property (lower case) to column, where the column name differs. */
    private static final Map<String, String> COLUMN = new HashMap<>();
    private static final Map<String, String> PROPERTY = new HashMap<>();

    static {
        COLUMN.put("bid", "id");
        COLUMN.put("id", "lineid");
        COLUMN.put("attfileboid", "attfilebo");
        COLUMN.put("qttypeid", "qttype");
        COLUMN.put("pcycleid", "periodcircleid");
        for (Map.Entry<String, String> e : COLUMN.entrySet()) {
            PROPERTY.put(e.getValue(), e.getKey());
        }
    }

    private QTLineDetailDBService() {
    }

    /** Lines still in force (business status "0"). */
    public static QFilter newCanUseBusStatusLineFilter() {
        return new QFilter("busstatus", "=", "0");
    }

    /**
     * Lines of the files and quota types that also match andCondition, plus every line matching extraLineFilter.
     */
    public static List<QTLineDetail> loadLineBatch(Collection<Long> fileBoIds, Collection<Long> qtTypeIds,
                                                   QFilter andCondition, QFilter extraLineFilter) {
        Map<Long, QTLineDetail> res = new LinkedHashMap<>();
        QFilter main = new QFilter("attfilebo", "in", fileBoIds).and("qttype", "in", qtTypeIds);
        if (andCondition != null) {
            main.and(andCondition);
        }
        putLines(res, loadLines(main));
        if (extraLineFilter != null) {
            putLines(res, loadLines(extraLineFilter));
        }
        return new ArrayList<>(res.values());
    }

    /**
     * The pools (per file and quota type) of the lines of the files and types matching any of the filters.
     */
    public static List<QTPool> loadPoolBatch(Collection<Long> fileBoIds, Collection<Long> qtTypeIds, QFilter... filters) {
        Map<Long, QTLineDetail> lines = new LinkedHashMap<>();
        for (QFilter filter : filters) {
            if (filter == null) {
                continue;
            }
            QFilter main = new QFilter("attfilebo", "in", fileBoIds).and("qttype", "in", qtTypeIds).and(filter);
            putLines(lines, loadLines(main));
        }
        Map<String, QTPool> pools = new LinkedHashMap<>();
        for (QTLineDetail line : lines.values()) {
            QTPool pool = pools.computeIfAbsent(line.getAttFileBoId() + "_" + line.getQtTypeId(), k -> {
                QTPool p = new QTPool();
                p.setAttFileBoId(line.getAttFileBoId());
                p.setQtTypeId(line.getQtTypeId());
                return p;
            });
            pool.getLineDetailList().add(line);
        }
        return new ArrayList<>(pools.values());
    }

    private static void putLines(Map<Long, QTLineDetail> res, List<QTLineDetail> lines) {
        for (QTLineDetail line : lines) {
            res.putIfAbsent(line.getBid(), line);
        }
    }

    /** Lines matching the filter, with their signs. */
    public static List<QTLineDetail> loadLines(QFilter filter) {
        DynamicObject[] rows = LINE_DAO.loadDynamicObjectArray(new QFilter[]{filter});
        List<QTLineDetail> lines = Arrays.stream(rows).map(QTLineDetailDBService::toLine).collect(Collectors.toList());
        if (!lines.isEmpty()) {
            Set<Long> bids = lines.stream().map(QTLineDetail::getBid).collect(Collectors.toSet());
            Map<Long, List<QTLineDetailSign>> signs = Arrays.stream(loadSignDys(new QFilter[]{new QFilter("detailid", "in", bids)}))
                    .map(QTLineDetailDBService::toSign)
                    .collect(Collectors.groupingBy(QTLineDetailSign::getDetailId));
            for (QTLineDetail line : lines) {
                List<QTLineDetailSign> lineSigns = signs.get(line.getBid());
                if (lineSigns != null) {
                    line.setQtLineDetailSignList(lineSigns);
                }
            }
        }
        return lines;
    }

    /** Writes the lines, replacing the stored row of each business id. */
    public static void saveLines(Collection<QTLineDetail> lines) {
        if (lines.isEmpty()) {
            return;
        }
        deleteLines(lines.stream().map(QTLineDetail::getBid).collect(Collectors.toSet()));
        LINE_DAO.save(lines.stream().map(QTLineDetailDBService::toRow).toArray(DynamicObject[]::new));
    }

    public static void deleteLines(Set<Long> bids) {
        if (!bids.isEmpty()) {
            LINE_DAO.deleteByFilter(new QFilter[]{new QFilter("id", "in", bids)});
        }
    }

    static DynamicObject toRow(QTLineDetail line) {
        DynamicObject row = LINE_DAO.generateEmptyDynamicObject();
        JSONObject json = (JSONObject) JSON.toJSON(line);
        json.remove("qtLineDetailSignList");
        for (Map.Entry<String, Object> e : json.entrySet()) {
            String prop = e.getKey().toLowerCase();
            row.set(COLUMN.getOrDefault(prop, prop), e.getValue());
        }
        return row;
    }

    static QTLineDetail toLine(DynamicObject row) {
        Map<String, Object> props = new HashMap<>();
        for (Map.Entry<String, Object> e : row.getValues().entrySet()) {
            props.put(PROPERTY.getOrDefault(e.getKey(), e.getKey()), e.getValue());
        }
        long bid = row.getLong("id");
        QTLineDetail line = TypeUtils.castToJavaBean(props, QTLineDetail.class);
        line.setBid(bid);
        line.setId(row.getLong("lineid"));
        return line;
    }

    public static DynamicObject[] loadSignDys(QFilter[] filters) {
        return SIGN_DAO.loadDynamicObjectArray(filters);
    }

    /**
     * Drops the signs of the given line business ids, except the sign rows named in keepSignIds.
     */
    public static void deleteSignByDetailPK(Set<Long> detailIds, Set<Long> keepSignIds) {
        if (detailIds == null || detailIds.isEmpty()) {
            return;
        }
        Set<Long> dropIds = Arrays.stream(loadSignDys(new QFilter[]{new QFilter("detailid", "in", detailIds)}))
                .map(row -> row.getLong("id"))
                .filter(id -> keepSignIds == null || !keepSignIds.contains(id))
                .collect(Collectors.toSet());
        if (!dropIds.isEmpty()) {
            SIGN_DAO.deleteByFilter(new QFilter[]{new QFilter("id", "in", dropIds)});
        }
    }

    public static DynamicObject genSignDy(QTLineDetailSign sign, QTLineDetail line) {
        DynamicObject row = SIGN_DAO.generateEmptyDynamicObject();
        row.set("id", sign.getId());
        setSignDy(row, sign, line);
        return row;
    }

    public static void setSignDy(DynamicObject row, QTLineDetailSign sign, QTLineDetail line) {
        row.set("detailid", sign.getDetailId());
        row.set("label", sign.getLabel());
        row.set("value", sign.getValue());
        if (line != null) {
            row.set("attfilebo", line.getAttFileBoId());
            row.set("qttype", line.getQtTypeId());
        }
    }

    /** Saves sign rows, replacing stored rows with the same id. */
    public static void saveDetailDy(DynamicObject[] rows) {
        if (rows == null || rows.length == 0) {
            return;
        }
        Set<Long> ids = Arrays.stream(rows).map(row -> row.getLong("id")).collect(Collectors.toSet());
        SIGN_DAO.deleteByFilter(new QFilter[]{new QFilter("id", "in", ids)});
        SIGN_DAO.save(rows);
    }

    private static QTLineDetailSign toSign(DynamicObject row) {
        QTLineDetailSign sign = new QTLineDetailSign();
        sign.setId(row.getLong("id"));
        sign.setDetailId(row.getLong("detailid"));
        sign.setLabel(row.getString("label"));
        sign.setValue(row.getString("value"));
        return sign;
    }
}
