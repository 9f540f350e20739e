package com.dranebex.ui.utils.extensions

import android.view.View

// The function forms of the view extensions; each compiles to the extension's JVM signature, so
// they live in this file.

fun show(view: View) = view.show()

/**
 * Same as view.remove(): the view becomes GONE.
 */
fun remove(view: View) = view.remove()

/**
 * Same as view.hide(): INVISIBLE, keeping its room.
 */
fun hide(view: View) = view.hide()
