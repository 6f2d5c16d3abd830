package network;

/** An in-app product of the server's menu file (field names = JSON keys). */
public class InAppItem {
    public String sku;
    public String title;
    public String description;
    public String order;
    public String imageUrl;
    public String price;
}
