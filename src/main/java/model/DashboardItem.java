package model;

/**
 * One row of the keyword dashboard: a purchased product and the time span of its subscription.
 * For a renewing plan of periodMonths months the current period is the one that holds now, counted
 * from the purchase; a product without a period (lifetime) has periodEnd 0, no end.
 */
public class DashboardItem {
    private final Product product;
    private final Subscription subscription;

    public DashboardItem(String productId, long startDate, int periodMonths) {
        this.product = new Product(productId);
        this.subscription = new Subscription(startDate, periodMonths);
    }

    public Product getProduct() {
        return product;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    @Override
    public String toString() {
        return "DashboardItem{product:" + product.productId + " start:" + subscription.startDate
                + " period:" + subscription.periodStart + "-" + subscription.periodEnd + "}";
    }

    public static class Product {
        private final String productId;

        Product(String productId) {
            this.productId = productId;
        }

        public String getProductId() {
            return productId;
        }
    }

    public static class Subscription {
        private final long startDate;
        private long periodStart;
        private long periodEnd;

        Subscription(long startDate, int periodMonths) {
            this.startDate = startDate;
            this.periodStart = startDate;
            if (periodMonths <= 0 || startDate <= 0) {
                return;
            }
            java.util.Calendar end = java.util.Calendar.getInstance();
            end.setTimeInMillis(startDate);
            end.add(java.util.Calendar.MONTH, periodMonths);
            long now = System.currentTimeMillis();
            while (end.getTimeInMillis() <= now) {
                periodStart = end.getTimeInMillis();
                end.add(java.util.Calendar.MONTH, periodMonths);
            }
            periodEnd = end.getTimeInMillis();
        }

        public long getStartDate() {
            return startDate;
        }

        public long getPeriodStart() {
            return periodStart;
        }

        public long getPeriodEnd() {
            return periodEnd;
        }
    }
}
