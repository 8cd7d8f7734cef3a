/*
 * Host stand-in: a BOTP condition as the condition editor returns it (JSON): the expression on field
 * keys, and its readable text, where each field key is shown by its caption.
 */
package kd.bos.entity.botp;

public class CRCondition {
    private String expression = "";
    private String exprTran = "";

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getExprTran() {
        return exprTran;
    }

    public void setExprTran(String exprTran) {
        this.exprTran = exprTran;
    }
}
