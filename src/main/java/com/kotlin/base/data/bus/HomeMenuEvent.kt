package com.kotlin.base.data.bus

/**
 * 打开首页菜单
 */
class HomeMenuEvent(val openMenu: Boolean = true)
