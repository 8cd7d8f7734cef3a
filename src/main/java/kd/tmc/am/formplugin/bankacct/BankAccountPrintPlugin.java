/*
 * Builds the print data for a bank account. When the print data source is am_accountbank, it loads
 * the matching bd_accountbanks record and clones it into a copy of that record's type that also
 * carries each requested custom field as a string property. It then replaces the yes/no flags and
 * the style, type and status codes with display text, and hands back a single row.
 * customPrintDataEntities gathers the event's arguments and always replaces the event's data
 * entities with the list that combineData fills, so any other data source gets an empty list.
 */
package kd.tmc.am.formplugin.bankacct;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractPrintServicePlugin;
import kd.bos.entity.plugin.args.CustomPrintDataEntitiesArgs;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.common.enums.AcctStyleEnum;
import kd.tmc.fbp.common.enums.AcctTypeEnum;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;

/**
 * 功能描述: 银行账户 打印插件
 **/
public class BankAccountPrintPlugin extends AbstractPrintServicePlugin {

    /**
     * Print-service hook: the data entities it sets here are the rows the print uses.
     */
    @Override
    public void customPrintDataEntities(CustomPrintDataEntitiesArgs e) {
        // The base behaviour runs first; its entities are then discarded by the replacement below.
        super.customPrintDataEntities(e);
        List<DynamicObject> newDataEntities = new ArrayList<>();
        String dataSourceName = e.getDataSourceName();
        Object billId = e.getPKId();
        Set<String> customFields = e.getCustomFields();
        combineData(dataSourceName, billId, customFields, newDataEntities);
        // This is set even when combineData added nothing, which leaves the print with no rows.
        e.setDataEntities(newDataEntities);
    }

    /**
     * Appends at most one row to newDataEntities; a data source other than am_accountbank leaves
     * the list untouched. Throws KDBizException if the record type cannot be cloned.
     */
    public void combineData(String dataSourceName, Object billId, Set<String> customFields, List<DynamicObject> newDataEntities) {
        if (dataSourceName.equals("am_accountbank")) {
            // The print source key is am_accountbank, while the record is read by billId from
            // bd_accountbanks.
            DynamicObject bankacct = BusinessDataServiceHelper.loadSingle(billId, "bd_accountbanks");
            // The boolean flags are read from the loaded record before cloning, because the
            // clone's copies of these fields are overwritten with text below. Casting to primitive
            // boolean throws if a flag is null.
            boolean isdefaultrec = (boolean) bankacct.get("isdefaultrec");
            boolean isdefaultpay = (boolean) bankacct.get("isdefaultpay");
            boolean issetbankinterface = (boolean) bankacct.get("issetbankinterface");
            boolean isopenbank = (boolean) bankacct.get("isopenbank");
            // The type is cloned so that the custom properties are registered on a copy, not on
            // the type returned by the metadata service.
            DynamicObjectType dataEntityType = MetadataServiceHelper.getDataEntityType("bd_accountbanks");
            DynamicObjectType cloneType = null;
            try {
                cloneType = (DynamicObjectType) dataEntityType.clone();
                for (String customField : customFields) {
                    // Each custom field becomes a String property defaulting to empty text, so
                    // every field the template asks for exists on the printed row.
                    DynamicSimpleProperty demoProp = new DynamicSimpleProperty(customField, String.class, "");
                    cloneType.registerSimpleProperty(demoProp);
                }
                // Copies the loaded record's values into a new object of the extended type.
                DynamicObject item = (DynamicObject) new CloneUtils(false, false).clone(cloneType, bankacct);
                // Each flag becomes localized yes/no text: resource key BankAccountPrintPlugin_0
                // for true and _1 for false.
                if (isdefaultrec) {
                    item.set("isdefaultrec", ResManager.loadKDString("是", "BankAccountPrintPlugin_0", "tmc-am-formplugin"));
                } else {
                    item.set("isdefaultrec", ResManager.loadKDString("否", "BankAccountPrintPlugin_1", "tmc-am-formplugin"));
                }
                if (isdefaultpay) {
                    item.set("isdefaultpay", ResManager.loadKDString("是", "BankAccountPrintPlugin_0", "tmc-am-formplugin"));
                } else {
                    item.set("isdefaultpay", ResManager.loadKDString("否", "BankAccountPrintPlugin_1", "tmc-am-formplugin"));
                }
                if (issetbankinterface) {
                    item.set("issetbankinterface", ResManager.loadKDString("是", "BankAccountPrintPlugin_0", "tmc-am-formplugin"));
                } else {
                    item.set("issetbankinterface", ResManager.loadKDString("否", "BankAccountPrintPlugin_1", "tmc-am-formplugin"));
                }
                if (isopenbank) {
                    item.set("isopenbank", ResManager.loadKDString("是", "BankAccountPrintPlugin_0", "tmc-am-formplugin"));
                } else {
                    item.set("isopenbank", ResManager.loadKDString("否", "BankAccountPrintPlugin_1", "tmc-am-formplugin"));
                }
                // Unlike the flags and codes, these reference fields are copied from the loaded
                // record as they are.
                item.set("company", bankacct.get("company"));
                item.set("openorg", bankacct.get("openorg"));
                item.set("finorgtype", bankacct.get("finorgtype"));
                item.set("bank", bankacct.get("bank"));
                item.set("defaultcurrency", bankacct.get("defaultcurrency"));
                // The stored codes are turned into display names through the matching enum's
                // getName.
                item.set("acctstyle", AcctStyleEnum.getName((String) bankacct.get("acctstyle")));
                item.set("accttype", AcctTypeEnum.getName((String) bankacct.get("accttype")));
                item.set("acctstatus", BankAcctStatusEnum.getName((String) bankacct.get("acctstatus")));
                item.set("acctproperty", bankacct.get("acctproperty"));
                item.set("manager", bankacct.get("manager"));
                item.set("strategy", bankacct.get("strategy"));
                item.set("managecurrency", bankacct.get("managecurrency"));
                newDataEntities.add(item);
            } catch (CloneNotSupportedException ex) {
                // The clone failure is surfaced as a business exception whose message is the
                // resource print-clone error followed by the cause's message.
                throw new KDBizException(new AmBizResource().getErrorPrintClone() + ex.getMessage());
            }
        }
    }
}
