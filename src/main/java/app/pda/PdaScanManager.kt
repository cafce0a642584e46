/*
 * Keeps one scan listener at a time, replaced by each setScanListener call; scan returns that
 * listener's result, or false when none is set.
 */
package app.pda

object PdaScanManager {

    private var scanListener : PdaScanListener? = null

    fun setScanListener(pdaScanListener: PdaScanListener?){
        scanListener = pdaScanListener
    }

    fun scan(barCode: String?) : Boolean{
        return if (scanListener == null){
            false
        } else {
            scanListener!!.onBarCodeScanned(barCode)
        }
    }

}
