package com.video.downloader.work

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Process
import logging.Logger

/** Fired by the alarm MainActivity.onPause sets ("kill_app_when_idle_time"): the idle app is ended. */
class KillAppReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Logger.log("KillAppReceiver ends the idle app")
        Process.killProcess(Process.myPid())
    }
}
