package com.kotlin.base.data.bus

/**
 * 首页菜单权限需要重新加载
 */
class HomeMenuAuthorization
