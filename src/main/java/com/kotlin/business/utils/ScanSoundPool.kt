/*
 * Holds one process-wide SoundPool limited to a single stream. It loads the success tone and plays
 * tones by sample id at full volume, once, at normal rate.
 */
package com.kotlin.business.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import com.kotlin.business.R

object ScanSoundPool {
    var soundPool: SoundPool
    /**
     * -1 marks a tone with no sample id. loadSounds assigns only successToneId.
     */
    var firstToneId = -1
    var secondToneId = -1
    var thirdToneId = -1
    var successToneId = -1


    init {
        // 创建新的 SoundPool 构建器
        val builder = SoundPool.Builder()
        // With one stream, at most one tone sounds at a time.
        builder.setMaxStreams(1)

        // 设置音频流属性
        val audioAttributes = AudioAttributes.Builder()
            .setLegacyStreamType(AudioManager.STREAM_MUSIC)
            .build()
        builder.setAudioAttributes(audioAttributes)

        // 构建 SoundPool
        soundPool = builder.build()

    }

    /**
     * Call this before playSuccessTone. SoundPool loads asynchronously, so a play issued right
     * after it can be silent until loading completes.
     */
    fun loadSounds(context: Context) {
        successToneId = soundPool.load(context, R.raw.scan_succ_tone, 1)
        soundPool.setOnLoadCompleteListener { soundPool: SoundPool?, sampleId: Int, status: Int -> }
    }

    fun playFirstTone() {
        soundPool.play(firstToneId, 1f, 1f, 1, 0, 1f)
    }

    fun playSecondTone() {
        soundPool.play(secondToneId, 1f, 1f, 1, 0, 1f)
    }

    fun playThirdTone() {
        soundPool.play(thirdToneId, 1f, 1f, 1, 0, 1f)
    }

    fun playSuccessTone() {
        soundPool.play(successToneId, 1f, 1f, 1, 0, 1f)
    }

}
