/*
 * Edit plugin for the change-apply bill's extension tabs. When an account is picked in the
 * net-bank grant, signet or virtual account tab entry, it copies that account's matching entry
 * rows from its "am_accountbank" record into the bill, adding a row for each extra source row.
 * Choosing business matters adds one "entryentity" row for each change field those matters list.
 * The three account pickers only offer accounts found in "entryentity2", and the virtual tab is
 * shown only when one of those accounts is a finance-company account. On a new bill, the three
 * tabs are rebuilt from "entryentity2", and rows that received no data are dropped.
 */
package kd.tmc.am.formplugin.changeapply.estatetopic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description: 变更申请业务扩展空间
 */
public class ChangeApplyExtEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // The property key picks the handler; the three account fields each map to their own tab
        // entry, whose name is also looked up on the account record.
        String key = e.getProperty().getName();
        switch (key){
            case "businessmatters":
                setEntityEntry();
                break;
            case "netbankaccount":
                dealPanelBankAccount("netbankgrantentity","netbankaccount");
                break;
            case "signetbankaccount":
                dealPanelBankAccount("entrysignetentity","signetbankaccount");
                break;
            case "virtualbankaccount":
                dealPanelBankAccount("virtualentity","virtualbankaccount");
                break;
            default:
                break;
        }
    }

    //处理页签中的银行账户
    public void dealPanelBankAccount(String entityName,String bankAcctName){
        // The row to fill is the entry's current row, so callers must set the current row index
        // before calling.
        int row = getModel().getEntryCurrentRowIndex(entityName);
        Object bankAccountOb = getModel().getValue(bankAcctName, row);
        //校验银行账户是否重复
        DynamicObjectCollection entryEntity = getModel().getEntryEntity(entityName);
        if(EmptyUtil.isNoEmpty(entryEntity) && EmptyUtil.isNoEmpty(bankAccountOb)){
            DynamicObject bankAcctDo = (DynamicObject)bankAccountOb;
            DynamicObject curRowEntity = getModel().getEntryRowEntity(entityName, row);
            int curSeq = curRowEntity.getInt("seq");
            for (DynamicObject entry : entryEntity) {
                int entrySeq = entry.getInt("seq");
                DynamicObject entryBankAcct = entry.getDynamicObject(bankAcctName);
                // Comparing seq skips the current row itself; for example, with account 5 on seq 1
                // and seq 3, choosing it on seq 3 returns early.
                if(EmptyUtil.isNoEmpty(entryBankAcct) && entryBankAcct.getPkValue().equals(bankAcctDo.getPkValue()) && curSeq != entrySeq){
                    return;
                }
            }
        }

        if(EmptyUtil.isNoEmpty(bankAccountOb)){
            DynamicObject bankAcctDo = (DynamicObject)bankAccountOb;
            // The account is reloaded in full because the picked reference may not carry its entry
            // collections.
            DynamicObject bankAccount = BusinessDataServiceHelper.loadSingle(bankAcctDo.getPkValue(), "am_accountbank");
            if(EmptyUtil.isNoEmpty(bankAccount)){
                DynamicObjectCollection origEntityData = bankAccount.getDynamicObjectCollection(entityName);
                if(EmptyUtil.isNoEmpty(origEntityData)){
                    int count=1;
                    for (DynamicObject item:origEntityData) {
                        // The first source row fills the current row; each further row gets a new
                        // entry row carrying the same account. For example, three source grant
                        // rows give the current row plus two new ones.
                        if(count != 1){
                            int newEntryRow = getModel().createNewEntryRow(entityName);
                            getModel().setEntryCurrentRowIndex(entityName,newEntryRow);
                            // The account is set inside beginInit/endInit, as initialization and
                            // not as a user edit, so propertyChanged does not run this method
                            // again for the new row.
                            getModel().beginInit();
                            getModel().setValue(bankAcctName,bankAcctDo,newEntryRow);
                            getModel().endInit();
                            // Later source rows write into the newly created row instead of the
                            // original one.
                            row = newEntryRow;
                        }

                        if("netbankgrantentity".equals(entityName)){
                            setNetBankGrantEntity(item,row);
                        }else if("entrysignetentity".equals(entityName)){
                            setSignetEntity(item,row);
                        }else if("virtualentity".equals(entityName)){
                            setVirtualEntity(item,row);
                        }
                        count++;
                    }
                }else if("netbankgrantentity".equals(entityName)){
                    clearNetBankGrantEntity(row);
                }else if("entrysignetentity".equals(entityName)){
                    clearSignetEntity(row);
                }else if("virtualentity".equals(entityName)){
                    clearVirtualEntity(row);
                }
            }
        }else {
            if("netbankgrantentity".equals(entityName)){
                clearNetBankGrantEntity(row);
            }else if("entrysignetentity".equals(entityName)){
                clearSignetEntity(row);
            }else if("virtualentity".equals(entityName)){
                clearVirtualEntity(row);
            }
        }
    }

    private void setVirtualEntity(DynamicObject item, int row) {
        getModel().setValue("virtualaccount",item.get("virtualaccount"),row);
        getModel().setValue("openbank",item.get("openbank"),row);
        getModel().setValue("remark",item.get("remark"),row);
        // The source entry id is kept so the bill row can be traced back to the account's virtual
        // account row.
        getModel().setValue("virtualsrcentryid", item.get("id"),row);
        // Refreshes the row's account field display after the copy.
        getView().updateView("virtualbankaccount",row);
    }

    //设置银企联授权设置
    public void setNetBankGrantEntity(DynamicObject item,int row){
        getModel().setValue("netgrant",item.get("netgrant"),row);
        getModel().setValue("operator",item.get("operator"),row);
        getModel().setValue("goods",item.get("goods"),row);
        getModel().setValue("netgrantcur",item.get("netgrantcur"),row);
        getModel().setValue("approvedamount",item.get("approvedamount"),row);
        // Stores the account's grant entry id as the link back to its source row.
        getModel().setValue("netsrcentryid", item.get("id"), row);
        //设置显示
        getView().updateView("netbankaccount",row);
    }

    /**
     * Empties every field that setNetBankGrantEntity copies, including the source entry id, while
     * the account stays.
     */
    public void clearNetBankGrantEntity(int row){
        getModel().setValue("netgrant",null,row);
        getModel().setValue("operator",null,row);
        getModel().setValue("goods",null,row);
        getModel().setValue("netgrantcur",null,row);
        getModel().setValue("approvedamount",null,row);
        getModel().setValue("netsrcentryid", null, row);
    }

    /**
     * Resets the signet fields filled by setSignetEntity for one row.
     */
    public void clearSignetEntity(int row){
        getModel().setValue("signettype",null,row);
        getModel().setValue("signetname",null,row);
        getModel().setValue("signetsrcentryid", null,row);
        getModel().setValue("signetkeeper", null,row);
    }

    /**
     * Resets the virtual account fields filled by setVirtualEntity for one row.
     */
    private void clearVirtualEntity(int row) {
        getModel().setValue("virtualaccount",null,row);
        getModel().setValue("openbank",null,row);
        getModel().setValue("remark",null,row);
        getModel().setValue("virtualsrcentryid", null,row);
    }

    public void setSignetEntity(DynamicObject item,int row) {
        getModel().setValue("signettype",item.get("signettype"),row);
        getModel().setValue("signetname",item.get("signetname"),row);
        // Links this row to the account's signet entry row by its id.
        getModel().setValue("signetsrcentryid",item.get("id"),row);
        getModel().setValue("signetkeeper",item.get("signetkeeper"),row);
        getView().updateView("signetbankaccount",row);
    }

    /**
     * 根据业务事项上的配置填入相关字段
     */
    public void setEntityEntry(){
        //获取所有变更字段
        Set<String> propertySet = new HashSet<>(10);
        List<Long> businessMattersIdList = new ArrayList<>(10);
        MulBasedataDynamicObjectCollection businessMatters = (MulBasedataDynamicObjectCollection)getModel().getValue("businessmatters");
        if(EmptyUtil.isNoEmpty(businessMatters)){
            for (DynamicObject item:businessMatters) {
                // Each selected item of the multi-basedata field holds the business matter's id in
                // "fbasedataid_id".
                businessMattersIdList.add(item.getLong("fbasedataid_id"));
            }
        }
        if(EmptyUtil.isNoEmpty(businessMattersIdList)){
            //获取业务事项单据数据
            DynamicObject[] businessMattersDc = BusinessDataServiceHelper.load(businessMattersIdList.toArray(), EntityMetadataCache.getDataEntityType("am_businessmatters"));
            if(EmptyUtil.isNoEmpty(businessMattersDc)){
                for (DynamicObject item:businessMattersDc) {
                    String selectedProperty = item.getString("changefield");
                    // "changefield" holds a comma-separated list, and empty pieces are dropped.
                    // For example, matters with "a,b" and "b,,c" give the set {a, b, c}.
                    String[] split = selectedProperty.split(",");
                    List<String> collect = Arrays.stream(split).filter(o -> EmptyUtil.isNoEmpty(o)).collect(Collectors.toList());
                    propertySet.addAll(collect);
                }
            }
        }

        if(EmptyUtil.isNoEmpty(propertySet)){
            //创建相关数据
            DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
            // Fields already listed are skipped, so rows are only added and never removed when
            // matters are deselected. For example, if "b" exists, only "a" and "c" get new rows.
            List<String> existChangeFields = entryEntity.stream().map(o -> o.getString("e_changefield")).collect(Collectors.toList());

            for (String item:propertySet) {
                if(!existChangeFields.contains(item)){
                    int newEntryRow = getModel().createNewEntryRow("entryentity");
                    // New rows follow the set's iteration order, which has no fixed sequence.
                    getModel().setEntryCurrentRowIndex("entryentity",newEntryRow);
                    getModel().setValue("e_changefield",item,newEntryRow);
                }
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The three account pickers share one listener, and beforeF7Select tells them apart by
        // property name.
        BasedataEdit netBankAccount = (BasedataEdit) this.getControl("netbankaccount");
        netBankAccount.addBeforeF7SelectListener(this);
        BasedataEdit signetBankAccount = (BasedataEdit) this.getControl("signetbankaccount");
        signetBankAccount.addBeforeF7SelectListener(this);
        BasedataEdit virtualBankAccount = (BasedataEdit) this.getControl("virtualbankaccount");
        virtualBankAccount.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();
        switch (key){
            case "netbankaccount":
                setBeforeF7(e,"netbankgrantentity","netbankaccount");
                break;
            case "signetbankaccount":
                setBeforeF7(e,"entrysignetentity","signetbankaccount");
                break;
            case "virtualbankaccount":
                setBeforeF7(e,"virtualentity","virtualbankaccount");
                break;
            default:
                break;
        }
    }

    //过滤可选的银行账户
    public void setBeforeF7(BeforeF7SelectEvent e,String entityName,String propertyName){
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity2");
        if(entryEntity != null && entryEntity.size() > 0 ){
            Set<Object> canSelectAcctId = entryEntity.stream().map(o -> {
                DynamicObject accountBank;
                if (o != null && (accountBank = o.getDynamicObject("e_accountbank")) != null) {
                    // The virtual account picker keeps only finance-company accounts; every other
                    // row, and rows without an account, map to 0L, which is then part of the id
                    // set.
                    if("virtualbankaccount".equals(propertyName)){
                        if(FinOrgTypeEnum.FINCOMP.getValue().equals(accountBank.getString("finorgtype"))){
                            return accountBank.getPkValue();
                        }
                        return 0L;
                    }
                    return accountBank.getPkValue();
                }
                return 0L;
            }).collect(Collectors.toSet());
            //拼接过滤条件
            QFilter qFilter = new QFilter("id","in",canSelectAcctId);
            ListShowParameter formShowParameter = (ListShowParameter) e.getFormShowParameter();
            // The filter is added to the picker's existing list filters rather than replacing
            // them.
            formShowParameter.getListFilterParameter().getQFilters().add(qFilter);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //虚拟账户
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity2");
        boolean existFinComp = false;
        for (DynamicObject entry:entryEntity) {
            DynamicObject accountBank = entry.getDynamicObject("e_accountbank");
            // A row with no account counts as not being a finance-company account.
            String finOrgType = accountBank == null ? null : accountBank.getString("finorgtype");
            if(FinOrgTypeEnum.FINCOMP.getValue().equals(finOrgType)){
                existFinComp = true;
            }
        }

        // The virtual tab is shown if any account row is a finance-company account, and hidden
        // otherwise.
        getView().setVisible(existFinComp,new String[]{"tab_virtual"});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity2");

        DynamicObjectCollection netBankGrantEntity = getModel().getEntryEntity("netbankgrantentity");
        // All three tab entries are emptied first, so only rows built from "entryentity2" remain.
        netBankGrantEntity.clear();

        DynamicObjectCollection signetEntry = getModel().getEntryEntity("entrysignetentity");
        signetEntry.clear();

        DynamicObjectCollection virtualEntry = getModel().getEntryEntity("virtualentity");
        virtualEntry.clear();

        for (DynamicObject entry : entryEntity) {
            DynamicObject dynamicObject = entry.getDynamicObject("e_accountbank");

            // Each account gets one row per tab, set as the current row because
            // dealPanelBankAccount fills the current row and may add more rows.
            int newEntryRow = getModel().createNewEntryRow("netbankgrantentity");
            getModel().setEntryCurrentRowIndex("netbankgrantentity",newEntryRow);
            getModel().beginInit();
            getModel().setValue("netbankaccount",dynamicObject,newEntryRow);
            getModel().endInit();
            dealPanelBankAccount("netbankgrantentity","netbankaccount");

            int signetEntryRow = getModel().createNewEntryRow("entrysignetentity");
            getModel().setEntryCurrentRowIndex("entrysignetentity",signetEntryRow);
            getModel().beginInit();
            getModel().setValue("signetbankaccount",dynamicObject,signetEntryRow);
            getModel().endInit();
            dealPanelBankAccount("entrysignetentity","signetbankaccount");

            int virtualEntryRow = getModel().createNewEntryRow("virtualentity");
            getModel().setEntryCurrentRowIndex("virtualentity",virtualEntryRow);
            getModel().beginInit();
            getModel().setValue("virtualbankaccount",dynamicObject,virtualEntryRow);
            getModel().endInit();
            dealPanelBankAccount("virtualentity","virtualbankaccount");
        }

        //移除空行
        netBankGrantEntity.removeIf(o->{
            return EmptyUtil.isEmpty(o.getString("netgrant"));
        });
        signetEntry.removeIf(o->{
            return EmptyUtil.isEmpty(o.getString("signettype"));
        });
        virtualEntry.removeIf(o->{
            return EmptyUtil.isEmpty(o.getString("virtualaccount"));
        });
    }
}
