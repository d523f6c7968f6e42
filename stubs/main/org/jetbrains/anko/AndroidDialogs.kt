// Stand-in for Anko's dialog helpers (org.jetbrains.anko), which no registry serves: the alert and
// progress dialogs the app calls, built on the framework's AlertDialog and ProgressDialog.
package org.jetbrains.anko

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface

fun Context.alert(
    message: CharSequence,
    title: CharSequence? = null,
    init: (AlertBuilder<DialogInterface>.() -> Unit)? = null
): AlertBuilder<AlertDialog> = AndroidAlertBuilder(this).apply {
    if (title != null) title(title)
    message(message)
    if (init != null) init()
}

fun Context.progressDialog(
    message: CharSequence? = null,
    title: CharSequence? = null,
    init: (ProgressDialog.() -> Unit)? = null
): ProgressDialog = showProgress(this, message, title, false, init)

fun Context.indeterminateProgressDialog(
    message: CharSequence? = null,
    title: CharSequence? = null,
    init: (ProgressDialog.() -> Unit)? = null
): ProgressDialog = showProgress(this, message, title, true, init)

private fun showProgress(
    context: Context,
    message: CharSequence?,
    title: CharSequence?,
    indeterminate: Boolean,
    init: (ProgressDialog.() -> Unit)?
) = ProgressDialog(context).apply {
    isIndeterminate = indeterminate
    if (!indeterminate) setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
    if (message != null) setMessage(message)
    if (title != null) setTitle(title)
    if (init != null) init()
    show()
}
