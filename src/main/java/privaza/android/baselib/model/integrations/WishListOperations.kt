/*
 * Maps each wish-list operation, add or delete, to a one-character code.
 */
package privaza.android.baselib.model.integrations

enum class WishListOperations(var char: Char) {
    WISH_LIST_ITEM_ADD('a'),
    WISH_LIST_ITEM_DELETE('d')
}
