package network;

/** A drawer menu entry of the server's menu file (field names = JSON keys). */
public class MenuItem {
    public String title;
    public String subtitle;
    public String imageUrl;
    public String iconUrl;
    public String order;
}
