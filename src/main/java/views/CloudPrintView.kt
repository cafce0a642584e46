package views

import app.ui2.BaseView

/**
 * 云打印任务的视图(扫码页、上传测试页)：结果只经 BaseView 的加载和错误回调
 */
interface CloudPrintView : BaseView
