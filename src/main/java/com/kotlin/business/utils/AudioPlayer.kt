/*
 * Plays a raw sound resource once through a new MediaPlayer per call, which releases itself on
 * completion; a null context does nothing.
 */
package com.kotlin.business.utils

import android.content.Context
import android.media.MediaPlayer

object AudioPlayer {
    fun playRawSound(context: Context?, rawId: Int) {
        if (context != null) {
            val mediaPlayer = MediaPlayer.create(context.applicationContext, rawId)
            mediaPlayer.setOnCompletionListener { it.release() }
            mediaPlayer.start()
        }
    }
}
