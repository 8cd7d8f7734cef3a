/*
 * Writes or removes bank account log records, one per AcctBankLogModel. The helper is a stateless
 * singleton reached through getInstance; addAcctBankLog either builds new log rows and saves them
 * together or deletes matching rows one model at a time, depending on the flag.
 */
package kd.tmc.am.common.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.am.common.model.AcctBankLogModel;

/**
 * 银行账户日志（am_acctbanklog）
 */
public class AcctBankLogHelper {

    /**
     * Eagerly created single instance; the private constructor keeps callers on getInstance.
     */
    private static final AcctBankLogHelper INSTANCE = new AcctBankLogHelper();

    private static final String LOG_ENTITY = "am_acctbanklog";

    private AcctBankLogHelper() {
    }

    public static AcctBankLogHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 记录账户日志：isAdd 为 true 时每个组织、账户、币种记一行（记录时间为当前时间），为 false 时删除相同组织、账户、币种、类型的日志
     */
    public void addAcctBankLog(List<AcctBankLogModel> logModels, boolean isAdd) {
        List<DynamicObject> logs = new ArrayList<>(logModels.size());
        for (AcctBankLogModel model : logModels) {
            // In removal mode each model triggers its own delete, matched on org, account,
            // currency and log type together, so logs of other types for the same account stay.
            if (!isAdd) {
                DeleteServiceHelper.delete(LOG_ENTITY, new QFilter[]{new QFilter("org", "=", model.getOrgId()),
                        new QFilter("accountbank", "=", model.getAccountId()), new QFilter("currency", "=", model.getCurrencyId()),
                        new QFilter("logtype", "=", model.getLogType())});
                continue;
            }
            DynamicObject log = BusinessDataServiceHelper.newDynamicObject(LOG_ENTITY);
            log.set("org", model.getOrgId());
            log.set("accountbank", model.getAccountId());
            log.set("currency", model.getCurrencyId());
            log.set("logtype", model.getLogType());
            log.set("accountname", model.getAccountName());
            // Each row gets the current time when it is built, so rows in one call may differ by
            // milliseconds.
            log.set("logtime", new Date());
            logs.add(log);
        }
        // In removal mode the list stays empty and an empty array is passed to save.
        SaveServiceHelper.save(logs.toArray(new DynamicObject[0]));
    }
}
