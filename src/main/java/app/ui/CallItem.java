package app.ui;

/**
 * A row of a selectable list (ListSelectedActivity): its id, its name (shown as the row's text)
 * and whether it is the selected row.
 */
public class CallItem {
    private long id;
    private String name;
    private boolean selected;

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

    @Override
    public String toString() {
        return name == null ? "" : name;
    }
}
