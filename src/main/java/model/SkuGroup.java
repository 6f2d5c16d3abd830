package model;

/** The SKUs that give one app feature (SkuMapper.getGroup). */
public class SkuGroup {

    private final String[] skus;

    public SkuGroup(String[] skus) {
        this.skus = skus;
    }

    public String[] getSkus() {
        return skus;
    }
}
