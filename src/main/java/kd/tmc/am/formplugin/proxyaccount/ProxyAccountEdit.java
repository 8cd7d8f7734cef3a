/*
 * Edit form for a proxy account record that links an organization, a bank account and a currency.
 * registerListener installs F7 filters that chain the three fields. org is limited to the user's
 * authorized bank organizations. bankacct needs an org and lists that org's non-closed accounts
 * with the proxyinquiry bank function. currency needs a bank account and lists only that account's
 * currencies. A new record takes its org from the SELECT_ORG_ID custom parameter or the current
 * organization, and picking a bank account fills in the currency when the account has exactly one.
 */
package kd.tmc.am.formplugin.proxyaccount;

import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.am.common.helper.AccountBankHelper;
import kd.tmc.am.common.helper.AmHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;

public class ProxyAccountEdit extends AbstractBillPlugIn {
    /**
     *@Description  业务参数：账户、币种。币种会根据账户的驱动联动过来。
     */

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        if("bankacct".equalsIgnoreCase(key)){
            // Only the first change-set entry is read; its new value is the selected account, or
            // null when the field is cleared.
            DynamicObject accountBank = (DynamicObject)e.getChangeSet()[0].getNewValue();
            Set<Long> currencyIdSet = getCurrencyPks(accountBank);
            // With zero or several currencies the field is left as it was, and the user picks
            // through the currency F7.
            if(currencyIdSet != null && currencyIdSet.size() == 1){
                this.getModel().setValue("currency", currencyIdSet.toArray()[0]);
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // SELECT_ORG_ID, when the opener passes it, takes precedence over the request context's
        // current org.
        Object selectOrgId = this.getView().getFormShowParameter().getCustomParams().get("SELECT_ORG_ID");
        if(selectOrgId!=null){
            this.getModel().setValue("org",selectOrgId);
        }else{
            this.getModel().setValue("org",  RequestContext.get().getOrgId());
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        orgF7Event();
        bankAcctF7Event();
        currencyF7Event();
    }

    /**
     * 组织字段F7过滤
     */
    private void orgF7Event() {
        BasedataEdit org = (BasedataEdit)this.getControl("org");
        org.addBeforeF7SelectListener(new BeforeF7SelectListener() {
            @Override
            public void beforeF7Select(BeforeF7SelectEvent e) {
                String appId = getView().getFormShowParameter().getAppId();
                Long userId = Long.valueOf(RequestContext.get().getUserId());
                //创建自有资金代理户网银信息有权限控制
                List<Long> authOrgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(userId, appId, "am_proxyinquiryaccount", "47156aff000000ac");
                QFilter qFilter = new QFilter("id", "in", authOrgIds);
                ListShowParameter formShowParameter = (ListShowParameter) e.getFormShowParameter();
                formShowParameter.getListFilterParameter().getQFilters().add(qFilter);
            }
        });
    }

    /**
     * 银行账户F7过滤
     */
    private void bankAcctF7Event() {
        BasedataEdit bankAcct = (BasedataEdit)this.getControl("bankacct");
        bankAcct.addBeforeF7SelectListener(new BeforeF7SelectListener() {

            @Override
            public void beforeF7Select(BeforeF7SelectEvent e) {
                DynamicObject orgOb = (DynamicObject) getModel().getValue("org");
                if(AmHelper.isEmpty(orgOb)){
                    // Cancelling stops the account list from opening until an org is chosen.
                    e.setCancel(true);
                    getView().showTipNotification(ResManager.loadKDString("请先选择组织。","ProxyAccountEdit_2","tmc-am-formplugin",new Object[0]));
                    return;
                }
                // Accounts must be created by the chosen org, must not be closed, and must have
                // proxyinquiry somewhere in bebankfunc, matched as a LIKE pattern.
                QFilter qFilter = new QFilter("createorg", "=", orgOb.getPkValue());
                qFilter.and(new QFilter("acctstatus", "!=", "closed"));
                qFilter.and(new QFilter("bebankfunc", "like", "%proxyinquiry%"));
                ListShowParameter formShowParameter = (ListShowParameter) e.getFormShowParameter();
                formShowParameter.getListFilterParameter().getQFilters().add(qFilter);
            }
        });
    }

    /**
     * 币种F7过滤
     */
    private void currencyF7Event() {
        BasedataEdit currency = (BasedataEdit)this.getControl("currency");
        currency.addBeforeF7SelectListener(new BeforeF7SelectListener() {

            @Override
            public void beforeF7Select(BeforeF7SelectEvent e) {
                DynamicObject bankAcctObj = (DynamicObject) getModel().getValue("bankacct");
                if(bankAcctObj == null) {
                    getView().showTipNotification(ResManager.loadKDString("请先选择银行账户。","ProxyAccountEdit_1","tmc-am-formplugin",new Object[0]));
                    e.setCancel(true);
                    return;
                }
                Set<Long> currencyIdSet = getCurrencyPks(bankAcctObj);

                // An account with no currencies yields an empty id set for this filter.
                QFilter qFilter = new QFilter("id", "in", currencyIdSet);
                ListShowParameter formShowParameter = (ListShowParameter) e.getFormShowParameter();
                formShowParameter.getListFilterParameter().getQFilters().add(qFilter);
            }
        });
    }

    /**
     * 通过银行账户，获取币种pk列表
     */
    public Set<Long> getCurrencyPks(DynamicObject accountBank) {
        // 币种对应的pk
        Set<Long> currencyIdSet = new HashSet<>();
        if(accountBank != null) {
            // The primary key is cast to Long, so the account's key must be a long value. A null
            // account gives an empty set, not null.
            long bankAcctId = (Long) accountBank.getPkValue();
            currencyIdSet = AccountBankHelper.getCurrencyPks(bankAcctId);
        }
        return currencyIdSet;
    }

}
