/* Host stand-in: transactions on the in-memory store. required() joins the open transaction or opens one. */
package kd.bos.db.tx;

public class TX {
    private static TXHandle current;

    public static TXHandle required() {
        if (current == null) {
            current = new TXHandle(() -> current = null);
            return current;
        }
        return new TXHandle(null);
    }
}
