/*
 * Callback contract: onProgress reports an integer current value, and onFinished signals
 * completion.
 */
package app.listener

interface ProgressListener {
    fun onProgress(current: Int)
    fun onFinished()
}
