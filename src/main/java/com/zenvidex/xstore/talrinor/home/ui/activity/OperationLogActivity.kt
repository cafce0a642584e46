/*
 * Shows the operation log of one document in a vertical list. initPreData reads the document id
 * from the intent, and initPreViews attaches a LinearLayoutManager and logAdapter.
 * initDataAfterViews then requests the log from StockRepository and replaces the adapter's data
 * with the returned list. The fetch depends on both the id and the adapter being set first.
 */
package com.zenvidex.xstore.talrinor.home.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.ErrorUtils
import com.zenvidex.xstore.talrinor.R
import com.zenvidex.xstore.talrinor.home.data.network.response.OperationLogResult
import com.zenvidex.xstore.talrinor.home.data.repository.StockRepository
import com.zenvidex.xstore.talrinor.home.ui.adapter.OrderOperateLogListAdapter

class OperationLogActivity : BaseActivity() {

    /**
     * 获取布局文件R的ID
     */
    override fun getLayoutResId(): Int {
        return R.layout.activity_operation_log
    }

    override fun isNavigationBarDark(): Boolean? {
        return true
    }

    /**
     * Stays -1 when the intent lacks the extra, and the log is then requested for -1L.
     */
    var documentsId = -1

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        documentsId = intent.getIntExtra(documentsIdExtra, -1)
    }

    private val recyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rv) }
    private val titleView by lazy { findViewById<TextView>(R.id.tvTitle) }
    private val backButton by lazy { findViewById<ImageView>(R.id.imgViewBack) }

    /**
     * Created with the activity, so initPreViews can attach it and the log callback can fill it
     * later.
     */
    var logAdapter = OrderOperateLogListAdapter()
    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        backButton.setOnClickListener {
            onBackClick(it)
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = logAdapter
    }

    override fun initDataAfterViews() {
        super.initDataAfterViews()
        // The Int id is widened to Long for the request. On error the adapter's data is left
        // unchanged and the error is shown.
        StockRepository.getOperationLog(documentsId.toLong())
            .subscribeWithLifecycleBinding(object : SimpleObserver<OperationLogResult>() {
                override fun onNext(result: OperationLogResult) {
                    logAdapter.setNewData(result.list)
                }

                override fun onError(e: Throwable) {
                    ErrorUtils.showError(e)
                }

            })
    }

    private fun onBackClick(view: View) {
        finish()
    }

    companion object {
        const val documentsIdExtra = "inventoryDocumentsId "
    }

}
