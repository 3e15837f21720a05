/*
 * Hands each record wrapper to a VersionDataPackageStore chosen by account, calculation version
 * and sharding index, and keeps per-key thread pools for the same keys. Stores and pools are
 * created lazily on first request and stay in the maps until clearVersionStoreInstance drops the
 * key. Every keyed method reads the account from the current RequestContext, so callers must run
 * with a context set.
 */
package kd.wtc.wtes.business.storage;

import java.util.Date;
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
import kd.wtc.wtes.business.model.DataPackageInfo;

@SingletonBean
public class DataPackageStoreManager {
    private static Log LOG = LogFactory.getLog(DataPackageStoreManager.class);


    private final Map<String, VersionDataPackageStore> versionMap = new NullableConcurrentHashMap<String, VersionDataPackageStore>(16);
    private final Map<String, ExecutorService> executorServicePoolMap = new NullableConcurrentHashMap<String, ExecutorService>(16);
    private final Map<String, ThreadPool> threadPoolPoolMap=new NullableConcurrentHashMap<String, ThreadPool>(16);
    /**
     * Defaults to one more than the processor count, so 8 cores give 9 threads per pool unless the
     * project parameter overrides it.
     */
    private final int ENGINE_POOL_SIZE= WTCAppContextHelper.getProjectParams().getIntValue("tie.data.package.pool.size",Runtime.getRuntime().availableProcessors()+1);
    /**
     * Only a prefix: each pool's name is this value followed by its key, which keeps pools for
     * different keys apart.
     */
    private final String ENGINE_POOL_NAME= WTCAppContextHelper.getProjectParams().getString("tie.data.package.pool.name","DataPackagePool");

    public DataPackageStoreManager(){
        if(LOG.isDebugEnabled()){
            LOG.debug("cpu core: {}",Runtime.getRuntime().availableProcessors());
        }
    }

    /**
     * Fetched once from the application context when the class loads; getInstance always returns
     * this bean.
     */
    private static final DataPackageStoreManager instance = (DataPackageStoreManager)WTCAppContextHelper.getBean(DataPackageStoreManager.class);

    public static DataPackageStoreManager getInstance() {
        return instance;
    }


    public void store(RecordAndPackageWrapper recordAndPackageWrapper) {
        // 分发到group
        DataPackageInfo packageInfo = recordAndPackageWrapper.getPackageInfo();
        // Wrappers with the same account, version and sharding index always go to the same store
        // instance.
        VersionDataPackageStore versionDataPackageStore = getVersionDataPackageStore(packageInfo.getVersion(),packageInfo.getShardingIndex());
        versionDataPackageStore.store(recordAndPackageWrapper);
    }

    /**
     * 没有上下文请勿调用
     */
    public void storeImmediately(String version,int shardingIndex) {
        VersionDataPackageStore versionDataPackageStore = getVersionDataPackageStore(version,shardingIndex);
        versionDataPackageStore.storeImmediately();
    }

    /**
     * 清理实例
     */
    public void clearVersionStoreInstance(String version,int shardingIndex) {
        String key = getKey(version,shardingIndex);
        if(LOG.isDebugEnabled()){
            LOG.debug("clearVersionStoreInstance key={}",key);
        }
        // Removes the key from all three maps, so the next lookup under it builds a fresh store
        // and pool.
        versionMap.remove(key);
        executorServicePoolMap.remove(key);
        threadPoolPoolMap.remove(key);
    }

    private String getKey(String version,int shardingIndex) {
        // Joins the account id, version and sharding index with underscores. Version v1 with shard
        // 3 gives a key ending in _v1_3, so shards of one version never share a store.
        return RequestContext.get().getAccountId() + '_' + version+'_'+shardingIndex;
    }

    public VersionDataPackageStore getVersionDataPackageStore(String versionId,int shardingIndex) {
        String key = getKey(versionId,shardingIndex);
        if(LOG.isDebugEnabled()){
            LOG.debug("getVersionDataPackageStore key={}",key);
        }
        // Only the first call for a key constructs a store; later calls return that same one.
        return versionMap.computeIfAbsent(key, value -> new VersionDataPackageStore());
    }

    @Deprecated
    public ExecutorService getExecutorService(String versionId,int shardingIndex) {
        String key = getKey(versionId,shardingIndex);
        return executorServicePoolMap.computeIfAbsent(key, value -> ThreadPools.newExecutorService(ENGINE_POOL_NAME +key,ENGINE_POOL_SIZE));
    }

    public ThreadPool getThreadPool(String versionId,int shardingIndex) {
        String key = getKey(versionId,shardingIndex);
        if(LOG.isDebugEnabled()){
            LOG.debug("getVersionDataPackageStore key={}",key);
        }
        return threadPoolPoolMap.computeIfAbsent(key, value -> ThreadPools.getOrCreateFixedThreadPool(ENGINE_POOL_NAME +key,ENGINE_POOL_SIZE));
    }

    public void clearAfterErrorDate(Long attFileBoId, Date errorDate) {
        // Uses a new store rather than a cached one, so no key and no context lookup are involved.
        VersionDataPackageStore versionDataPackageStore = new VersionDataPackageStore();
        versionDataPackageStore.clearAfterError(attFileBoId,errorDate);
    }

    public void doCalDataClean(List<AttSubject> attSubjects, String version) {
        VersionDataPackageStore versionDataPackageStore = new VersionDataPackageStore();
        versionDataPackageStore.doCalDataClean(attSubjects,version);
    }


}
