/*
 * Wraps another quota context and exposes it to chain nodes through a narrower surface. Most
 * methods forward straight to the wrapped context, and a few add conveniences on top of it. The
 * subject's start and end dates come from the attendance subject entry, converted to LocalDate.
 * The chain date and version come from the wrapped data package, so that package must already
 * exist when they are read. The class also fixes the system time zone once at construction and
 * hands out ids from a locally cached batch.
 */
package kd.wtc.wtes.business.quota.std;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.id.IDService;
import kd.bos.service.KDDateUtils;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.chain.QuotaContext;
import kd.wtc.wtes.business.quota.chain.QuotaVariable;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaDataPackage;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;

/**
 * 上下文方法约束类
 * 通常用于限制外部访问
 */
public class QuotaContextStd implements QuotaContext<QuotaDataNodeStd> {
    /**
     * Every forwarding method reads through this reference at call time, so changes to the wrapped
     * context's data package or nodes show up immediately.
     */
    private final QuotaContext<QuotaDataNodeStd> context;
    private ZoneId zoneId;
    /**
     * 预先生成的ID缓存，单线程访问
     */
    private LinkedList<Long> ids;

    public QuotaContextStd(QuotaContext<QuotaDataNodeStd> context) {
        this.context = context;
        // The zone is captured once here, so a later change to the system time zone does not
        // affect what getZoneId returns.
        zoneId = KDDateUtils.getSysTimeZone().toZoneId();
    }

    /**
     * 获取流水线的员工ID
     *
     * @return 员工ID
     */
    public long getAttPersonId() {
        return this.context.getAttSubjectEntry().getEmployeeId();
    }

    /**
     * 获取流水线结算日
     *
     * @return 流水线结算日
     */
    public LocalDate getChainDate() {
        return this.context.getDataPackage().getChainDate();
    }

    /**
     * 获取开始日期
     *
     * @return 执行流水的人员主体的开始日期
     */
    public LocalDate getStartDate() {
        return WTCDateUtils.toLocalDate(this.context.getAttSubjectEntry().getStartDate());
    }

    /**
     * 获取结束日期
     *
     * @return 执行流水的人员主体的结束日期
     */
    public LocalDate getEndDate() {
        return WTCDateUtils.toLocalDate(this.context.getAttSubjectEntry().getEndDate());
    }

    /**
     * 获取额度服务版本控制标识
     *
     * @return 额度服务版本控制标识
     */
    public String getVersion() {
        return this.context.getDataPackage().getVersion();
    }

    @Override
    public AttPersonRange getAttSubjectEntry() {
        return this.context.getAttSubjectEntry();
    }

    @Override
    public QuotaRequest getRequest() {
        return this.context.getRequest();
    }

    /**
     * 获取流水线节点产生的流水数据，用于后续节点的使用
     *
     * @return QuotaDataPackage的扩展对象，流水线上设置的数据
     */
    @Override
    public QuotaDataPackage<QuotaDataNodeStd> getDataPackage() {
        return this.context.getDataPackage();
    }

    /**
     * 上一个节点的执行结果信息，通常用于集合进行元素的对比和判断
     *
     * @return 数据节点结果集合
     */
    @Override
    public List<QuotaDataNodeStd> getAllDataNodes() {
        return this.context.getAllDataNodes();
    }

    /**
     * 初始化参数使用
     * 通常只读取附加的对象数据
     *
     * @return 初始化参数内容的数据对象
     */
    @Override
    public QuotaVariable getQuotaVariable() {
        return this.context.getQuotaVariable();
    }

    @Override
    public Map<String, Object> getInitParams() {
        return this.context.getInitParams();
    }

    @Override
    public TieStepIdentity getQuotaStepIdentity() {
        return this.context.getQuotaStepIdentity();
    }

    /**
     * 当前处理的额度类型ID
     *
     * @return 额度类型ID
     */
    @Override
    public Long getQuotaTypeId() {
        return this.context.getQuotaTypeId();
    }

    @Override
    public CircleRestVo getCircleRestVo() {
        return this.context.getCircleRestVo();
    }

    @Override
    public DetailLogicKey getCurDetailLogicKey() {
        return this.context.getCurDetailLogicKey();
    }

    /**
     * Reads nothing from the wrapped context; the result depends only on the node list passed in
     * and is built by QuotaContextUtil.
     */
    public Map<String, QuotaAttItemValue> getAllHandleResultAttItemValueMap(List<QuotaDataNodeStd> dataNodes) {

        Map<String, QuotaAttItemValue> mapData = QuotaContextUtil.getAllHandleResultAttItemValue(dataNodes);

        return mapData;
    }

    public ZoneId getZoneId() {
        return zoneId;
    }


    @Override
    public Date getStorageTo() {
        return this.context.getStorageTo();
    }

    public Long genLongId() {
        // Ids are taken from the head of the cached list, and a fresh batch is fetched first when
        // the list holds none. With a batch of 100, calls 1 to 100 share one IDService request and
        // call 101 triggers the next one.
        if (WTCCollections.isNotEmpty(ids)) {
            return ids.removeFirst();
        }
        initLongIds();
        return ids.removeFirst();
    }

    /**
     * 预先加载一批ID，减少获取ID的耗时
     */
    private void initLongIds() {
        // The cached list is replaced rather than appended to; this only happens once the previous
        // batch has been used up.
        long[] longIds = IDService.get().genLongIds(100);
        ids = Arrays.stream(longIds).boxed()
                .collect(Collectors.toCollection(LinkedList::new));
    }

}
