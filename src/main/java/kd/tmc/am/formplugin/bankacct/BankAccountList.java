/*
 * Bank account list page plugin that reacts to list toolbar operations and item clicks. After a
 * successful operation, afterDoOperation dispatches on the operation key to open follow-up forms,
 * such as account close, change apply, management transfer, assignment cancel or related-bill
 * lookups, and then refreshes the list. beforeDoOperation copies the page-cached "createOrg" value
 * into the operation options and limits the transfer list to one row. closedCallBack turns the
 * close-detail dialog's returned data into a "closeacct" operation. beforeItemClick vetoes copy,
 * control-change and permission-change clicks under set conditions, and the filter hooks hand over
 * to IBankAccountFilter extension plugins.
 */
package kd.tmc.am.formplugin.bankacct;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.sdk.tmc.am.extpoint.bankacct.IBankAccountFilter;
import kd.tmc.am.common.errorcode.BankAcctErrorCode;
import kd.tmc.am.common.helper.AmCommonHelper;
import kd.tmc.am.common.helper.AmParameterHelper;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.am.common.resource.BankAcctBizResource;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.enums.TmcParamEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcDataBaseList;

public class BankAccountList extends AbstractTmcDataBaseList {

    /**
     * Runs after any list operation; each branch reads the current list selection, so the
     * selection must still match the rows the operation acted on.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult result = args.getOperationResult();
        // A null or failed result only refreshes the list and opens no follow-up form, so a failed
        // delete never removes the related verification records below.
        if (null == result || !result.isSuccess()) {
            this.<BillList>getControl("billlistap").refreshData();
            return;
        }

        BillList billList = this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        if (operateKey.equals("preclose")) {
            // Only the first selected row is used, even when several rows are selected.
            Object pkValue = selectedRows.get(0).getPrimaryKeyValue();
            DynamicObject bankAcct = TmcDataServiceHelper.loadSingle(pkValue, "bd_accountbanks");
            Map<String, Object> param = new HashMap<>();
            Map<String, Object> customParam = new HashMap<>();
            customParam.put("accountbank", bankAcct);
            param.put("customParam", customParam);
            // The AM002 parameter of the account's company decides the close path; inner accounts
            // take the close-bill path whatever the parameter says.
            boolean isCloseAcctByProcess = AmParameterHelper.getAppBoolParameter(bankAcct.getDynamicObject("company").getLong("id"), TmcParamEnum.AM002.getValue());
            if (isCloseAcctByProcess || BankAcctHelper.isInnerAcct(bankAcct)) {
                param.put("formId", "am_acctclosebill");
                param.put("showType", ShowType.MainNewTabPage);
                AmCommonHelper.showWebBill(param, this);
            } else {
                param.put("formId", "am_acctclosedetail");
                param.put("showType", ShowType.Modal);
                // Asks for a callback when the dialog closes; closedCallBack below handles action
                // id am_acctclosedetail and runs the actual close.
                param.put("needCallBack", Boolean.TRUE);
                AmCommonHelper.showWebForm(param, this);
            }
        } else if (operateKey.equals("change")) {
            List<Object> pkValues = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());

            // 银行账户单据中的变更操作是否走业务流程由主组织的参数配置决定
            QFilter idQFilter = new QFilter("id", "in", pkValues);
            // Loads only the company fields, since the company id is all the change decision
            // needs.
            DynamicObject[] bankAccounts = BusinessDataServiceHelper.load("bd_accountbanks", "company,company.id", new QFilter[]{idQFilter});
            // Only the first loaded account's company is consulted, so with accounts from two
            // companies the AM003 value of just one of them decides for the whole batch.
            boolean isChangeApply = AmParameterHelper.getAppBoolParameter(bankAccounts[0].getDynamicObject("company").getLong("id"),
                    TmcParamEnum.AM003.getValue());
            if (!isChangeApply) {
                // Without change apply, only the first selected id opens, in edit mode with
                // changeOp set; the cast requires the primary keys to be Long.
                this.showBill((Long) pkValues.get(0), true);
            } else {
                Map<String, Object> param = new HashMap<>();
                Map<String, Object> customParam = new HashMap<>();
                // All selected ids are passed to the change apply bill as a JSON array string.
                customParam.put("accountbank", JSON.toJSONString(pkValues));
                param.put("customParam", customParam);
                param.put("formId", "am_changeapply");
                param.put("showType", ShowType.MainNewTabPage);
                AmCommonHelper.showWebBill(param, this);
            }
        } else if (operateKey.equals("checkupchangebill")) {
            // A set collapses duplicate keys before they are used in the IN filter.
            Set<Object> pkValues = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue)
                    .collect(Collectors.toSet());
            String entityName = "am_changeapply";
            // Matches change apply bills through the account field of their entryentity2 entry
            // rows, so one bill that covers several selected accounts is found once by id.
            QFilter idFilter = new QFilter("entryentity2.e_accountbank.id", "in", pkValues.toArray());
            this.queryRelevancyBill(entityName, idFilter);
        } else if (operateKey.equals("checkupclosedbill")) {
            Set<Object> pkValues = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue)
                    .collect(Collectors.toSet());
            String entityName = "am_acctclosebill";
            QFilter idFilter = new QFilter("accountbank.id", "in", pkValues.toArray());
            this.queryRelevancyBill(entityName, idFilter);
        } else if (StringUtils.equals(operateKey, "managetransfer")) {
            // Opens a new management transfer bill for the first selected account only.
            Object pkValue = selectedRows.get(0).getPrimaryKeyValue();
            Map<String, Object> param = new HashMap<>(8);
            Map<String, Object> customParam = new HashMap<>(8);
            customParam.put("id", pkValue);
            param.put("customParam", customParam);
            param.put("showType", ShowType.MainNewTabPage);
            param.put("formId", "am_management_transfer");
            AmCommonHelper.showWebBill(param, this);
        } else if (StringUtils.equals(operateKey, "assigncancel")) {
            // Unlike the transfer, every selected id is passed and the target opens as a form, not
            // as a bill.
            List<Object> pkValues = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
            Map<String, Object> param = new HashMap<>(8);
            Map<String, Object> customParam = new HashMap<>(8);
            customParam.put("accountbank", pkValues);
            param.put("customParam", customParam);
            param.put("showType", ShowType.MainNewTabPage);
            param.put("formId", "am_assign_cancel");
            AmCommonHelper.showWebForm(param, this);
        } else if (StringUtils.equals(operateKey, "managetransferlist")) {
            // beforeDoOperation has already cancelled this operation for more than one row, so the
            // first row is the only selected account.
            Object pkValue = selectedRows.get(0).getPrimaryKeyValue();
            Map<String, Object> param = new HashMap<>(8);
            param.put("showType", ShowType.MainNewTabPage);
            param.put("billFormId", "am_management_transfer");
            List<QFilter> qFilters = new ArrayList<>(10);
            qFilters.add(new QFilter("accountbank", "=", pkValue));
            param.put("filters", qFilters);
            AmCommonHelper.showFormList(param, this);
        } else if ("delete".equals(operateKey)) {
            // Removes cas_bankvccheck records that reference the deleted accounts; this runs only
            // when the delete succeeded.
            List<Long> selectedIdList = getSelectedIdList();
            DeleteServiceHelper.delete("cas_bankvccheck", new QFilter[]{new QFilter("accountbank", "in", selectedIdList)});
        }

        // Refreshes the list after every successful branch, including keys not handled above.
        this.<BillList>getControl("billlistap").refreshData();
    }

    /**
     * 查询单据数据
     */
    public void queryRelevancyBill(String entityName, QFilter idFilter) {
        // Chooses the view by hit count, for example 0 ids shows a tip, 3 ids open a filtered list
        // and 1 id opens that bill in view mode.
        Set<Object> idSet = getBillIds(entityName, idFilter);
        int count = idSet.size();
        if (count <= 0) {
            this.getView().showTipNotification(ResManager.loadKDString("没有关联数据。", "BankAccountList_2", "tmc-am-formplugin", new Object[0]));
        } else if (idSet.size() > 1) {
            showBillList(entityName, idSet);
        } else {
            showBill(entityName, idSet);
        }
    }

    /**
     * 查询单据集合情况
     */
    public Set<Object> getBillIds(String entityName, QFilter idFilter) {
        // 加载单据数据包
        DynamicObjectCollection bills = QueryServiceHelper.query(entityName, "id", new QFilter[]{idFilter});
        // Always returns a set, possibly empty, and never null; query rows that repeat an id
        // collapse into one entry.
        Set<Object> idSet = new HashSet<>(10);
        if (bills != null && bills.size() > 0) {
            for (DynamicObject item : bills) {
                idSet.add(item.get("id"));
            }
        }
        return idSet;
    }

    /**
     * 单据列表页面
     */
    public void showBillList(String formId, Set<Object> ids) {
        // Restricts the opened list to exactly the found ids.
        QFilter idFilter = new QFilter("id", "in", ids.toArray());
        ListShowParameter listShowParameter = new ListShowParameter();
        ListFilterParameter lfp = new ListFilterParameter();
        lfp.setFilter(idFilter);
        listShowParameter.setListFilterParameter(lfp);
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listShowParameter.setBillFormId(formId);
        // Marks the opened list as launched from the bank account page.
        listShowParameter.setCustomParam("from", "am_accountbank");
        this.getView().showForm(listShowParameter);
    }

    /**
     * 单据页面
     */
    public void showBill(String formId, Set<Object> ids) {
        // Requires BaseShowParameter to be a BillShowParameter subtype for this assignment to
        // compile.
        BillShowParameter billShowParameter = new BaseShowParameter();
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setFormId(formId);
        // Takes one arbitrary element of the set; queryRelevancyBill calls this only when the set
        // holds exactly one id.
        billShowParameter.setPkId(ids.stream().toArray()[0]);
        billShowParameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(billShowParameter);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        // Only the account number link is taken over; clicks on other link fields keep the default
        // behaviour.
        if (Objects.equals("bankaccountnumber", fieldName)) {
            // Cancels the default open so that the account opens through showBill(Long) with its
            // extra parameters.
            args.setCancel(true);
            ListShowParameter formShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
            String customFilter = this.getPageCache().get("customfilter");
            // Stores the page-cached custom filter on this list's own show parameter whenever one
            // is cached.
            if (!StringUtils.isEmpty(customFilter)) {
                formShowParameter.setCustomParam("customfilter", customFilter);
            }
            BillList billList = (BillList) args.getHyperLinkClickEvent().getSource();
            ListSelectedRow selectedRowInfo = billList.getCurrentSelectedRowInfo();
            // The cast requires the row's primary key to be a Long.
            Long id = (Long) selectedRowInfo.getPrimaryKeyValue();
            showBill(id);
        }
    }

    /**
     * Opens the account form in edit mode, passing this list's app id as checkRightAppId and the
     * cached createOrg as createorg.
     */
    private void showBill(Long billId) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.getCustomParams().put("checkRightAppId", this.getView().getFormShowParameter().getAppId());
        parameter.setPkId(billId);
        parameter.setStatus(OperationStatus.EDIT);
        parameter.setFormId("am_accountbank");
        parameter.setCustomParam("createorg", this.getPageCache().get("createOrg"));
        this.getView().showForm(parameter);
    }

    /**
     * Same as the one-argument overload, plus a changeOp flag that the change operation sets to
     * true.
     */
    private void showBill(Long billId, boolean isChangeOp) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.getCustomParams().put("checkRightAppId", this.getView().getFormShowParameter().getAppId());
        parameter.setPkId(billId);
        parameter.setStatus(OperationStatus.EDIT);
        parameter.setFormId("am_accountbank");
        parameter.setCustomParam("createorg", this.getPageCache().get("createOrg"));
        parameter.setCustomParam("changeOp", isChangeOp);
        this.getView().showForm(parameter);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Read once here and reused by the switch below.
        String cacheCreateOrg = this.getPageCache().get("createOrg");

        OperateOption option = operate.getOption();
        //获取账户冻结冻结方式中选中中的组织
        if (operateKey.equals("freeze")
                || operateKey.equals("unfreeze")
                || operateKey.equals("assign")) {
            // Freeze, unfreeze and assign receive the value under "createOrg", while the close and
            // transfer operations receive it under "createorg"; the keys differ in case, so each
            // operation must read its own spelling.
            String createOrg = this.getPageCache().get("createOrg");
            operate.getOption().setVariableValue("createOrg", createOrg);
        }

        if ("preclose".equals(operateKey)) {
            String createOrg = this.getPageCache().get("createOrg");
            operate.getOption().setVariableValue("createorg", createOrg);
        }
        switch (operateKey) {
            case "managetransfer": //管理转让
            case "assigncancel": //指派取消
                option.setVariableValue("createorg", cacheCreateOrg);
                break;
            case "managetransferlist": //管理转让清单
                // Allows zero or one selected row; with two or more rows it shows the batch error
                // and cancels.
                List<Long> selectedIdList = getSelectedIdList();
                if (selectedIdList.size() > 1) {
                    this.getView().showTipNotification(new BankAcctErrorCode().BATCH_OP_ERROR().getMessage());
                    args.setCancel(true);
                    // Returns at once after the cancel so nothing else runs for this operation.
                    return;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String action = closedCallBackEvent.getActionId();
        if (StringUtils.equals(action, "am_acctclosedetail")) {
            // Return data is null when the dialog closes without confirming, and then no close
            // operation runs.
            Map<String, Object> data = (Map<String, Object>) closedCallBackEvent.getReturnData();
            if (data != null) {
                Date closeDate = (Date) data.get("closedate");
                String reason = (String) data.get("closereason");
                OperateOption option = OperateOption.create();
                option.setVariableValue("closereason", reason);
                // The close date reaches the operation as a text of the form yyyy-MM-dd HH:mm:ss,
                // not as a Date.
                option.setVariableValue("closedate", DateUtils.formatString(closeDate, "yyyy-MM-dd HH:mm:ss"));
                // Runs closeacct on this list view, so it applies to the list's current selection.
                this.getView().invokeOperation("closeacct", option);
            }
        }
    }

    /**
     * 单据加载之前
     */
    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);
        FormShowParameter parameter = e.getParameter();
        parameter.setCaption(ResManager.loadKDString("银行账户", "BankAccountList_0", "tmc-am-formplugin", new Object[0]));
        String useOrgStr = this.getPageCache().get("createOrg");
        // Only a non-empty cached org is passed on, as a one-element JSON list; for example "100"
        // becomes "[100]". Long.valueOf throws if the cached text is not numeric.
        if (EmptyUtil.isNoEmpty(useOrgStr)) {
            List<Long> selOrgs = Collections.singletonList(Long.valueOf(useOrgStr));
            e.getParameter().getCustomParams().put("selectedFilterOrgs", JSON.toJSONString(selOrgs));
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        // The copy check runs only for exactly one selected row; other selection sizes pass
        // through without a check.
        if (evt.getItemKey().equals("bar_copy")) {
            BillList billList = this.getControl("billlistap");
            ListSelectedRowCollection selectedRows = billList.getSelectedRows();
            if (selectedRows.size() != 1) {
                return;
            }
            Object primaryKeyValue = selectedRows.get(0).getPrimaryKeyValue();
            DynamicObject bankAccount = BusinessDataServiceHelper.loadSingleFromCache(primaryKeyValue, "am_accountbank",
                    "finorgtype");
            // Accounts whose finorgtype is the clearing-house value cannot be copied.
            if (Objects.nonNull(bankAccount) && Objects.equals(bankAccount.get("finorgtype"), FinOrgTypeEnum.CLEARINGHOUSE.getValue())) {
                evt.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("结算中心内部账户不允许复制。", "BankAccountList_1", "tmc-am-formplugin", new Object[0]));
            }
        }
        // Checks each selected account in turn for an unaudited close bill, then an unaudited
        // change apply, then an enabled electronic payment flag; the first failing account cancels
        // the click and ends the loop, so only that account is reported.
        if ("bdctrlchange".equals(evt.getItemKey())) {
            BillList billList = (BillList) this.getView().getControl("billlistap");
            ListSelectedRowCollection rows = billList.getSelectedRows();
            List<Object> accountIds = rows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
            QFilter acctFilter = new QFilter("id", "in", accountIds);
            // Loads only the id, number and electronic payment fields needed by the checks below.
            DynamicObject[] bankAcctArray = TmcDataServiceHelper.load("am_accountbank", "id,bankaccountnumber,iselecpayment", new QFilter[]{acctFilter});
            for (DynamicObject bankAcct : bankAcctArray) {
                // Any close bill not yet audited, whatever its other status, counts as pending and
                // blocks the change.
                QFilter acctCloseFilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
                acctCloseFilter.and(new QFilter("accountbank", "=", bankAcct.getPkValue()));
                boolean isExistAcctCloseBill = TmcDataServiceHelper.exists("am_acctclosebill", new QFilter[]{acctCloseFilter});
                if (isExistAcctCloseBill) {
                    this.getView().showErrorNotification(new BankAcctBizResource().getExistAcctCloseBill(bankAcct.getString("bankaccountnumber")));
                    evt.setCancel(true);
                    break;
                }
                QFilter acctChangeApplyFilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
                // The change apply bill refers to accounts through its entryentity2 entry rows, so
                // the filter goes through that entry.
                acctChangeApplyFilter.and(new QFilter("entryentity2.e_accountbank", "=", bankAcct.getPkValue()));
                boolean isExistChangeApplyBill = QueryServiceHelper.exists("am_changeapply", new QFilter[]{acctChangeApplyFilter});
                if (isExistChangeApplyBill) {
                    this.getView().showErrorNotification(new BankAcctBizResource().getExistChangeApplyBill(bankAcct.getString("bankaccountnumber")));
                    evt.setCancel(true);
                    break;
                }
                // 当银行协议存在启用的电子缴费协议时，不允许做管理控制权变更，要给出提示。
                if (bankAcct.getBoolean("iselecpayment")) {
                    this.getView().showTipNotification(new BankAcctBizResource().getElecPaymentValidator(bankAcct.getString("bankaccountnumber")));
                    evt.setCancel(true);
                    break;
                }
            }
        }
        // Permission change from this list is always refused and points the user to management
        // transfer.
        switch (evt.getItemKey()) {
            case "orgpermchange":
                this.getView().showTipNotification(ResManager.loadKDString("请使用银行账户的【管理权转让】功能。", "BankAccountList_3", "tmc-am-formplugin", new Object[0]));
                evt.setCancel(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        // Base filters are set first, then extension plugins may adjust them through setIFilters.
        super.setFilter(e);
        this.setIFilters(e, getView());
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // Base filter columns are set up first, then extension plugins may add columns.
        super.filterContainerInit(args);
        this.addIFilterColumn(args, this.getView());
    }

    /**
     * 增加自定义选项卡----对外暴露接口
     */
    private void addIFilterColumn(FilterContainerInitArgs args, IFormView formView){
        // Builds a proxy for IBankAccountFilter extension plugins registered under the given
        // extension name and has it run addIFilterColumn; the lambda returns null because the
        // interface method is void.
        PluginProxy<IBankAccountFilter> pluginProxy = PluginProxy.create(IBankAccountFilter.class, "kd.sdk.tmc.am.extpoint.bankacct.interest.IBankAccountFilter");
        pluginProxy.callReplace(proxy -> {
            proxy.addIFilterColumn(args, formView);
            return null;
        });
    }

    /**
     * 设置默认过滤条件----对外暴露接口
     */
    private void setIFilters(SetFilterEvent e, IFormView formView){
        // Same proxy pattern as addIFilterColumn, here letting extension plugins change the filter
        // event before the list queries its data.
        PluginProxy<IBankAccountFilter> pluginProxy = PluginProxy.create(IBankAccountFilter.class, "kd.sdk.tmc.am.extpoint.bankacct.interest.IBankAccountFilter");
        pluginProxy.callReplace(proxy -> {
            proxy.setIFilters(e, formView);
            return null;
        });
    }
}
