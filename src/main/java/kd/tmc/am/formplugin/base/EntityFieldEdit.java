/*
 * Popup form that lists entity fields as grid rows and returns the ones the user picks.
 * afterCreateNewData fills the entryentity grid from the operator custom parameter, a list of maps
 * holding key and name. afterBindData then pre-selects the rows whose key appears in
 * operator_selected. Clicking btnok runs close, which needs at least one selected row. It returns
 * to the parent the selected keys joined by commas and the names joined by semicolons, then closes
 * the form.
 */
package kd.tmc.am.formplugin.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Button;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description: 查看变更实体字段表单插件 
 */
public class EntityFieldEdit extends AbstractFormPlugin implements RowClickEventListener {
    @Override
    public void initialize() {
        super.initialize();
        this.addClickListeners("btnok");
        EntryGrid entryGrid = this.getControl("entryentity");
        entryGrid.addRowClickListener(this);
    }
    
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		Object value = getView().getFormShowParameter().getCustomParams().get("operator");
        // A missing or non-list parameter counts as an empty list, which leaves the grid
        // untouched.
        List<Map<String, Object>> fields = (List<Map<String, Object>>)(value instanceof List ? value : new ArrayList<>());
        if (EmptyUtil.isEmpty(fields)) {
            return;
        }
        IDataModel model = this.getModel();

        // Existing rows are cleared first, then one new row is created per field, in parameter
        // order.
        model.deleteEntryData("entryentity");
        int[] rowKeys = model.batchCreateNewEntryRow("entryentity", fields.size());
        for (int i = 0; i < fields.size(); i++) {
            Map<String, Object> ob = fields.get(i);
            String key = (String) ob.get("key");
            // rowKeys maps each field's position to the index of its new row.
            model.setValue("key", key, rowKeys[i]);
            model.setValue("name", ob.get("name"), rowKeys[i]);
        }
	}
    
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Object selected = getView().getFormShowParameter().getCustomParams().get("operator_selected");
        // As in afterCreateNewData, a missing or non-list parameter means nothing is pre-selected.
        List<String> selectedList = (List<String>) (selected instanceof List ? selected : new ArrayList<>());
        if (EmptyUtil.isEmpty(selectedList)) {
            return;
        }
        //设置勾选的值
        EntryGrid entryGrid = this.getControl("entryentity");
        // The array is sized for every selected key, index counts the rows that actually match,
        // and copyOf trims the array to that count. For example, three keys with two matching rows
        // give a two-element selection.
        int[] selectRows = new int[selectedList.size()];
        int index = 0;
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        for (int i = 0; i < entryEntity.size(); i++) {
            String key = entryEntity.get(i).getString("key");
            if (selectedList.contains(key)) {
                selectRows[index++] = i;
            }
        }

        // The second argument is the first element of the array, the first matched row.
        entryGrid.selectRows(Arrays.copyOf(selectRows, index), selectRows[0]);

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Button btn = (Button) evt.getSource();
        String key = btn.getKey();
        switch (key) {
            case "btnok":
                close();
                break;
            default:
                break;
        }
    }

    private void close() {
        EntryGrid entryGrid = this.getControl("entryentity");
        int[] selectRows = entryGrid.getSelectRows();
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        Map<String, String> map = new HashMap<>(4);
        StringBuilder keyBuilder = new StringBuilder();
        StringBuilder nameBuilder = new StringBuilder();
        // With nothing selected, a tip is shown and the form stays open.
        if (selectRows.length < 1) {
            this.getView().showTipNotification(ResManager.loadKDString("请至少选择一条数据。", "EntityFieldEdit_0", "tmc-am-formplugin"));
            return;
        }

        // Rows are read in the grid's selection order. Each key gets a trailing comma and each
        // name a trailing semicolon, which are trimmed below. For example, keys a and b give
        // "a,b".
        for (int i : selectRows) {
            DynamicObject dynamicObject = entryEntity.get(i);
            String key = dynamicObject.getString("key");
            keyBuilder.append(key).append(",");
            nameBuilder.append(dynamicObject.getString("name")).append(";");
        }
        if (keyBuilder.length() != 0) {
            keyBuilder.deleteCharAt(keyBuilder.length() - 1);
        }
        if (nameBuilder.length() != 0) {
            nameBuilder.deleteCharAt(nameBuilder.length() - 1);
        }
        map.put("key", keyBuilder.toString());
        map.put("name", nameBuilder.toString());
        // The data is handed back to the parent before the view closes.
        getView().returnDataToParent(map);
        getView().close();

    }

}
