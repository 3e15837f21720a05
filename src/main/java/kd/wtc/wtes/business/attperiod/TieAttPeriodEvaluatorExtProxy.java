/*
 * Adapts an extension plugin to AttPeriodSummaryService. For a batch, it collects every person
 * attendance period from the requests and runs the split models through PeriodContextUtil. It then
 * merges all their main and detail objects into one split model and passes that, with the context
 * and the periods, to PeriodBuryPointService for the plugin.
 */
package kd.wtc.wtes.business.attperiod;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sdk.wtc.wtes.business.tie.exexutor.period.TieAttPeriodEvaluatorExtPlugin;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.business.util.PeriodContextUtil;

public class TieAttPeriodEvaluatorExtProxy extends AbstractAttPeriodSummary implements AttPeriodSummaryService {

    /**
     * The plugin is passed in at construction and handed on unchanged to PeriodBuryPointService.
     */
    private TieAttPeriodEvaluatorExtPlugin attPeriodEvaluatorExt;

    public TieAttPeriodEvaluatorExtProxy(TieAttPeriodEvaluatorExtPlugin attPeriodEvaluatorExt) {
        this.attPeriodEvaluatorExt = attPeriodEvaluatorExt;
    }

    @Override
    public AttPeriodSpliteModel sumBatch(TieAttPeriodContext tieAttPeriodContext, List<AttPeriodSummaryRequest> attPeriodSummaryRequestList, List<AttPeriodSpliteModel> attPeriodSpliteModelList) {
        // Flattens the periods of all requests into one list, in request order.
        List<PerAttPeriod> periods = attPeriodSummaryRequestList.stream().map(AttPeriodSummaryRequest::getPerAttPeriods).flatMap(Collection::stream).collect(Collectors.toList());
        List<DynamicObject> deailDynamicObjects = Lists.newArrayListWithExpectedSize(16);
        // The parameter is replaced with the list PeriodContextUtil returns, so all the merging
        // below uses that returned list.
        attPeriodSpliteModelList = PeriodContextUtil.copyAttPeriodSpliteModelList(attPeriodSpliteModelList);
        PeriodContextUtil.dealDetailDynamicObjectList(attPeriodSpliteModelList,deailDynamicObjects);
        DynamicObjectCollection mainDynamicObjects = new DynamicObjectCollection();
        DynamicObjectCollection detailDynamicObjects = new DynamicObjectCollection();
        for(AttPeriodSpliteModel attPeriodSpliteModel :attPeriodSpliteModelList){
            DynamicObjectCollection curMainDynamicObjects = attPeriodSpliteModel.getMainDynamicObjects();
            // Empty collections are skipped; the others are appended in model order into the
            // combined main and detail collections.
            if(!WTCCollections.isEmpty(curMainDynamicObjects)){
                mainDynamicObjects.addAll(curMainDynamicObjects);
            }
            DynamicObjectCollection curDetailDynamicObjects = attPeriodSpliteModel.getDetailDynamicObjects();
            if(!WTCCollections.isEmpty(curDetailDynamicObjects)){
                detailDynamicObjects.addAll(curDetailDynamicObjects);
            }
        }
        // The return value is whatever PeriodBuryPointService produces from the plugin and the
        // merged model.
        return PeriodBuryPointService.getInstance().dealExtendPeriodBuryPoint(attPeriodEvaluatorExt,tieAttPeriodContext,new AttPeriodSpliteModel(mainDynamicObjects,detailDynamicObjects),periods);
    }


}
