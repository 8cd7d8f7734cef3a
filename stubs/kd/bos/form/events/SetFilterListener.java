/* Host stand-in: adds filters to a list inside a form each time it loads its rows. */
package kd.bos.form.events;

public interface SetFilterListener {
    void setFilter(SetFilterEvent e);
}
