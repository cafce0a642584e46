/*
 * One shared instance keeps a text-to-speech engine made on the first amount and reused for later
 * ones. Until the engine reports ready, texts wait in pending and are spoken in order once it
 * succeeds; if start-up fails they are dropped and the next playAmount builds a new engine. Each
 * text is queued behind the previous one rather than cutting it off.
 */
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
    private var ready = false
    private var initFailed = false
    private val pending = mutableListOf<String>()

    fun playRaw(context: Context, rawId: Int) {
        AudioPlayer.playRawSound(context, rawId)
    }

    fun playAmount(context: Context, money: String) {
        // Money "12.5" gives 收款12.5元, which also serves as the utterance id.
        val text = "收款${money}元"
        val engine = tts
        if (engine != null && !initFailed) {
            if (ready) engine.speak(text, TextToSpeech.QUEUE_ADD, null, text) else pending.add(text)
            return
        }
        engine?.shutdown()
        ready = false
        initFailed = false
        pending.add(text)
        tts = TextToSpeech(context.applicationContext) { status ->
            if (status == TextToSpeech.SUCCESS) {
                ready = true
                pending.forEach { tts?.speak(it, TextToSpeech.QUEUE_ADD, null, it) }
            } else {
                initFailed = true
            }
            pending.clear()
        }
    }

    companion object {
        private val shared by lazy { SoundPlayer() }

        @JvmStatic
        fun getInstance(): SoundPlayer = shared
    }
}
