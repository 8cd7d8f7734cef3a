/* Host stand-in: the designer's formula-editing helper. */
package kd.bos.designer.botp;

import kd.bos.form.IFormView;

public class FormulaEditHelper {
    /** Inserts a field key, clicked in the tree treeKey, into the expression field exprKey; this host inserts at the end. */
    public static void insertExpression(IFormView view, String treeKey, String exprKey, String fieldKey) {
        Object value = view.getModel().getValue(exprKey);
        String text = value == null ? "" : value.toString().stripTrailing();
        view.getModel().setValue(exprKey, text.isEmpty() ? fieldKey : text + " " + fieldKey);
    }
}
