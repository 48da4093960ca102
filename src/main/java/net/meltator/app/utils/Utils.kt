package net.meltator.app.utils

import android.content.Context
import android.widget.Toast
import java.text.NumberFormat
import java.util.Locale

/**
 * Shows msg as a short Toast.
 */
fun showMessage(context: Context, msg: String) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}

// Both forms would compile to the same static showMessage(Context, String), hence the JvmName.
@JvmName("showMessageOn")
fun Context.showMessage(msg: String) = showMessage(this, msg)

/**
 * Groups thousands with commas, e.g. 12345 -> "12,345", whatever the device locale.
 */
fun formatNumberWithComma(number: Int): String = NumberFormat.getNumberInstance(Locale.US).format(number)
