/*
 * Holds small view and context helpers. They set visibility (show makes a view VISIBLE), hide the
 * soft keyboard, show snackbars and toasts, check whether a RecyclerView can scroll, and format
 * message times.
 */
package com.dranebex.ui.utils.extensions

import android.content.Context
import android.text.format.DateUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.dranebex.ui.R
import com.google.android.material.snackbar.Snackbar

fun View.show() {
    visibility = View.VISIBLE
}

/** Gone: takes no room. */
fun View.remove() {
    visibility = View.GONE
}

/** Invisible: keeps its room. */
fun View.hide() {
    visibility = View.INVISIBLE
}

/**
 * Hides the soft keyboard of the window that holds this view's window token, passing no flags.
 */
fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(windowToken, 0)
}

fun View.showSnackbar(message: String) {
    Snackbar.make(this, message, Snackbar.LENGTH_LONG).show()
}

/**
 * The snackbar is indefinite, so it stays until it is dismissed, for example when its retry action
 * is tapped.
 */
fun View.showRetrySnackBar(message: String, retryListener: View.OnClickListener) {
    Snackbar.make(this, message, Snackbar.LENGTH_INDEFINITE).setAction(R.string.kus_retry, retryListener).show()
}

fun Context.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * The argument -1 checks upward: the result is false once the list is at its top.
 */
fun RecyclerView.canScrollUp(): Boolean = canScrollVertically(-1)

/**
 * The argument 1 checks downward: the result is false once the last item is fully in view.
 */
fun RecyclerView.canScrollDown(): Boolean = canScrollVertically(1)

/** A message time (epoch milliseconds) as shown beside the message: the time today, else the date too. */
fun Long.asMessageTimestampText(context: Context): String =
    DateUtils.formatDateTime(
        context, this,
        if (DateUtils.isToday(this)) DateUtils.FORMAT_SHOW_TIME else DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME
    )
