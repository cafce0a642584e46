package app.pda

/**
 * PdaScanManager forwards each scan to the one listener registered here.
 */
interface PdaScanListener {
    /**
     * 扫码回调
     * @param barCode 扫到的数据（条码或二维码）
     * @return 如果返回true表示已经被该回调消费
     */
    fun onBarCodeScanned(barCode: String?): Boolean
}
