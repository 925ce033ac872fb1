/*
 * Foreground service whose notification tells the user that installation is paused. onCreate
 * decodes the launcher bitmap. onStartCommand builds a tap intent from the start extras, builds
 * the notification on a low-importance channel and calls startForeground. The service cannot be
 * bound. An onClickOpenClass extra makes a tap reopen that class with the same extras.
 */
package com.raldevex.PointAndPlay.service

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.support.annotation.CallSuper
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import android.support.v4.app.TaskStackBuilder
import android.support.v4.content.ContextCompat

import com.raldevex.PointAndPlay.R

class PauseService : Service() {

	/**
	 * A fixed id, so startForeground on a later start updates the same notification and does not
	 * add another one.
	 */
	private val notificationId = 5873947
	private lateinit var appLogo: Bitmap

	override fun onCreate() {
		super.onCreate()

		// buildNotification reads this lateinit bitmap, so it depends on onCreate running before
		// onStartCommand.
		appLogo = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher)
	}

	override fun onBind(intent: Intent?): IBinder? = null

	@RequiresApi(Build.VERSION_CODES.O)
	@CallSuper
	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		val onClickIntent = createOnClickIntent(intent?.extras)
		val notification = buildNotification(onClickIntent)

		startForeground(notificationId, notification)
		return super.onStartCommand(intent, flags, startId)
	}

	private fun createOnClickIntent(extras: Bundle?): PendingIntent? {
		// Returns null, which leaves the notification with no tap action, when the extras are
		// missing or onClickOpenClass is not a Class.
		val onClickCls = extras?.getSerializable("onClickOpenClass") as? Class<*> ?: return null
		val intent = Intent(this, onClickCls)
		intent.putExtras(extras)
		// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target on the back stack
		// and drops the activities above it, and does not start a second copy.
		intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
		val taskStackBuilder = TaskStackBuilder.create(this)
		taskStackBuilder.addNextIntentWithParentStack(intent)
		// Request code 0 with FLAG_UPDATE_CURRENT means a later start swaps the extras into the
		// existing pending intent and does not create another one.
		return taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
	}

	@RequiresApi(Build.VERSION_CODES.O)
	private fun buildNotification(onClickIntent: PendingIntent?): Notification {
		val channelId = createNotificationChannel()

		with(NotificationCompat.Builder(this, channelId)) {
			if (onClickIntent != null) {
				setContentIntent(onClickIntent)
			}
			setLargeIcon(appLogo)
			setSmallIcon(R.drawable.ic_launcher)
			setContentTitle(getString(R.string.app_name))
			setContentText(getString(R.string.installation_paused))
			setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
			priority = NotificationCompat.PRIORITY_DEFAULT
			color = ContextCompat.getColor(this@PauseService, R.color.default_button_bg_color)

			return build()
		}
	}

	@TargetApi(Build.VERSION_CODES.O)
	private fun createNotificationChannel(): String {
		val channelId = "point_and_play_pause_service"
		// Notification channels exist only from API 26 on; on older releases the id is returned
		// without a channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			val title = "Point&Play pause service"

			val channel = NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_LOW)
			channel.enableLights(false)
			channel.setShowBadge(false)
			channel.enableVibration(false)
			channel.lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
			(getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
		}
		return channelId
	}
}
