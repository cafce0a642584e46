package cartnav

/**
 * The sales add-cart screen (AddCartNewFragment) as a navigation target: the goods list and
 * cart open it at /orderCenter/fragment/add_cart_new. Its only user names it as a type and
 * calls nothing on it through this interface.
 */
interface IAddCartNavigation
