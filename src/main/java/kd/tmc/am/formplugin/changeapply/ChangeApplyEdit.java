/*
 * Drives the edit form of a bank-account change application. The user lists one or more accounts
 * in entryentity2, and each entryentity row names one field of am_accountbank to change, with its
 * current value and a new value. afterCreateNewData fills the account rows from a launch
 * parameter. afterBindData builds the list of changeable fields from the change config, cut down
 * by account type and by the mix of electronic-payment accounts. Choosing a field runs
 * fieldChange, which resets the row and loads the before-value. Clicking the after-value opens an
 * F7 list, a tip, or the am_changeapply_cdv modal, whose result returns through closedCallBack;
 * propertyChanged then keeps the display-name columns and the validation messages in step.
 */
package kd.tmc.am.formplugin.changeapply;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.ItemClassEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.tmc.am.common.enums.AmPropertyTypeEnum;
import kd.tmc.am.common.helper.AccountBankHelper;
import kd.tmc.am.common.helper.AmParameterHelper;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.helper.ExpressionFromHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.ebservice.data.EBGetLoginListResult;
import kd.tmc.service.servicehlper.BankServiceHelper;

/**
 * The plugin keeps no instance fields beyond constants. Its working state lives in the bill model,
 * the view and the page cache, where initBankVersionBox stores the bank login result under
 * "EBGetLoginListResult" and initBankAcctTypes reads it back.
 */
public class ChangeApplyEdit extends AbstractBillPlugIn {

    private static final Log LOGGER = LogFactory.getLog(ChangeApplyEdit.class);
    /**
     * Entity key of the change configuration. getFields loads it with no filter and reads only the
     * first record's showfields text.
     */
    private static final String AM_CHANGEAPPLY_CONFIG = "am_changeapply_config";
    /**
     * Field keys passed to ExpressionFromHelper.getFieldColumn to be left out of the
     * changeable-field list. This list is used when the header account's finorgtype is not "1", or
     * when no header account is set.
     */
    private static final String[] HIDE_FIELDS = {"sourcedata", "modifier", "netbank", "number", "scorg", "sourcebillid", "authquerpt", "acctstatus", "status", "modifytime", "financialchapter", "ismulcurrency", "createtime", "creator", "inneracct", "org", "bankaccountnumber", "closereason", "bitindex", "srcindex", "finorgtype", "commonseal", "legalperson"};
    /**
     * Holds every key in HIDE_FIELDS plus the bank, currency and bank-interface fields. It is used
     * only when the header account's finorgtype is "1", so those extra fields are never offered
     * for that account type.
     */
    private static final String[] HIDE_INNER_FIELDS = {"sourcedata", "modifier", "netbank", "number", "scorg", "sourcebillid", "authquerpt", "acctstatus", "status", "modifytime", "financialchapter", "ismulcurrency", "createtime", "creator", "inneracct", "org", "bankaccountnumber", "closereason", "bitindex", "srcindex", "finorgtype", "commonseal", "legalperson","isopenbank","bankfunc","currencyname","issetbankinterface","noopenbeireason","defaultcurrency","currency","bankinterface","enable","bank","noopenlinereason"};

    @Override
    public void registerListener(EventObject e) {
        // Three controls are wired, but click() acts only on e_afterchange and e_afterchangename;
        // a click on e_beforechange passes through with no effect.
        addClickListeners("e_beforechange", "e_afterchange", "e_afterchangename");
        // The F7 listener is registered once here, but its filter is built each time the list
        // opens, so it reads whatever is in the first account row at that moment.
        initSettleAcct();
    }

    /**
     * 账户用途F7：开启参数“isselectend”时只允许选择末级节点
     */
    private void initAcctPurpose(ItemClassEdit basedataProp) {
        // The company comes from the header accountbank, not from the entry rows. When the company
        // is empty or the isselectend parameter is off, no listener is added and the F7 lists
        // every node.
        DynamicObject bankAcct = getModel().getDataEntity(true).getDynamicObject("accountbank");
        DynamicObject company = bankAcct.getDynamicObject("company");
        if (EmptyUtil.isEmpty(company)) {
            return;
        }
        boolean isShowEnd = AmParameterHelper.getAppBoolParameter(company.getLong("id"), "isselectend");
        if (!isShowEnd) {
            return;
        }
        // Runs only when click() handles an acctproperty row. It narrows the purpose list to
        // records whose isleaf is "1".
        basedataProp.addBeforeF7SelectListener((BeforeF7SelectEvent beforeF7SelectEvent) -> {
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            QFilter qFilter = new QFilter("isleaf", "=", "1");
            showParameter.getListFilterParameter().setFilter(qFilter);
        });
    }

    /**
     * 代理币种F7：优先取变更后的币种，否则取各银行账户币种的交集
     */

    private void initProxyCurrencyF7(ItemClassEdit baseDataProp) {
        // Builds the allowed currency ids once, when the button is clicked, and the lambda below
        // captures that list. Rows changed after the click do not affect an F7 that is already
        // open.
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DynamicObjectCollection entryEntity2 = dataEntity.getDynamicObjectCollection("entryentity2");
        List<Object> currencyList = new ArrayList<>(10);
        DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection("entryentity");
        List<Object> changeCurrencies = new ArrayList<>(10);
        // Pending currency changes take precedence. Every entryentity row whose changed field is
        // "currency" adds the ids selected in its e_currency multi-select.
        if (entryEntity != null && entryEntity.size() > 0) {
            for (DynamicObject entry : entryEntity) {
                if ("currency".equals(entry.getString("e_changefield"))) {
                    DynamicObjectCollection eCurrencies = entry.getDynamicObjectCollection("e_currency");
                    if (eCurrencies != null && eCurrencies.size() > 0) {
                        for (DynamicObject data : eCurrencies) {
                            DynamicObject obj = data.getDynamicObject("fbasedataid");
                            if (!EmptyUtil.isEmpty(obj)) {
                                changeCurrencies.add(obj.getPkValue());
                            }
                        }
                    }
                }
            }
        }
        // Example: if a row changes currency to {CNY, USD}, the proxy-currency F7 offers exactly
        // CNY and USD, whatever the accounts currently hold.
        if (changeCurrencies.size() > 0) {
            currencyList.addAll(changeCurrencies);
        } else {
            //获取银行账户下的币种
            if (entryEntity2 != null && entryEntity2.size() > 0) {
                // Intersects the currencies of every account row. When the running list is empty,
                // the next account's ids are added; otherwise retainAll keeps only the shared
                // ones. Example: account A {CNY, USD} and account B {USD, HKD} give {USD}.
                // Accounts with no currencies are skipped.
                for (DynamicObject entry : entryEntity2) {
                    DynamicObject eAccountBank = entry.getDynamicObject("e_accountbank");
                    if (eAccountBank != null) {
                        DynamicObjectCollection acctCurrencies = eAccountBank.getDynamicObjectCollection("currency");
                        List<Object> entryCur = new ArrayList<>(10);
                        if (acctCurrencies != null && acctCurrencies.size() > 0) {
                            for (DynamicObject data : acctCurrencies) {
                                DynamicObject obj = data.getDynamicObject("fbasedataid");
                                if (!EmptyUtil.isEmpty(obj)) {
                                    entryCur.add(obj.getPkValue());
                                }
                            }
                            if (currencyList.size() > 0) {
                                currencyList.retainAll(entryCur);
                            } else {
                                currencyList.addAll(entryCur);
                            }
                        }
                    }
                }
            }
        }
        // When no currency was found, currencyList is empty and the filter is "id in" an empty
        // array.
        baseDataProp.addBeforeF7SelectListener((BeforeF7SelectEvent beforeF7SelectEvent) -> {
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            QFilter qFilter = new QFilter("id", "in", currencyList.toArray());
            showParameter.getListFilterParameter().setFilter(qFilter);
        });
    }


    /**
     * 关联结算账户F7：排除清算中心账户、已销户账户、电子支付账户及已关联的账户
     */
	private void initSettleAcct() {
		// The relatedsettleacct field is offered only when entryentity2 has a single row, because
		// dealElecPayment removes it otherwise. For that reason reading row 0 below covers the
		// account being changed.
		BasedataEdit settleAcctF7 = this.getControl("e_relatedsettleacct");
		settleAcctF7.addBeforeF7SelectListener((BeforeF7SelectEvent beforeF7SelectEvent) -> {
			ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
			// The base filter drops clearing-house accounts, closed accounts and
			// electronic-payment accounts from the candidate settlement accounts.
			QFilter qFilter = new QFilter("finorgtype", "!=", FinOrgTypeEnum.CLEARINGHOUSE.getValue());
			qFilter.and("acctstatus", "!=", BankAcctStatusEnum.CLOSED.getValue());
			qFilter.and("iselecpayment", "!=", true);
            DynamicObjectCollection accountEntryEntities = this.getModel().getEntryEntity("entryentity2");
            DynamicObject bankAcct  = accountEntryEntities.get(0).getDynamicObject("e_accountbank");
            // Ids returned by the helper for this account are also excluded, so accounts it
            // reports are not offered again.
            Set<Long> acctSet = AccountBankHelper.getElecPaymentRelatedAcctIds(bankAcct.getLong("id"));
            qFilter.and("id", "not in", acctSet);
			showParameter.getListFilterParameter().setFilter(qFilter);
		});
	}

    /**
     * 去掉 数据修改，关闭时，提示保存页面
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Switches off the data-change check on close, so leaving the form never asks the user to
        // save.
        e.setCheckDataChange(false);
    }

    /**
     * 根据传入的银行账户参数自动填充账户分录
     */
    @Override
    public void afterCreateNewData(EventObject e) {

        IBillModel model = (IBillModel) this.getModel();
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();

        // The "accountbank" custom parameter is read as JSON array text of account ids. When it is
        // absent, null is parsed and the null or empty check below skips all prefilling.
        List<Object> bankAcctIds = JSONArray.parseArray(customParams.get("accountbank") == null ? null : customParams.get("accountbank").toString(), Object.class);
        if (bankAcctIds != null && bankAcctIds.size() > 0) {
            for (Object bankAcctId : bankAcctIds) {
                // Adds one entryentity2 row per id, in the order given, and sets its account.
                int rowIndex = this.getModel().createNewEntryRow("entryentity2");
                this.getModel().setValue("e_accountbank", bankAcctId, rowIndex);
            }
            // The header account is the first id. The company is then read back from that model
            // value, so this line must run before the next one.
            model.setValue("accountbank", bankAcctIds.get(0));
            model.setValue("company", ((DynamicObject) this.getModel().getValue("accountbank")).getDynamicObject("company").getPkValue());
            this.getView().updateView("entryentity2");
        }
    }

    /**
     * Rebuilds the change-field dropdown on every data bind, so the offered fields follow the
     * current header account and account rows.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        initBillBusinessFieldComboEditControl();
    }

    /**
     * 初始化变更字段下拉项，不包含closedate、createorg
     */
    private void initBillBusinessFieldComboEditControl() {
        // Builds the e_changefield items as field key to caption. The items are taken from the
        // allowed-field map after dealElecPayment has removed account-dependent fields.
        ComboEdit businessBillComboEdit = this.getControl("e_changefield");
        Map<String, LocaleString> fieldColumn = getFields();
        // Mutates the map in place. getFields returns a mutable HashMap in every path, including
        // the empty one.
        dealElecPayment(fieldColumn);
        // 银行账号字段展示
        List<ComboItem> businessBillComboItemList = new ArrayList<>(fieldColumn.size());
        for (Map.Entry<String, LocaleString> entry : fieldColumn.entrySet()) {
            LocaleString displayName = entry.getValue();
            String key = entry.getKey();

            // closedate and createorg are never offered, even when the config lists them.
            if("closedate".equals(key) || "createorg".equals(key)){
                continue;
            }

            ComboItem comboItem = new ComboItem();

            // These two keys get fixed localized captions in place of the metadata display name.
            if ("managecurrency".equals(key)) {
                comboItem.setCaption(new LocaleString(ResManager.loadKDString("账户管理费币种", "ChangeApplyEdit_0", "tmc-am-formplugin", new Object[0])));
                comboItem.setValue(key);
            } else if ("acctmanageamt".equals(key)) {
                comboItem.setCaption(new LocaleString(ResManager.loadKDString("账户管理费金额", "ChangeApplyEdit_1", "tmc-am-formplugin", new Object[0])));
                comboItem.setValue(key);
            }else {
                comboItem.setCaption(displayName);

                comboItem.setValue(key);
            }
            businessBillComboItemList.add(comboItem);
        }
        businessBillComboEdit.setComboItems(businessBillComboItemList);
    }

    /**
     * 获取配置中允许变更的字段
     */
    private Map<String, LocaleString> getFields() {
        // Returns the account fields that are both present in the metadata list, after hidden keys
        // are removed, and named in the config. An empty map means no changeable fields.
        String businessBill = "am_accountbank";
        DynamicObject[] showFieldDys = TmcDataServiceHelper.load(AM_CHANGEAPPLY_CONFIG,
                "id,billno,showfields,company", null);
        if (showFieldDys.length > 0) {
            DynamicObject showFieldDy = showFieldDys[0];
            String showFieldStr = showFieldDy.getString("showfields");
            // showfields holds comma-separated keys, and empty pieces are dropped. Example:
            // "bank,,currency" becomes {bank, currency}.
            Set<String> keySet = Arrays.stream(showFieldStr.split(","))
                    .filter(StringUtils::isNotEmpty)
                    .collect(Collectors.toSet());

            DynamicObject accountBank = getModel().getDataEntity(true).getDynamicObject("accountbank");
            if (accountBank != null) {
                // 1:内部账户
                if ("1".equals(accountBank.getString("finorgtype"))) {
                    Map<String, LocaleString> fieldColumn = ExpressionFromHelper
                            .getFieldColumn(businessBill, false, true, HIDE_INNER_FIELDS);

                    return fieldColumn.entrySet().stream()
                            .filter(entry -> keySet.contains(entry.getKey()))
                            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
                } else {
                    Map<String, LocaleString> fieldColumn = ExpressionFromHelper
                            .getFieldColumn(businessBill, false, true, HIDE_FIELDS);
                    return fieldColumn.entrySet().stream()
                            .filter(entry -> keySet.contains(entry.getKey()))
                            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
                }
            } else {
                Map<String, LocaleString> fieldColumn = ExpressionFromHelper
                        .getFieldColumn(businessBill, false, true, HIDE_FIELDS);
                return fieldColumn.entrySet().stream()
                        .filter(entry -> keySet.contains(entry.getKey()))
                        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
            }
        }
        // No config record exists, so the dropdown ends up empty.
        return new HashMap<>(1);
    }


    /**
     * 展开默认值赋值框
     */
    @Override
    public void click(EventObject evt) {
        // Opens the editor for the after-value of the current entryentity row. The kind of editor
        // depends on the metadata type of the field chosen in e_changefield.
        String btnKey = ((Control) evt.getSource()).getKey();
        if ("e_afterchange".equals(btnKey) || "e_afterchangename".equals(btnKey)) {
            int row = getModel().getEntryCurrentRowIndex("entryentity");
            MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("am_accountbank");
            Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
            // e_changefield holds an am_accountbank field key. If no field is chosen, the lookup
            // yields null, no branch matches, and nothing opens.
            String fieldName = (String) getModel().getValue("e_changefield", row);
            IDataEntityProperty property = allFields.get(fieldName);
            // A single base-data field is picked through the shared e_basedata control. Its
            // selection is handled by the e_basedata case in propertyChanged, which writes the
            // name into e_afterchange.
            if (property instanceof BasedataProp) {
                ItemClassEdit baseData = this.getControl("e_basedata");

                // Only account purpose and proxy currency get extra F7 filters. Each call adds
                // another listener to the shared control before it opens.
                if ("acctproperty".equals(fieldName)) {
                    initAcctPurpose(baseData);
                } else if ("proxycurrency".equals(fieldName)) {
                    initProxyCurrencyF7(baseData);
                }
                baseData.click();
            } else if (property instanceof TextProp) {
                getView().showTipNotification(ResManager.loadKDString("文本类型请直接输入", "ChangeApplyEdit_2", "tmc-am-formplugin", new Object[0]));
            } else if (property instanceof MulBasedataProp) {
                if ("currency".equals(fieldName)) {
                    MulBasedataEdit baseData = this.getControl("e_currency");
                    baseData.click();
                } else if ("settlementtype".equals(fieldName)) {
                    MulBasedataEdit baseData = this.getControl("e_settlementtype");
                    baseData.click();
                } else if ("multigoods".equals(fieldName)) {
                    MulBasedataEdit baseData = this.getControl("multigoods");
                    baseData.click();
                } else if ("relatedsettleacct".equals(fieldName)) {
                    MulBasedataEdit baseData = this.getControl("e_relatedsettleacct");
                    baseData.click();
                }
            } else if ((property instanceof ComboProp || property instanceof DateProp || property instanceof BooleanProp) || property instanceof AmountProp) {
                // The bank-interface options are reloaded from the bank service before the modal
                // is built, so its option text reflects the current account.
                if ("bankinterface".equals(fieldName)) {
                    ((ComboProp) property).setComboItems(initBankVersionBox(true));
                }
                FormShowParameter parameter = createComBoxDefaultValue(row, property, fieldName);
                this.getView().showForm(parameter);
            }
        }
    }

    /**
     * @description 创建默认值弹框
     */
    private FormShowParameter createComBoxDefaultValue(int row, IDataEntityProperty property, String fieldName) {
        // Packs three custom parameters for the modal: propType tells it which editor to show,
        // comBoxValue holds the options or the seed text, and defaultValue holds the preselected
        // value.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("am_changeapply_cdv");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        String propType = null;
        String comBoxValue = null;
        if (property instanceof BooleanProp) {
            // Boolean options use the same "value:caption" comma list format as combo options.
            // initChangeName parses this same resource to turn "true" or "false" into a caption.
            comBoxValue = ResManager.loadKDString("true:是,false:否", "CrossTranTypeEdit_1", "tmc-bei-formplugin", new Object[0]);
            propType = AmPropertyTypeEnum.BOOLEAN_PROP.getValue();
        } else if (property instanceof ComboProp) {
            if (((ComboProp) property).getComboItems().size() > 0) {
                // Example: items (1, Open) and (2, Closed) give "1:Open,2:Closed".
                comBoxValue = StringUtils.join(((ComboProp) property).getComboItems().stream().map(o -> {
                    return o.getValue() + ":" + o.getName();
                }).toArray(), ",");
                // bebankfunc and bankfunc allow several values, so the modal is told to show a
                // multi-select. Other combos get single choice.
                if (!"bebankfunc".equals(fieldName) && !"bankfunc".equals(fieldName)) {
                    propType = AmPropertyTypeEnum.COM_BOX_PROP.getValue();
                } else {
                    propType = AmPropertyTypeEnum.MUL_COM_BOX_PROP.getValue();
                }
            } else {
                // With no items, an empty option list is sent but the combo editor type is kept.
                comBoxValue = "";
                propType = AmPropertyTypeEnum.COM_BOX_PROP.getValue();
            }
        } else if (property instanceof DateProp) {
            // 已经无法判断是日期还是日期时间了 统一处理
            comBoxValue = (String) getModel().getValue("e_beforechange", row);
            propType = AmPropertyTypeEnum.DATE_PROP.getValue();
        } else if (property instanceof AmountProp) {
            // Amounts pass the current before-value text as the seed value.
            comBoxValue = (String) getModel().getValue("e_beforechange", row);
            propType = AmPropertyTypeEnum.AMOUNT_PROP.getValue();
        }
        parameter.setCustomParam("propType", propType);
        parameter.setCustomParam("comBoxValue", comBoxValue);
        // For bankinterface with no before-value, the default is guessed from the account's bank.
        // The first item whose caption contains the trimmed keyword is preselected. With no
        // keyword or no match, defaultValue is not set.
        if (property instanceof ComboProp && ((ComboProp) property).getComboItems().size() > 0 && "bankinterface".equals(fieldName) && ObjectUtils.isEmpty(getModel().getValue("e_beforechange", row))) {
            String keyword = getKeyword((DynamicObject) getModel().getValue("accountbank"));
            LOGGER.info("createComBoxDefaultValue getKeyword is {}", keyword);
            List<ValueMapItem> keywordMatchList = ((ComboProp) property).getComboItems().stream().filter(o -> {
                return keyword != null && o.getName().getLocaleValue().contains(keyword.trim());
            }).collect(Collectors.toList());
            LOGGER.info("createComBoxDefaultValue keywordMatchList.size is {}", keywordMatchList.size());
            if (keyword != null && keywordMatchList.size() > 0) {
                parameter.setCustomParam("defaultValue", keywordMatchList.get(0).getValue());
            }
        } else {
            // In every other case the modal preselects the current before-value.
            parameter.setCustomParam("defaultValue", getModel().getValue("e_beforechange", row));
        }
        parameter.setCloseCallBack(new CloseCallBack(this, "defaultvalue"));
        return parameter;
    }

    /**
     * @description 获取匹配标签
     */
    private String getKeyword(DynamicObject bankAcct) {
        // Builds the text used to match bank-interface captions. It returns null when the account
        // has no bank, or when a type "0" bank has no bank category.
        String keyword = null;
        DynamicObject finOrg = bankAcct.getDynamicObject("bank");
        if (finOrg != null) {
            String finOrgType = bankAcct.getString("finorgtype");
            // 金融机构类型为0时从开户行的银行类别中取关键字
            if (finOrgType.equals("0")) {
                // For finorgtype "0", the full bd_finorginfo record is loaded because the bank
                // object on the account does not carry bank_cate here; the category name becomes
                // the keyword.
                DynamicObject finOrgDb = TmcDataServiceHelper.loadSingle(finOrg.getPkValue(), "bd_finorginfo");
                DynamicObject bankCate = finOrgDb.getDynamicObject("bank_cate");
                if (bankCate != null) {
                    keyword = bankCate.getString("name");
                }
            } else {
                // 其它情况直接取开户行名称
                keyword = finOrg.getString("name");
            }
        }
        LOGGER.info("getKeyword is {}", keyword);
        return keyword;
    }

    /**
     * 按照银行组织获取版本号类别列表
     */
    private List<ValueMapItem> initBankVersionBox(boolean isShowMsg) {
        // Returns bank-interface options as code to "name  code" items. Any exception yields an
        // empty list.
        List<ValueMapItem> bankVersionItems = new ArrayList<>(0);
        try {
            DynamicObject accountbank = this.getModel().getDataEntity(true).getDynamicObject("accountbank");
            DynamicObject finOrg = accountbank.getDynamicObject("bank");
            // 从数据库中重新加载开户行
            finOrg = BusinessDataServiceHelper.loadSingle(finOrg.getPkValue(),
                    finOrg.getDynamicObjectType().getName(), "id,name,number,bank_cate");
            accountbank.set("bank", finOrg);
            EBGetLoginListResult loginListResult = BankServiceHelper.getLoginListResult(accountbank);
            Map<String, String> bankVersionMap = loginListResult.getLoginMap();
            // The whole result is cached as JSON so initBankAcctTypes can reuse it without calling
            // the bank service again.
            this.getView().getPageCache().put("EBGetLoginListResult", JSON.toJSONString(loginListResult));
            if (null != bankVersionMap) {
                LOGGER.info("initBankVersionBox bankVersionMap.size is {},bankVersionMap = {}", bankVersionMap.size(), bankVersionMap.toString());
                // Electronic-payment accounts keep only login codes containing "ECNY", and other
                // accounts drop those codes. Keys are gathered first and removed afterwards so the
                // map is not changed while its key set is being iterated.
                if (Boolean.TRUE.equals(accountbank.getBoolean("iselecpayment"))) {
                    List<String> bankVersionList = new ArrayList<>(10);
                    for (String key : bankVersionMap.keySet()) {
                        if (!key.contains("ECNY")) {
                            bankVersionList.add(key);
                        }
                    }
                    bankVersionList.forEach(bankVersionMap::remove);
                } else  {
                    List<String> bankVersionList = new ArrayList<>(10);
                    for (String key : bankVersionMap.keySet()) {
                        if (key.contains("ECNY")) {
                            bankVersionList.add(key);
                        }
                    }
                    bankVersionList.forEach(bankVersionMap::remove);
                }
                for (Map.Entry<String, String> entry : bankVersionMap.entrySet()) {
                    // 下拉框显示为：名称 + 两个空格 + 编码
                    ValueMapItem item = new ValueMapItem(null, entry.getKey(), new LocaleString(entry.getValue() + "  " + entry.getKey()));
                    bankVersionItems.add(item);
                }
            }
        } catch (Exception e) {
            // Both callers pass true, so a failed bank call shows its message and the field gets
            // no options.
            if (isShowMsg) {
                this.getView().showErrorNotification(e.getMessage());
            }
        }
        LOGGER.info("initBankVersionBox bankVersionItems.size is {}", bankVersionItems.size());
        return bankVersionItems;
    }

    /**
     * 按照银行接口获取账户类型下拉项
     */
    public List<ValueMapItem> initBankAcctTypes(){
        // Lists account-type options for the bank interface in effect. That interface is the
        // pending after-value of a bankinterface row if there is one, otherwise the account's
        // stored interface.
        List<ValueMapItem> bankTypeItems = new ArrayList<>(2);
        String pageCacheStr = this.getView().getPageCache().get("EBGetLoginListResult");
        EBGetLoginListResult loginListResult = new EBGetLoginListResult();
        DynamicObject accountBank = this.getModel().getDataEntity(true).getDynamicObject("accountbank");
        // Reloads the full account record because the stored bankinterface is read from it further
        // down.
        accountBank = BusinessDataServiceHelper.loadSingle(accountBank.getPkValue(), accountBank.getDynamicObjectType().getName());
        // When the page cache is empty, the bank service is called directly; otherwise the result
        // cached by initBankVersionBox is reused.
        if (EmptyUtil.isEmpty(pageCacheStr)) {
            loginListResult = BankServiceHelper.getLoginListResult(accountBank);
        } else {
            loginListResult = JSON.parseObject(pageCacheStr, EBGetLoginListResult.class);
        }
        Map<String, Map<String,String>> bankAccTypeMap = loginListResult.getBankAccTypeMap();
        if (null != bankAccTypeMap) {
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            String bankInterFaceValue = "";
            // If several rows change bankinterface, the last row with a non-null after-value wins.
            if (entryEntity != null && entryEntity.size() > 0) {
                for (DynamicObject entry : entryEntity) {
                    if ("bankinterface".equals(entry.getString("e_changefield"))) {
                        if (entry.getString("e_afterchange") != null) {
                            bankInterFaceValue = entry.getString("e_afterchange");
                        }
                    }
                }
            }

            if (EmptyUtil.isEmpty(bankInterFaceValue)) {
                bankInterFaceValue = accountBank.getString("bankinterface");
            }

            // The outer map is keyed by interface code, and the inner map holds type code to
            // caption. An unknown code gives no options.
            Map<String, String> stringMap = bankAccTypeMap.get(bankInterFaceValue);
            if (null != stringMap) {
                for (Map.Entry<String, String> entry : stringMap.entrySet()) {
                    ValueMapItem item = new ValueMapItem(null, entry.getKey(), new LocaleString(entry.getValue()));
                    bankTypeItems.add(item);
                }
            }
        }
        return bankTypeItems;
    }


    /**
     * 关闭弹框，赋值
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Only results from the default-value modal are handled here.
        if ("defaultvalue".equals(closedCallBackEvent.getActionId())) {
            String returnData = (String) closedCallBackEvent.getReturnData();
            // A blank result, such as a cancelled modal, leaves the row as it was.
            if (StringUtils.isNotBlank(returnData)) {
                int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
                // Writes to the row that is current when the modal closes. Setting e_afterchange
                // fires propertyChanged, which fills e_afterchangename.
                getModel().setValue("e_afterchange", returnData, entryCurrentRowIndex);
            }
        }

    }


    /**
     * 属性值改变事件
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the first change set entry is read, so the row, old value and new value come from
        // that one change.
        String key = e.getProperty().getName();
        int row = e.getChangeSet()[0].getRowIndex();
        Object oldValue = e.getChangeSet()[0].getOldValue();
        Object newValue = e.getChangeSet()[0].getNewValue();

        switch (key) {
            // 基础档案字段变化
            case "e_basedata":
                // A cleared e_basedata leaves e_afterchange unchanged. A selection copies the
                // record's name into e_afterchange, which then drives the name column.
                DynamicObject newValueDy = (DynamicObject) newValue;
                if (Objects.nonNull(newValueDy)) {
                    this.getModel().setValue("e_afterchange", newValueDy.get("name"), row);
                    this.getModel().setValue("e_basedata", newValueDy, row);
                }
                break;
            //变更字段：修改后清空变更前后的数据
            case "e_changefield":
                String oldValueStr = (String) oldValue;
                String newValueStr = (String) newValue;
                // Picking a different field resets the row and loads the field's current value, as
                // described in fieldChange.
                fieldChange(oldValueStr, newValueStr, row);
                break;
                // 基础资料多选
            case "e_currency":
            case "e_settlementtype":
                // Selected names are joined with the full-width semicolon, the separator the
                // currency check later splits on, and then shortened by subString50.
                DynamicObjectCollection newValueColl = (DynamicObjectCollection) newValue;
                String join = newValueColl.stream().map(c -> c.getDynamicObject("fbasedataid").getString("name"))
                        .collect(Collectors.joining("；"));
                join = subString50(join);
                this.getModel().setValue("e_afterchange", join);
                break;
            case "multigoods":
                DynamicObjectCollection goodsColl = (DynamicObjectCollection) newValue;
                // Goods rows use the goodsname attribute rather than name.
                String goodsName = goodsColl.stream().map(c -> c.getDynamicObject("fbasedataid").getString("goodsname"))
                        .collect(Collectors.joining("；"));
                goodsName = subString50(goodsName);
                this.getModel().setValue("e_afterchange", goodsName);
                break;
            case "e_relatedsettleacct":
                DynamicObjectCollection relatedAcct = (DynamicObjectCollection) newValue;
                // Settlement accounts are shown by their number rather than name.
                String acctName = relatedAcct.stream().map(c -> c.getDynamicObject("fbasedataid").getString("number"))
                        .collect(Collectors.joining("；"));
                acctName = subString50(acctName);
                this.getModel().setValue("e_afterchange", acctName);
                break;
            case "e_afterchange":
                // Every after-value change first refreshes e_afterchangename through
                // initChangeName, and then runs the field-specific checks below.
                String beforeChange = (String) this.getModel().getValue("e_beforechange", row);
                String fieldName = (String) this.getModel().getValue("e_changefield", row);
                String afterNewValueStr = (String) newValue;
                MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("am_accountbank");
                Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
                IDataEntityProperty property = allFields.get(fieldName);

                initChangeName(key, property, afterNewValueStr, row);

                // Currencies may only be added. The after-value is rebuilt from the full
                // e_currency selection, without the 50-character cut, and every before name must
                // still appear. Example: before "CNY；USD" and after "CNY；USD；HKD" passes, while
                // after "CNY；HKD" clears the value.
                if(StringUtils.isNotEmpty(beforeChange)&&StringUtils.isNotEmpty(afterNewValueStr)
                        &&property instanceof MulBasedataProp
                        &&"currency".equals(fieldName)){
                    DynamicObjectCollection eCurrency = (DynamicObjectCollection) this.getModel().getValue("e_currency", row);
                    afterNewValueStr = eCurrency.stream().map(c -> c.getDynamicObject("fbasedataid").getString("name"))
                            .collect(Collectors.joining("；"));
                    boolean isAll = containArray(beforeChange.split("；"), afterNewValueStr.split("；"));
                    if (!isAll) {
                        this.getView().showTipNotification(ResManager.loadKDString("只能增加币种，不能减少币种。", "ChangeApplyEdit_3", "tmc-am-formplugin", new Object[0]));
                        this.getModel().setValue("e_afterchange", null);
                    }
                }
                // 同一资金组织下已有其它默认收款户时，提示确认
                if ("true".equals(afterNewValueStr) && property instanceof BooleanProp && "isdefaultrec".equals(fieldName)) {
                    // Looks for other accounts in the same company that are not closed and already
                    // flagged as the default receiving account. The first match's number goes into
                    // the confirm text.
                    DynamicObject[] bankAcctRecs = BusinessDataServiceHelper.load("bd_accountbanks"
                            , "company,isdefaultpay,isdefaultrec,bankaccountnumber", new QFilter[]{new QFilter("id", "!=", ((DynamicObject) (this.getModel().getValue("accountbank"))).getPkValue()),
                                    new QFilter("company", "=", ((DynamicObject) (this.getModel().getValue("accountbank"))).getDynamicObject("company").getPkValue()),
                                    new QFilter("isdefaultrec", "=", Boolean.TRUE),
                                    new QFilter("acctstatus", "!=", "closed"),});
                    if (!ArrayUtils.isEmpty(bankAcctRecs)) {
                        // Declining this confirm is handled in confirmCallBack under the id
                        // "defaultrec", which resets the flag to false.
                        this.getView().showConfirm(
                                String.format(ResManager.loadKDString("当前资金组织已设置银行账号“%1$s”为默认收款户，请确认是否要变更银行账号“%2$s”做为默认收款户？", "ChangeApplyEdit_8", "tmc-am-formplugin", new Object[0])
                                        , new Object[]{bankAcctRecs[0].getString("bankaccountnumber")
                                                , ((DynamicObject) (this.getModel().getValue("accountbank"))).getString("bankaccountnumber")})
                                , MessageBoxOptions.OKCancel
                                , new ConfirmCallBackListener("defaultrec", this));
                    }
                }

                // 同一资金组织下已有其它默认付款户时，提示确认
                if ("true".equals(afterNewValueStr) && property instanceof BooleanProp && "isdefaultpay".equals(fieldName)) {
                    // Same check for the default paying flag, answered under the id "defaultpay".
                    DynamicObject[] bankAcctPays = BusinessDataServiceHelper.load("bd_accountbanks"
                            , "company,isdefaultpay,isdefaultrec,bankaccountnumber", new QFilter[]{new QFilter("id", "!=", ((DynamicObject) (this.getModel().getValue("accountbank"))).getPkValue()),
                                    new QFilter("company", "=", ((DynamicObject) (this.getModel().getValue("accountbank"))).getDynamicObject("company").getPkValue()),
                                    new QFilter("isdefaultpay", "=", Boolean.TRUE),
                                    new QFilter("acctstatus", "!=", "closed"),});
                    if (!ArrayUtils.isEmpty(bankAcctPays)) {
                        this.getView().showConfirm(
                                String.format(ResManager.loadKDString("当前资金组织已设置银行账号“%1$s”为默认付款户，请确认是否要变更银行账号“%2$s”做为默认付款户？", "ChangeApplyEdit_9", "tmc-am-formplugin", new Object[0])
                                        , new Object[]{bankAcctPays[0].getString("bankaccountnumber")
                                                , ((DynamicObject) (this.getModel().getValue("accountbank"))).getString("bankaccountnumber")})
                                , MessageBoxOptions.OKCancel
                                , new ConfirmCallBackListener("defaultpay", this));
                    }
                }
                break;
            case "e_beforechange":
                // Before-values only need their display name refreshed; no validation applies.
                String fieldNameBef = (String) this.getModel().getValue("e_changefield", row);
                String newValueBef = (String) e.getChangeSet()[0].getNewValue();
                MainEntityType dataEntityTypeBef = MetadataServiceHelper.getDataEntityType("am_accountbank");
                Map<String, IDataEntityProperty> allFieldBef = dataEntityTypeBef.getAllFields();
                IDataEntityProperty propertyBef = allFieldBef.get(fieldNameBef);

                initChangeName(key, propertyBef, newValueBef, row);
                break;
            case "applydate":
                // An apply date later than the current date is rejected and cleared. A cleared
                // date skips the check.
                Date currentDate = DateUtils.getCurrentDate();
                if (!EmptyUtil.isEmpty(newValue)) {
                    Date bizDate = (Date) newValue;
                    if (bizDate.after(currentDate)) {
                        this.getView().showTipNotification(ResManager.loadKDString("申请日期不能大于当前日期", "ChangeApplyEdit_4", "tmc-am-formplugin", new Object[0]));
                        this.getModel().setValue("applydate", null);
                    }
                }
                break;
            case "e_afterchangename":
                // Handles direct typing into the name column. Only text, integer and decimal
                // fields accept typed values; the typed text becomes the stored after-value.
                String fieldNameAft = (String) this.getModel().getValue("e_changefield", row);
                String newValueAft = (String) e.getChangeSet()[0].getNewValue();
                String oldValueAft = (String) e.getChangeSet()[0].getOldValue();
                MainEntityType dataEntityTypeAft = MetadataServiceHelper.getDataEntityType("am_accountbank");
                Map<String, IDataEntityProperty> allFieldAft = dataEntityTypeAft.getAllFields();
                IDataEntityProperty propertyAft = allFieldAft.get(fieldNameAft);
                Object afterchange = this.getModel().getValue("e_afterchange", row);

                //目前只支持文本类型的变更后数据录入
                if (propertyAft instanceof TextProp
                        || propertyAft instanceof IntegerProp
                        || propertyAft instanceof DecimalProp) {
                    // Written through the init bracket, so the typed text becomes the after-value
                    // without passing through the e_afterchange branch again.
                    setValWithoutDataChanged(this.getView(), "e_afterchange", newValueAft, row);
                } else {
                    //非文本类型不支持直接输入修改，并设置弹框不支持修改，且变更后清空
                    if (ObjectUtils.isEmpty(afterchange) && StringUtils.isNotEmpty(newValueAft)) {
                        this.getView().showTipNotification(ResManager.loadKDString("非文本类型不支持直接输入", "ChangeApplyEdit_6", "tmc-am-formplugin", new Object[0]));
                        setValWithoutDataChanged(this.getView(), "e_afterchangename", null, row);
                    } else if (!ObjectUtils.isEmpty(afterchange) && !StringUtils.equals(newValueAft, oldValueAft)) {
                        this.getView().showTipNotification(ResManager.loadKDString("非文本类型不支持直接输入", "ChangeApplyEdit_6", "tmc-am-formplugin", new Object[0]));
                        this.getModel().setValue("e_afterchange", null, row);
                    }
                }
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // The revert targets the current entryentity row, the same row whose e_afterchange raised
        // the confirm.
        int row = getModel().getEntryCurrentRowIndex("entryentity");
        String id = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult res = messageBoxClosedEvent.getResult();
        if (StringUtils.equals(id, "defaultrec")) {
            // Any answer other than Yes sets the flag back to false and its name to the localized
            // "no" caption. Yes keeps the true value already stored.
            if (!MessageBoxResult.Yes.equals(res)) {
                getModel().setValue("e_afterchange", Boolean.FALSE, row);
                getModel().setValue("e_afterchangename", ResManager.loadKDString("否", "ChangeApplyEdit_7", "tmc-bei-formplugin", new Object[0]), row);
            }
        }
        if (StringUtils.equals(id, "defaultpay")) {
            if (!MessageBoxResult.Yes.equals(res)) {
                getModel().setValue("e_afterchange", Boolean.FALSE, row);
                getModel().setValue("e_afterchangename", ResManager.loadKDString("否", "ChangeApplyEdit_7", "tmc-bei-formplugin", new Object[0]), row);
            }
        }
    }

    /**
     * Strings longer than 50 characters become their first 46 characters plus "...", 49 in all.
     * Example: a 60-character list shows 46 characters and then "...". Null and shorter strings
     * are returned unchanged.
     */
    private String subString50(String newValueName) {
        if (newValueName != null && newValueName.length() > 50) {
            newValueName = newValueName.substring(0, 46) + "...";
        }
        return newValueName;
    }

    /**
     * 变更字段：修改后清空变更前后的数据
     */
    private void fieldChange(String oldValue, String newValue, int row) {
        // Reloads the full account record from am_accountbank, so every field key offered in the
        // dropdown can be read from it.
        DynamicObject accountBank = (DynamicObject) this.getModel().getValue("accountbank");
        if (accountBank != null) {
            accountBank = BusinessDataServiceHelper.loadSingle(accountBank.getPkValue(), "am_accountbank");
        }
        // Without a header account, the row is not cleared and the user only gets a tip.
        if (ObjectUtils.isEmpty(accountBank)) {
            this.getView().showTipNotification(ResManager.loadKDString("银行账号不可为空", "ChangeApplyEdit_5", "tmc-am-formplugin", new Object[0]));
            return;
        }

        //如果selected为null，则清除行
        if (ObjectUtils.isEmpty(newValue)) {
            this.getModel().setValue("e_changefieldname", "", row);
            clearEntryRow(row);
        } else {
            // The row is reset before the equality check, so choosing the same field again still
            // leaves the row cleared and stops there.
            clearEntryRow(row);
            MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("am_accountbank");
            Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();

            if (newValue.equals(oldValue)) return;
            // Assumes the chosen key exists in the metadata, which holds for keys offered by the
            // dropdown.
            this.getModel().setValue("e_changefieldname", allFields.get(newValue).getDisplayName(), row);

            IDataEntityProperty property = allFields.get(newValue);
            if (property instanceof BasedataProp) {
                // e_basedatatype keeps the base entity id of the field. The before-value is shown
                // as a number for account entities and as a name otherwise.
                this.getModel().setValue("e_basedatatype", ((BasedataProp) property).getBaseEntityId(), row);
                this.getModel().setValue("e_beforechange", getBaseDataTypeName(((BasedataProp) property).getBaseEntityId(),accountBank.get(newValue)));
            } else if (property instanceof MulBasedataProp) {
                DynamicObjectCollection collection = accountBank.getDynamicObjectCollection(newValue);
                // Joined with the full-width semicolon so the currency rule in propertyChanged can
                // split the before-value the same way.
                String join = collection.stream().map(c -> c.getDynamicObject("fbasedataid").getString("name"))
                        .collect(Collectors.joining("；"));
                this.getModel().setValue("e_beforechange", join);
            } else if (property instanceof DateProp) {
                // Dates are stored as yyyy-MM-dd text whether the field is a date or a date-time;
                // a null date stays null.
                this.getModel().setValue("e_beforechange", accountBank.get(newValue) == null ? null : DateUtils.formatString((Date) accountBank.get(newValue), "yyyy-MM-dd"));
            } else if (property instanceof MulComboProp) {
                // Multi-combo values are stored raw, as the comma-separated codes that
                // initChangeName maps to captions.
                this.getModel().setValue("e_beforechange", accountBank.get(newValue), row);
            } else if (property instanceof ComboProp) {
                // Options for bankinterface and additionalproperty are loaded from the bank
                // service before the value is read, so the name lookup can find the captions.
                if ("bankinterface".equals(newValue)) {
                    ((ComboProp) property).setComboItems(initBankVersionBox(true));
                } else if ("additionalproperty".equals(newValue)) {
                 ((ComboProp) property).setComboItems(initBankAcctTypes());
                }
                this.getModel().setValue("e_beforechange", accountBank.get(newValue));
            } else if ((property instanceof TextProp
                    || property instanceof IntegerProp)) {
                this.getModel().setValue("e_beforechange", accountBank.get(newValue));
            } else if (property instanceof AmountProp) {
                // Amounts are rounded to two places half-up; a null amount becomes 0. Example:
                // 12.345 becomes 12.35.
                this.getModel().setValue("e_beforechange", accountBank.get(newValue) == null ? Integer.valueOf(0) : new BigDecimal(accountBank.get(newValue).toString()).setScale(2, RoundingMode.HALF_UP));
            } else if (property instanceof BooleanProp) {
                // Booleans are stored as text, which initChangeName matches against the "true" and
                // "false" keys of the boolean resource.
                this.getModel().setValue("e_beforechange", accountBank.getString(newValue), row);
            }
        }
    }

    /**
     * Gives the text shown for a base-data before-value. Account entities use their number and
     * other entities their name; a null value gives an empty string.
     */
    private Object getBaseDataTypeName(String baseEntityId, Object baseDataValue) {
        if (baseDataValue != null && ("bd_accountbanks".equals(baseEntityId) || "am_accountbank".equals(baseEntityId))) {
            return ((DynamicObject) baseDataValue).get("number");
        }
        if (baseDataValue != null) {
            return ((DynamicObject) baseDataValue).get("name");
        }

        return "";
    }

    /**
     * 根据变更前后的code获取对应的名称
     */
    private void initChangeName(String key, IDataEntityProperty property, String newValue, int row) {
        // Turns a stored code into its caption and writes it to the name column matching key,
        // either e_beforechange or e_afterchange. An empty value is passed through unchanged.
        String newValueName = null;
        if (StringUtils.isEmpty(newValue)) {
            newValueName = newValue;

        } else if (property instanceof MulComboProp) {
            // Splits the value on commas and collects the captions of matching items, in item
            // order. Example: value "a,c" with items a:X, b:Y, c:Z gives "X,Z". With no items, the
            // name stays null.
            if (((ComboProp) property).getComboItems().size() > 0) {
                String[] selectedNames = ((ComboProp) property).getComboItems().stream().filter(o -> {
                    return Arrays.asList(newValue.split((","))).contains(o.getValue());
                }).map(o -> {
                    return o.getName().getLocaleValue();
                }).toArray(c -> new String[c]);

                if (selectedNames != null) {
                    newValueName = String.join(",", selectedNames);
                } else {
                    newValueName = "";
                }
            }

        } else if (property instanceof ComboProp) {
            if (((ComboProp) property).getComboItems().size() > 0) {
                // A code with no matching item leaves the name null, which clears the name column.
                Optional<ValueMapItem> matchedItem = ((ComboProp) property).getComboItems().stream().filter(o -> o.getValue().equals(newValue)).findFirst();
                if (matchedItem.isPresent()) {
                    newValueName = matchedItem.get().getName().getLocaleValue();
                }
            }
        } else if (property instanceof BooleanProp) {
            // Reads the same "value:caption" resource used by createComBoxDefaultValue. Example:
            // "true" takes the caption paired with true.
            String comBoxValue = ResManager.loadKDString("true:是,false:否", "CrossTranTypeEdit_1", "tmc-bei-formplugin", new Object[0]);
            for (String value : comBoxValue.split(",")) {
                String[] kv = value.split(":");
                if (kv[0].equals(newValue)) {
                    newValueName = kv[1];
                }
            }
        } else {
            // Text, number, date, amount and base-data values are already readable and are shown
            // as they are.
            newValueName = newValue;
        }

        if ("e_beforechange".equals(key)) {
            setValWithoutDataChanged(this.getView(), "e_beforechangename", newValueName, row);
        } else if ("e_afterchange".equals(key)) {
            // After-names use the same 46-plus-"..." cut as subString50; before-names are not
            // shortened.
            if (newValueName != null && newValueName.length() > 50) {
                newValueName = newValueName.substring(0, 46) + "...";
            }
            setValWithoutDataChanged(this.getView(), "e_afterchangename", newValueName, row);
        }
    }

    /**
     * 设置值不影响数据包状态
     */
    private void setValWithoutDataChanged(IFormView view, String propName, Object value, int row) {
        // The change is made inside beginInit and endInit, and updateView refreshes that one cell
        // afterwards so the user sees it.
        view.getModel().beginInit();
        view.getModel().setValue(propName, value, row);
        view.getModel().endInit();
        view.updateView(propName, row);
    }

    /**
     * 清空分录行数据
     */
    private void clearEntryRow(int row) {
        // Resets every value column of the row but leaves e_changefield itself. Each setValue can
        // fire propertyChanged; for example, clearing e_afterchange also clears e_afterchangename
        // through initChangeName.
        this.getModel().setValue("e_beforechange", null, row);
        this.getModel().setValue("e_afterchange", null, row);
        this.getModel().setValue("e_reason", null, row);
        this.getModel().setValue("e_basedatatype", null, row);
        this.getModel().setValue("e_basedata", null, row);
        this.getModel().setValue("e_currency", null, row);
        this.getModel().setValue("e_settlementtype", null, row);
        this.getModel().setValue("e_relatedsettleacct", null, row);
        this.getModel().setValue("e_changefieldname", null, row);
    }

    /**
     * b是否包含了a的所有元素
     */
    private boolean containArray(String[] a, String[] b) {
        // Returns true when every element of a appears in b. Order and duplicates do not matter.
        // Example: a = [A, B], b = [B, C, A] gives true.
        return Arrays.asList(b).containsAll(Arrays.asList(a));
    }

    /**
     * 根据账户分录中账户是否为电子支付账户及账户行数，移除不允许变更的字段
     */
    private void dealElecPayment(Map<String, LocaleString> fieldColumn) {
        // iselecpayment is never offered as a changeable field.
        fieldColumn.remove("iselecpayment");
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity2");
        // Collects the distinct electronic-payment flags of the rows that have an account, so the
        // set holds one or two values. Rows with no account are ignored here, but they still count
        // in entryEntity.size().
        Set<Boolean> isElecPayment = entryEntity.stream().filter(entry -> entry.getDynamicObject("e_accountbank") != null).map(entry -> entry.getDynamicObject("e_accountbank").getBoolean("iselecpayment"))
                .collect(Collectors.toSet());
        // With no accounts yet, only iselecpayment has been removed.
        if (isElecPayment.isEmpty()) {
            return;
        }
        // With several account rows, relatedsettleacct is removed, matching initSettleAcct, which
        // reads only the first row.
        if (entryEntity.size() > 1) {
            fieldColumn.remove("relatedsettleacct");
            // Two distinct flags means normal and electronic-payment accounts are mixed, so both
            // groups of type-specific fields are removed along with currency, organisation and
            // company.
            if (isElecPayment.size() > 1) {
                // 既有普通账户，也有电子支付账户
                fieldColumn.remove("elecpaymenttype");
                fieldColumn.remove("elecpaymentlevel");
                fieldColumn.remove("issetbankinterface");
                fieldColumn.remove("bankfunc");
                fieldColumn.remove("bebankfunc");
                fieldColumn.remove("bankinterface");
                fieldColumn.remove("currency");
                fieldColumn.remove("defaultcurrency");
                fieldColumn.remove("openorg");
                fieldColumn.remove("company");
            } else if (Boolean.TRUE.equals(isElecPayment.iterator().next())) {
                // 账户均为电子支付账户
                fieldColumn.remove("currency");
                fieldColumn.remove("openorg");
                fieldColumn.remove("company");
            } else {
                // 账户都为普通账户
                fieldColumn.remove("elecpaymenttype");
                fieldColumn.remove("elecpaymentlevel");
            }
            // 以下为单行账户
        } else if (!Boolean.TRUE.equals(isElecPayment.iterator().next())) {
            // 普通账户，不显示关联结算账户
            fieldColumn.remove("relatedsettleacct");

            fieldColumn.remove("elecpaymenttype");
            fieldColumn.remove("elecpaymentlevel");

        } else {
            // 电子支付账户，展示关联结算账户，移除部分无关字段
            fieldColumn.remove("openorg");
            fieldColumn.remove("company");
            fieldColumn.remove("currency");
        }
    }
}
