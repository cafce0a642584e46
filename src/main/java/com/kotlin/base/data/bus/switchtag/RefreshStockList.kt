package com.kotlin.base.data.bus.switchtag

/**
 * 仓库设置已修改，需要重新加载仓库列表
 */
class RefreshStockList
