package listing

/**
 * 商品分类列表的列表状态（GoodsCategoryListFragment 持有）
 */
class ListState
