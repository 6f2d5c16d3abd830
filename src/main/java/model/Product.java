package model;

/**
 * A row of the products table (AppDatabase's product store): its id, its Play SKU (null for menu
 * entries) and whether a purchase record of it is kept.
 */
public class Product {

    private int id;
    private String sku;
    private boolean purchased;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }
}
