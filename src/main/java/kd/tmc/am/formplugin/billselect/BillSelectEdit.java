/*
 * Backs a dialog in which the current user picks bills of one association type and returns them to
 * the opening form. On creation it reads "associatedtype" and "orgId" from the custom params and
 * clears the user's rows in t_am_associatebill. It then queries the source data for that type and
 * saves each result row as an am_billinfolist record owned by the current user. The embedded list
 * billlistap shows those records, filtered to the same user and bill type. The OK button returns
 * the chosen rows together with the type and the caller's curIndex, then closes the dialog; the
 * user's staging rows are deleted on OK and again before close.
 */
package kd.tmc.am.formplugin.billselect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeBindDataEvent;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.tmc.am.common.enums.AssociatedTypeEnum;
import kd.tmc.am.common.helper.AccountBankHelper;
import kd.tmc.am.common.helper.OrgHelper;

public class BillSelectEdit extends AbstractFormPlugin implements BeforeBindDataListener {
    /**
     * Entity used for the staging records; its DB route key also chooses the database on which the
     * raw deletes run.
     */
    private static String tablename = "am_billinfolist";

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // 获取关联类型和条件参数
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // 有参数时才加载数据
        if (customParams.size() > 0) {
            this.getModel().setValue("txttype", customParams.get("associatedtype"));
            // Rows are staged first, and the view is refreshed afterwards to show them.
            loadListData();
            this.getView().updateView();
        }

    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("btnok");
        BillList list = ((BillList) getView().getControl("billlistap"));
        // Filtering on creator keeps each user to their own staged rows, even when several users
        // open the dialog at once, and the bill type check hides rows of other association types.
        list.addSetFilterListener(e1 -> {
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();

            Object objType = customParams.get("associatedtype");
            String type = objType == null ? "" : objType.toString();
            QFilter qFilter = new QFilter("creator", "=", UserServiceHelper.getCurrentUserId());
            // This uses the same AssociatedTypeEnum.getName(type) value that fillData writes into
            // billtype, so the two must stay in step.
            qFilter.and("billtype", "=", AssociatedTypeEnum.getName(type));
            e1.addCustomQFilter(qFilter);
        });
    }
    
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctl = (Control) evt.getSource();
        String key = ctl.getKey();
        if (key.equalsIgnoreCase("btnok")) {
            // 删除所有当前用户的数据
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            // Staging rows are removed as the dialog finishes with OK; beforeClosed deletes them
            // again when the view closes.
            DB.execute(new DBRoute(MetadataServiceHelper.getDataEntityType(tablename).getDBRouteKey()),
                    "delete from t_am_associatebill where fcreatorid = ?",
                    new Object[] { UserServiceHelper.getCurrentUserId() });
            BillList billList = (BillList) getControl("billlistap");
            ListSelectedRowCollection rows = billList.getSelectedRows();

            Map<String, Object> returnMap = new HashMap<>();
            returnMap.put("type", this.getModel().getValue("txttype"));
            List<Map<String, String>> billNoList = new ArrayList<>();
            for (ListSelectedRow info : rows) {
                Map<String, String> billMap = new HashMap<>();
                // billId takes the row's number and billNo its name, as the list control reports
                // them for each selected row.
                billMap.put("billId", info.getNumber());
                billMap.put("billNo", info.getName());
                billNoList.add(billMap);
            }
            returnMap.put("billNoList", billNoList);
            // curIndex from the caller's params is passed back unchanged.
            returnMap.put("curIndex", customParams.get("curIndex"));
            this.getView().returnDataToParent(returnMap);
            this.getView().close();
        }
    }

    /**
     * 加载数据源
     */
    private void loadListData() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();

        Object objType = customParams.get("associatedtype");
        String type = objType == null ? "" : objType.toString();
        // orgId is a precondition for every type, including B, which ignores it. Each query method
        // except B and A passes it through Long.valueOf, so it must be numeric.
        String orgId = customParams.get("orgId").toString();

        DataSet queryResult = null;

        // This user's earlier staging rows are cleared first, so records from an older run are not
        // listed next to the new ones.
        DB.execute(new DBRoute(MetadataServiceHelper.getDataEntityType(tablename).getDBRouteKey()),
                "delete from t_am_associatebill where fcreatorid = ?",
                new Object[] { UserServiceHelper.getCurrentUserId() });

        // Each type code selects one query. Every query aliases its columns to id, billno,
        // propname, propnum and propnum1, so fillData reads all sources the same way. An unknown
        // code leaves queryResult null and stages nothing.
        switch (type) {
            case "A":// 银行账户
                queryResult = getBankAccInfo(orgId);
                break;
            case "B":// 金融机构
                queryResult = getFinOrgInfo();
                break;
            case "C":// 支票簿
                queryResult = getChequeBookInfo(orgId);
                break;
            case "D":// 定期存款
                queryResult = getCimDepositInfo(orgId);
                break;
            case "E":// 通知存款
                queryResult = getNoticeDepositInfo(orgId);
                break;
            case "F":// 理财申购
                queryResult = getFinSubscribeInfo(orgId);
                break;
            case "G":// 借款合同
                queryResult = getCfmLoancontractBLInfo(orgId);
                break;
            case "H":// 内部交易合同
                queryResult = getCfmLoancontractICInfo(orgId);
                break;
            case "I":// 担保合同
                queryResult = getGmGuaranteeContractInfo(orgId);
                break;
            case "J":// 收函
                queryResult = getGmReceiveLetterInfo(orgId);
                break;
            case "K":// 信用证收证单据
                queryResult = getLcReceiptInfo(orgId);
                break;
            default :
                break;
        }

        if (queryResult != null) {
            this.fillData(queryResult, type);
            queryResult.close();
        }

    }

    /**
     * @description: 信用证的收证列表
     * @param orgId组织
     **/
    private DataSet getLcReceiptInfo(String orgId) {
        // 已审核
        QFilter qFilters = new QFilter("billstatus", "=", "C");
        // Only audited (status C) letters of credit of the given org are listed; propnum1 is an
        // empty constant because this source supplies no second number.
        qFilters.and("org", "=", Long.valueOf(orgId));
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "lc_receipt",
                "id,billno billno,credittype.name propname,creditno propnum,'' propnum1", qFilters.toArray(), null);
        return dataSet;
    }

    /**
     * @description: 担保函的收函列表
     * @param orgId组织
     **/
    private DataSet getGmReceiveLetterInfo(String orgId) {
        // 已审核
        QFilter qFilters = new QFilter("billstatus", "=", "C");
        // Audited received letters of the org are listed, with the contract number as propnum.
        qFilters.and("org", "=", Long.valueOf(orgId));
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "gm_receiveletter",
                "id,billno billno,guaranteevariety.name propname,contractno propnum,'' propnum1", qFilters.toArray(),
                null);
        return dataSet;
    }

    /**
     * @description: 担保函的担保合同列表
     * @param orgId组织
     **/
    private DataSet getGmGuaranteeContractInfo(String orgId) {
        // 已审核
        QFilter qFilters = new QFilter("billstatus", "=", "C");
        // Audited guarantee contracts of the org are listed, with the guarantee number as propnum.
        qFilters.and("org", "=", Long.valueOf(orgId));
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "gm_guaranteecontract",
                "id,billno billno,guarantee.name propname,guaranteeno propnum,'' propnum1", qFilters.toArray(), null);
        return dataSet;
    }

    /**
     * @description: 内部交易合同
     * @param orgId
     * @return: DataSet
     */
    private DataSet getCfmLoancontractICInfo(String orgId) {
        // 已审核
        QFilter qFilters = new QFilter("billstatus", "=", "C");
        qFilters.and("org", "=", Long.valueOf(orgId));
        // 借款类型：ec、entrust
        List<String> loanTypes = new ArrayList<String>();
        loanTypes.add("ec");
        loanTypes.add("entrust");
        // The ec and entrust loan types make up type H; type G reads the same entity with loan and
        // sl instead.
        qFilters.and("loantype", "in", loanTypes);
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "cfm_loancontractbill",
                "id,billno billno,contractname propname,contractno propnum,'' propnum1", qFilters.toArray(), null);
        return dataSet;
    }

    /**
     * @description: 借款合同
     * @param orgId
     * @return: DataSet
     */
    private DataSet getCfmLoancontractBLInfo(String orgId) {
        // 已审核
        QFilter qFilters = new QFilter("billstatus", "=", "C");
        // 借款类型：loan、sl
        qFilters.and("org", "=", Long.valueOf(orgId));
        List<String> loanTypes = new ArrayList<String>();
        loanTypes.add("loan");
        loanTypes.add("sl");
        // Same columns as type H, told apart only by the loantype list.
        qFilters.and("loantype", "in", loanTypes);
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "cfm_loancontractbill",
                "id,billno billno,contractname propname,contractno propnum,'' propnum1", qFilters.toArray(), null);
        return dataSet;
    }

    /**
     * @description: 理财申购数据源
     * @param orgId
     * @return: DataSet
     */
    private DataSet getFinSubscribeInfo(String orgId) {
        QFilter qFilters = new QFilter("billstatus", "=", "C");
        // Audited subscriptions of the org are listed, with the finance account as propnum.
        qFilters.and("org", "=", Long.valueOf(orgId));
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "cim_finsubscribe",
                "id,billno billno,investvarieties.name propname,finaccount propnum,'' propnum1", qFilters.toArray(), null);
        return dataSet;
    }

    /**
     * @description: 通知存款数据源
     * @param orgId
     * @return: DataSet
     */
    private DataSet getNoticeDepositInfo(String orgId) {
        QFilter qFilters = new QFilter("billstatus", "=", "C");
        qFilters.and("org", "=", Long.valueOf(orgId));
        // Notice and fixed deposits read the same columns and differ only in
        // investvarieties.investtype, "notice" here and "fixed" for type D.
        qFilters.and("investvarieties.investtype", "=", "notice");
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "cim_noticedeposit",
                "id,billno billno,investvarieties.name propname,finaccount propnum,'' propnum1", qFilters.toArray(), null);
        return dataSet;
    }

    /**
     * @description: 定期存款数据源
     * @param orgId
     * @return: DataSet
     */
    private DataSet getCimDepositInfo(String orgId) {
        QFilter qFilters = new QFilter("billstatus", "=", "C");
        qFilters.and("org", "=", Long.valueOf(orgId));
        qFilters.and("investvarieties.investtype", "=", "fixed");
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "cim_deposit",
                "id,billno billno,investvarieties.name propname,finaccount propnum,'' propnum1", qFilters.toArray(), null);
        return dataSet;
    }

    /**
     * @description: 支票簿
     * @return: DataSet
     */
    private DataSet getChequeBookInfo(String orgId) {
        // Cheque books are filtered by org alone, with no status check, and billno fills both
        // billno and propnum.
        QFilter qFilters = new QFilter("org", "=", Long.valueOf(orgId));
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "cdm_cheque_book",
                "id,billno billno,accountbank.name propname,billno propnum,'' propnum1", qFilters.toArray(), null);
        return dataSet;
    }

    /**
     * @description:银行账户
     * @param orgId
     * @return: DataSet
     */
    private DataSet getBankAccInfo(String orgId) {
        // 授权的银行组织id
        Collection<Long> orgIds = OrgHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), "am",
                "am_accountbank", "47150e89000000ac");
        // 查询银行账户
        QFilter baseFilter = AccountBankHelper.getAccountBankFilterByOrg(orgIds);
        // Unlike the other sources, rows are scoped by the user's authorized bank orgs from
        // OrgHelper rather than by orgId, and only accounts with status "normal" are kept; the
        // account number fills both billno and propnum.
        QFilter qFilters = new QFilter("acctstatus", "=", "normal");
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "am_accountbank",
                "id,bankaccountnumber billno,acctname propname,bankaccountnumber propnum,'' propnum1",
                new QFilter[] { baseFilter, qFilters }, null);
        return dataSet;
    }

    /**
     * @description: 金融机构
     * @return: DataSet
     */
    private DataSet getFinOrgInfo() {
        // Financial institutions are not scoped by org; only enabled entries are listed, with the
        // union number as propnum and the SWIFT code as propnum1.
        QFilter qFilters = new QFilter("enable", "=", "1");
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_finorginfo",
                "id,number billno,name propname,union_number propnum,swift_code propnum1", qFilters.toArray(), null);
        return dataSet;
    }

    /**
     * @description: 数据insert
     * @param queryResult
     * @param type
     **/
    private void fillData(DataSet queryResult, String type) {
        if (queryResult != null) {
            Iterator<Row> iterator = queryResult.iterator();
            List<DynamicObject> lstDy = new ArrayList<DynamicObject>();
            while (iterator.hasNext()) {
                Row resultRow = iterator.next();
                DynamicObject row = BusinessDataServiceHelper.newDynamicObject(tablename);
                // Each query row becomes one staging record stamped with the current user as
                // creator, which is what the list filter and the deletes match on.
                row.set("billid", resultRow.get("id"));
                row.set("billtype", AssociatedTypeEnum.getName(type));
                row.set("billno", resultRow.get("billno"));
                row.set("propname", resultRow.get("propname"));
                String propNum = (String) resultRow.get("propnum");
                // propnum1 is used when propnum is empty. For example, a financial institution
                // with an empty union number shows its SWIFT code.
                if (propNum.isEmpty()) {// propnum为空时取propnum1
                    row.set("propnum", resultRow.get("propnum1"));
                } else {
                    row.set("propnum", resultRow.get("propnum"));
                }
                row.set("creator", UserServiceHelper.getCurrentUserId());
                lstDy.add(row);
            }
            // All rows are saved in one call, and an empty result saves nothing.
            if (lstDy.size() > 0) {
                SaveServiceHelper.save(lstDy.toArray(new DynamicObject[0]));
            }
        }
    }
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // This repeats the delete so staging rows are cleared even when the dialog closes without
        // OK.
        super.beforeClosed(e);
        // 删除所有当前用户的数据
        DB.execute(new DBRoute(MetadataServiceHelper.getDataEntityType(tablename).getDBRouteKey()),
                "delete from t_am_associatebill where fcreatorid = ?",
                new Object[] { UserServiceHelper.getCurrentUserId() });
    }


    /**
     * Required by BeforeBindDataListener; it does nothing.
     */
    @Override
    public void beforeBindData(BeforeBindDataEvent beforeBindDataEvent) {
    }
}
