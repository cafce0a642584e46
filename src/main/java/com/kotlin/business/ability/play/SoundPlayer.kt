package com.kotlin.business.ability.play

import android.content.Context
import android.speech.tts.TextToSpeech
import com.kotlin.business.utils.AudioPlayer

/**
 * The push messages' voice prompts (TencentPushReceiver): a raw sound by its id, or a received amount
 * read out by the system's text-to-speech.
 */
class SoundPlayer private constructor() {
    private var tts: TextToSpeech? = null

    fun playRaw(context: Context, rawId: Int) {
        AudioPlayer.playRawSound(context, rawId)
    }

    fun playAmount(context: Context, money: String) {
        val text = "收款${money}元"
        val engine = tts
        if (engine != null) {
            engine.speak(text, TextToSpeech.QUEUE_ADD, null, text)
            return
        }
        tts = TextToSpeech(context.applicationContext) { status ->
            if (status == TextToSpeech.SUCCESS) tts?.speak(text, TextToSpeech.QUEUE_ADD, null, text)
        }
    }

    companion object {
        private val shared by lazy { SoundPlayer() }

        @JvmStatic
        fun getInstance(): SoundPlayer = shared
    }
}
