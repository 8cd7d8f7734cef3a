/*
 * Extends the condition editor to bind its filter grid to the business entity named by the
 * "entitynumber" custom param. Errors from click handling are shown as notifications. Clicking a
 * field node in the tree inserts that node's number into the "fexpression" formula text, unless
 * the node appears in the JSON set passed as "nonFields".
 */
package kd.tmc.am.formplugin.linkpay;

import java.util.EventObject;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.botp.ConditionEdit;
import kd.bos.designer.botp.FormulaEditHelper;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.events.TreeNodeEvent;

public class AmApplconditionEdit extends ConditionEdit {
	private static final String NON_FIELDS = "nonFields";

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		String entityNumber = (String) getView().getFormShowParameter().getCustomParam("entitynumber");
		// With a blank entity number, the filter grid keeps its default setup.
		if (StringUtils.isNotBlank(entityNumber)) {
			FilterGrid filterGrid = getView().getControl("ffiltergrid");   //开启动态业务实体上下文
			filterGrid.setEntityNumber(entityNumber);
		}
	}

	@Override
	public void click(EventObject evt) {
		// Any Throwable from the base click handling is caught and shown as an error notification,
		// so the form stays open.
		try {
			super.click(evt);
		} catch (Throwable e) {
			getView().showErrorNotification(e.getMessage());
		}
	}
	
	//需要排除非业务实体字段，故重写treeNodeClick方法
    public void treeNodeClick(TreeNodeEvent e) {
        String nodeID = e.getNodeId().toString(); //获取选中的节点编号
        //获取非业务实体字段集合，从界面自定义参数获得。
        String nonFdStr = (String) getView().getFormShowParameter().getCustomParam(NON_FIELDS);
        if(StringUtils.isNotBlank(nonFdStr)) {
            // "nonFields" must be a JSON array of node ids; clicks on nodes in it are ignored
            // without notice.
            Set<String> nonSet = SerializationUtils.fromJsonString(nonFdStr, Set.class);
            if (!nonSet.contains(nodeID)) { //判断非业务实体数据集合是包含当前字段编码
                FormulaEditHelper.insertExpression(getView(), "tv_fields", "fexpression", nodeID); //插入文本域
            }
        }else {
            FormulaEditHelper.insertExpression(getView(), "tv_fields", "fexpression", nodeID); //插入文本域
        }
    }
}
