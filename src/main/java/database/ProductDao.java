/*
 * Stores product rows in a SQLite table on the AppDatabase connection and maps them to and from
 * ProductInfo. Every access goes through db(), which creates the table if it is missing, so any
 * method can be called first. Lookups share the private query helper, which reads every column by
 * name. save writes a batch in one transaction, and setPurchased changes one row's flag by id.
 */
package database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.zalneren.callsautoresponder.db.AppDatabase;

import java.util.ArrayList;

import model.Product;
import model.ProductInfo;

/**
 * The products table of the older database API (the facade creates it; Room's schema has none):
 * the drawer's menu entries (type 1) and the in-app products (type 2) the server's menu file
 * lists (DynamicMenuService), each with the flag PurchaseHandlerIntentService keeps from the
 * purchase records.
 */
public class ProductDao {

    /**
     * Supplies both the connection and the SkuMapper used by save.
     */
    private final AppDatabase database;

    public ProductDao(AppDatabase database) {
        this.database = database;
    }

    /** The database connection, with the products table created. */
    public SupportSQLiteDatabase db() {
        SupportSQLiteDatabase db = database.getDatabase();
        // Runs on every call, but IF NOT EXISTS makes it a no-op once the table exists; booleans
        // are kept as INTEGER 0 or 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS `products` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `type` INTEGER NOT NULL,"
                + " `sku` TEXT, `app_feature` TEXT, `title` TEXT, `subtitle` TEXT, `description` TEXT, `price` TEXT,"
                + " `image` BLOB, `icon` BLOB, `show_order` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, `purchased` INTEGER NOT NULL)");
        return db;
    }

    /** All products, menu entries first, each in its order. */
    public ArrayList<ProductInfo> getAll() {
        // Sorting by type first puts a type 1 row with show_order 5 before a type 2 row with
        // show_order 0; equal orders fall back to insertion order by _id.
        return query("SELECT * FROM products ORDER BY type, show_order, _id", new Object[0]);
    }

    /** The in-app product with this SKU, or null. */
    public ProductInfo findBySku(String sku) {
        // sku has no unique constraint, so only the first matching row is returned, and with no
        // ORDER BY that row is not fixed; a null sku matches nothing in SQL, so the result is
        // null.
        ArrayList<ProductInfo> products = query("SELECT * FROM products WHERE sku = ?", new Object[]{sku});
        return products.isEmpty() ? null : products.get(0);
    }

    public ProductInfo findById(int id) {
        ArrayList<ProductInfo> products = query("SELECT * FROM products WHERE _id = ?", new Object[]{id});
        return products.isEmpty() ? null : products.get(0);
    }

    /** The product of this SKU, or null. */
    public Product findProduct(String sku) {
        // Delegates to findBySku and returns the ProductInfo as a Product.
        return findBySku(sku);
    }

    public void setPurchased(int id, boolean purchased) {
        // If no row has this id, nothing changes and no error is raised.
        db().execSQL("UPDATE products SET purchased = ? WHERE _id = ?", new Object[]{purchased ? 1 : 0, id});
    }

    /** Stores the products (replace: in place of all kept ones); an SKU gets the app feature SkuMapper gives it. */
    public void save(ArrayList<ProductInfo> products, boolean replace) {
        SkuMapper skuMapper = database.getSkuMapper();
        SupportSQLiteDatabase db = db();
        // The delete and all inserts commit together; if any insert throws, the transaction rolls
        // back and the old rows remain.
        db.beginTransaction();
        try {
            if (replace) {
                // Without replace the rows are appended, with no check for SKUs already stored.
                db.execSQL("DELETE FROM products");
            }
            for (ProductInfo product : products) {
                ContentValues cv = new ContentValues();
                cv.put("type", product.getType());
                cv.put("sku", product.getSku());
                // Rows without an SKU, such as menu entries, store a null feature and skip the
                // mapper.
                cv.put("app_feature", product.getSku() == null ? null : skuMapper.findSku(product.getSku()));
                cv.put("title", product.getTitle());
                cv.put("subtitle", product.getSubtitle());
                cv.put("description", product.getDescription());
                cv.put("price", product.getPrice());
                cv.put("image", product.getImage());
                cv.put("icon", product.getIcon());
                cv.put("show_order", product.getOrder());
                cv.put("enabled", product.isEnabled() ? 1 : 0);
                cv.put("purchased", product.isPurchased() ? 1 : 0);
                // _id is not set, so SQLite assigns a new one and replaced products get new ids.
                db.insert("products", SQLiteDatabase.CONFLICT_ABORT, cv);
            }
            // Reached only if every insert succeeded.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private ArrayList<ProductInfo> query(String sql, Object[] args) {
        ArrayList<ProductInfo> products = new ArrayList<>();
        // try-with-resources closes the cursor even when reading a row throws.
        try (Cursor c = db().query(sql, args)) {
            while (c.moveToNext()) {
                ProductInfo product = new ProductInfo();
                product.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
                product.setType(c.getInt(c.getColumnIndexOrThrow("type")));
                product.setSku(c.getString(c.getColumnIndexOrThrow("sku")));
                product.setAppFeature(c.getString(c.getColumnIndexOrThrow("app_feature")));
                product.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
                product.setSubtitle(c.getString(c.getColumnIndexOrThrow("subtitle")));
                product.setDescription(c.getString(c.getColumnIndexOrThrow("description")));
                product.setPrice(c.getString(c.getColumnIndexOrThrow("price")));
                product.setImage(c.getBlob(c.getColumnIndexOrThrow("image")));
                product.setIcon(c.getBlob(c.getColumnIndexOrThrow("icon")));
                product.setOrder(c.getInt(c.getColumnIndexOrThrow("show_order")));
                // Any stored value other than 1 reads as false.
                product.setEnabled(c.getInt(c.getColumnIndexOrThrow("enabled")) == 1);
                product.setPurchased(c.getInt(c.getColumnIndexOrThrow("purchased")) == 1);
                products.add(product);
            }
        }
        return products;
    }
}
