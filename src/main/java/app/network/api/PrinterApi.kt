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
     * The absolute URL overrides the Retrofit base URL. Each partMap entry becomes its own form
     * part beside the file.
     */
    @Multipart
    @POST("https://cloud-api.wisiyilink.com/api/printer/job")
    fun uploadPrintJob(
        @PartMap partMap: HashMap<String, RequestBody>,
        @Part file: MultipartBody.Part
    ): Observable<Any>
}
