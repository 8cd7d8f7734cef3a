/*
 * Configures which header fields of the "am_accountbank" entity a change application shows. On
 * each data bind, company is set to the current org and the "showfields" combo is filled with the
 * entity's header fields, leaving out closedate and createorg and giving two fields localized
 * captions. When showfields changes, "showfieldsdesc" is rebuilt from the display names of the
 * selected fields.
 */
package kd.tmc.am.formplugin.changeapply;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.tmc.fbp.common.helper.ExpressionFromHelper;

/**
 * 变更申请配置编辑插件
 */
public class ChangeApplyConfigEdit extends AbstractBillPlugIn{

    /*** 显示字段 */
    private static final String HEAD_SHOWFIELDS = "showfields";

    /*** 公司 */
    private static final String HEAD_COMPANY = "company";

    /*** 显示字段说明 */
    private static final String HEAD_SHOWFIELDSDESC = "showfieldsdesc";

    @Override
    public void registerListener(EventObject e) {
        // Clicks on the showfields control are registered.
        this.addClickListeners(new String[]{HEAD_SHOWFIELDS});
    }

    @Override
    public void afterBindData(EventObject e) {
        super.beforeBindData(e);
        // company is overwritten with the current request org on every bind, not just for new
        // bills.
        this.getModel().setValue(HEAD_COMPANY, RequestContext.get().getOrgId());
        initBillBusinessFieldComboEditControl();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        // Only the first change in the change set is used.
        Object newValue = changeData[0].getNewValue();
        if(HEAD_SHOWFIELDS.equals(key)){
            // Clearing the selection also clears the description.
            if(ObjectUtils.isEmpty(newValue)){
                this.getModel().setValue(HEAD_SHOWFIELDSDESC,"");
                return;
            }
            MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("am_accountbank");
            Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
            //获取选择的字段
            String[] selectFields = newValue.toString().split(",");
            StringBuilder showFields = new StringBuilder();
            for(String selectField : selectFields){
                if(StringUtils.isEmpty(selectField)){
                    continue;
                }
                // Each display name is followed by a full-width semicolon.
                showFields.append(allFields.get(selectField).getDisplayName()).append("；");
            }
            // The trailing separator is removed, so fields named A and B give "A；B".
            this.getModel().setValue(HEAD_SHOWFIELDSDESC,showFields.substring(0,showFields.lastIndexOf("；")));
        }
    }

    private void initBillBusinessFieldComboEditControl() {
        ComboEdit businessBillComboEdit = this.getControl(HEAD_SHOWFIELDS);
        Map<String, LocaleString> fieldColumn = getFields();

        List<ComboItem> businessBillComboItemList = new ArrayList<>(fieldColumn.size());

        for (Map.Entry<String, LocaleString> entry :fieldColumn.entrySet()){
            LocaleString displayName = entry.getValue();
            String key = entry.getKey();
            ComboItem comboItem = new ComboItem();
            // closedate and createorg are never offered as choices.
            if("closedate".equals(key) || "createorg".equals(key)){
                continue;
            }else if("managecurrency".equals(key)){
                // managecurrency and acctmanageamt get localized captions in place of their
                // metadata names.
                comboItem.setCaption(new LocaleString(ResManager.loadKDString("账户管理费币种","ChangeApplyEdit_0", "tmc-am-formplugin")));
                comboItem.setValue(key);
            }else if("acctmanageamt".equals(key)){
                comboItem.setCaption(new LocaleString(ResManager.loadKDString("账户管理费金额","ChangeApplyEdit_1", "tmc-am-formplugin")));
                comboItem.setValue(key);
            }else{
                comboItem.setCaption(displayName);
                comboItem.setValue(key);
            }
            businessBillComboItemList.add(comboItem);
        }
        businessBillComboEdit.setComboItems(businessBillComboItemList);
    }

    private Map<String, LocaleString> getFields(){
        String businessBill = "am_accountbank";
        Map<String, LocaleString> fieldColumn = ExpressionFromHelper.getFieldColumn(businessBill, false, true);
        //除却从表字段
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(businessBill);
        // This is the main entity's own type, whose field keys exclude fields of child entries.
        EntityType entityType = (EntityType) dataEntityType.getAllEntities().get(businessBill);
        Set<String> keySet = entityType.getFields().keySet();
        //返回属于当前单据上的字段
        return  fieldColumn.entrySet().stream()
                .filter(entry -> keySet.contains(entry.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }
}
