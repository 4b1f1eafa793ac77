/*
 * Polls DownloadManager on each timer tick for the byte counts of one download, reports percent
 * progress through UpdateManager.progressListener, and cancels its own timer once the download is
 * complete.
 */
package com.bravevo.remeet.update

import android.app.DownloadManager

import java.util.Timer
import java.util.TimerTask

class ProgressTimerTask(
        val query: DownloadManager.Query,
        val id: Long,
        val timer: Timer
) : TimerTask() {
    override fun run() {
        UpdateManager.downloadManager.query(query.setFilterById(id))?.use {
            // An empty cursor, meaning no row for this id, skips only this tick, and the timer
            // keeps running.
            if (!it.moveToFirst())
                return
            val downloadSoFar = it.getInt(it.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
            val fileSize = it.getInt(it.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
            // Float division: 512 of 2048 bytes gives 0.25, which is reported as 25.
            val progress = downloadSoFar.toFloat() / fileSize
            UpdateManager.progressListener(progress * 100)
            // Cancelling the timer stops this task and every other task scheduled on the same
            // Timer.
            if (progress >= 1) {
                timer.cancel()
            }
        }
    }
}
