/*
 * Carries one menu entry or product as plain mutable state: the inherited id, SKU and purchased
 * flag, plus the fields the menu file supplies. Setters fill it, and the drawer and product
 * screens read it back. The image and icon arrays are stored as given, not copied. toString shows
 * the identifying fields and omits the other texts, the byte arrays, the enabled flag and the
 * children.
 */
package model;

import java.util.List;

/**
 * A product row with what the server's menu file gives for it (DynamicMenuService): type 1 a menu
 * entry of the drawer, type 2 an in-app product; the app feature its SKU belongs to (SkuMapper).
 * The menu file has no sub-products, so children stay null.
 */
public class ProductInfo extends Product {

    private int type;
    private String title;
    private String subtitle;
    private String description;
    private String price;
    private byte[] image;
    private byte[] icon;
    /**
     * The menu position, taken as an int; ordering by it is left to the readers of this object.
     */
    private int order;
    private boolean enabled;
    private String appFeature;
    private List<ProductInfo> children;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Returns the stored array itself, so changes made by a caller show up here too.
     */
    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public byte[] getIcon() {
        return icon;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getAppFeature() {
        return appFeature;
    }

    public void setAppFeature(String appFeature) {
        this.appFeature = appFeature;
    }

    /**
     * Returns null rather than an empty list, so callers must check for null before iterating.
     */
    public List<ProductInfo> getChildren() {
        return children;
    }

    @Override
    public String toString() {
        // Uses the getters for the inherited fields, because they are private in Product.
        return "ProductInfo(id=" + getId() + ", type=" + type + ", sku=" + getSku() + ", title=" + title
                + ", order=" + order + ", price=" + price + ", feature=" + appFeature + ", purchased=" + isPurchased() + ")";
    }
}
