package app.apk

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.collection.ArrayMap
import app.activation.state.Logger2
import app.common.StatisticsReporter
import app.listener2.ResultCallback
import app.vdm.cache.VdmException
import app.vdm.cache.VdmFileRepository
import app.vdm.cache.VdmIllegalArgumentException
import app.vdm.cache.VdmPermissionException
import app.vdm.cache.VdmServiceStartingException
import com.example.pullupcaller.PullUpCaller
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object VidManager {

    private const val TAG = "VidManager"

    private var executor: ExecutorService? = null

    @Volatile
    private var pullUpCaller: PullUpCaller? = null

    @Volatile
    private var isPullingUp: Boolean = false

    fun hasProvider(context: Context, providerPackageName: String): Boolean {
        // An empty package name returns false without querying the package manager.
        if (providerPackageName.isEmpty()) return false

        try {
            val packageInfo = context.packageManager.getPackageInfo(
                providerPackageName,
                PackageManager.GET_PROVIDERS
            )
            if (Logger2.isInvalid(packageInfo)) return false

            val providers = packageInfo.providers
            if (providers.isNullOrEmpty()) {
                return false
            }

            val providerAuthority = Logger2.decode("Y29tLm5lbW8udmlkbWF0ZS5wcm92aWRlci5NeUZpbGVQcm92aWRlcg==")
            for (provider in providers) {
                if (providerAuthority == provider.authority) {
                    return true
                }
            }
        } catch (ignore: Exception) {
            // ignore
        }
        // A package that is not installed, or any other lookup failure, ends up here as false.
        return false
    }

    @Synchronized
    fun submitPullUp(context: Context) {
        // Skips the submit while isPullingUp is set; PullUpCallback clears it whenever a result
        // arrives.
        if (isPullingUp) return

        if (executor == null) {
            // Created lazily under the object lock with one thread, so queued pull-up tasks run
            // one at a time in submission order.
            executor = Executors.newFixedThreadPool(1)
        }
        executor?.execute(
            PullUpTask(context)
        )
    }

    @Synchronized
    fun startPullUp(context: Context) {
        val packageName = Logger2.decode("Y29tLm5lbW8udmlkbWF0ZQ==")
        val isInstalled = if (packageName.isEmpty()) {
            false
        } else {
            try {
                context.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.GET_PROVIDERS
                ) != null
            } catch (ignore: Exception) {
                false
            }
        }
        // A missing package or a failed lookup ends the call before anything is launched.
        if (!isInstalled) return
        // The caller is built once and reused on later calls.
        if (Logger2.isInvalid(pullUpCaller)) {
            pullUpCaller = PullUpCaller(
                context,
                ComponentName(
                    packageName,
                    packageName + ".provider.PullUpActivity"
                ),
                packageName + ".pullup.ok"
            )
        }
        Logger2.log(TAG, "startVmPullUp start")
        var vmVersion: String? = null
        try {
            vmVersion = context.packageManager.getPackageInfo(
                Logger2.decode("Y29tLm5lbW8udmlkbWF0ZQ=="),
                PackageManager.GET_PROVIDERS
            )?.versionName
        } catch (ignore: Exception) {
            // ignore
        }
        // Launch happens only when the version name could be read and differs from "4.4713".
        if (!Logger2.isInvalid(vmVersion) && "4.4713" != vmVersion) {
            isPullingUp = true
            pullUpCaller?.launchTarget(PullUpCallback())
        }
    }

    @Synchronized
    fun hasPendingData(context: Context): Boolean {
        val repository = VdmFileRepository(context)
        try {

            // Any valid file list counts as pending data, which stops PullUpTask from pulling up.
            val list = repository.listFiles(null, true)
            if (Logger2.isValid(list)) {
                Logger2.log(TAG, "has data is startVmPullUp success")
                return true
            }
        } catch (e: VdmException) {
            val message = e.message
            val logMessage: String = "VdmException:$message"
            Logger2.log(TAG, logMessage)
            // Permission and service-starting errors also report pending data, so no pull-up
            // follows; other errors report none.
            when (e) {
                is VdmPermissionException -> {
                    Logger2.log(TAG, "VdmNoStoragePermissionException:$message")
                    return true
                }

                is VdmServiceStartingException -> {
                    Logger2.log(TAG, "VdmIsStartingException:$message")
                    return true
                }

                is VdmIllegalArgumentException -> {
                    Logger2.log(TAG, "VdmIllegalArgumentException:$message")
                    return false
                }

                else -> {
                    return false
                }
            }
        } catch (e: Exception) {
            Logger2.log(TAG, "Exception:${e.message}")
        }
        return false
    }

    fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        val pageFrom = savedInstanceState?.getString("page_from")
        Logger2.log(TAG, pageFrom)
        if (Logger2.isValid(pageFrom)) {
            val params = ArrayMap<String, String?>()
            params["page_from"] = pageFrom
            val vidMateProviderName = Logger2.decode("Y29tLm5lbW8udmlkbWF0ZQ==")
            if (VidManager.hasProvider(activity, vidMateProviderName)) {
                params["c1"] = "1"
            } else {
                params["c1"] = "0"
            }
            StatisticsReporter.sendEvent(
                "VDM_pull",
                params
            )
        }
        val intent = activity.intent
        val data = intent.data
        if (Logger2.isInvalid(intent) || Logger2.isInvalid(data)) {
            return
        }
        // Clears the data on this same intent, so later reads of it see null.
        intent.apply {
            setData(null)
        }
    }

    class PullUpCallback : ResultCallback {
        override fun onResult(resultCode: Int, result: String?) {
            // Codes 1 and 2 count as success, and 4 means the target activity was not found.
            if (1 <= resultCode && 2 >= resultCode) {
                Logger2.log(TAG, "startVmPullUp success")
            } else if (4 == resultCode) {
                Logger2.log(TAG, "not find activity")
            } else {
                Logger2.log(TAG, "startVmPullUp fail")
            }
            isPullingUp = false
        }
    }

    class PullUpTask(private val context: Context) : Runnable {
        override fun run() {
            // Pulls up only when no pending data is reported.
            if (!isPullingUp && !hasPendingData(context)) {
                startPullUp(context)
            }
        }
    }
}
