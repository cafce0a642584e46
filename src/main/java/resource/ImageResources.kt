package resource

import com.zenvidex.xstore.R

/** Pictures the home screen shows in place of what it could not load. */
object ImageResources {
    /** The account's head image until (or unless) its own loads. */
    fun getPlaceHolder(): Int = R.drawable.mmine_avatar_default

    /** The store share card's picture when the store has no QR code (its real-name verification has not passed). */
    fun getVerifiedFaildPic(): Int = R.drawable.smrz_image_shwtg
}
