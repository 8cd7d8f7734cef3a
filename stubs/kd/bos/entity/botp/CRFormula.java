/* Host stand-in: a formula with its translated, readable text. */
package kd.bos.entity.botp;

public class CRFormula {
    private String exprTran;

    public String getExprTran() {
        return exprTran;
    }

    public void setExprTran(String exprTran) {
        this.exprTran = exprTran;
    }
}
