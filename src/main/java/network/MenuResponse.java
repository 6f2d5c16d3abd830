/*
 * Holds the two lists parsed from the server's menu file; toString reports only their sizes,
 * counting a missing list as 0.
 */
package network;

import java.util.List;

/** The server's menu file: {"menuItems": [...], "inAppItems": [...]}. */
public class MenuResponse {
    public List<MenuItem> menuItems;
    public List<InAppItem> inAppItems;

    @Override
    public String toString() {
        return "MenuResponse(menuItems=" + (menuItems == null ? 0 : menuItems.size())
                + ", inAppItems=" + (inAppItems == null ? 0 : inAppItems.size()) + ")";
    }
}
