package com.kotlin.base.utils.pictureselector

import com.luck.picture.lib.engine.UriToFileTransformEngine
import com.luck.picture.lib.utils.SandboxTransformUtils

/**
 * 相册选择器的文件引擎
 */
object PictureEngines {

    /** Android Q 及以上把所选文件复制到应用沙盒，回调（原路径, 沙盒路径） */
    val uriTransformEngine = UriToFileTransformEngine { context, srcPath, mineType, call ->
        call?.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType))
    }
}
