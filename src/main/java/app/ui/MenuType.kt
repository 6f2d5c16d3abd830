package app.ui

/** Kind of a drawer menu entry ([MenuData.type]); MainActivity handles TYPE_MENU entries itself. */
enum class MenuType {
    TYPE_MENU
}
