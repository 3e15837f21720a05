/*
 * Singleton registry that hands out storage objects and thread pools, one of each per account,
 * version and shard. store and storeImmediately look up, or lazily create, the
 * QuotaVersionDataPackageStore for a version and shard and delegate to it.
 * storeDataPackageOnLineFinished tells that store that all packages are in. Keys include the
 * current account from the request context, so every call must run on a thread where that context
 * is set. clearVersionStoreInstance drops the entries for a key, so later calls with the same key
 * build fresh objects.
 */
package kd.wtc.wtes.business.quota.storage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.quota.model.QuotaDataPackageInfo;

/**
 * 额度数据包入库
 */
@SingletonBean
public class QuotaDataPackageStoreManager {

    private static Log LOG = LogFactory.getLog(QuotaDataPackageStoreManager.class);

    /**
     * Concurrent map, so computeIfAbsent gives parallel callers with the same key one shared store
     * instance.
     */
    private final Map<String, QuotaVersionDataPackageStore> versionMap = new NullableConcurrentHashMap<>(16);

    // 废弃
    @Deprecated
    private final Map<String, ExecutorService> executorServicePoolMap = new NullableConcurrentHashMap<>(16);

    private final Map<String, ThreadPool> threadPoolPoolMap = new NullableConcurrentHashMap<>(16);
    /**
     * Read once per instance from the project parameters. The default is the number of available
     * processors plus one, e.g. 9 threads on an 8-core host.
     */
    private final int ENGINE_POOL_SIZE =  WTCAppContextHelper.getProjectParams().getIntValue("tie.data.package.pool.size", Runtime.getRuntime().availableProcessors() + 1);
    private final String ENGINE_POOL_NAME =  WTCAppContextHelper.getProjectParams().getString("tie.data.package.pool.name", "QuotaDataPackagePool");
    /**
     * Obtained from the application context when the class loads; getInstance always returns this
     * same object.
     */
    private static final QuotaDataPackageStoreManager instance = WTCAppContextHelper.getBean(QuotaDataPackageStoreManager.class);

    public static QuotaDataPackageStoreManager getInstance() {
        return instance;
    }

    public void store(QuotaRecordAndPackageWrapper quotaRecordAndPackageWrapper) {
        QuotaDataPackageInfo packageInfo = quotaRecordAndPackageWrapper.getPackageInfo();
        // Version and shard come from the package itself, so packages from different shards never
        // share a store.
        QuotaVersionDataPackageStore versionDataPackageStore = this.getVersionDataPackageStore(packageInfo.getVersion(), packageInfo.getShardingIndex());
        versionDataPackageStore.store(quotaRecordAndPackageWrapper);
    }

    public void storeImmediately(String version, int shardingIndex) {
        QuotaVersionDataPackageStore versionDataPackageStore = this.getVersionDataPackageStore(version, shardingIndex);
        versionDataPackageStore.storeImmediately();
    }

    /**
     * 清除当前实例
     */
    public void clearVersionStoreInstance(String version, int shardingIndex) {
        String key = getKey(version, shardingIndex);
        if (LOG.isDebugEnabled()) {
            LOG.debug("clearVersionStoreInstance key={}", key);
        }
        // Only the map references are removed here; this method shuts down no pool.
        versionMap.remove(key);
        executorServicePoolMap.remove(key);
        threadPoolPoolMap.remove(key);
    }

    private String getKey(String version, int shardingIndex) {
        // Joins account id, version and shard with underscores, e.g. version v1 in shard 2 becomes
        // <account>_v1_2. The same version under another account gets its own entry.
        return RequestContext.get().getAccountId() + '_' + version + '_' + shardingIndex;
    }

    public QuotaVersionDataPackageStore getVersionDataPackageStore(String versionId, int shardingIndex) {
        String key = getKey(versionId, shardingIndex);
        if (LOG.isDebugEnabled()) {
            LOG.debug("getQuotaVersionDataPackageStore key={}", key);
        }
        return versionMap.computeIfAbsent(key, (value) -> new QuotaVersionDataPackageStore());
    }

    @Deprecated
    public ExecutorService getExecutorService(String versionId, int shardingIndex) {
        String key = getKey(versionId, shardingIndex);
        return executorServicePoolMap.computeIfAbsent(key, (value) -> ThreadPools.newExecutorService(ENGINE_POOL_NAME + key, this.ENGINE_POOL_SIZE));
    }
    
    public ThreadPool getThreadPool(String versionId, int shardingIndex) {
        String key = getKey(versionId, shardingIndex);
        if (LOG.isDebugEnabled()) {
            LOG.debug("getQuotaVersionDataPackageStore key={}", key);
        }
        // The pool name appends the full key, so each account, version and shard gets its own
        // fixed pool of ENGINE_POOL_SIZE threads.
        return threadPoolPoolMap.computeIfAbsent(key, (value) -> ThreadPools.getOrCreateFixedThreadPool(ENGINE_POOL_NAME + key, this.ENGINE_POOL_SIZE));
    }

    public void doCalDataClean(List<AttSubject> attSubjects, String version) {
    }

    /**
     * 通知当前版本分片的数据包存储：数据包已全部上线
     * @param version 版本号
     * @param shardingIndex 当前分片
     */
    public void storeDataPackageOnLineFinished(String version, int shardingIndex) {
        QuotaVersionDataPackageStore versionDataPackageStore = this.getVersionDataPackageStore(version, shardingIndex);
        if (versionDataPackageStore != null) {
            versionDataPackageStore.storeDataPackageOnLineFinished();
        }
    }
}
