/*
 * Helpers for form plugins: find a record's id by its number, and open a bill, a form or a list.
 * Callers pass a map of settings keyed by fixed names; the three open methods build a different
 * show parameter and hand it to show, which applies the shared settings and opens it through the
 * plugin's view.
 */
package kd.tmc.am.common.helper;

import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 账户管理公共方法：按编号取单据，打开单据、表单与列表
 */
public class AmCommonHelper {

    /**
     * 按单据编号取单据 id：单据取 billno，基础资料取 number；找不到时为 0
     */
    public static long getBillIdByBillNo(String entityName, String billNo) {
        // Bills have a billno property and base data uses number; the entity metadata decides
        // which field to filter on.
        String noField = EntityMetadataCache.getDataEntityType(entityName).getProperty("billno") != null ? "billno" : "number";
        DynamicObjectCollection rows = QueryServiceHelper.query(entityName, "id", new QFilter[]{new QFilter(noField, "=", billNo)});
        // With several matches the first row's id is used; no match gives 0, so callers must treat
        // 0 as not found.
        return rows.isEmpty() ? 0L : rows.get(0).getLong("id");
    }

    /**
     * 打开单据：formId，pkValue（有则查看该单据，无则新增），showType，customParam
     */
    public static void showWebBill(Map<String, Object> param, AbstractFormPlugin plugin) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId((String) param.get("formId"));
        // With no pkValue the page opens without a record id and keeps its default status; with
        // one it opens that record read-only.
        Object pkValue = param.get("pkValue");
        if (pkValue != null) {
            showParameter.setPkId(pkValue);
            showParameter.setStatus(OperationStatus.VIEW);
        }
        show(showParameter, param, plugin);
    }

    /**
     * 打开表单：formId，showType，customParam；needCallBack 时关闭后以 formId 回调本插件
     */
    public static void showWebForm(Map<String, Object> param, AbstractFormPlugin plugin) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId((String) param.get("formId"));
        // Only a real Boolean.TRUE enables the callback, so a string "true" does not; the
        // callback's action id is the form id, which the plugin's close-callback handler can
        // check.
        if (Boolean.TRUE.equals(param.get("needCallBack"))) {
            showParameter.setCloseCallBack(new CloseCallBack(plugin, showParameter.getFormId()));
        }
        show(showParameter, param, plugin);
    }

    /**
     * 打开列表：billFormId，showType，filters
     */
    @SuppressWarnings("unchecked")
    public static void showFormList(Map<String, Object> param, AbstractFormPlugin plugin) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId((String) param.get("billFormId"));
        // The filters value must be a List of QFilter; a value of another type fails the cast with
        // ClassCastException.
        List<QFilter> filters = (List<QFilter>) param.get("filters");
        if (filters != null) {
            showParameter.getListFilterParameter().setQFilters(filters);
        }
        show(showParameter, param, plugin);
    }

    /**
     * Shared tail of the three open methods: showType and customParam are optional, and a present
     * value of the wrong type fails its cast.
     */
    @SuppressWarnings("unchecked")
    private static void show(FormShowParameter showParameter, Map<String, Object> param, AbstractFormPlugin plugin) {
        if (param.get("showType") != null) {
            showParameter.getOpenStyle().setShowType((ShowType) param.get("showType"));
        }
        // Each custom parameter entry is copied onto the show parameter under its own key.
        Map<String, Object> customParam = (Map<String, Object>) param.get("customParam");
        if (customParam != null) {
            customParam.forEach(showParameter::setCustomParam);
        }
        plugin.getView().showForm(showParameter);
    }
}
