package app.ui

/**
 * The group a drawer menu entry belongs to ([MenuData.categoryType]); the menu adapter draws no
 * divider where the category changes, and shows the category header there when the entry asks for it.
 */
enum class CategoryType {
    /** The app's own screens. */
    MAIN,

    /** Help, requests, reports to the developer, about, debug logging. */
    SUPPORT,

    /** The entries of the server's menu file. */
    SERVER
}
