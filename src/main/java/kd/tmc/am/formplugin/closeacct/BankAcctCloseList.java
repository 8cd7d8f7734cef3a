/*
 * List plugin for account close bills: after a successful "showacct" operation it loads the first
 * selected close bill and opens its bank account record in a new main tab. It sorts the list by
 * newest apply time first, then by company number and bank number. In the filter panel it limits
 * the company picker to bank organizations the current user is authorized for, through getFilters,
 * which both filter hooks share. When the list is opened with the custom parameter "from" set to
 * "am_accountbank", it clears the default values of the company and apply-time filters.
 */
package kd.tmc.am.formplugin.closeacct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.am.common.helper.AmCommonHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

/**
 * 账户销户单列表插件，showacct操作打开对应的银行账户
 */
public class BankAcctCloseList extends AbstractTmcBillBaseList {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult result = args.getOperationResult();
        // Acts only on a non-null, successful "showacct" result; every other operation is left to
        // the superclass handling done just above.
        if (null != result && result.isSuccess() && EmptyUtil.isNotEmpty(operateKey) && operateKey.equals("showacct")) {
            List<Long> selectedIdList = getSelectedIdList();
            // Only the first selected id is used, so with three rows selected only the first
            // bill's bank account is opened.
            Object pkValue = selectedIdList.get(0);
            DynamicObject closeBill = TmcDataServiceHelper.loadSingle(pkValue, "am_acctclosebill");
            // The bill's "accountbank" reference supplies the primary key of the bd_accountbanks
            // record that is shown.
            DynamicObject bankAcct = (DynamicObject) closeBill.get("accountbank");
            Map<String, Object> param = new HashMap<>();
            param.put("pkValue", bankAcct.getPkValue());
            param.put("formId", "bd_accountbanks");
            param.put("showType", ShowType.MainNewTabPage);
            // The map and this plugin are handed to AmCommonHelper.showWebBill, which receives the
            // target form id, the record key and the show type.
            AmCommonHelper.showWebBill(param, this);
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // Replaces the sort order: apply time descending, with ties broken by company number and
        // then by the account's bank number.
        e.setOrderBy("applytime desc,company.number,accountbank.bank.number");
    }

    /**
     * Returns the authorized-organization filters only for the company-name column; any other
     * field gets an empty list.
     */
    protected List<QFilter> addCustomFilterForFilterCol(String fieldName) {
        List<QFilter> qfilters = new ArrayList<>();
        switch (fieldName) {
            case "accountbank.company.name":
                qfilters = getFilters();
                break;
        }
        return qfilters;
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        final String fieldName = args.getFieldName();
        // 更改默认的F7Filter
        if (fieldName.equals("accountbank.company.name")) {
            // Appends the authorized-org filter to the picker's existing filters, so the company
            // F7 offers only permitted organizations; other fields are not changed.
            args.getQfilters().addAll(getFilters());
        }
    }

    private List<QFilter> getFilters() {
        List<QFilter> qfilters = new ArrayList<>();
        // Authorized bank organization ids are looked up for the current user, the app id of the
        // shown form and the am_acctclosebill entity.
        List<Long> authOrgList = TmcOrgDataHelper.getAuthorizedBankOrgId(Long.valueOf(RequestContext.get().getUserId()),
                this.getView().getFormShowParameter().getAppId(), "am_acctclosebill", "47150e89000000ac");
        // Matches picker rows whose "id" is in the authorized list; an org missing from that list
        // never appears.
        qfilters.add(new QFilter("id", "in", authOrgList));
        return qfilters;
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        /*
         * 从银行账户界面打开时
         * 清空公司和申请时间过滤字段的默认值
         */
        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        // The constant is on the left, so a missing "from" parameter gives false instead of a call
        // on null.
        if ("am_accountbank".equals(listShowParameter.getCustomParam("from"))) {
            FilterColumn comFilColumn = args.getFilterColumn("company.name");
            FilterColumn bizFilColumn = args.getFilterColumn("applytime");
            // With both defaults set to null, the list opens with no preset company or apply-time
            // restriction.
            comFilColumn.setDefaultValue(null);
            bizFilColumn.setDefaultValue(null);
        }
    }
}
