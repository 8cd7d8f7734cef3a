/* Host stand-in: hears a list before it loads its rows, to narrow them. */
package kd.bos.form.events;

public interface SetFilterListener {
    void setFilter(SetFilterEvent e);
}
