/*
 * Implements PrintApi as a pass-through over the injected PrintRepository. Every method hands its
 * arguments to one repository call and returns that call's Observable after applySchedulers.
 * Templates, print settings, devices, tag prints and print jobs all go through the same
 * repository, so request shapes and error handling live there, not here. Dagger sets the
 * repository by member injection after the @Inject constructor, and no method works before that.
 */
package app.altaria.inject

import com.kotlin.base.ext.applySchedulers
import com.kotlin.altaria.data.protocol.print.PrintDeviceResult
import com.kotlin.altaria.data.protocol.print.PrintReq
import com.kotlin.altaria.data.protocol.print.PrintResultInfo
import com.kotlin.altaria.data.protocol.print.PrintSelectReq
import com.kotlin.altaria.data.protocol.print.PrintSetReq
import com.kotlin.altaria.data.protocol.print.PrintSettingInfo
import com.kotlin.altaria.data.protocol.print.TagPrintInfo
import com.kotlin.altaria.data.protocol.print.TagPrintSetting
import com.kotlin.altaria.data.protocol.print.TemplateDetailInfo
import com.kotlin.altaria.data.protocol.print.TemplateInfo
import com.kotlin.altaria.data.respository.PrintRepository
import com.kotlin.altaria.service.PrintApi
import io.reactivex.rxjava3.core.Observable
import java.util.ArrayList
import javax.inject.Inject

class PrintConfigServiceImpl @Inject constructor() : PrintApi {
    /**
     * There is no constructor parameter for this field. A hand-built instance leaves it unset, and
     * any call then throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var repository: PrintRepository

    /**
     * Template and setting ids are Int here, while order, print job and tag print ids are Long.
     * Callers must pass the matching type.
     */
    override fun getTemplate(id: Int): Observable<TemplateDetailInfo> {
        return repository.getTemplateDetail(id).applySchedulers()
    }

    override fun queryPrintJobStatus(id: Long): Observable<PrintResultInfo> {
        return repository.deletePrintRecord(id).applySchedulers()
    }

    override fun savePrintSetting(setReq: PrintSetReq): Observable<PrintSettingInfo> {
        return repository.savePrintSetting(setReq).applySchedulers()
    }

    override fun listTagPrints(): Observable<List<TagPrintInfo>> {
        return repository.getTagPrintInfoList().applySchedulers()
    }

    override fun getPrintSetting(): Observable<PrintSettingInfo> {
        return repository.getDefaultPrintSetting().applySchedulers()
    }

    /**
     * Sends the order id and the PrintReq together in one repository call. The result is the same
     * PrintResultInfo type that the status, delete and template calls return.
     */
    override fun printOrder(id: Long, req: PrintReq): Observable<PrintResultInfo> {
        return repository.executePrint(id, req).applySchedulers()
    }

    override fun printTag(id: Long, req: TagPrintInfo): Observable<TagPrintInfo> {
        return repository.updateTagPrintInfo(id, req).applySchedulers()
    }

    override fun getPrintSettingById(id: Int): Observable<PrintSettingInfo> {
        return repository.getPrintSetting(id).applySchedulers()
    }

    override fun deleteDevice(id: Int): Observable<PrintResultInfo> {
        return repository.getPrintResult(id).applySchedulers()
    }

    override fun getTagTemplateSetting(): Observable<TagPrintSetting> {
        return repository.getTagPrintSetting().applySchedulers()
    }

    override fun deleteTemplate(id: Int): Observable<PrintResultInfo> {
        return repository.getPrintResultByType(id).applySchedulers()
    }

    override fun createTemplate(req: TemplateDetailInfo): Observable<PrintResultInfo> {
        return repository.updateTemplateDetail(req).applySchedulers()
    }

    /**
     * Takes the template id apart from the body, unlike createTemplate and saveTemplateDetail,
     * which send only a TemplateDetailInfo.
     */
    override fun updateTemplate(
        id: Int,
        req: TemplateDetailInfo
    ): Observable<PrintResultInfo> {
        return repository.updateTemplateDetailById(id, req).applySchedulers()
    }

    override fun saveTemplateDetail(req: TemplateDetailInfo): Observable<PrintResultInfo> {
        return repository.addTemplateDetail(req).applySchedulers()
    }

    override fun queryTagPrintStatus(id: Long): Observable<PrintResultInfo> {
        return repository.getPrintRecord(id).applySchedulers()
    }

    override fun selectPrintSetting(selectReq: PrintSelectReq): Observable<PrintSettingInfo> {
        return repository.selectPrintSetting(selectReq).applySchedulers()
    }

    /**
     * This is the only method typed to return ArrayList rather than List. Callers therefore
     * receive a mutable list type, unlike listTagPrints.
     */
    override fun listTemplates(type: Int): Observable<ArrayList<TemplateInfo>> {
        return repository.getTemplateList(type).applySchedulers()
    }

    override fun listPrintDevices(type: Int): Observable<PrintDeviceResult> {
        return repository.getPrintDevices(type).applySchedulers()
    }

}
