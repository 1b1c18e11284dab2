package util

import java.util.Locale

/**
 * A length in milliseconds as H:MM:SS, or MM:SS when under an hour.
 */
fun Long.formatDuration(): String {
    // Integer division drops leftover milliseconds. For example, 3 725 999 ms gives 1:02:05, and
    // 59 999 ms gives 00:59.
    val seconds = this / 1000
    return if (seconds >= 3600) {
        String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    } else {
        String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60)
    }
}
