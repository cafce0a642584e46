package cartsku

/**
 * The sales add-cart screen (AddCartNewFragment) as the picker of a goods' SKUs and amounts.
 * Its only user names it as a type and calls nothing on it through this interface.
 */
interface IAddCartSkuPicker
