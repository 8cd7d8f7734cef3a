/* Host stand-in: the grid of an entry, whose hyperlink and row clicks go to the listeners added here. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {
    public void addHyperClickListener(HyperLinkClickListener listener) {
        host().addListener(getKey(), listener);
    }

    public void addCellClickListener(CellClickListener listener) {
        host().addListener(getKey(), listener);
    }

    public void addRowClickListener(RowClickEventListener listener) {
        host().addListener(getKey(), listener);
    }

    /** Selects these rows (from 0) and focuses one of them. */
    public void selectRows(int[] rows, int focusRow) {
        List<Integer> selected = new ArrayList<>();
        for (int row : rows) {
            selected.add(row);
        }
        host().state(getKey()).put("selected", selected);
        host().getModel().setEntryCurrentRowIndex(getKey(), focusRow);
    }

    /** The selected rows (from 0), as the user selected them. */
    @SuppressWarnings("unchecked")
    public int[] getSelectRows() {
        List<Integer> selected = (List<Integer>) host().state(getKey()).getOrDefault("selected", List.of());
        return selected.stream().mapToInt(Integer::intValue).toArray();
    }
}
