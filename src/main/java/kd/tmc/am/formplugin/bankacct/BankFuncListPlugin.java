/*
 * Runs the bank-function entry grid that is opened from an account. afterCreateNewData fills the
 * "entry" grid from one of several sources, chosen by custom parameters: only the first two
 * functions for electronic payment, rows passed in by the caller, five default functions for an
 * account with no pkid, or the entries stored on am_accountbank (in report mode only the enabled
 * ones, with their enable box locked). propertyChanged sets a default predicted open date and
 * keeps that date from being cleared or falling before the account's open date. A click on btnok
 * writes predicted dates back to the stored account in report mode, then returns the rows to the
 * parent and closes. The newValue field carries the last changed value from propertyChanged into
 * click.
 */
package kd.tmc.am.formplugin.bankacct;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.am.common.helper.BankFunctionHelper;
import kd.tmc.fbp.common.enums.BankFuncEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

public class BankFuncListPlugin extends AbstractFormPlugin {

    /**
     * Used only to log an opendate parameter that does not parse, in both click and
     * propertyChanged.
     */
    public static final Log logger = LogFactory.getLog(BankFuncListPlugin.class);

    /**
     * Order matters: indexes 0 and 1 (QUERY, PAY) are the rows for electronic payment, and all
     * five are the default rows.
     */
    private String[] bankFunc = {BankFuncEnum.QUERY.getValue(), BankFuncEnum.PAY.getValue(), BankFuncEnum.RECEIPT.getValue(),
            BankFuncEnum.ECD.getValue(), BankFuncEnum.PROXYINQUIRY.getValue()};

    /**
     * The last value changed in the grid, set by propertyChanged and read by click. It stays null
     * until a property changes, so click's date check is skipped until then.
     */
    private Object newValue = null;

    @SuppressWarnings("unchecked")
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // 0 means no stored account, which selects the five default rows below.
        long pkid = 0;
        DynamicObjectCollection entryentity = this.getModel().getDataEntity().getDynamicObjectCollection("entry");
//		前一个页面传过来的数据
        String source = (String) this.getView().getFormShowParameter().getCustomParam("source");

        // The pkid parameter may arrive as a Long or a String. If it is absent,
        // Long.parseLong(null) throws NumberFormatException.
        if (this.getView().getFormShowParameter().getCustomParam("pkid") instanceof Long) {
            pkid = (Long) this.getView().getFormShowParameter().getCustomParam("pkid");
        } else {
            pkid = Long.parseLong((String) this.getView().getFormShowParameter().getCustomParam("pkid"));
        }
        Boolean isElecPayment = (Boolean) this.getView().getFormShowParameter().getCustomParam("iselecpayment");//是否电子支付
        // Electronic payment overrides every other source: the grid is cleared, only QUERY and PAY
        // are added, and the method returns before the caller entries or stored entries are
        // considered.
        if (isElecPayment != null && isElecPayment == true) {
            entryentity.clear();
            for (int i = 0; i < 2; i++) {
                DynamicObject dynamicObject = entryentity.addNew();
                dynamicObject.set("bankfunction", this.bankFunc[i]);
            }
            this.getModel().setValue("entry", entryentity);
            return;
        }
        List<Map<String, Object>> listMap = (List<Map<String, Object>>) this.getView().getFormShowParameter().getCustomParam("entries");
        // Caller rows use keys prefixed with e_. Their dates are strings parsed with the pattern
        // yyyy-MM-dd HH:mm:ss, and a missing date leaves the field unset.
        if (listMap != null && !listMap.isEmpty()) {
//			前一个页面（银企联分录）已经有了
            for (Map<String, Object> entry : listMap) {
                DynamicObject dynamicObject = entryentity.addNew();
                dynamicObject.set("id", entry.get("id"));
                dynamicObject.set("enable", entry.get("e_enable"));
                dynamicObject.set("bankfunction", entry.get("e_bankfunction"));
                dynamicObject.set("seq", entry.get("seq"));
                if (entry.get("e_predictopendate") != null) {
                    dynamicObject.set("predictopendate",
                            DateUtils.stringToDate(entry.get("e_predictopendate").toString(), "yyyy-MM-dd HH:mm:ss"));
                }
                if (entry.get("e_actualopendate") != null) {
                    dynamicObject.set("actualopendate",
                            DateUtils.stringToDate(entry.get("e_actualopendate").toString(), "yyyy-MM-dd HH:mm:ss"));
                }
                dynamicObject.set("billinfo", entry.get("e_billinfo"));
            }
        } else {
            // Here seq and enable are not set, unlike the default rows added for a stored account
            // that has no entries.
            if (pkid == 0) {
                for (int i = 0; i < 5; i++) {
                    DynamicObject dynamicObject = entryentity.addNew();
                    dynamicObject.set("bankfunction", this.bankFunc[i]);

                }
            } else {
                // The same id filter drives both the upgrade step and the load, so the load reads
                // the entries after upgrade has run.
                QFilter qFilter = new QFilter("id", "=", pkid);
                List<QFilter> filterList = new ArrayList<QFilter>();
                filterList.add(qFilter);
                //银企功能分录代码升级
                BankFunctionHelper.upgrade(filterList);
                // Only the entry fields are loaded. accounts[0] assumes the id matches a record;
                // no match throws ArrayIndexOutOfBoundsException.
                DynamicObject[] accounts = TmcDataServiceHelper.load("am_accountbank", "entry,entry.seq,entry.e_enable,entry.e_bankfunction,entry.e_predictopendate,entry.e_actualopendate,entry.e_billinfo", new QFilter[]{qFilter});

                DynamicObjectCollection entries = accounts[0].getDynamicObjectCollection("entry");
                if (entries != null && entries.size() != 0) {
                    // Report mode shows only enabled entries, and index counts the rows actually
                    // added, so setEnable locks the row just created. For example, stored entries
                    // enabled, disabled, enabled become grid rows 0 and 1, and both are locked.
                    if ("report".equals(source)) {
                        int index = 0;
                        for (final DynamicObject entry : entries) {
                            if ((boolean) entry.get("e_enable")) {
                                final DynamicObject dynamicObject = entryentity.addNew();
                                dynamicObject.set("id", entry.getPkValue());
                                dynamicObject.set("enable", entry.get("e_enable"));
                                dynamicObject.set("seq", entry.get("seq"));
                                dynamicObject.set("bankfunction", entry.get("e_bankfunction"));
                                dynamicObject.set("predictopendate", entry.get("e_predictopendate"));
                                dynamicObject.set("actualopendate", entry.get("e_actualopendate"));
                                dynamicObject.set("billinfo", entry.get("e_billinfo"));
                                this.getView().setEnable(false, index, new String[]{"enable"});
                                ++index;
                            }
                        }
                        // Refreshes the view so the locked enable cells take effect.
                        this.getView().updateView();
                    } else {
                        for (final DynamicObject entry : entries) {
                            final DynamicObject dynamicObject = entryentity.addNew();
                            dynamicObject.set("id", entry.getPkValue());
                            dynamicObject.set("enable", entry.get("e_enable"));
                            dynamicObject.set("seq", entry.get("seq"));
                            dynamicObject.set("bankfunction", entry.get("e_bankfunction"));
                            dynamicObject.set("predictopendate", entry.get("e_predictopendate"));
                            dynamicObject.set("actualopendate", entry.get("e_actualopendate"));
                            dynamicObject.set("billinfo", entry.get("e_billinfo"));
                        }
                    }
                } else {
                    // An account with no stored entries gets the five functions with seq 1 to 5,
                    // all disabled.
                    for (int i = 0; i < 5; i++) {
                        DynamicObject dynamicObject = entryentity.addNew();
                        dynamicObject.set("bankfunction", this.bankFunc[i]);
                        dynamicObject.set("seq", i + 1);
                        dynamicObject.set("enable", false);
                    }
                }
                // The collection is written back through the model only on the stored-account
                // path. The other paths add rows to the collection directly.
                this.getModel().setValue("entry", entryentity);
            }
        }
    }

    public void registerListener(EventObject e) {
        super.registerListener(e);
        // btnok is the only control this plugin listens to.
        this.addClickListeners(new String[]{"btnok"});
    }

    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        // pkid is parsed before the control key is checked, so the pkid parameter must be present
        // for any click to proceed.
        long pkid = 0;
        if (this.getView().getFormShowParameter().getCustomParam("pkid") instanceof Long) {
            pkid = (Long) this.getView().getFormShowParameter().getCustomParam("pkid");
        } else {
            pkid = Long.parseLong((String) this.getView().getFormShowParameter().getCustomParam("pkid"));
        }
        if (StringUtils.equals("btnok", control.getKey())) {
            DynamicObjectCollection rows = this.getModel().getDataEntity(true)
                    .getDynamicObjectCollection("entry");
            String source = (String) this.getView().getFormShowParameter()
                    .getCustomParam("source");

            // The opendate parameter is expected as yyyy-MM-dd. A parse failure is logged and
            // leaves openDate null, which skips the date check.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

            Date openDate = null;
            if (this.getView().getFormShowParameter().getCustomParam("opendate") != null) {
                try {
                    openDate = df.parse((String) this.getView().getFormShowParameter().getCustomParam("opendate"));
                } catch (ParseException ex) {
                    BankFuncListPlugin.logger.error(ex);
                }
            } else {
                // Without the parameter, the open date is read from the stored account. This
                // assumes a record with that id exists.
                QFilter qFilter = new QFilter("id", "=", pkid);
                DynamicObject[] accounts = TmcDataServiceHelper.load("am_accountbank", "opendate", new QFilter[]{qFilter});
                openDate = accounts[0].getDate("opendate");
            }
            // If the last changed value was a Date and any row's predicted date is before the
            // account open date, the click returns without saving or closing, leaving the form
            // open.
            for (DynamicObject row : rows) {
                Date predictopendate = row.getDate("predictopendate");
                if (openDate != null && predictopendate != null) {
                    if (newValue instanceof Date) {
                        if (newValue != null) {
                            int compareDate = openDate.compareTo(predictopendate);
                            if (compareDate > 0) {
                                return;
                            }
                        }
                    }
                }
            }
            // In report mode, each grid row's predicted date is copied to every stored entry with
            // the same function code, and the account is then saved. Rows with no matching stored
            // entry are ignored.
            if ("report".equals(source)) {
                DynamicObject account = BusinessDataServiceHelper.loadSingle(
                        Long.valueOf(pkid), "am_accountbank");
                DynamicObjectCollection entry = account.getDynamicObjectCollection("entry");
                for (DynamicObject row : rows) {
                    for (int i = 0; i < entry.size(); ++i) {
                        if (row.get("bankfunction").equals(entry.get(i).get("e_bankfunction"))) {
                            entry.get(i).set("e_predictopendate", row.get("predictopendate"));
                        }
                    }
                }
                SaveServiceHelper.update(new DynamicObject[]{account});
            }
            // The whole entry collection goes back to the parent under the key "rows".
            Map<String, Object> returnData = new HashMap<String, Object>(1);
            returnData.put("rows", rows);
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        }
    }

    /**
     * Only the first change in the change set is examined.
     */
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        ChangeData[] changeData = e.getChangeSet();
        final int rowIndex = changeData[0].getRowIndex();
        newValue = e.getChangeSet()[0].getNewValue();
        final Object oldValue = e.getChangeSet()[0].getOldValue();
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entry");
        // The date is read before the enable default below is applied. Enabling a row with an
        // empty date therefore sets today's date, but the open-date check later in this method
        // still sees null and is skipped.
        Date predictopendate = entryEntity.get(rowIndex).getDate("predictopendate");

        //若勾选银企功能后预计开通日期为空，则默认取当前时间
        if (StringUtils.equals("enable", e.getProperty().getName()) && Boolean.TRUE.equals(newValue)) {
            if (predictopendate == null) {
                entryEntity.get(rowIndex).set("predictopendate", new Date());
            }
        }

        // Clearing a date puts the previous value back and shows a tip. Clearing a date that was
        // already empty leaves it empty.
        if (StringUtils.equals("predictopendate", e.getProperty().getName())) {
            if (newValue == null) {
                if (oldValue != null) {
                    entryEntity.get(rowIndex).set("predictopendate", oldValue);
                    this.getView().updateView("predictopendate", rowIndex);
                    this.getView().showTipNotification(ResManager.loadKDString("勾选开通银企功能后预计开通日期不能为空", "BankFuncListPlugin_1", "tmc-am-formplugin", new Object[0]));
                }
            }
        }
        // The open date comes from the same sources as in click: the opendate parameter, or else
        // the stored account.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date openDate = null;
        if (this.getView().getFormShowParameter().getCustomParam("opendate") != null) {
            try {
                openDate = df.parse((String) this.getView().getFormShowParameter().getCustomParam("opendate"));
            } catch (ParseException ex) {
                BankFuncListPlugin.logger.error(ex);
            }
        } else {
            // pkid may be passed as Long or as String
            Object pkidParam = this.getView().getFormShowParameter().getCustomParam("pkid");
            final long pkid = pkidParam instanceof Long ? (Long) pkidParam : Long.parseLong((String) pkidParam);
            QFilter qFilter = new QFilter("id", "=", pkid);
            DynamicObject[] accounts = TmcDataServiceHelper.load("am_accountbank", "opendate", new QFilter[]{qFilter});
            openDate = accounts[0].getDate("opendate");
        }
        // This check runs after a change to any property, not only the date. If the predicted date
        // is one day before the open date, compareTo returns a positive value, and the date
        // reverts to the old value if that was a Date, or is cleared otherwise.
        if (openDate != null && predictopendate != null) {
            int compareDate = openDate.compareTo(predictopendate);
            if (compareDate > 0) {
                entryEntity.get(rowIndex).set("predictopendate", oldValue instanceof Date ? oldValue : null);
                this.getView().updateView("predictopendate", rowIndex);
                this.getView().showTipNotification(ResManager.loadKDString("银企开通日期不能早于账户开户日期", "BankFuncListPlugin_0", "tmc-am-formplugin", new Object[0]));
            }
        }

        // Refreshes the whole view after any of the row edits above.
        this.getView().updateView();
    }
}
