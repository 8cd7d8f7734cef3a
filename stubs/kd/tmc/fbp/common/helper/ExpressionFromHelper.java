/*
 * Framework replacement: opens the condition editor on a bill's fields and takes its result back.
 * The field tree is built by EntityTreeUtil from the bill's metadata; the tree's non-fields are kept
 * in the calling form's page cache under "nonFields" and handed to the editor under the same name.
 */
package kd.tmc.fbp.common.helper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.function.FunctionTypes;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.fbp.common.util.EntityFieldTreeOption;
import kd.tmc.fbp.common.util.EntityFieldTreeResult;
import kd.tmc.fbp.common.util.EntityTreeUtil;
import kd.tmc.fbp.common.util.ExpressionType;

public class ExpressionFromHelper {
    public static final String NON_FIELDS = "nonFields";

    /**
     * The fields of an entity, key to caption: the header's (when readHeadFields) and the entries'
     * as "entry.field" (when readEntryEntity); a multi-basedata field is one field.
     */
    public static Map<String, LocaleString> getFieldColumn(String entityName, boolean readEntryEntity, boolean readHeadFields) {
        Map<String, LocaleString> columns = new LinkedHashMap<>();
        for (DynamicProperty p : EntityMetadataCache.getDataEntityType(entityName).getPropertyMap().values()) {
            if (p.isEntry() && readEntryEntity) {
                for (DynamicProperty f : p.getItemType().getPropertyMap().values()) {
                    if (!f.isEntry() && !"id".equals(f.getName()) && !"seq".equals(f.getName())) {
                        columns.put(p.getName() + "." + f.getName(), new LocaleString(p.getDisplayNameText() + "." + f.getDisplayNameText()));
                    }
                }
            } else if (!p.isEntry() && !"id".equals(p.getName()) && readHeadFields) {
                columns.put(p.getName(), new LocaleString(p.getDisplayNameText()));
            }
        }
        return columns;
    }

    /** As above, less the fields named in hideFields (header keys, or entry fields as "entry.field"). */
    public static Map<String, LocaleString> getFieldColumn(String entityName, boolean readEntryEntity, boolean readHeadFields, String[] hideFields) {
        Map<String, LocaleString> columns = getFieldColumn(entityName, readEntryEntity, readHeadFields);
        columns.keySet().removeAll(Arrays.asList(hideFields));
        return columns;
    }

    /** The field tree of an entity as JSON, also kept in the plug-in's page cache under fieldSign; its non-fields under "nonFields". */
    public static String getSourceBillFieldNode(String entityName, String fieldSign, ExpressionType type, boolean readEntryEntity,
                                                Class<?> fieldType, AbstractFormPlugin plugin) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityName);
        EntityFieldTreeOption option = EntityFieldTreeOption.create();
        option.setEntityType(entityType);
        option.setReadEntryEntity(readEntryEntity);
        option.setExprType(type);
        option.setFieldType(fieldType);
        EntityFieldTreeResult result = EntityTreeUtil.getEntityFieldNodes(option);
        String nodes = SerializationUtils.toJsonString(EntityTreeUtil.buildBillTree(result.getNodes()));
        plugin.getPageCache().put(fieldSign, nodes);
        plugin.getPageCache().put(NON_FIELDS, SerializationUtils.toJsonString(result.getNonFields()));
        return nodes;
    }

    /** Opens the condition editor (modal) on an entity with the condition JSON and the field tree; its close comes back under callbackId. */
    public static void openExpressionForm(String formId, String entityName, String conditionJson, String fieldNodes,
                                          String callbackId, AbstractFormPlugin plugin) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("formula", conditionJson);
        showParameter.setCustomParam("entitynumber", entityName);
        showParameter.setCustomParam("treenodes", fieldNodes);
        showParameter.setCustomParam(NON_FIELDS, plugin.getPageCache().get(NON_FIELDS));
        showParameter.setCustomParam("functiontypes", FunctionTypes.serializeToXML(FunctionTypes.get()));
        showParameter.setCloseCallBack(new CloseCallBack(plugin, callbackId));
        plugin.getView().showForm(showParameter);
    }

    /**
     * Takes the condition editor's result into the current row: the condition JSON into tagField and
     * its readable text into textField; a blank result clears both; no result (cancelled) changes nothing.
     */
    public static void dealCallbackOfCloseForm(ClosedCallBackEvent evt, String textField, String tagField, AbstractFormPlugin plugin) {
        if (evt.getReturnData() == null) {
            return;
        }
        String json = (String) evt.getReturnData();
        IDataModel model = plugin.getModel();
        if (StringUtils.isBlank(json)) {
            model.setValue(textField, null);
            model.setValue(tagField, null);
            return;
        }
        CRCondition condition = SerializationUtils.fromJsonString(json, CRCondition.class);
        model.setValue(tagField, json);
        model.setValue(textField, condition.getExprTran());
    }
}
