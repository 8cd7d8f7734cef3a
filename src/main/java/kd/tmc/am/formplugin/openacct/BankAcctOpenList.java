/*
 * Drives the bank account-opening bill list. After a successful showacct operation it opens the
 * matching bank account in a new tab, and it blocks the new operation when the user has no
 * authorized bank organization. Rows are sorted by apply time. Any filter on bank.bank_cate.*
 * fields is narrowed to the bank categories actually used by opening bills. getBankCateFilter
 * builds that category filter from the companies chosen in the company.name page filter, or from
 * the user's authorized bank organizations when none is chosen. Both filterColumnSetFilter and
 * filterContainerBeforeF7Select add its result.
 */
package kd.tmc.am.formplugin.openacct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.tmc.am.common.helper.AmCommonHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

/**
 * 银行开户列表界面
 *
 */
public class BankAcctOpenList extends AbstractTmcBillBaseList {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult result = args.getOperationResult();
        if(null != result && result.isSuccess()){
            if(EmptyUtil.isNotEmpty(operateKey)) {
                // showacct works on the first selected row only; the bill is reloaded by primary
                // key to read its bankaccountnumber.
                if (operateKey.equals("showacct")) {
                    BillList billList = this.getControl("billlistap");
                    ListSelectedRowCollection selectedRows = billList.getSelectedRows();
                    Object pkValue = selectedRows.get(0).getPrimaryKeyValue();
                    DynamicObject openBill = TmcDataServiceHelper.loadSingle(pkValue, "am_accopenbill");
                    QFilter[] filters = new QFilter[]{new QFilter("bankaccountnumber", "=", openBill.getString("bankaccountnumber"))};
                    // The account card is found by account number, not by a stored reference, so
                    // an opening bill whose number has no am_accountbank record shows an error
                    // instead of opening a tab.
                    DynamicObject bankAcct = TmcDataServiceHelper.loadSingleFromCache("am_accountbank", filters);
                    if(Objects.isNull(bankAcct)){
                        this.getView().showErrorNotification(String.format(ResManager.loadKDString("银行账号【%s】不存在。","BankAcctOpenList_1","tmc-am-formplugin",new Object[0]),openBill.getString("bankaccountnumber")));
                    }else {
                        Map<String, Object> param = new HashMap<>();
                        param.put("pkValue", bankAcct.getPkValue());
                        param.put("formId", "am_accountbank");
                        param.put("showType", ShowType.MainNewTabPage);
                        AmCommonHelper.showWebBill(param, this);
                    }
                }
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        // Authorization uses the same helper and permission item as getBankCateFilter; an empty
        // result cancels the operation before the new bill form opens.
        if(operate.getOperateKey().equals("new")){
            String appId = getView().getFormShowParameter().getAppId();
            Long userPK = Long.valueOf(RequestContext.get().getUserId());
            DynamicObjectCollection authorizedBankOrg = TmcOrgDataHelper.getAuthorizedBankOrg(userPK,
                    appId, getDataEntityName(), getPermissionItem(), true);
            if(CollectionUtils.isEmpty(authorizedBankOrg)) {
                this.getView().showErrorNotification(ResManager.loadKDString("您没有有权限的组织", "BankAcctOpenList_0", "tmc-am-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        CommonFilterColumn filterCol = (CommonFilterColumn) args.getSource();
        // Matches any column under bank.bank_cate., such as bank.bank_cate.name.
        if(StringUtils.startsWith(filterCol.getFieldName(),"bank.bank_cate.")){
            args.getQFilters().addAll(getBankCateFilter());
        }
    }

    /**
     * Returns the category filter only for the exact field bank.bank_cate.name, and null for every
     * other field.
     */
    protected List<QFilter> addCustomFilterForFilterCol(String fieldName){
        switch (fieldName){
            case "bank.bank_cate.name":{
                return getBankCateFilter();
            }
            default: return null;
        }
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        if(StringUtils.startsWith(fieldName,"bank.bank_cate.")){
            args.getQfilters().addAll(getBankCateFilter());
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // Newest applications first, then by company number, then by bank number.
        e.setOrderBy("applytime desc,company.number,bank.number");
    }

    private List<QFilter> getBankCateFilter() {
        List<QFilter> filters = new ArrayList<>();
        // Values come from the company.name page filter column, and empty strings are dropped. For
        // example, a cache of ["", "101"] leaves ["101"], and the query below uses company.id in
        // [101].
        List<Object> pageFilterColumnCache = this.getPageFilterColumnCache("company.name");
        List<Object> authOrgIds = new ArrayList<>();
        List<Object> filterCache = EmptyUtil.isEmpty( pageFilterColumnCache) ? new ArrayList<>() : pageFilterColumnCache.stream().filter(v -> !v.equals("")).collect(Collectors.toList());
        if(!EmptyUtil.isEmpty(filterCache)){
            authOrgIds = filterCache;
        } else {
            // With no company chosen, the authorized bank organizations decide which opening bills
            // count.
            Long userPK = Long.valueOf(RequestContext.get().getUserId());
            String appId = getView().getFormShowParameter().getAppId();
            DynamicObjectCollection authorizedBankOrg = TmcOrgDataHelper.getAuthorizedBankOrg(userPK,
                    appId, getDataEntityName(), getPermissionItem(), true);
            for(DynamicObject obj : authorizedBankOrg) {
                authOrgIds.add(obj.getPkValue());
            }
        }
        if(!EmptyUtil.isEmpty(authOrgIds)) {
            // Only company and bank are loaded. Ids are converted through toString, so each cached
            // value must parse as a long.
            DynamicObject[] openBills = TmcDataServiceHelper.load("am_accopenbill", "company,bank", new QFilter[]{new QFilter("company.id", "in", authOrgIds.stream().map(p -> Long.valueOf(p.toString())).collect(Collectors.toList()))});
            Set<Long> bankCateIds = new HashSet<>();
            if (!EmptyUtil.isEmpty(openBills)) {
                for (DynamicObject openBill : openBills) {
                    // Bills with no bank, or with a bank that has no category, add nothing to the
                    // set.
                    DynamicObject bank = openBill.getDynamicObject("bank");
                    DynamicObject bankCate = null;
                    if (EmptyUtil.isNoEmpty(bank)) {
                        bankCate = bank.getDynamicObject("bank_cate");
                    }
                    if (EmptyUtil.isNoEmpty(bankCate)) {
                        bankCateIds.add(bankCate.getLong("id"));
                    }
                }
            }

            if (bankCateIds != null && bankCateIds.size() > 0) {
                QFilter fi = new QFilter("id", "in", bankCateIds);
                filters.add(fi);
            }
        }
        // When no category was found, a filter of id = 0 is returned instead of an empty list, so
        // callers always add a condition rather than leaving the category list unfiltered.
        if(EmptyUtil.isEmpty(filters)){
            filters.add(new QFilter("id", "=", 0));
        }
        return filters;
    }
}
