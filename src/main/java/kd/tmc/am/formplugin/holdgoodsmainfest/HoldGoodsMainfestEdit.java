/*
 * Edit plugin for the hold-goods manifest bill. A new bill opened with the custom parameters
 * "selectedIdList" and "businessType" is pre-filled with the business type, the current org when
 * it is a fund org, and one entry row per selected inventory goods record, each with a copy of
 * that record's associated-bill rows. Changing a row's goods reloads its associated-bill sub-rows,
 * and changing the org clears the change entries. The goods F7 is filtered by authorized org, bill
 * state, usage and business type. Clicking "afterchange" opens a floating property form whose
 * returned values are written back through closedCallBack. Clicking a bill number opens the linked
 * bill read-only.
 */
package kd.tmc.am.formplugin.holdgoodsmainfest;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.tmc.am.common.enums.AssociateBillTypeEnum;
import kd.tmc.am.common.helper.AmCommonHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 持有物品清单 单据编辑插件
 */
public class HoldGoodsMainfestEdit extends AbstractBillPlugIn implements HyperLinkClickListener, BeforeF7SelectListener {
    private static final Log logger = LogFactory.getLog(HoldGoodsMainfestEdit.class);
    private static final Integer OPERATE_ONE = 1;


    @Override
    public void registerListener(EventObject e) {
        // Each listener is added only when its control exists on the form, so layouts without one
        // of these controls still load.
        super.registerListener(e);

        // 注册F7监听事件-批量持有物品
        BasedataEdit bEdit = (BasedataEdit) this.getView().getControl("inventorygood");
        if (null != bEdit) {
            bEdit.addBeforeF7SelectListener(this);
        }
        // 注册F7监听事件-资金组织
        BasedataEdit orgEdit = (BasedataEdit) this.getView().getControl("org");
        if (null != orgEdit) {
            orgEdit.addBeforeF7SelectListener(this);
        }
        // Clicks on both "afterchange" and "postbillinfo" reach click(), which acts only on
        // "afterchange".
        TextEdit afterChange = getView().getControl("afterchange");
        if (afterChange != null) {
            afterChange.addClickListener(this);
        }
        TextEdit textEdit = getView().getControl("postbillinfo");
        if (textEdit != null) {
            textEdit.addClickListener(this);
        }
        EntryGrid entryEntity = getControl("subentryentity");
        if (entryEntity != null) {
            // Hyperlink clicks in the associated-bill sub-entry grid are routed to hyperLinkClick.
            entryEntity.addHyperClickListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Pre-filling happens only when new data is created, so bills that already exist are never
        // rewritten here.
        fillData();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
    }

    /**
     * 按传入的已选持有物品填充流程标识、资金组织和分录
     */
    private void fillData() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String type = "";
        List<Long> selectedIdList = new ArrayList<>();
        if (!customParams.isEmpty()) {
            // Expects a List<Long> under "selectedIdList"; when the key is missing the value is
            // null, which the check below handles.
            selectedIdList = (List<Long>) customParams.get("selectedIdList");
        }

        if (selectedIdList != null && selectedIdList.size() > 0) {
            // If "businessType" is absent, String.valueOf stores the text "null" in the field.
            type = String.valueOf(customParams.get("businessType"));
            // 流程标识
            this.getModel().setValue("businesstype", type);
            // The value is the current request org's id only when that org has fisbankroll set;
            // otherwise the field is set to null.
            this.getModel().setValue("org", getFisBankRollOrg());

            // 持有物品
            DynamicObjectCollection entryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            // All selected inventory goods records are loaded by id in one call.
            DynamicObject[] selectDys = BusinessDataServiceHelper.load(selectedIdList.toArray(new Object[0]), EntityMetadataCache.getDataEntityType("am_inventorygoodmanager"));
            for (DynamicObject selectDy : selectDys){
                // One entry row is added per loaded record; it carries the goods reference and its
                // adopter.
                DynamicObject entryRow = entryEntity.addNew();
                entryRow.set("inventorygood", selectDy);
                //  受让者
                entryRow.set("adopter",selectDy.get("adopter"));
                //  关联单据
                DynamicObjectCollection inventDySub = selectDy.getDynamicObjectCollection("entryentity");
                if(inventDySub != null && inventDySub.size() >0){
                    // index counts up from 0, so each copied sub-row is placed after the previous
                    // one and the source order is kept.
                    int index = 0;
                    DynamicObjectCollection subEntryEntity = entryRow.getDynamicObjectCollection("subentryentity");
                    for(DynamicObject dySub : inventDySub){
                        DynamicObject subRow = new DynamicObject(subEntryEntity.getDynamicObjectType());
                        subRow.set("associatedtype",dySub.get("associatedtype"));
                        subRow.set("billinfo",dySub.get("billinfo"));
                        // billid is copied here, unlike setSubEntryEntity, which copies only type
                        // and bill info. Rows filled here therefore open their bill by id, while
                        // rows set by picking goods fall back to the bill-number lookup in
                        // hyperLinkClick.
                        subRow.set("billid", dySub.get("billid"));
                        subEntryEntity.add(index,subRow);

                        index ++;
                    }
                }
            }

        }
    }

    /**
     * 属性变化监听
     *
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // 属性名称
        String propertyName = e.getProperty().getName();
        // 行号
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        //新值
        Object newValue = e.getChangeSet()[0].getNewValue();
        switch (propertyName) {
            case "inventorygood":
                String entityName = "subentryentity";
                String parentEntity = "entryentity";
                setSubEntryEntity(rowIndex, newValue, entityName, parentEntity);
                break;
            case "org":
                // Change rows are cleared because their property values were picked with the
                // previous org passed as orgId to the property form.
                this.getModel().deleteEntryData("changeentryentity");
                break;
            default:
                break;
        }
    }

    private void setSubEntryEntity(int rowIndex, Object newValue, String subEntityName, String parentEntity) {

        // The sub-rows of the changed row are cleared first, so old associated bills never remain,
        // even when the goods value was cleared to null.
        DynamicObject entity = this.getModel().getEntryRowEntity(parentEntity, rowIndex);
        DynamicObjectCollection subEntity = entity.getDynamicObjectCollection(subEntityName);
        subEntity.clear();

        DynamicObject newValueDy = (DynamicObject) newValue;
        if (newValueDy == null) {
            return;
        }

        // Reloads the chosen goods record by primary key and reads its "entryentity" rows, the
        // same entry name passed in as parentEntity.
        DynamicObject invGoods = BusinessDataServiceHelper.loadSingle(Long.valueOf(Long.parseLong(newValueDy.getPkValue().toString())), "am_inventorygoodmanager");
        DynamicObjectCollection newDyCo = invGoods.getDynamicObjectCollection(parentEntity);
        if (newDyCo != null && newDyCo.size() > 0) {
            for (DynamicObject dy : newDyCo) {
                DynamicObject row = subEntity.addNew();
                row.set("associatedtype", dy.getString("associatedtype"));
                row.set("billinfo", dy.getString("billinfo"));
            }
        }

        // Refreshes the sub-entry grid so the cleared and added rows are shown.
        this.getView().updateView(subEntityName);


    }


    /**
     * beforeF7Select监听
     *
     * @param e
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();
        int index = e.getRow();
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        switch (key) {
            case "inventorygood":
                String entityName = "entryentity";
                beforeInventoryGoodF7Select(e, dataEntity, index, entityName);
                break;
            case "org":
                // The org picker is limited to bank orgs authorized for the current user in app
                // "am" for the am_inventorygoodmanager entity.
                List<Long> orgIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(UserServiceHelper.getCurrentUserId(),
                        "am", "am_inventorygoodmanager", "47150e89000000ac");
                QFilter filter = new QFilter("id", "in", orgIdList);
                ListFilterParameter filterList = ((ListShowParameter) e.getFormShowParameter()).getListFilterParameter();
                filterList.getQFilters().add(filter);
                break;
            default:
                break;
        }
    }

    private void beforeInventoryGoodF7Select(BeforeF7SelectEvent e, DynamicObject dataEntity, int index, String entityName) {
        // Goods numbers already chosen on any entry row, the current row included, are collected
        // so the picker can exclude them.
        String businessType = dataEntity.getString("businesstype");
        DynamicObjectCollection entities = dataEntity.getDynamicObjectCollection(entityName);
        List<String> billNoLs = new ArrayList<>();
        for (DynamicObject entity : entities) {
            DynamicObject inventoryGood = entity.getDynamicObject("inventorygood");
            if (inventoryGood != null) {
                billNoLs.add(inventoryGood.getString("number"));
            }
        }

        List<Long> orgIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(UserServiceHelper.getCurrentUserId(), "am",
                "am_inventorygoodmanager", "47150e89000000ac");
        // Base filter: enabled records in authorized orgs with status "C" and goodstatus "A"; the
        // conditions below narrow it further.
        QFilter filter = new QFilter("enable", "=", "1");
        filter.and("org.id", "in", orgIdList);
        filter.and("status", "=", "C");
        filter.and("goodstatus", "=", "A");

        if (billNoLs.size() > 0) {
            // For example, if rows already hold G001 and G002, neither is offered again.
            filter.and("number", "not in", billNoLs);
        }
        if (businessType != null) {
            // Lower-cased with Locale.ROOT, so "Adoption" also matches. invalid, logout and
            // adoption require adoptionstatus 0, return and transfer require 1, and any other type
            // adds no adoption condition.
            switch (businessType.toLowerCase(Locale.ROOT)) {
                case "invalid":
                case "logout":
                case "adoption":
                    filter.and("adoptionstatus", "=", "0");
                    break;
                case "return":
                case "transfer":
                    filter.and("adoptionstatus", "=", "1");
                    break;
            }
        }
        ListFilterParameter filterList = ((ListShowParameter) e.getFormShowParameter()).getListFilterParameter();
        filterList.getQFilters().add(filter);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctl = (Control) evt.getSource();
        String key = ctl.getKey();
        // The current change row's index is used both for validation and as curIndex for the
        // property form.
        int currentIndex = this.getModel().getEntryCurrentRowIndex("changeentryentity");
        if (key.equalsIgnoreCase("afterchange")) {
            Object propertyType = this.getModel().getValue("propertytype", currentIndex);
            if (propertyType == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("关联单据类型不能为空。", "HoldGoodsMainfestWarn_1", "tmc-am-formplugin", new Object[0]));
                return;
            }
            if (this.getModel().getValue("org") == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("资金组织不能为空。", "HoldGoodsMainfestWarn_3", "tmc-am-formplugin", new Object[0]));
                return;
            }
            // The form opens only when the current row has a property type and the bill has an
            // org.
            showPropertyEditForm(propertyType.toString(), currentIndex);
        }

    }

    private void showPropertyEditForm(String propertyType, int currentIndex) {
        // An empty type string opens nothing.
        if (propertyType.isEmpty()) return;
        Map<String, Object> customParams = new HashMap<>(5);
        customParams.put("propertyType", propertyType);
        // curIndex makes a round trip to closedCallBack, which parses it back out of the returned
        // map.
        customParams.put("curIndex", currentIndex);
        DynamicObject orgObj = (DynamicObject) this.getModel().getValue("org");
        if (orgObj != null) {
            customParams.put("orgId", orgObj.getPkValue());
        }
        // The action id "propertyEdit" must match the id checked in closedCallBack.
        this.showForm("am_holdsgoodpropertyset", ShowType.Floating, customParams, "propertyEdit");
    }

    private void showForm(String formId, ShowType showType, Map<String, Object> customParams, String callBackId) {
        FormShowParameter formShowParameter = new FormShowParameter();
        // The callback names this plugin and the action id, so closedCallBack receives the form's
        // return data.
        formShowParameter.setCloseCallBack(new CloseCallBack(this, callBackId));
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setShowType(showType);
        formShowParameter.setCustomParams(customParams);
        this.getView().showForm(formShowParameter);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        if ("propertyEdit".equals(e.getActionId())) {
            // The writes are wrapped between beginInit and endInit; the null-return branch also
            // calls endInit, so the model is never left in init mode.
            this.getModel().beginInit();
            Map<String, Object> resultMap = (Map<String, Object>) e.getReturnData();
            if (null == resultMap) {
                this.getModel().endInit();
                return;
            }
            // The returned map must contain "curIndex"; it is parsed from its string form.
            Integer currentIndex = Integer.parseInt(resultMap.get("curIndex").toString());
            Iterator<Map.Entry<String, Object>> iterator = resultMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                String key = entry.getKey();
                // curIndex and afterchange are skipped in the loop; afterchange is written once
                // after it.
                if (key.equalsIgnoreCase("curIndex") || key.equalsIgnoreCase("afterchange")) {
                    continue;
                }
                // Each returned key is written to the field with a "c" prefix of the row that
                // curIndex names; for example, a key "name" goes to "cname".
                String targetKey = "c" + key;
                this.getModel().setValue(targetKey, entry.getValue(), currentIndex);
            }
            this.getModel().setValue("afterchange", resultMap.get("afterchange"), currentIndex);
            this.getModel().endInit();
            // Refreshes the change entry grid after the batch of writes.
            this.getView().updateView("changeentryentity");
        }
    }

    /**
     * 超链接点击事件
     * 关联单据编号
     *
     * @param e
     */
    @SuppressWarnings("unchecked")
    @Override
    public void hyperLinkClick(HyperLinkClickEvent e) {
        String key = e.getFieldName();

        // 关联单据编号
        if ("billinfo".equals(key)) {
            int currentRowIndex = e.getRowIndex();
            // The stored associated type must equal an AssociateBillTypeEnum constant name,
            // because valueOf throws IllegalArgumentException for any other value.
            String billType = (String) this.getModel().getValue("associatedtype", currentRowIndex);
            String entityName = AssociateBillTypeEnum.valueOf(billType).getValue();
            String billNo = (String) this.getModel().getValue("billinfo", currentRowIndex);

            String strBillId = (String) this.getModel().getValue("billid", currentRowIndex);
            long billId =0;
            // A stored bill id is used when present; otherwise the id is looked up from the entity
            // and the bill number.
            if(EmptyUtil.isEmpty(strBillId)){
                // 根据 entityName 、 billNo
                billId = AmCommonHelper.getBillIdByBillNo(entityName, billNo);
            } else {
                billId =Long.parseLong(strBillId);
            }

            // An id of zero or below opens nothing.
            if (billId <= 0) {
                return;
            }
            BaseShowParameter bsp = new BaseShowParameter();
            bsp.setFormId(AssociateBillTypeEnum.valueOf(billType).getValue()); // 单据的标识 或者列表标示
            bsp.setPkId(billId);
            bsp.setStatus(OperationStatus.VIEW);
            // Cheque book bills open as a modal dialog; every other bill type opens in a new main
            // tab.
            bsp.getOpenStyle().setShowType("cdm_cheque_book".equalsIgnoreCase(bsp.getFormId()) ? ShowType.Modal : ShowType.MainNewTabPage);

            this.getView().showForm(bsp);
        }
    }

    /**
     * Returns the current request org's id when it is a fund org, or null otherwise.
     */
    public Long getFisBankRollOrg() {
        DynamicObject currentOrg = this.checkCurrentBankOrg();
        if (currentOrg != null && currentOrg.getBoolean("fisbankroll")) {
            return currentOrg.getLong("id");
        }
        return null;
    }


    public DynamicObject checkCurrentBankOrg() {
        RequestContext requestContext = RequestContext.get();
        // The current request org is loaded from the cache as a bos_org record and returned only
        // when its fisbankroll flag is true.
        long orgId = requestContext.getOrgId();
        DynamicObjectType orgType = EntityMetadataCache.getDataEntityType("bos_org");
        DynamicObject currentOrg = BusinessDataServiceHelper.loadSingleFromCache(orgId, orgType);
        if (currentOrg.getBoolean("fisbankroll")) {
            return currentOrg;
        }
        return null;
    }




}
