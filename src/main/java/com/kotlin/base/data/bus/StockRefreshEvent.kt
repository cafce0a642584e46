package com.kotlin.base.data.bus

/**
 * 仓库已新建或修改，需要重新加载仓库列表
 */
class StockRefreshEvent
