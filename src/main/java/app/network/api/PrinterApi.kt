package app.network.api

import io.reactivex.rxjava3.core.Observable
import java.util.HashMap
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

/**
 * @Description: 打印机API接口
 */
interface PrinterApi {
    /**
     * The cloud printer's job endpoint, on the gateway (the stand-in server records the job) rather than
     * the printer vendor's outside host. Each partMap entry becomes its own form part beside the file.
     */
    @Multipart
    @POST("api/printer/job")
    fun uploadPrintJob(
        @PartMap partMap: HashMap<String, RequestBody>,
        @Part file: MultipartBody.Part
    ): Observable<Any>
}
