package core;

/**
 * One entry of EditStatus's responder spinner: a row of the responders table, shown by its name.
 */
public class ResponderListItem {
    private final int id;
    private final String name;

    public ResponderListItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    /** The spinner's ArrayAdapter shows this as the item's label. */
    @Override
    public String toString() {
        return name;
    }
}
