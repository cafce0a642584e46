// Stand-in for Anko 0.10.8 commons (package org.jetbrains.anko): the intent helpers and view properties the app uses.
@file:Suppress("NOTHING_TO_INLINE")

package org.jetbrains.anko

import android.app.Activity
import android.app.Dialog
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivityForResult(this, T::class.java, requestCode, params)

inline fun <reified T : Service> Context.startService(vararg params: Pair<String, Any?>): ComponentName? =
    AnkoInternals.internalStartService(this, T::class.java, params)

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
    AnkoInternals.createIntent(this, T::class.java, params)

inline fun <reified T : View> View.find(id: Int): T = findViewById(id) as T

inline fun <reified T : View> Activity.find(id: Int): T = findViewById(id) as T

inline fun <reified T : View> Dialog.find(id: Int): T = findViewById(id) as T

fun Context.dimen(resource: Int): Int = resources.getDimensionPixelSize(resource)

val Context.windowManager: WindowManager
    get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

var View.backgroundColor: Int
    @Deprecated("Property does not have a getter", level = DeprecationLevel.ERROR) get() = error("'backgroundColor' property does not have a getter")
    set(v) = setBackgroundColor(v)

var View.backgroundDrawable: Drawable?
    inline get() = background
    set(value) { background = value }

var TextView.textColor: Int
    @Deprecated("Property does not have a getter", level = DeprecationLevel.ERROR) get() = error("'textColor' property does not have a getter")
    set(v) = setTextColor(v)

var ImageView.image: Drawable?
    inline get() = drawable
    inline set(value) = setImageDrawable(value)
