/*
 * Lets the user choose whether goods show the barcode of the base, middle or large unit, and saves
 * that choice. initPreData reads a GoodsDisplayConfig from the "goodsDisplayConfig" intent extra
 * and draws the current choice. Each row click writes a new displayBarCode into that shared config
 * and calls updateUnitSelectViews again, so the check image always follows the config. Saving
 * sends the chosen value and closes the screen once the repository emits a result. If the extra is
 * absent the config stays null, so no check is drawn and the clicks and save do nothing.
 */
package com.kotlin.settingcenter.ui.setting.store

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.goods.GoodsDisplayConfig
import com.kotlin.altaria.data.protocol.goods.GoodsDisplayConfigConstant
import com.kotlin.altaria.data.respository.CommonSettingRepository

/**
 * 商品显示样式 选择条码单位
 */
class StoreChooseBarcodeActivity : BaseActivity()
{

	override fun getLayoutResId(): Int
	{
		return R.layout.activity_store_choose_barcode
	}

	override fun isNavigationBarDark(): Boolean?
	{
		return true
	}

	var goodsDisplayConfig:GoodsDisplayConfig?=null

	override fun initPreData(savedInstanceState: Bundle?)
	{
		super.initPreData(savedInstanceState);

		// The extra may be missing; the nullable cast then leaves the config null rather than
		// throwing.
		goodsDisplayConfig = intent.getSerializableExtra("goodsDisplayConfig") as GoodsDisplayConfig?

		updateUnitSelectViews()
	}

	private val tabBar: HeaderBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }
	//大单位
	private val layoutLargeUnitSelect: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.layoutLargeUnitSelect) }
	private val imgViewLargeUnitSelect: ImageView by lazy { findViewById<ImageView>(R.id.imgViewLargeUnitSelect) }
	//中单位
	private val layoutMiddleUnitSelect: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.layoutMiddleUnitSelect) }
	private val imgViewMiddleUnitSelect: ImageView by lazy { findViewById<ImageView>(R.id.imgViewMiddleUnitSelect) }
	//基本单位
	private val layoutBaseUnitSelect: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.layoutBaseUnitSelect) }
	private val imgViewBaseUnitSelect: ImageView by lazy { findViewById<ImageView>(R.id.imgViewBaseUnitSelect) }

	private val btnSave: Button by lazy { findViewById<Button>(R.id.btnSave) }

	override fun initPreViews(savedInstanceState: Bundle?)
	{
		super.initPreViews(savedInstanceState);

		//基本单位
		layoutBaseUnitSelect.setOnClickListener { onBaseUnitClick(it)}
		//中单位
		layoutMiddleUnitSelect.setOnClickListener { onMiddleUnitClick(it)}
		//大单位
		layoutLargeUnitSelect.setOnClickListener { onLargeUnitClick(it)}

		//保存按钮
		btnSave.setOnClickListener { onSaveClick(it)}
	}

	/**
	 * Shows the check image on exactly one row, chosen by the config's displayBarCode. Null or
	 * unknown values match no branch and leave the visibility unchanged.
	 */
	private fun updateUnitSelectViews()
	{
		val displayBarCodeType = goodsDisplayConfig?.displayBarCode

		when (displayBarCodeType)
		{
			GoodsDisplayConfigConstant.DISPLAY_BARCODE_TYPE_BASE_UNIT -> // 选择基本单位条码
			{
				// INVISIBLE hides the image but keeps its space in the layout.
				imgViewBaseUnitSelect.visibility = View.VISIBLE
				imgViewMiddleUnitSelect.visibility = View.INVISIBLE
				imgViewLargeUnitSelect.visibility = View.INVISIBLE
			}
			GoodsDisplayConfigConstant.DISPLAY_BARCODE_TYPE_MIDDLE_UNIT -> // 选择中单位条码
			{
				imgViewBaseUnitSelect.visibility = View.INVISIBLE
				imgViewMiddleUnitSelect.visibility = View.VISIBLE
				imgViewLargeUnitSelect.visibility = View.INVISIBLE
			}
			GoodsDisplayConfigConstant.DISPLAY_BARCODE_TYPE_LARGE_UNIT -> // 选择大单位条码
			{
				imgViewBaseUnitSelect.visibility = View.INVISIBLE
				imgViewMiddleUnitSelect.visibility = View.INVISIBLE
				imgViewLargeUnitSelect.visibility = View.VISIBLE
			}
		}
	}


	/**
	 * 选择基本单位条码
	 */
	private fun onBaseUnitClick(view: View)
	{
		// The safe call makes this a no-op when no config was passed, and the redraw then changes
		// nothing.
		goodsDisplayConfig?.displayBarCode = GoodsDisplayConfigConstant.DISPLAY_BARCODE_TYPE_BASE_UNIT

		updateUnitSelectViews()
	}


	/**
	 * 选择中单位条码
	 */
	private fun onMiddleUnitClick(view: View)
	{
		goodsDisplayConfig?.displayBarCode = GoodsDisplayConfigConstant.DISPLAY_BARCODE_TYPE_MIDDLE_UNIT

		updateUnitSelectViews()
	}

	/**
	 * 选择大单位条码
	 */
	private fun onLargeUnitClick(view: View)
	{
		goodsDisplayConfig?.displayBarCode = GoodsDisplayConfigConstant.DISPLAY_BARCODE_TYPE_LARGE_UNIT

		updateUnitSelectViews()
	}

	/**
	 * 保存条码类型显示选择
	 */
	private fun onSaveClick(view: View)
	{
		// With no config there is nothing to save, so the click is ignored.
		if (goodsDisplayConfig!=null)
		{
			// Sends a new config object with only displayBarCode copied. Every other field keeps
			// the default of a freshly constructed GoodsDisplayConfig.
			CommonSettingRepository.saveGoodsDisplayConfig(GoodsDisplayConfig().apply { displayBarCode = goodsDisplayConfig?.displayBarCode }).subscribeWithLifecycleBinding(object :SimpleObserver<Any>(){
				// A failed save keeps the screen open so the user can retry.
				override fun onError(e: Throwable)
				{
					ErrorUtils.showError(e)
				}

				override fun onNext(result: Any)
				{
					// The screen closes only after the repository emits a result.
					finish()

					ToastUtils.showMessage("保存成功")
				}
			})
		}
	}

}
