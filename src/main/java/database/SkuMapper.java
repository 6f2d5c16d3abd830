package database;

import android.database.Cursor;

import java.util.ArrayList;

import animation.KeywordUtils;
import model.SkuGroup;

/**
 * Which app feature a Play SKU gives: the keyword allowance KeywordUtils knows for it ("unlimited_keywords",
 * "<n>_keywords"); an SKU this version does not know gives none.
 */
public class SkuMapper {

    private final ProductDao productDao;

    public SkuMapper(ProductDao productDao) {
        this.productDao = productDao;
    }

    /** The app feature of the SKU, or null when this version has none for it. */
    public String findSku(String sku) {
        int keywords = KeywordUtils.INSTANCE.getKeywordsCountByProductType(sku, null);
        if (keywords <= 0) {
            return null;
        }
        return keywords == Integer.MAX_VALUE ? "unlimited_keywords" : keywords + "_keywords";
    }

    /** The SKUs of the stored products that give the feature. */
    public SkuGroup getGroup(String appFeature) {
        ArrayList<String> skus = new ArrayList<>();
        try (Cursor c = productDao.db().query("SELECT sku FROM products WHERE app_feature = ? ORDER BY _id", new Object[]{appFeature})) {
            while (c.moveToNext()) {
                skus.add(c.getString(0));
            }
        }
        return new SkuGroup(skus.toArray(new String[0]));
    }

    /** The id of the stored product with this SKU, or -1. */
    public int getIdForSku(String sku) {
        try (Cursor c = productDao.db().query("SELECT _id FROM products WHERE sku = ?", new Object[]{sku})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }
}
