/*
 * A settings screen for the notification sound flag. initPreViews sets the item's starting
 * selection from BaseConstant.isNotificationSound and then writes each switch change back through
 * BaseConstant.setNotificationSound.
 */
package com.kotlin.settingcenter.ui.setting.system

import android.os.Bundle

import com.kotlin.base.common.BaseConstant
import com.kotlin.base.widgets.itemview.CommonMultTextSingleSelectItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseSettingInfoDarkThemeActivity
import com.suke.widget.SwitchButton

/**
 * 音效设置页面
 */
class InnerSoundSettingActivity : BaseSettingInfoDarkThemeActivity() {

    private val innerSoundSetting: CommonMultTextSingleSelectItemView by lazy { findViewById<CommonMultTextSingleSelectItemView>(R.id.innerSoundSetting) }
    private val tabBar: HeaderBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }

    override fun initPreViews(savedInstanceState: Bundle?) {
        val currentValue = BaseConstant.isNotificationSound
        innerSoundSetting.setCurrentSelect(currentValue)
        // The listener is attached only after the starting value is applied, so setting the
        // initial state here does not call the setter.
        innerSoundSetting.switchCheckedChangeListener = SwitchButton.OnCheckedChangeListener { _, isChecked ->
            BaseConstant.setNotificationSound(isChecked)
        }
    }

    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectInnerSoundSettingActivity(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_innersound_setting
    }
}
