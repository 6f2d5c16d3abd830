/*
 * Keeps one contacts group as a list row: CallItem supplies the id, name and selection flags, and
 * this class adds a count, the owning account's name, type and label, and the header flag.
 */
package app.ui;

/**
 * A contacts group of an account (ContactsContract.Groups), as listed by the group chooser: the
 * first group of each account carries the account's header and label.
 */
public class GroupInfo extends CallItem {
    /**
     * Zero until setCount is called.
     */
    private int count;
    private String accountName;
    private String accountType;
    private String accountLabel;
    /**
     * False by default, so a row shows no header unless setShowHeader(true) is called on it.
     */
    private boolean showHeader;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAccountLabel() {
        return accountLabel;
    }

    public void setAccountLabel(String accountLabel) {
        this.accountLabel = accountLabel;
    }

    public boolean isShowHeader() {
        return showHeader;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    /**
     * Lists every field on one line, including the inherited id and name; unlike toString, a null
     * field appears as "null".
     */
    public String describe() {
        return "GroupInfo id=" + getId() + " name=" + getName() + " count=" + count
                + " accountName=" + accountName + " accountType=" + accountType
                + " accountLabel=" + accountLabel + " showHeader=" + showHeader;
    }
}
