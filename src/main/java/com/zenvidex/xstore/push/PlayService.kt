/*
 * Plays the raw sound resource whose id arrives in the "msg_raw_id" extra, releasing the player
 * once playback finishes.
 */
package com.zenvidex.xstore.push

import android.app.IntentService
import android.content.Intent
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper

class PlayService : IntentService("msg_play") {

    override fun onHandleIntent(intent: Intent?) {
        val rawId = intent?.getIntExtra("msg_raw_id", -1)
        // -1 is the default when the extra is missing, so playback is skipped.
        if (rawId != null && rawId != -1) {
            Handler(Looper.getMainLooper()).post {
                MediaPlayer.create(applicationContext, rawId).run {
                    setOnCompletionListener { it.release() }
                    start()
                }
            }
        }
    }
}
