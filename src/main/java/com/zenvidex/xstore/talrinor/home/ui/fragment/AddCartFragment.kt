package com.zenvidex.xstore.talrinor.home.ui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.RedTipDialog
import kotlinx.coroutines.launch

/**
 * 添加购物车
 */
@Route(path = "/stock/fragment/add_cart")
class AddCartFragment : Fragment() {

	/**
	 * Runs block in lifecycleScope, so it is cancelled with the fragment's lifecycle and may never
	 * run once the fragment is destroyed.
	 */
	fun waitListViewInfateFinshed(block: () -> Unit) {
		lifecycleScope.launch {
			block()
		}
	}

	fun waitUIInfateFinshed(block: () -> Unit) {
		lifecycleScope.launch {
			block()
		}
	}

	/**
	 * Both buttons only close the dialog; any typed input is ignored.
	 */
	class DialogDismissListener : InputTipDialog.InputTipListener {
		override fun onCancel(dailog: InputTipDialog) {
			dailog.dismiss()
		}

		override fun onConfirm(dailog: InputTipDialog, inputStr: String?) {
			dailog.dismiss()
		}
	}

	/** 取消时关闭所在页面, 确认时执行 [block] */
	class DialogCallbackListener(private val block: () -> Unit, private val fragment: AddCartFragment) : RedTipDialog.ConfirmCallback{
		override fun onCancel(dailog: RedTipDialog) {
			dailog.dismiss()
			// activity is null when the fragment is detached, and then only the dialog closes.
			fragment.activity?.finish()
		}

		override fun onConfirm(dailog: RedTipDialog, content: String?) {
			dailog.dismiss()
			block.invoke()
		}
	}
}
