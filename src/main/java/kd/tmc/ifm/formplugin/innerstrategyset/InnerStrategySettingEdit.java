/*
 * Drives the edit form of an inner-account strategy tied to a chosen business bill. Choosing the
 * bill resets field picks, copies its name and number, refills the checkop operation combo and
 * rebuilds the data-filter grid from that bill's metadata. Three button fields open a modal field
 * picker built from the bill's property tree; closedCallBack writes the pick back, using the
 * control key as the action id. On save, the grid condition is turned into a CRCondition whose
 * JSON goes to datafilter_TAG and whose translated text goes to datafilterdesc. reBuildFilterGrid
 * reads datafilter_TAG back when the form is rebound.
 */
package kd.tmc.ifm.formplugin.innerstrategyset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.treebuilder.FilterFieldBuildOption;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.ifm.helper.BillOperationHelper;

/**
 * 内部账户策略设置，单据表单插件
 */
public class InnerStrategySettingEdit extends AbstractBasePlugIn implements BeforeF7SelectListener {

    /**
     * Upper bound on the description length written to datafilterdesc; longer text is cut in
     * receiveExpressionSet.
     */
    private static final int MAX_LENGTH = 255;
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The three text fields get button-click listeners so click() can open the field picker.
        // The two model fields get F7 listeners so beforeF7Select can restrict their lists.
        TextEdit checkFieldName = this.getControl("checkfieldname");
        checkFieldName.addButtonClickListener(this);
        TextEdit inneracctprop = this.getControl("inneracctpropname");
        inneracctprop.addButtonClickListener(this);
        TextEdit checkCurrencyName = this.getControl("checkcurrencyname");
        checkCurrencyName.addButtonClickListener(this);
        BasedataEdit balanceModel = this.getControl("balancemodel");
        balanceModel.addBeforeF7SelectListener(this);
        BasedataEdit countModel = this.getControl("countmodel");
        countModel.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 根据当前单据，重新构建单据操作
        DynamicObject bizBill = (DynamicObject) (this.getModel().getValue("bizbill"));
        // When an existing record is bound, the checkop combo is filled from the operations of its
        // saved bill's number.
        if (EmptyUtil.isNoEmpty(bizBill)) {
            BillOperationHelper.setOperateComboItem(getView(), bizBill.getString("number"), new ArrayList<>(), new String[]{"checkop"});
        }
        // 重建过滤控件
        reBuildFilterGrid();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        Object newValue = e.getChangeSet()[0].getNewValue();
        switch (key){
            case "bizbill":{
                // The picked field paths and captions belong to the previous bill, so they are
                // cleared whenever the bill changes.
                this.getModel().setValue("checkfieldname",null);
                this.getModel().setValue("checkfieldval",null);
                this.getModel().setValue("inneracctpropname",null);
                this.getModel().setValue("inneracctpropval",null);
                this.getModel().setValue("checkcurrencyname",null);
                this.getModel().setValue("checkcurrencyprop",null);

                if (EmptyUtil.isNoEmpty(newValue)) {
                    // The strategy record takes the bill's name and number; both are cleared when
                    // the bill is removed.
                    this.getModel().setValue("name", ((DynamicObject) newValue).getString("name"));
                    this.getModel().setValue("number", ((DynamicObject) newValue).getString("number"));
                    // 根据当前单据，重新构建单据操作
                    BillOperationHelper.setOperateComboItem(getView(), ((DynamicObject) newValue).getString("number"), new ArrayList<>(), new String[]{"checkop"});
                } else {
                    this.getModel().setValue("name", null);
                    this.getModel().setValue("number", null);
                }
                // Emptying the description lets the datafilterdesc case clear the stored filter
                // and tag. The rebuild that follows then shows a blank grid for the new bill.
                this.getModel().setValue("datafilterdesc","");
                reBuildFilterGrid();
                break;
            }
            case "checkop":{
                if (EmptyUtil.isNoEmpty(newValue)) {
                    // The multi-select value carries a leading comma, so ",save,submit" becomes
                    // ["save","submit"] before the operation names are looked up.
                    List<String> checkOp = Arrays.asList(((String)newValue).replaceFirst(",", "").split(","));
                    this.getModel().setValue("checkopname", BillOperationHelper.getOpNameBykey(this.getView(), checkOp, key));
                } else {
                    this.getModel().setValue("checkopname", null);
                }
                break;
            }
            case "datafilterdesc":{
                // A blank description clears the cached filter, datafilter and datafilter_TAG
                // together, so the grid rebuild and the next save start from no condition.
                if (StringUtils.isBlank(newValue)){
                    getPageCache().put("datafilter","");
                    this.getModel().setValue("datafilter","");
                    this.getModel().setValue("datafilter_TAG","");
                }
                break;
            }
            case "balancemodel":{
                if (EmptyUtil.isNoEmpty(newValue)) {
                    // The model type of the chosen balance model is copied by primary key;
                    // clearing the model clears the type.
                    DynamicObject modelType = ((DynamicObject)newValue).getDynamicObject("modeltype");
                    this.getModel().setValue("modeltype", modelType.getPkValue());
                } else {
                    this.getModel().setValue("modeltype", newValue);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        // All three picker fields need a bill first. Without one, the bill field is checked as
        // required and no picker opens.
        if ("checkfieldname".equals(key) || "inneracctpropname".equals(key) || "checkcurrencyname".equals(key)){
            DynamicObject bizbillEntity = (DynamicObject) this.getModel().getValue("bizbill");
            if (EmptyUtil.isEmpty(bizbillEntity)) {
                TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), false, "bizbill");
            } else {
                showSelectField(key, bizbillEntity);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        // Only the save operation converts the grid condition; other operations pass through
        // unchanged.
        if ("save".equals(op.getOperateKey())) {
            // 保存前，获取过滤控件的过滤条件，存入单据的数据过滤字段中
            FilterGrid filterGrid = this.getView().getControl("ffiltergrid");
            FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
            CRCondition conditionObj = new CRCondition();
            // The grid's current condition is wrapped in a CRCondition so it can be serialized and
            // carry its translated text.
            conditionObj.setFilterCondition(filterGridState.getFilterCondition());
            // 反写表达式
            String tranExpr;
            try {
                tranExpr = tranFormula(conditionObj);
                conditionObj.setExprTran(tranExpr);
            } catch (Exception exp) {
                // If translation throws, the save is cancelled and the exception message is shown
                // inside a localized syntax-error notice.
                args.setCancel(true);
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("表达式有语法错误：%s", "FormulaEdit_0", "bos-designer-plugin", new Object[0]), exp.getMessage()));
                return;
            }
            String tagVal = (String) this.getModel().getValue("datafilter_TAG");
            // The test is true when either the stored tag or the translated expression is
            // non-empty. So a record that already has a condition is always rewritten, and nothing
            // is written when both are empty.
            if ((EmptyUtil.isNoEmpty(tagVal) && EmptyUtil.isEmpty(tranExpr)) || EmptyUtil.isNoEmpty(tranExpr)) {
                // 写入过滤条件及其描述
                receiveExpressionSet(SerializationUtils.toJsonString(conditionObj));
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult opResult = args.getOperationResult();
        if ("checkbizrule".equals(operateKey) && opResult.isSuccess()){
            String opKeyStr = (String)this.getModel().getValue("checkop");
            DynamicObject bizbill = (DynamicObject) this.getModel().getValue("bizbill");
            // The same leading-comma stripping as for checkop applies; collecting into a set
            // removes duplicate operation keys.
            Set<String> opkeys = Arrays.stream(opKeyStr.replaceFirst(",", "").split(",")).collect(Collectors.toSet());
            // Matches rule sets for the innerstrategy business rule on this bill type, where any
            // entry row has one of the chosen operation keys.
            QFilter ruleQfilter = new QFilter("opbizrule", "=", "innerstrategy").and("objecttype", "=", bizbill.getPkValue()).and("entryentity.operationkey","in", opkeys);
            // Only ids are loaded, because they are used solely to filter the list opened below.
            DynamicObject[] targetBills = BusinessDataServiceHelper.load("bos_opbizruleset", "id", ruleQfilter.toArray());
            ListShowParameter showParameter = new ListShowParameter();
            showParameter.setIsolationOrg(false);
            showParameter.setBillFormId("bos_opbizruleset");
            List<QFilter> qFilters = new ArrayList<>(10);
            Set<Object> pks = new HashSet<>(targetBills.length);
            for(DynamicObject targetBill: targetBills){
                pks.add(targetBill.get("id"));
            }
            // The list is opened in a new main tab in view mode, filtered to these ids, with its
            // filter panels hidden and isshowtoolbarap passed as "no".
            qFilters.add(new QFilter("id", "in", pks));
            showParameter.getListFilterParameter().setQFilters(qFilters);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setCustomParam("isshowtoolbarap", "no");
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setShowFilter(false);
            showParameter.setShowQuickFilter(false);
            getView().showForm(showParameter);
        }
    }

    /**
     * 选择单据字段
     * @param key 触发选择的控件标识
     * @param bizbillEntity 单据实体
     */
    private void showSelectField(String key, DynamicObject bizbillEntity) {
        // 获取所选单据的实体
        String billEntity = bizbillEntity.getString("number");
        // 获取单据实体。获取源单实体元数据
        MainEntityType sourceMainType = EntityMetadataCache.getDataEntityType(billEntity) ;
        // Each button picks a different property kind: amount fields or basedata fields including
        // child entities, or currency fields from the main entity only.
        PropTreeBuildOption option;
        if ("checkfieldname".equals(key)) { // 选择检查字段--search only AmountProp
            option = new PropTreeBuildOption(null, AmountProp.class);
            option.setIncludeChildEntity(true);
        } else if ("inneracctpropname".equals(key)) { // 选择账户属性字段--search BasedataProp
            option = new PropTreeBuildOption(null, BasedataProp.class);
            option.setIncludeChildEntity(true);
        } else { // 选择检查币别字段--search only CurrencyProp
            option = new PropTreeBuildOption(null, CurrencyProp.class);
            option.setIncludeChildEntity(false);
        }
        // The tree is rooted at the bill entity. It leaves out basedata primary-key and reference
        // sub-properties, keeps only physically stored fields, and prefixes entry fields with
        // their entry key.
        option.setCurrentEntity(billEntity);
        // 设置下钻时是否需要包含基础资料关联属性
        option.setIncludeBDPropPK(false);
        option.setIncludeBDRefProp(false);
        // 设置是否仅下钻物理可存储的属性
        option.setOnlyPhysicsField(true);
        // 设置是否需要把关联分录的标识返回
        option.setIncludeEntryEntityAsKeyPrefix(true);
        // 获得单据字段树节点
        TreeNode treeNode = FormTreeBuilder.buildDynamicPropertyTree(sourceMainType, option);
        showSelectFieldForm(treeNode, key);
    }

    /**
     * 选择单据字段窗口
     * @param srcBillNode 单据字段节点
     * @param sourceCtrlKey 触发选择的控件标识，作为回调标识
     */
    private void showSelectFieldForm(TreeNode srcBillNode, String sourceCtrlKey) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tmc_selectfield");
        // The tree travels to the tmc_selectfield form as JSON under "treenodes". The triggering
        // control key becomes the close-callback id so closedCallBack knows which field pair to
        // fill.
        String nodesJson = SerializationUtils.toJsonString(srcBillNode);
        showParameter.getCustomParams().put("treenodes", nodesJson);
        showParameter.setCloseCallBack(new CloseCallBack(this, sourceCtrlKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        // A pick comes back as "value,caption". For example "entryentity.amount,Amount" stores
        // "entryentity.amount" in the value field and "Amount" in the caption field. Null means
        // the picker was closed without a choice, and the fields are left as they were.
        String returnData  = (String) e.getReturnData();
        switch (e.getActionId()){
            case "checkfieldname":
                if (returnData != null){
                    this.getModel().setValue("checkfieldval",returnData.split(",")[0]); // 检查字段
                    this.getModel().setValue("checkfieldname",returnData.split(",")[1]);
                }
                break;
            case "inneracctpropname":
                if (returnData != null){
                    this.getModel().setValue("inneracctpropval",returnData.split(",")[0]); // 检查账户
                    this.getModel().setValue("inneracctpropname",returnData.split(",")[1]);
                }
                break;
            case "checkcurrencyname":
                if (returnData != null){
                    this.getModel().setValue("checkcurrencyprop",returnData.split(",")[0]); // 检查币别
                    this.getModel().setValue("checkcurrencyname",returnData.split(",")[1]);
                }
                break;
        }
    }

    private void receiveExpressionSet(String formula) {
        if (StringUtils.isBlank(formula)) {
            this.getModel().setValue("datafilter", "");
        } else {
            // The full condition JSON goes to datafilter_TAG. Only the translated expression is
            // used as the description, and it stays empty when that text is blank.
            CRCondition filterObj = SerializationUtils.fromJsonString(formula, CRCondition.class);
            this.getModel().setValue("datafilter_TAG", formula);
            String desc = "";
            if (StringUtils.isNotEmpty(filterObj.getExprTran().trim())){
                desc = filterObj.getExprTran();
            }
            if (desc.length()> MAX_LENGTH){ // 防止超出最大长度255
                // A 300-character expression keeps only its first 255 characters; datafilter_TAG
                // still holds the full condition.
                desc = desc.substring(0, MAX_LENGTH);
            }
            this.getModel().setValue("datafilterdesc", desc);
        }
    }

    private void reBuildFilterGrid() {
        // 获取过滤控件
        FilterGrid filterGrid = this.getView().getControl("ffiltergrid");
        // 关联单据
        String entityNumber = null;
        // With no bill selected the grid is left untouched.
        if (this.getModel().getValue("bizbill") != null) {
            entityNumber = ((DynamicObject) this.getModel().getValue("bizbill")).getString("number");
        }
        if (StringUtils.isNotBlank(entityNumber)) {
            // 获取关联单据的元数据类型：MainEntityType，数据实体
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
            // 获取单据字段的构造参数
            FilterFieldBuildOption option = new FilterFieldBuildOption();
            option.setCompatibleProductMode(true);
            // 构建基于单据主实体的过滤字段列表
            List<Map<String, Object>> cols = FormTreeBuilder.buildFilterColumns(entityType, option);
            // Filter columns come from the bill's main entity metadata, so the grid offers only
            // that bill's fields.
            filterGrid.setFilterColumns(cols);
            // 设置过滤控件的单据实体
            filterGrid.setEntityNumber(entityNumber);
            String conditionJson = (String) this.getModel().getValue("datafilter_TAG");
            // A saved condition is restored into the grid so a reopened record shows its filter.
            // Without one, the grid is reset to an empty condition, which also clears the previous
            // bill's rows.
            if (StringUtils.isNotBlank(conditionJson)) {
                CRCondition conditionObj = SerializationUtils.fromJsonString(conditionJson, CRCondition.class);
                FilterCondition filterCondition = conditionObj.getFilterCondition();
                if(filterCondition!=null){
                    filterGrid.SetValue(filterCondition);
                }
            } else {
                filterGrid.SetValue(new FilterCondition());
            }
            this.getView().updateView("ffiltergrid");
        }
    }

    private String tranFormula(CRFormula formulaObj) {
        // A single space is returned when the bill has no number or the condition has no rows.
        String tranExpr = " ";
        DynamicObject entity = (DynamicObject) this.getModel().getValue("bizbill");
        String entityNumber = entity.getString("number");
        if (StringUtils.isBlank(entityNumber)) {
            // 表单未选择实体、不进行尝试反写
            return tranExpr;
        }
        // 根据模型编号获取MainEntityType
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        FilterCondition filterCondition = ((CRCondition)formulaObj).getFilterCondition();
        if (filterCondition != null && !filterCondition.getFilterRow().isEmpty()) {
            FilterBuilder filterBuilder = new FilterBuilder(mainType, filterCondition);
            // Index 1 of the built script array is used as the readable description.
            String[] scripts = filterBuilder.buildFilterScript();
            List<String> descs = new ArrayList<>(2);
            if (StringUtils.isNotBlank(scripts[1])) {
                descs.add(scripts[1]);
            }
            if (StringUtils.isNotBlank(tranExpr)) {
                descs.add(tranExpr);
            }
            // The parts are joined with a localized " 且 " separator; with one part the result is
            // just that description.
            tranExpr = StringUtils.join(descs.toArray(), ResManager.loadKDString(" 且 ", "ConditionEdit_0", "bos-botp-formplugin", new Object[0]));
        }
        return tranExpr;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String key = evt.getProperty().getName();
        if ("balancemodel".equals(key) || "countmodel".equals(key)) { // 仅可选择当前业务单据的模型
            // When the bill is missing, checkMustInput reports it and the F7 is cancelled so no
            // models are listed.
            boolean mustInput = TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), false, "bizbill");
            if (!mustInput){
                evt.setCancel(true);
            } else {
                DynamicObject bizBill = (DynamicObject) this.getModel().getValue("bizbill");
                ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
                // Models are limited to those whose bizbillset.bizbill.number equals the selected
                // bill's primary key value. setFilter sets this as the list's filter instead of
                // adding to the QFilter list.
                QFilter qFilter = new QFilter("bizbillset.bizbill.number", "=", bizBill.getPkValue());
                showParameter.getListFilterParameter().setFilter(qFilter);
            }
        }
    }
}
