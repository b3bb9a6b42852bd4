package it.vallerex.danieleeromina.utils

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.android.volley.VolleyError
import it.vallerex.danieleeromina.Config
import it.vallerex.danieleeromina.entities.NtfyMessage
import it.vallerex.danieleeromina.networking.NtfySubscriptionNet
import java.util.concurrent.CountDownLatch

/**
 * Background job that polls ntfy topics and raises a local notification for each message newer
 * than the last stored check.
 */
class NotificationWorker(appContext: Context, workerParams: WorkerParameters)
    : Worker(appContext, workerParams) {

    companion object {
        val TAG = "NotificationWorker"
    }

    val notificationUtils = NotificationUtils(applicationContext)
    val ntfySubscriptionNet = NtfySubscriptionNet(applicationContext)
    // Counted down by each of the two polls once it has answered; doWork waits for both
    private val pendingPolls = CountDownLatch(2)
    @Volatile private var pollFailed = false

    override fun doWork(): Result {
        Log.d(TAG, "Checking for notifications")

        // Check for general notifications
        checkNtfyTopic(Config.NTFY_GENERAL_TOPIC)

        // Check for specific notifications (if presence is not defined use DNR)
        val presence = SharedPreferencesManager.loadPresence(applicationContext)
        // Besides the general topic, only one topic is polled per run. No saved presence means
        // DNR; otherwise willBePresent picks the yes or no topic.
        if(presence == null) {
            Log.d(TAG, "Checking notif for DNR")
            checkNtfyTopic(Config.NTFY_DNR_TOPIC)
        } else if(presence.willBePresent) {
            Log.d(TAG, "Checking notif for YES")
            checkNtfyTopic(Config.NTFY_WILLBETHERE_TOPIC)
        } else {
            Log.d(TAG, "Checking notif for NO")
            checkNtfyTopic(Config.NTFY_WILLNOTBETHERE_TOPIC)
        }

        // A failed poll keeps the last check, so its notices are fetched again on the retry
        val checkTime = System.currentTimeMillis()
        pendingPolls.await()
        if (pollFailed)
            return Result.retry()

        // Store last performed check and mark mission completed
        SharedPreferencesManager.saveLocalSettingsLastNotificationCheck(applicationContext, checkTime);
        return Result.success()
    }

    private fun checkNtfyTopic(topic: String) {
        // From here on out we'll work with seconds, since that's what's returned by NTfy
        val lastNotificationCheck: Long = SharedPreferencesManager.loadLocalSettingsLastNotificationCheck(applicationContext) / 1000
        // poll=1 makes ntfy return the cached messages and close the response instead of keeping a
        // stream open.
        ntfySubscriptionNet.getItems(Config.NTFY_BASE_URL + topic + "/json?poll=1", object : NtfySubscriptionNet.OnItemsObtainedListener{
            override fun OnItemsObtained(items: List<NtfyMessage>) {
                for(item in items) {
                    // Strictly greater, so a message stamped in the same second as the last check
                    // is not shown.
                    if(item.time > lastNotificationCheck) {
                        notificationUtils.createNotification(item.message)
                    }
                }
                pendingPolls.countDown()
            }

            // A failed poll makes doWork ask for a retry.
            override fun OnError(error: VolleyError) {
                Log.e(TAG, "Unable to obtain notifications for topic $topic: $error")
                pollFailed = true
                pendingPolls.countDown()
            }
        })
    }

}
