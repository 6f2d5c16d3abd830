/*
 * Holds one menu entry: its text, its icons as raw image bytes or resource ids, its category, what
 * it opens, its visibility and any nested submenu entries. Its methods turn the stored bytes into
 * drawables and report whether child entries exist.
 */
package app.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import logging.Logger

data class MenuData(
        val id: Int,
        val type: MenuType,
        val name: String?,
        val subname: String?,
        val leftImg: ByteArray?,
        val leftImgResId: Int?,
        var image: ByteArray?,
        val categoryType: CategoryType?,
        val categoryNameResId: Int?,
        val categoryIsShown: Boolean,
        val openScreen: String?,
        val link: String?,
        val isStatic: Boolean,
        val sku: String?,
        val appFeature: String?,
        var visible: Boolean,
        // List of sub  menus
        val submenu: List<MenuData>?
) {

    // Static, visible menu entry of type TYPE_MENU
    constructor(
            id: Int,
            name: String,
            leftImgResId: Int,
            categoryType: CategoryType,
            categoryIsShown: Boolean,
            categoryNameResId: Int?,
            openScreen: String?
    ) : this(id, MenuType.TYPE_MENU, name, null, null, leftImgResId, null, categoryType, categoryNameResId,
            categoryIsShown, openScreen, null, true, null, null, true, null)

    /**
     * Decodes the current image bytes on every call, so the next call sees any new value assigned
     * to image; a null image gives null.
     */
    fun getImageDrawable(): BitmapDrawable?{
        if (image == null) {
            return null
        }
        // image is a var, so the null check does not smart-cast it and it is read again with !!.
        val imgBytes = image!!
        val bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.size)
        return BitmapDrawable(bitmap)
    }

    /**
     * Scales only when both sizes are positive, so 0 x 48 keeps the decoded size. Bytes that do
     * not decode give null. Any exception is logged and also gives null.
     */
    fun getLeftImgDrawable(width: Int, height: Int): BitmapDrawable? {
        if (leftImg == null) {
            return null
        }
        try {
            var bitmap: Bitmap? = BitmapFactory.decodeByteArray(leftImg, 0, leftImg.size)
            if (bitmap != null && width > 0 && height > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)
            }

            if(bitmap!=null){
                return BitmapDrawable(bitmap)
            }
        } catch (ex: Exception) {
            Logger.error("MenuData", "getLeftImgDrawable exception ${ex.message}")
        }
        return null
    }

    /**
     * True only when submenu is non-null and holds at least one entry.
     */
    fun hasSubmenu(): Boolean {
        return !submenu.isNullOrEmpty()
    }

    companion object
}
