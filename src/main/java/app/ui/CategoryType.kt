package app.ui

/**
 * The group a drawer menu entry belongs to ([MenuData.categoryType]); the menu adapter shows a
 * category header where the category changes. The categories come with the menu data.
 */
enum class CategoryType
