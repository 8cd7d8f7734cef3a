/*
 * Form plugin for an account payment-relation bill: it sets the default fund organization and
 * currency on new bills and limits the account pickers on each entry row. It also keeps each row's
 * account, internal-account and parent-account fields consistent, and edits a per-row
 * applicability condition against the cas_paybill entity. Changing the organization or currency
 * asks for confirmation and, depending on the answer, either clears the entry rows or restores the
 * old value. The condition editor reads the field tree, the disabled-field set and the
 * function-type XML that click and fillFields place in the page cache, and it reports back through
 * closedCallBack.
 */
package kd.tmc.am.formplugin.linkpay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.function.FunctionTypes;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.common.helper.OrgHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.helper.VisibleVirtualAcctHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.EntityFieldTreeOption;
import kd.tmc.fbp.common.util.EntityFieldTreeResult;
import kd.tmc.fbp.common.util.EntityTreeUtil;
import kd.tmc.fbp.common.util.ExpressionType;

public class LinkPayRelationEdit extends AbstractBasePlugIn {

    /**
     * Page-cache key and custom-parameter name for the field keys the condition editor must
     * disable; fillFields accumulates it and showConditionForm passes it on.
     */
    private static final String NON_FIELDS = "nonFields";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Picker filters are attached here so that they are in place before any F7 on the form can
        // open.
        initF7();
    }

    /**
     * Registers the before-select filters for the organization, account, internal-account and
     * parent-account pickers. org and cur are read once, when this method runs, and every lambda
     * below checks those captured objects, not the model's values at the moment the picker opens.
     */
    private void initF7(){
        final IFormView view = getView();
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        DynamicObject cur = (DynamicObject) this.getModel().getValue("currency");
        // Authorized organizations for the current user and app on this bill; the organization
        // picker can choose only from these.
        DynamicObjectCollection orgList = OrgHelper.getAuthorizedAcctOrg(RequestContext.get().getCurrUserId(), getView().getFormShowParameter().getAppId(), "am_linkpayrelation", "47150e89000000ac");
        TmcViewInputHelper.addF7Filter(view, "org", evt->{
            List<Long> orgListId = new ArrayList<>();
            // A null or empty authorized list leaves orgListId empty, so the filter becomes "id
            // in" an empty list.
            if(orgList!=null && orgList.size()!=0){
                for(DynamicObject orgPk: orgList){
                    orgListId.add(orgPk.getLong("id"));
                }
            }
            return new QFilter("id","in",orgListId);
        });
        final BasedataEdit eAcctF7 = view.getControl("e_account");
        eAcctF7.addBeforeF7SelectListener(evt->{
            // Currency is checked before organization, so with both missing only the currency tip
            // shows and the picker is cancelled.
            if(EmptyUtil.isEmpty(cur)){
                getView().showTipNotification(ResManager.loadKDString("请先选择币种！", "LinkPayRelationEdit_3", "tmc-am-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }

            if(EmptyUtil.isEmpty(org)){
                getView().showTipNotification(ResManager.loadKDString("请先选择资金组织！", "LinkPayRelationEdit_4", "tmc-am-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            Long orgId = org.getLong("id");
            Long currency = cur.getLong("id");
            // Ordinary accounts: they belong to the chosen org, their bank's finorgtype.type is
            // not "1", they are neither closed nor frozen, they carry the chosen currency and they
            // are not virtual.
            final QFilter qFilter = new QFilter("company","=", orgId)
                    .and("bank.finorgtype.type","!=","1")
                    .and("acctstatus","not in",Arrays.asList("closed","freeze"))
                    .and("currency.fbasedataid.id","=",currency)
                    .and(VisibleVirtualAcctHelper.notVirtualAcctQf());

            evt.addCustomQFilter(qFilter);
        });

        final BasedataEdit eInnerF7 = view.getControl("e_internalacct");
        eInnerF7.addBeforeF7SelectListener(evt->{
            if(EmptyUtil.isEmpty(cur)){
                getView().showTipNotification(ResManager.loadKDString("请先选择币种！", "LinkPayRelationEdit_3", "tmc-am-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }

            if(EmptyUtil.isEmpty(org)){
                getView().showTipNotification(ResManager.loadKDString("请先选择资金组织！", "LinkPayRelationEdit_4", "tmc-am-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            Long orgId = org.getLong("id");
            Long currency = cur.getLong("id");
            // Same filter as the e_account picker except that finorgtype.type must equal "1",
            // which splits the two pickers into mutually exclusive account sets.
            final QFilter qFilter = new QFilter("company","=", orgId)
                    .and("bank.finorgtype.type","=","1")
                    .and("acctstatus","not in",Arrays.asList("closed","freeze"))
                    .and("currency.fbasedataid.id","=",currency)
                    .and(VisibleVirtualAcctHelper.notVirtualAcctQf());
            evt.addCustomQFilter(qFilter);
        });
        //上级内部账户这里要区分结算中心模式和账户模式
        final BasedataEdit parentAcctF7 = view.getControl("e_parentacct");
        parentAcctF7.addBeforeF7SelectListener(evt -> {
            // Reads the internal account of the row being edited; evt.getRow() ties the lookup to
            // that row, not to the focused one.
            DynamicObject innerAcct = (DynamicObject) this.getModel().getValue("e_internalacct", evt.getRow());
            final boolean settlecent = (boolean) this.getModel().getValue("settlecentermodel");

            if(EmptyUtil.isEmpty(org)){
                getView().showTipNotification(ResManager.loadKDString("请先选择资金组织！", "LinkPayRelationEdit_4", "tmc-am-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }

            if(EmptyUtil.isEmpty(cur)){
                getView().showTipNotification(ResManager.loadKDString("请先选择币种！", "LinkPayRelationEdit_3", "tmc-am-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            Long currency = cur.getLong("id");
            // Settlement-center mode derives the company from the internal account, so the picker
            // cannot open without one.
            if(settlecent && innerAcct==null){
                getView().showErrorNotification(ResManager.loadKDString("请先填写内部账户！", "LinkPayRelationEdit_2", "tmc-am-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            final QFilter qFilter;
            if(settlecent){
                //结算中心模式，找普通账户
                Optional<DynamicObject> bankPk = Optional.ofNullable(innerAcct).map(inner -> inner.getDynamicObject("bank"));
                qFilter= new QFilter("bank.finorgtype.type","!=","1")
                        .and("acctstatus","not in",Arrays.asList("closed","freeze"))
                        .and("currency.fbasedataid.id","=",currency)
                        .and(VisibleVirtualAcctHelper.notVirtualAcctQf());
                if(bankPk.isPresent()){
                    // Loads the financial institution only to get its owning org, so candidates
                    // are limited to accounts of the org that runs the internal account's bank.
                    DynamicObject bank = BusinessDataServiceHelper.loadSingle(bankPk.get().getPkValue(), "bd_finorginfo", "id,org");
                    DynamicObject orgPk = bank.getDynamicObject("org");
                    if(orgPk!=null){
                        // If the bank has no org, the filter has no company condition and spans
                        // all companies.
                        qFilter.and("company","=",orgPk.getPkValue());
                    }
                }
            }else{
                //账户模式，找上级账户，需要普通账户
                DynamicObject account = (DynamicObject) this.getModel().getValue("e_account", evt.getRow());
                if(account == null){
                    getView().showErrorNotification(ResManager.loadKDString("请先填写账户！", "LinkPayRelationEdit_5", "tmc-am-formplugin", new Object[0]));
                    evt.setCancel(true);
                    return ;
                }
                // Looks up enabled account groups that list this row's account among their
                // entries.
                final QFilter filter = new QFilter("enable", "=", "1")
                        .and("entrys.bankacct", "=", account.getPkValue());
                // 获取该账户所在的已启用账户组的组织
                final DynamicObjectCollection acctgroup = QueryServiceHelper.query("fca_acctgroup", "company", filter.toArray());
                // A set removes duplicate companies when the account sits in several groups; with
                // no group the set is empty and the "company in" condition has nothing to match.
                Set<Object> companyIdList = acctgroup.stream().map(item -> item.getLong("company")).collect(Collectors.toSet());
                qFilter = new QFilter("bank.finorgtype.type","!=","1")
                        .and("acctstatus","not in",Arrays.asList("closed","freeze"))
                        .and("currency.fbasedataid.id","=",currency)
                        .and("company","in",companyIdList)
                        .and(VisibleVirtualAcctHelper.notVirtualAcctQf());
            }
            evt.addCustomQFilter(qFilter);
        });
    }

    @Override
    public void afterCreateNewData(EventObject e){
        super.afterCreateNewData(e);
        // The organization is set first; the currency lookup below uses the login org, not the org
        // that defaultOrg picked.
        defaultOrg();
        QFilter[] qFilters = new QFilter[] {new QFilter("org", "=", RequestContext.get().getOrgId())};
        // The first cash-management init record for that org supplies the default currency; with
        // none, currency stays empty.
        final DynamicObjectCollection decurrency = QueryServiceHelper.query("cas_cashmgtinit", "standardcurrency", qFilters, null);
        if(decurrency !=null && !decurrency.isEmpty()){
            this.getModel().setValue("currency", decurrency.get(0).getLong("standardcurrency"));
        }
    }

    /**
     * Selects the login org when it appears in the authorized list, otherwise the first authorized
     * org. Example: authorized ids [10, 20] with login org 20 gives 20, while login org 30 gives
     * 10. An empty or null list leaves org untouched.
     */
    private void defaultOrg(){
        Long org = RequestContext.get().getOrgId();
        String appId = getView().getFormShowParameter().getAppId();
        DynamicObjectCollection orgColl = OrgHelper.getAuthorizedAcctOrg(RequestContext.get().getCurrUserId(), appId, "am_linkpayrelation", "47150e89000000ac");
        if(EmptyUtil.isNoEmpty(orgColl)){
            boolean ifNotExist = true;
            for(DynamicObject orgPk:orgColl){
                if(orgPk.getLong("id")==org){
                    this.getModel().setValue("org",orgPk.getLong("id"));
                    ifNotExist = false;
                }
            }

            if(ifNotExist){
                this.getModel().setValue("org",orgColl.get(0).getLong("id"));
            }
        }
    }

    private void beforeChange(String key,String id){
        // The callback id carries the field key and the old primary key, e.g. "changed_org_123",
        // or "changed_currency_" when there was no old value; confirmCallBack parses it back. This
        // works only because neither key contains an underscore.
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("changed_"+key+"_"+id, this);
        if("org".equals(key)){
            String confirmMessage = ResManager.loadKDString("修改资金组织将清空支付关系信息列表内所有数据，是否继续？", "LinkPayRelationEdit_0", "tmc-am-formplugin", new Object[0]);
            this.getView().showConfirm(confirmMessage, MessageBoxOptions.OKCancel,confirmCallBacks);
        }else if("currency".equals(key)){
            String confirmMessage = ResManager.loadKDString("修改币种将清空支付关系信息列表内所有数据，是否继续？", "LinkPayRelationEdit_1", "tmc-am-formplugin", new Object[0]);
            this.getView().showConfirm(confirmMessage, MessageBoxOptions.OKCancel,confirmCallBacks);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent){
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if(callBackId.contains("changed")){
            // Limit -1 keeps the trailing empty token, so "changed_currency_" still gives parts[2]
            // == "" and does not throw ArrayIndexOutOfBounds.
            String[] parts = callBackId.split("_", -1);
            if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                // On Yes the change is accepted and every entry row is removed, because the row
                // accounts were filtered by the previous org or currency.
                this.getModel().deleteEntryData("entryentity");
            }else{
                // An empty old id means the field was blank before, so it is restored to null;
                // otherwise the old id is parsed back to a Long.
                if(parts[2].length()==0){
                    // The old value is put back through TmcViewInputHelper rather than model
                    // setValue; a plain setValue would reach propertyChanged's org/currency case
                    // again and show the same confirm.
                    TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(),parts[1],null);
                }else{
                    TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(),parts[1],Long.parseLong(parts[2]));
                }
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e){
        super.propertyChanged(e);
        final String key = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        // Only the first change-set entry is used, so its row index and values stand for the whole
        // event.
        int rowIndex = changeData[0].getRowIndex();
        Object newValue = changeData[0].getNewValue();
        Object oldValue = changeData[0].getOldValue();
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        switch (key) {
            case "e_default":
                DynamicObject acct = entryEntity.get(rowIndex).getDynamicObject("e_account");
                if(EmptyUtil.isNoEmpty(acct)){
                    Long accountId = acct.getLong("id");
                    // index walks alongside the loop and its post-increment skips exactly the row
                    // being edited.
                    int index=0;
                    boolean openDefault = (boolean) newValue;
                    if (openDefault){//性质为默认的账户只能有一个，新选择改为默认后，之前账户应改为否
                        // Only rows holding the same account id are reset, so each account keeps
                        // at most one default row, and rows with other accounts are left alone.
                        for(DynamicObject entry : entryEntity){
                            if(index++ == rowIndex){
                                continue;
                            }
                            DynamicObject entryAcct = entry.getDynamicObject("e_account");
                            if(EmptyUtil.isNoEmpty(entryAcct)){
                                Long entryId = entryAcct.getLong("id");
                                if(entryId.equals(accountId)){
                                    // entry.set writes to the data object directly, so no
                                    // property-change events fire for the other rows and
                                    // updateView is needed to show the cleared flags.
                                    entry.set("e_default",false);
                                }
                            }
                        }
                    }
                    this.getView().updateView("entryentity");
                }
                break;
            case "e_account":
                // The parent-account filter depends on this row's account and internal account, so
                // an earlier parent choice is cleared whenever either of them changes.
                this.getModel().setValue("e_parentacct",null,rowIndex);
                if(EmptyUtil.isNoEmpty(newValue)){
                    DynamicObject account = (DynamicObject)newValue;
                    final String acctName = account.getString("acctname");
                    final String acctBank = account.getString("bank.name");
                    this.getModel().setValue("e_acctname",acctName,rowIndex);
                    this.getModel().setValue("e_bank",acctBank,rowIndex);
                    boolean settlecent = (boolean) this.getModel().getValue("settlecentermodel");
                    if(settlecent){
                        // In settlement-center mode the internal account is derived: find the
                        // inner account whose relationacc contains this account, then take the
                        // bd_accountbanks record with the same number and the bill currency. Only
                        // the first match of each query is used, and no match clears
                        // e_internalacct.
                        final DynamicObject[] innerAccounts = BusinessDataServiceHelper.load(
                                "ifm_inneracct", "number"
                                , new QFilter("relationacc.fbasedataid.id", "=", account.getLong("id")).toArray());
                        if(innerAccounts!=null && innerAccounts.length>0){
                            DynamicObject cur = (DynamicObject) this.getModel().getValue("currency");
                            Long curId = cur.getLong("id");
                            final DynamicObject[] bankAccts = BusinessDataServiceHelper.load(
                                    "bd_accountbanks", "id,currency"
                                    , new QFilter[]{new QFilter("number", "=", innerAccounts[0].getString("number"))
                                    ,new QFilter("currency.fbasedataid.id", "=", curId)});
                            if(bankAccts!=null && bankAccts.length>0){
                                Long innerAcctId = bankAccts[0].getLong("id");
                                this.getModel().setValue("e_internalacct",innerAcctId,rowIndex);
                            }else{
                                this.getModel().setValue("e_internalacct",null,rowIndex);
                            }
                        }else{
                            this.getModel().setValue("e_internalacct",null,rowIndex);
                        }
                    }
                }else{
                    // Clearing the account also clears every field derived from it, including the
                    // default flag.
                    this.getModel().setValue("e_internalacct",null,rowIndex);
                    this.getModel().setValue("e_acctname",null,rowIndex);
                    this.getModel().setValue("e_bank",null,rowIndex);
                    this.getModel().setValue("e_default",false,rowIndex);
                }
                break;
            case "e_internalacct":
                this.getModel().setValue("e_parentacct",null,rowIndex);
                break;
            case "currency":
            case "org":
                // Any real change to org or currency, including setting it from empty, asks for
                // confirmation; the old primary key, or "" when none, goes into the callback id.
                boolean isChange = !Objects.equals(newValue,oldValue);
                if(isChange){
                    beforeChange(key,oldValue==null? "": ((DynamicObject)oldValue).getPkValue().toString());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        // Registers the applicability-condition field as clickable so that click() can open the
        // condition editor for it.
        this.addClickListeners(new String[]{"e_applcondition"});
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control c = (Control) evt.getSource();
        String key = c.getKey();
        int index = 0;
        switch (key) {
            case "e_applcondition":
                index = this.getModel().getEntryCurrentRowIndex("entryentity");
                // The field tree is rebuilt into the page cache under "e_datafilter" on every
                // click and then passed straight on to the dialog.
                fillFields("e_datafilter", ExpressionType.Condition, false, null);
                showConditionForm(index, "e_datafilter", getPageCache().get("e_datafilter"));
                break;
            default:
                break;
        }
    }

    /**
     * Opens the am_applcondition dialog modally with the row's current formula JSON, the
     * cas_paybill field tree, the disabled fields and the built-in functions. The close callback's
     * action id is sourceCtrlKey, which closedCallBack matches in order to save the result.
     */
    private void showConditionForm(int rowIndex, String sourceCtrlKey, String fieldNodes) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("am_applcondition");
        // 传入公式
        String conditionJson = (String) getModel().getValue(sourceCtrlKey + "_TAG", rowIndex);
        showParameter.getCustomParams().put("formula", conditionJson);
        String entity = "cas_paybill";
        showParameter.getCustomParams().put("entitynumber", entity);
        // 传入树
        showParameter.getCustomParams().put("treenodes", fieldNodes);
        // 传入禁用列表
        showParameter.setCustomParam(NON_FIELDS, getPageCache().get(NON_FIELDS));
        // 传入内置函数
        String funcsXML = getPageCache().get("functiontypes");
        // The function-type XML is serialized only once per page and reused from the cache on
        // later opens.
        if (StringUtils.isBlank(funcsXML)) {
            FunctionTypes functionTypes = FunctionTypes.get();
            funcsXML = FunctionTypes.serializeToXML(functionTypes);
            getPageCache().put("functiontypes", funcsXML);
        }
        showParameter.getCustomParams().put("functiontypes", funcsXML);
        showParameter.setCloseCallBack(new CloseCallBack(this, sourceCtrlKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        if ("e_datafilter".equals(actionId)) {
            // The field key serves both as the expression field and as the description field, so
            // "e_datafilter" is cleared when the condition is removed.
            receiveExpressionSet(e, "entryentity", "e_datafilter", "e_datafilter");
        }
    }

    private void receiveExpressionSet(ClosedCallBackEvent closedCallBackEvent, String entityKey, String expressionFldKey, String descFldKey) {
        // Null return data (the dialog closed without a result) leaves every field unchanged.
        if (closedCallBackEvent.getReturnData() != null) {
            String condJson = (String) closedCallBackEvent.getReturnData();
            // The row is read again as the current entry row when the dialog closes, rather than
            // carried over from the click.
            int row = this.getModel().getEntryCurrentRowIndex(entityKey);
            // A blank result clears the description field, the stored JSON and the displayed
            // condition text on that row.
            if (StringUtils.isBlank(condJson)) {
                this.getModel().setValue(descFldKey, "", row);
                this.getModel().setValue(expressionFldKey + "_TAG", "", row);
                this.getModel().setValue("e_applcondition", "", row);
            } else {
                CRCondition filterObj = SerializationUtils.fromJsonString(condJson, CRCondition.class);
                this.getModel().setValue(expressionFldKey + "_TAG", condJson, row);
                String desp = "";
                // The readable text comes from the condition's translated expression; if it is
                // only whitespace, the displayed text becomes "".
                if (StringUtils.isNotEmpty(filterObj.getExprTran().trim())) {
                    desp = filterObj.getExprTran();
                }

                // Longer text is cut to its first 1024 characters; e.g. a 1500-character
                // description keeps characters 0–1023.
                if (desp.length() > 1024) {
                    desp = desp.substring(0, 1024);
                }
                this.getModel().setValue("e_applcondition", desp, row);
            }
        }
    }

    /**
     * Builds the field tree of the source entity for the given expression type, serializes it to
     * JSON and caches it under key, or caches "" when the metadata is missing. It also merges that
     * entity's non-selectable fields into the cached NON_FIELDS set.
     */
    private void fillFields(String key, ExpressionType type, boolean readChildEntity, Class<?> cls) {
        MainEntityType srcMainET = readSrcMainET();
        if (srcMainET == null) {
            this.getPageCache().put(key, "");
        } else {
            EntityFieldTreeOption option = EntityFieldTreeOption.create();
            option.setEntityType(srcMainET);
            option.setReadEntryEntity(readChildEntity);
            option.setExprType(type);
            option.setFieldType(cls);
            EntityFieldTreeResult result = EntityTreeUtil.getEntityFieldNodes(option);
            TreeNode tree = EntityTreeUtil.buildBillTree(result.getNodes());
            String toJson = SerializationUtils.toJsonString(tree);
            this.getPageCache().put(key, toJson);
            // 禁用列表
            String nonFdStr = getPageCache().get(NON_FIELDS);
            if (nonFdStr != null) {
                // The cached set is merged with the new result, so NON_FIELDS keeps growing across
                // calls and never drops an earlier entry.
                Set<String> nonSet = (Set<String>) SerializationUtils.fromJsonString(nonFdStr, Set.class);
                nonSet.addAll(result.getNonFields());
                this.getPageCache().put(NON_FIELDS, SerializationUtils.toJsonString(nonSet));
            } else {
                this.getPageCache().put(NON_FIELDS, SerializationUtils.toJsonString(result.getNonFields()));
            }
        }
    }

    private MainEntityType readSrcMainET() {
        // The same entity number, cas_paybill, is passed to the dialog as entitynumber, so the
        // tree and the editor describe one entity.
        return EntityMetadataCache.getDataEntityType("cas_paybill");
    }
}
