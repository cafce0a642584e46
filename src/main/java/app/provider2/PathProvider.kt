/*
 * Declares an ARouter provider interface whose implementations return a path string.
 */
package app.provider2

import com.alibaba.android.arouter.facade.template.IProvider

interface PathProvider : IProvider {
    fun getPath(): String
}
