/*
 * Gates and opens the assignment-query dialogs for the bank account list. Before a toolbar item
 * runs, beforeItemClick collects the selected row ids and checks them: the by-org query validates
 * the selected data through checkAssignDatas, and the plain query checks only the user's function
 * permission on the organization cached under "createOrg". A failed check cancels the click.
 * itemClick then collects the ids again and opens a modal query form, and afterDoOperation opens
 * the new-assignment form after a successful "assign" operation. Every path reads "createOrg" from
 * the page cache, and this class never writes it.
 */
package kd.tmc.am.formplugin.bankacct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.am.common.helper.PermissionHelper;
import kd.tmc.fbp.formplugin.list.AbstractTmcDataBaseList;

/**
 * AM-列表插件-银行账户多级分配查询
 */
public class BankAccounAssignList extends AbstractTmcDataBaseList {

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt){
        super.beforeItemClick(evt);
        //打开查看页面，根据权限进行权限拦截
        BillList billList = this.getView().getControl("billlistap");
        ListSelectedRowCollection rows = billList.getSelectedRows();
        List<Long> ids = new ArrayList<>(rows.size());

        Iterator row = rows.iterator();

        while(row.hasNext()) {
            ListSelectedRow select = (ListSelectedRow)row.next();
            ids.add((Long)select.getPrimaryKeyValue());
        }
        //根据具体情况分配权限
        String itemkey = evt.getItemKey();
       if("amtblassign_searchorg".equals(itemkey)){
            // With no rows selected, the "id in" query finds nothing, and the click is cancelled
            // without any message.
            boolean result =checkAssignDatas(ids, "assign_search");
            if (!result){
                evt.setCancel(true);
                return;
            }
        }else if("amtblassign_search".equals(itemkey)){
            // The plain query checks only function permission for the cached organization, so it
            // does not look at the selected rows at all.
            boolean result=checkAssignByOrg();
           if (!result){
              evt.setCancel(true);
              return;
           }
       }
    }
    private boolean checkAssignByOrg(){
        // The check passes only when checkPermission returns 1 for the current user, the cached
        // organization, app "am", entity "am_accountbank" and the given permission item. Any other
        // result shows a tip and returns false.
        long userId = Long.parseLong(RequestContext.get().getUserId());
        String createOrg = this.getPageCache().get("createOrg");
        boolean hasRight = 1 == PermissionServiceHelper.checkPermission(Long.valueOf(userId),
                Long.valueOf(Long.parseLong(createOrg)), "am", "am_accountbank", "80513208000000ac");
        if (!hasRight){
            this.getView().showTipNotification(ResManager.loadKDString("您没有账户查询的分配查询操作的功能权限。","BankAccounAssignList_2","tmc-am-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    @Override
    public void itemClick(ItemClickEvent evt){
        super.itemClick(evt);
        String itemkey = evt.getItemKey();
        BillList billList = this.getView().getControl("billlistap");
        ListSelectedRowCollection rows = billList.getSelectedRows();
        List<Long> ids = new ArrayList<>(rows.size());

        Iterator row = rows.iterator();

        while(row.hasNext()) {
            ListSelectedRow select = (ListSelectedRow)row.next();
            ids.add((Long)select.getPrimaryKeyValue());
        }
        Map<String, Object> params = new HashMap<>(16);
        CloseCallBack assignQueryCallBack = null;
        // Both queries pass the same three parameters and the same "assignQueryCallBack" key. They
        // differ only in the form they open: "am_assign_query" or the by-org
        // "am_assign_query_inh". Other item keys open nothing.
        switch (itemkey){
            case "amtblassign_search":
                params.put("ids", ids);
                params.put("useOrgId", Long.valueOf(this.getPageCache().get("createOrg")));
                params.put("entityNumber", "am_accountbank");
                assignQueryCallBack = new CloseCallBack(this, "assignQueryCallBack");
                BankAcctHelper.showForm("am_assign_query", params, assignQueryCallBack, ShowType.Modal, this.getView());
                break;
            case "amtblassign_searchorg":
                // 按组织展开的分配查询
                params.put("ids",ids );
                params.put("useOrgId", Long.valueOf(this.getPageCache().get("createOrg")));
                params.put("entityNumber", "am_accountbank");
                assignQueryCallBack = new CloseCallBack(this, "assignQueryCallBack");
                BankAcctHelper.showForm("am_assign_query_inh",params, assignQueryCallBack, ShowType.Modal, this.getView());
                break;
            default:
                break;
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult result = args.getOperationResult();
        if (null != result && result.isSuccess()) {
            if (operateKey.equals("assign")) {
                BillList billList = this.getView().getControl("billlistap");
                ListSelectedRowCollection rows = billList.getSelectedRows();
                List<Long> ids = new ArrayList<Long>(rows.size());
                for (Iterator row = rows.iterator(); row.hasNext(); ) {
                    ListSelectedRow select = (ListSelectedRow) row.next();
                    ids.add((Long) select.getPrimaryKeyValue());
                }
                Map<String, Object> params = new HashMap<String, Object>(16);
                params.put("ids", ids);
                params.put("useOrgId", Long.valueOf(this.getPageCache().get("createOrg")));
                params.put("entityNumber", "am_accountbank");
                CloseCallBack assignQueryCallBack = new CloseCallBack(this, "assignQueryCallBack");
                BankAcctHelper.showForm("am_assign_new", params, assignQueryCallBack, ShowType.Modal, this.getView());
            }
        }
    }

    /**
     * The type only picks the action label used in messages: "assign" gives the assign label, and
     * anything else, such as the "assign_search" passed in this class, gives the assign-query
     * label. Checks run in this order: the organization is chosen, the rows load, the first row's
     * organization matches, the per-row rules hold, and then permission and control-view checks
     * run for strategies 1 to 4. Any other strategy is rejected at the end.
     */
    private boolean checkAssignDatas(List<Long> ids, String type){
        String message = "";
        if ("assign".equals(type)){
            message = ResManager.loadKDString("分配","BaseDataListPlugin_15","bos-form-business", new Object[0]);
        } else {
            message = ResManager.loadKDString("分配查询","BaseDataListPlugin_16","bos-form-business", new Object[0]);
        }
        // 是否是选择功能组织
        String createOrg = this.getPageCache().get("createOrg");
        if (createOrg == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择数据。","BaseDataListPlugin_56","bos-form-business", new Object[0]));
            return false;
        }
        // 此时功能组织已经选择
        String name = "am_accountbank";
        String appId = "am";
        String selectFields = "id, ctrlstrategy, status, createorg ,enable ,number,masterid";
        QFilter[] qfArr = new QFilter[]{new QFilter("id", "in", ids)};
        // 根据选择的账户获取对应的控制组织等信息
        DynamicObjectCollection dyCol = QueryServiceHelper.query(name, selectFields, qfArr);
        // No matching rows returns false without a notification.
        if (dyCol.size() == 0) {
            return false;
        }
        // 根据数据库的读取的值
        long orgId = dyCol.get(0).getLong("createorg");
        String ctrlstrategy = dyCol.get(0).getString("ctrlstrategy");
        //组织不对
        if ("2".equals(ctrlstrategy) && !createOrg.equals(orgId + "")){
            this.getView().showErrorNotification(
                    String.format(ResManager.loadKDString("当前组织不是数据的【%1$s】，不能【%2$s】。", "BankAccounAssignList_3", "tmc-am-formplugin", new Object[0]), getCreateOrgName(),
                     message));
             return false;
        }
        // Strategy 1 gets the same restriction except when the type is "assign". Since this class
        // passes "assign_search", the restriction applies here.
        if ("1".equals(ctrlstrategy) && !"assign".equals(type) && !createOrg.equals(orgId + "")) {
            this.getView().showErrorNotification(
                    String.format(ResManager.loadKDString("当前组织不是数据的【%1$s】，不能【%2$s】。", "BankAccounAssignList_3", "tmc-am-formplugin", new Object[0]), getCreateOrgName(),
                     message));
            return false;
        }
        // Row rules such as audit status and enable run before the permission and org-structure
        // lookups.
        if (!checkAssignDatas(dyCol, message)) {
            return false;
        }
        // Strategies 3 and 4 face only the permission and control-view checks. The control-unit
        // rule further down applies only to 1 and 2.
        if ("1".equals(ctrlstrategy) || "2".equals(ctrlstrategy) || "3".equals(ctrlstrategy) || "4".equals(ctrlstrategy)) {
            boolean hasRight = PermissionHelper.checkCurUserPermission(Long.parseLong(createOrg), appId, name, "80513208000000ac");
            if (!hasRight) {
                String selectProperties = FormMetadataCache.getFormConfig(name).getCaption().getLocaleValue();// 表单元数据获取
                this.getView().showTipNotification(
                        String.format(ResManager.loadKDString("您没有%1$s的%2$s操作的功能权限。", "BankAccounAssignList_0",  "tmc-am-formplugin", new Object[0]), selectProperties, message));
                return false;
            }
            String selectProperties = "isctrlunit,name";
            QFilter orgFilter = new QFilter("org", "=", Long.valueOf(createOrg));
            // The entity's control view decides which org structure the cached organization is
            // looked up in. Without it, no assignment check can go on.
            DynamicObject view = BaseDataServiceHelper.getCtrlview(name);
            if (view == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("获取控制策略的管控视图失败， 请在“基础数据管控策略”中先配置新增。", "BankAccounAssignList_6",  "tmc-am-formplugin", new Object[0]));
                return false;
            }
            QFilter viewFilter = new QFilter("view", "=", view.get("id"));
            QFilter[] filters = new QFilter[]{orgFilter, viewFilter};
            DynamicObject useOrg = BusinessDataServiceHelper.loadSingle("bos_org_structure", selectProperties, filters);
            // 当前组织在管控视图中的信息，含名称、是否管控单元
            if (useOrg == null) {
                this.getView()
                        .showTipNotification(ResManager.loadKDString("当前业务组织不在管控视图中。", "BankAccounAssignList_7",  "tmc-am-formplugin", new Object[0]));
                return false;
            }
            // isCtrlunit 是控制单元还是控制组织
            if ("2".equals(ctrlstrategy) || "1".equals(ctrlstrategy)) {
                if (!useOrg.getBoolean("isctrlunit")) {
                    String ctrlstrategyName = null;
                    if ("2".equals(ctrlstrategy)) {
                        ctrlstrategyName = ResManager.loadKDString("按管控单元自由分配", "BankAccounAssignList_8",  "tmc-am-formplugin", new Object[0]);
                    } else {//1
                        ctrlstrategyName = ResManager.loadKDString("按管控单元逐级分配", "BankAccounAssignList_17",  "tmc-am-formplugin", new Object[0]);
                    }
                    this.getView().showErrorNotification(String.format(
                            ResManager.loadKDString("使用组织【%1$s】不是管控单元，不能分配“控制策略”为【%2$s】的基础数据。", "BankAccounAssignList_9",  "tmc-am-formplugin", new Object[0]),
                            useOrg.getString("name"), ctrlstrategyName));
                    return false;
                }
            }
            return true;
        }
        //控制策略不是“分配”类型
        this.getView().showErrorNotification(String.format(ResManager.loadKDString("“控制策略”为“分配”类型的数据才能%s。","BankAccounAssignList_5", "tmc-am-formplugin",new Object[0]),message));
        return false;
    }
    /**
     * Walks every row and stops at the first broken rule, showing its message. A row passes only
     * if its status is "C" in any case, enable is "1", under strategy 2 its id equals its masterid
     * as strings, under any strategy but 1 its createorg matches the first row's, and its strategy
     * matches the first row's. For example, rows with createorg 10 and 20 fail on the second row
     * under strategy 2 but pass that check under strategy 1. The first row always matches itself.
     */
    private boolean checkAssignDatas(DynamicObjectCollection dyCol, String message) {
        //控制策略
        String ctrlstrategy = dyCol.get(0).getString("ctrlstrategy");
        long orgId = dyCol.get(0).getLong("createorg");
        for (int i = 0; i < dyCol.size(); i++) {
            if(!"C".equalsIgnoreCase(dyCol.get(i).getString("status"))){
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("未审核的数据不能%s。","BankAccounAssignList_12", "tmc-am-formplugin",new Object[0]),message));
                return false;
            }
            if(!"1".equalsIgnoreCase(dyCol.get(i).getString("enable"))){
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("%1$s 数据已经禁用，请先启用再%2$s。","BankAccounAssignList_13", "tmc-am-formplugin",new Object[0]),dyCol.get(i).getString("number"),message));
                return false;
            }
            if ("2".equals(ctrlstrategy)){
                //控制策略为个性化的
                if(!dyCol.get(i).getString("id").equals(dyCol.get(i).getString("masterid"))){
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("%1$s个性化的“自由分配”类型数据不能%2$s。","BankAccounAssignList_1", "tmc-am-formplugin",new Object[0]),dyCol.get(i).getString("number"),message));
                    return false;
                }
            }
            //控制策略非 逐级分配
            if(!"1".equals(ctrlstrategy)){
                if(orgId!=dyCol.get(i).getLong("createorg")){
                    this.getView().showErrorNotification(String.format(ResManager.loadKDString("%1$s相同的数据才能批量%2$s。","BankAccounAssignList_14", "tmc-am-formplugin",new Object[0]),getCreateOrgName(),message));
                    return false;
                }
            }
            if(!ctrlstrategy.equals(dyCol.get(i).getString("ctrlstrategy"))){
                this.getView().showErrorNotification(new StringBuilder(
                        ResManager.loadKDString("“控制策略”相同的数据才能批量", "BankAccounAssignList_15",  "tmc-am-formplugin", new Object[0])).append(message).append("。").toString());
                return false;
            }
        }
        return true;
    }
    /**
     * Used only in messages. It takes the display name of the "createorg" property of the list's
     * bill entity, or falls back to a fixed localized label when the entity has no such property.
     */
    private String getCreateOrgName(){
        String entityID = ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();
        IDataEntityProperty createorgPro = (IDataEntityProperty) EntityMetadataCache.getDataEntityType(entityID).getProperties().get("createorg");
        return null != createorgPro ? createorgPro.getDisplayName().getLocaleValue() : ResManager.loadKDString("创建组织", "BankAccounAssignList_16",  "tmc-am-formplugin", new Object[0]);
    }
}
