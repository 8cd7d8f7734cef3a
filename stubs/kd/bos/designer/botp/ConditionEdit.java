/*
 * Host stand-in: the designer's BOTP condition editor, the plug-in of a condition form. It shows the
 * field tree of custom param "treenodes" in tree "tv_fields" and the expression of the CRCondition
 * JSON of param "formula" in text field "fexpression". A tree-node click inserts the node's key into
 * the expression. "btnok" checks the expression - known fields of the tree, functions of param
 * "functiontypes", closed quotes and brackets - then returns the CRCondition JSON with its readable
 * text (the fields by their captions), or "" for an empty expression, and closes; "btncancel" closes.
 */
package kd.bos.designer.botp;

import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.function.FunctionTypes;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.HostView;

public class ConditionEdit extends AbstractFormPlugin implements TreeNodeClickListener {
    private static final Pattern TOKEN = Pattern.compile("'[^']*'|\"[^\"]*\"|([A-Za-z_][\\w.]*)(\\s*\\()?|[^'\"]");
    private static final Set<String> WORDS = Set.of("and", "or", "not", "is", "null", "in", "like", "true", "false");

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btnok", "btncancel");
        ((HostView) getView()).addListener("tv_fields", this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        String formula = getView().getFormShowParameter().getCustomParam("formula");
        if (StringUtils.isNotBlank(formula)) {
            getModel().setValue("fexpression", SerializationUtils.fromJsonString(formula, CRCondition.class).getExpression());
        }
        ((HostView) getView()).state("tv_fields").put("nodes", fieldTexts().entrySet().stream().map(n -> n.getKey() + " " + n.getValue()).toList());
    }

    /** The tree's nodes, key to caption. */
    private Map<String, String> fieldTexts() {
        Map<String, String> texts = new LinkedHashMap<>();
        String nodes = getView().getFormShowParameter().getCustomParam("treenodes");
        if (StringUtils.isNotBlank(nodes)) {
            SerializationUtils.fromJsonString(nodes, TreeNode.class).flatten().forEach(n -> texts.put(n.getId(), n.getText()));
        }
        return texts;
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if ("btnok".equals(key)) {
            Object expression = getModel().getValue("fexpression");
            String text = expression == null ? "" : expression.toString().trim();
            CRCondition condition = new CRCondition();
            condition.setExpression(text);
            condition.setExprTran(translate(text));
            getView().returnDataToParent(text.isEmpty() ? "" : SerializationUtils.toJsonString(condition));
            getView().close();
        } else if ("btncancel".equals(key)) {
            getView().close();
        }
    }

    /** The expression with each field shown by its caption; a syntax error is thrown. */
    private String translate(String expression) {
        Map<String, String> texts = fieldTexts();
        List<String> functions = FunctionTypes.namesOf(getView().getFormShowParameter().getCustomParam("functiontypes"));
        StringBuilder out = new StringBuilder();
        Matcher m = TOKEN.matcher(expression);
        int at = 0;
        int depth = 0;
        while (at < expression.length()) {
            if (!m.find(at) || m.start() != at) {
                throw new IllegalArgumentException("表达式有语法错误：引号未闭合");
            }
            at = m.end();
            String name = m.group(1);
            if (name != null && m.group(2) != null && !WORDS.contains(name.toLowerCase())) {
                if (!functions.contains(name.toUpperCase())) {
                    throw new IllegalArgumentException("表达式有语法错误：未知函数 " + name);
                }
                depth++;
            } else if (name != null && !WORDS.contains(name.toLowerCase())) {
                if (!texts.containsKey(name)) {
                    throw new IllegalArgumentException("表达式有语法错误：未知字段 " + name);
                }
                out.append(texts.get(name));
                continue;
            } else if (m.group().endsWith("(")) {
                // a bracket alone, or after a keyword (and, or, not, in ...): it groups or opens a list
                depth++;
            } else if (")".equals(m.group()) && --depth < 0) {
                break;
            }
            out.append(m.group());
        }
        if (depth != 0) {
            throw new IllegalArgumentException("表达式有语法错误：括号不匹配");
        }
        return out.toString();
    }

    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        FormulaEditHelper.insertExpression(getView(), "tv_fields", "fexpression", e.getNodeId().toString());
    }
}
