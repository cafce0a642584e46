/*
 * Process-wide holder for an image base URL and for the drawable resource ids of default
 * commodity, avatar, goods, empty-page and store-logo images.
 */
package app.image

object DefaultImages {
    /**
     * Every member is a var, so any code can reassign it at runtime and all later readers see the
     * new value.
     */
    var imageBaseUrl = "http://image"
    var commodityImageRes = com.zenvidex.themestyle.R.drawable.commodity_image_mrzw
    var avatarDefaultRes = com.zenvidex.themestyle.R.drawable.mmine_avatar_default
    var clientAvatarRes = com.zenvidex.themestyle.R.drawable.avatar_client_default
    var goodsPictureRes = com.zenvidex.themestyle.R.drawable.goods_picture_default
    var goodsCardBigPictureRes = com.zenvidex.themestyle.R.drawable.goods_card_big_picture_default
    var emptyPageImageRes = com.zenvidex.themestyle.R.drawable.defaultpage_image_wlyc_o
    var storeLogoRes = com.zenvidex.themestyle.R.drawable.store_logo_default
}
