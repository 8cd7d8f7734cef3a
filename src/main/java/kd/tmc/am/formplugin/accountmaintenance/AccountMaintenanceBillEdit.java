/*
 * Edit-form plugin for an account maintenance bill that keeps the company, account, bank and bill
 * bank fields consistent with each other. Lookup lists are narrowed as they open: company to the
 * organisations the current user is authorised for, account to the chosen company, and bill bank
 * to banks sharing the first three digits of the union number behind the selected bank. Field
 * changes cascade through afterEdit: a new company clears everything below it, a new account
 * refills its bank data and clears the bill bank, and a bill bank fills its bank name. Saving is
 * cancelled when another bill already holds the same account.
 */
package kd.tmc.am.formplugin.accountmaintenance;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.am.common.helper.OrgHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.edit.AbstractTmcBillEdit;

/**
 * @Description: 资金  - 票据中心 - 账号维护  编辑视图插件
 */
public class AccountMaintenanceBillEdit extends AbstractTmcBillEdit implements BeforeF7SelectListener {

    public static final String COMPANY = "company";
    public static final String ACCOUNT = "account";
    public static final String BILLBANK = "billbank";

    /**
     * Runs after the superclass has set defaults for a new bill, so the opening organisation
     * always starts empty and is only filled once an account is picked.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 开户行
        getModel().setValue("openorg", null);
    }

    /**
     * The bank name display is refilled from the account's acctname on every data bind, so it
     * matches the account even when the bill is reopened.
     */
    @Override
    public void afterBindData(EventObject e) {
        IDataModel model = this.getModel();
        //我方银行
        DynamicObject account = (DynamicObject) model.getValue("account");
        if(account != null){
            model.setValue("bankname",account.getString("acctname"));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        //监听
        this.afterEdit(e);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //监听公司
        this.companyRegisterListener();
        // 账号、票据银行账号
        BasedataEdit account = (BasedataEdit) this.getView().getControl("account");
        account.addBeforeF7SelectListener(this);
        BasedataEdit billBank = (BasedataEdit) this.getView().getControl("billbank");
        billBank.addBeforeF7SelectListener(this);

        this.addClickListeners(new String[] {"save"});

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String key = evt.getProperty().getName();
        switch (key) {
            case ACCOUNT:
                // The account lookup depends on the company, so it is blocked with a tip until a
                // company is set.
                DynamicObject company = this.getModel().getDataEntity().getDynamicObject(COMPANY);
                if (EmptyUtil.isEmpty(company)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择资金组织！", "LinkPayRelationEdit_4", "tmc-am-formplugin", new Object[0]));
                    evt.setCancel(true);
                    return;
                }
                Long companyid = company.getLong("id");
                QFilter accountqFilter = new QFilter(COMPANY, "=",companyid);
                evt.addCustomQFilter(accountqFilter);
                break;
            case BILLBANK:
                // Fallback filter: unless a bank prefix can be derived below, only bill bank
                // records with no bebank are offered.
                QFilter qFilter = new QFilter("bebank", "=",null);
                DynamicObject bank = this.getModel().getDataEntity().getDynamicObject("bank");
                if(EmptyUtil.isNoEmpty(bank)){
                    DynamicObject bebank = bank.getDynamicObject("bebank");
                    if(EmptyUtil.isNoEmpty(bebank)){
                        Long bebankId = bebank.getLong("id");
                        QFilter billFilter = new QFilter("id", "=",bebankId);
                        // The bebank is reloaded with union_number, because the bank reference
                        // carried on the bill may not include that property.
                        DynamicObject bebankinfo=BusinessDataServiceHelper.loadSingle("bd_bebank", "id,union_number", new QFilter[] {billFilter});
                        String union_number = bebankinfo.getString("union_number");
                        // Only numbers of at least three characters are used, e.g. union number
                        // 102100099996 gives prefix 102 and the filter bebank.union_number like
                        // 102%.
                        if (union_number != null && union_number.length() > 2) {
                            union_number = union_number.substring(0, 3); // 提取前三位
                            qFilter  = new QFilter("bebank.union_number", "like", union_number + "%");
                        }
                    }
                }
                evt.addCustomQFilter(qFilter);
                break;
            default:
                break;
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        // Duplicate check for save: any other stored bill with the same account id blocks it, and
        // the current record is excluded by its primary key so re-saving itself passes.
        if("save".equals(op.getOperateKey())){
            DynamicObject account = this.getModel().getDataEntity().getDynamicObject("account");
            // With no account there is nothing to compare, and the save goes ahead.
            if(EmptyUtil.isEmpty(account)){
                return;
            }
            Long accountId = account.getLong("id");
            DynamicObject[] accountmaintenancebill = BusinessDataServiceHelper.load("am_accountmaintenance", "id,billbank", new QFilter[]{new QFilter("account", "=", accountId).and(new QFilter("id", "!=", this.getModel().getDataEntity().getPkValue()))});
            if(EmptyUtil.isNoEmpty(accountmaintenancebill)&&accountmaintenancebill.length>0){
                this.getView().showTipNotification(ResManager.loadKDString("不能维护重复的银行账号数据。", "AccountMaintenanceBillEdit_1", "tmc-am-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }

        }
    }

    /*
     * 监听公司
     */
    private void companyRegisterListener() {
        IFormView view = this.getView();
        // 组织
        long currUserId = RequestContext.get().getCurrUserId();
        // The authorised organisations are fetched once, when listeners are registered, and the
        // filter below reuses that collection each time the company lookup opens.
        DynamicObjectCollection orgList = OrgHelper.getAuthorizedAcctOrg(currUserId, getView().getFormShowParameter().getAppId(), "am_accountmaintenance", "47150e89000000ac");
        TmcViewInputHelper.addF7Filter(view, COMPANY, evt -> {
            List<Long> orgListId = new ArrayList();
            if (orgList != null && orgList.size() != 0) {
                for (DynamicObject orgPk : orgList) {
                    orgListId.add(orgPk.getLong("id"));
                }
            }
            // When no organisations are authorised the id list is empty, and the filter is still
            // applied with that empty list.
            return new QFilter("id", "in", orgListId); });

    }

    /*
     * 字段变更联动
     */
    private void afterEdit(PropertyChangedArgs e) {
        String fieldKey = e.getProperty().getName();
        switch(fieldKey) {
            case ACCOUNT:
                this.dealAccount();
                break;
            case BILLBANK:
                this.dealBillBank();
                break;
            case COMPANY:
                this.dealCompany();
                break;
            default:
                break;
        }
    }

    /*
     * 公司修改时，账号、票据银行账号清空
     */
    private void dealCompany() {
        // Everything derived from the account is cleared, because the account lookup is scoped to
        // the company.
        this.getModel().setValue("account",(Object)null);
        this.getModel().setValue("currency",(Object)null);
        this.getModel().setValue("billbank",(Object)null);
        this.getModel().setValue("billbankname",(Object)null);
        this.getModel().setValue("openorg",(Object)null);
        this.getModel().setValue("bank",(Object)null);
        this.getModel().setValue("bankname",(Object)null);
    }

    /*
     * 当选择票据银行账号
     1、查看我方银行的开户行是否和票据银行账号的开户行一致，若不一致可以填写；若一致，则不允许填写；
     2、票据银行账号的行名字段号码联动带出。
     */
    private void dealBillBank() {
        DynamicObject billbank = this.getModel().getDataEntity().getDynamicObject("billbank");

        if(EmptyUtil.isEmpty(billbank)){
            this.getModel().setValue("billbankname",(Object)null);
        }else{
            //账号
            DynamicObject bank = this.getModel().getDataEntity().getDynamicObject("bank");
            if(EmptyUtil.isNoEmpty(bank)){
                Long bankid = bank.getLong("id");
                Long billbankid = billbank.getLong("id");
                // Compares the record ids of the bank field and the chosen bill bank; when they
                // are equal the selection is rejected and cleared with a tip.
                int compare = bankid.compareTo(billbankid);
                if(compare==0){
                    this.getView().showTipNotification(ResManager.loadKDString("不需要维护与银行账号开户行一致的票据账号的开户行。", "AccountMaintenanceBillEdit_0", "tmc-am-formplugin", new Object[0]));
                    this.getModel().setValue("billbank",(Object)null);
                    return;
                }

            }
            DynamicObject bebank = billbank.getDynamicObject("bebank");//编码 开户行   名称 行名
            if(EmptyUtil.isNoEmpty(bebank)){
                // billbankname takes the number of the bill bank's bebank, not its name.
                this.getModel().setValue("billbankname",bebank.getString("number"));
            }else{
                this.getModel().setValue("billbankname",(Object)null);
            }
        }

    }

    /*
     * “账号”选择后，由账号带出开户组织、银行及账号名称acctname为行名字段，并清空票据银行账号。
     */
    private void dealAccount() {

        // An emptied account clears every field it feeds; otherwise openorg, bank and bankname are
        // copied from the account.
        DynamicObject account = this.getModel().getDataEntity().getDynamicObject("account");
        if(EmptyUtil.isEmpty(account)){
            this.getModel().setValue("openorg",(Object)null);
            this.getModel().setValue("bank",(Object)null);
            this.getModel().setValue("bankname",(Object)null);
            this.getModel().setValue("billbank",(Object)null);
            this.getModel().setValue("billbankname",(Object)null);
        }else{
            this.getModel().setValue("openorg",account.getDynamicObject("openorg"));
            this.getModel().setValue("bank",account.getDynamicObject("bank"));
            this.getModel().setValue("bankname",account.getString("acctname"));
            // The bill bank is cleared in both branches because its lookup filter depends on the
            // bank, which has just changed.
            this.getModel().setValue("billbank",null);
            this.getModel().setValue("billbankname",(Object)null);
        }
    }
}
