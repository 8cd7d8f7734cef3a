/*
 * Handles the two buttons of the multi-level assignment main page. The query button opens
 * "am_assign_query" as a modal. It passes assigned data and organizations from the page cache,
 * stored under the page id followed by the name, plus the using organization and entity number
 * from the form's custom parameters. The assign button pairs every organization selected in the
 * tree with every selected account and each of that account's currencies. It builds one allocation
 * log model per combination and writes them all in one call to AcctBankLogHelper.
 */
package kd.tmc.am.formplugin.bankacct;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.am.common.enums.AccountBankLogEnum;
import kd.tmc.am.common.helper.AcctBankLogHelper;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.am.common.model.AcctBankLogModel;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * AM-表单插件-银行账户多级分配主页面
 */
public class BankAccountAssignEdit extends AbstractBasePlugIn {
    private static final Log logger = LogFactory.getLog(BankAccountAssignEdit.class);

    @Override
    public void initialize() {
        super.initialize();
        // Only keys registered here reach click.
        this.addClickListeners(new String[]{"btn_amassign_query","btn_assign"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        if ("btn_amassign_query".equals(control.getKey())){
            Map<String, Object> params = new HashMap<>();
            params.put("asignedDatas", getPageCache().get(this.getView().getPageId() + "asignedDatas"));
            params.put("asignedOrgs", getPageCache().get(this.getView().getPageId() + "asignedOrgs"));
            params.put("useOrgId", this.getView().getFormShowParameter().getCustomParam("useOrgId"));
            params.put("entityNumber", this.getView().getFormShowParameter().getCustomParam("entityNumber"));
            CloseCallBack assignQueryCallBack = new CloseCallBack(this, "assignQueryCallBack");
            BankAcctHelper.showForm("am_assign_query", params, assignQueryCallBack, ShowType.Modal, this.getView());
        } else if ("btn_assign".equals(control.getKey())){
            TreeView tree = this.getControl("treeviewap");
            // The selected node ids are parsed as Long below, so each one must be a numeric
            // organization id.
            List<String> orgList = tree.getTreeState().getSelectedNodeId();//当前控制组织及控制单元，选中右侧树形列表，所有选中的组织
            BillList bill = this.getControl("billlistap");
            ListSelectedRowCollection selectedRows = bill.getSelectedRows();
            List<Object> pkValues = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
            // An empty selection loads no accounts, so the length check skips logging entirely.
            DynamicObject[] bankAccounts = BusinessDataServiceHelper.load(pkValues.toArray(), EntityMetadataCache.getDataEntityType("bd_accountbanks"));
            if (bankAccounts.length > 0) {
                List<AcctBankLogModel> acctBankLogModels = new ArrayList<>(orgList.size());
                // Produces organizations × accounts × currencies models. For example, 2
                // organizations, 3 accounts and 2 currencies each give 12 models, and an account
                // with no currencies adds none. The list capacity is only a starting size.
                for (String org : orgList) {
                    Long orgId = Long.valueOf(org);
                    for (DynamicObject account : bankAccounts) {
                        DynamicObjectCollection currencies = account.getDynamicObjectCollection("currency");
                        if (currencies != null && !EmptyUtil.isEmpty(currencies)) {
                            for (DynamicObject currency : currencies) {
                                // "fbasedataid_id" holds the currency id inside each entry of the
                                // account's multi-value currency field.
                                Long currencyId = currency.getLong("fbasedataid_id");
                                //业务数据（账户id、账户名称） currencyId, orgId,  accountId , accountName
                                Long accountId = account.getLong("id");
                                String accountName = account.getString("name");
                                AcctBankLogModel acctBankLogModel = new AcctBankLogModel(orgId, accountId, currencyId, AccountBankLogEnum.ACCOUNT_ALLOCATION.getValue(),accountName);
                                acctBankLogModels.add(acctBankLogModel);
                            }
                        }
                    }
                }
                // A failure while writing the logs is only logged. The user sees no message, and
                // the click handler ends normally.
                try {
                     AcctBankLogHelper.getInstance().addAcctBankLog(acctBankLogModels, true);
                } catch (Exception e){
                    logger.error("error:",e);
                }
            }
        }
    }
}
