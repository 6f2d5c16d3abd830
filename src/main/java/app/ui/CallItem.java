package app.ui;

/**
 * A row of a selectable list (ListSelectedActivity): its id, its name (shown as the row's text)
 * and whether it is the selected row.
 */
public class CallItem {
    private long id;
    private String name;
    private boolean selected;
    private boolean checked;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        return name == null ? "" : name;
    }
}
