package com.kotlin.base.utils

import android.content.Context
import android.media.AudioManager

/** The media volume (the stream the push voice prompts play on): its current and highest step. */
class VolumeUtil(context: Context) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    fun getCurrentVolume(): Int = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

    fun getMaxVolume(): Int = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
}
