/*
 * Turns content URIs and playback paths into file paths and scheme labels. getPathFromUri first
 * tries to resolve a FileProvider URI to a file by reflecting into FileProvider's path strategy
 * for the owning provider. If that fails, it reads the link of an opened file descriptor.
 * isPlainPath and getSourceScheme classify strings by prefix and by source position.
 */
@file:JvmName("UriPathUtilKt")

package app.player.subtitle

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.system.Os
import android.system.OsConstants
import android.util.Log
import androidx.core.content.FileProvider
import app.activation.state.Logger2
import app.service.ServiceLocator
import app.player.model.VideoItemHelper
import java.io.File
import java.lang.reflect.Method

/**
 * Returns null for a null context or uri. Early returns inside the first try skip the descriptor
 * fallback; only an exception, or the loop ending without a return, reaches it.
 */
fun getPathFromUri(context: Context?, uri: Uri?): String? {
    var pathResult: String? = null
    if (context != null && uri != null) {
        try {
            val authority = uri.authority
            // Authorities without a dot return null at once, without trying the descriptor
            // fallback.
            if (authority == null || !authority.contains(".")) return null
            val provider =
                try {
                    //take the packageName of the provider that owns the authority
                    val packageName = context.packageManager.resolveContentProvider(authority, 0)?.packageName
                        ?: throw PackageManager.NameNotFoundException(authority)
                    // The package name is that of the provider the system resolves for this
                    // authority. If that lookup throws, the installed packages are scanned instead.
                    context.packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS)
                } catch (e: Exception) {
                    //else use the first installed package whose name the authority contains
                    val pkgInfo = context.packageManager.getInstalledPackages(0)
                        .firstOrNull { authority.contains(it.packageName) }
                    // The fallback lookup takes the first installed package, in list order, whose
                    // name occurs inside the authority.
                    if (pkgInfo != null) {
                        context.packageManager.getPackageInfo(pkgInfo.packageName, PackageManager.GET_PROVIDERS)
                    } else {
                        null
                    }
                }
            if (provider == null) return null
            val providers = provider.providers ?: return null
            for (info in providers) {
                // Only the provider entry whose authority equals the URI's is used.
                if (authority == info.authority) {
                    //get pathStrategy of this provider
                    val pathStrategyModifier: Method =
                        FileProvider::class.java.getDeclaredMethod(
                            "getPathStrategy",
                            Context::class.java,
                            String::class.java
                        )
                    pathStrategyModifier.isAccessible = true
                    val pathStrategy =
                        pathStrategyModifier.invoke(null, context, uri.authority)
                    if (pathStrategy != null) {
                        //java reflection a private Inner Class
                        val pathStrategyClass =
                            Class.forName(FileProvider::class.java.name + "\$PathStrategy")
                        //get file from uri
                        val logFileMethod =
                            pathStrategyClass.getDeclaredMethod("getFileForUri", Uri::class.java)
                        logFileMethod.isAccessible = true
                        val invoke = logFileMethod.invoke(pathStrategy, uri)
                        if (invoke is File) {
                            if (invoke.exists()) {
                                return invoke.absolutePath
                            }
                            //try to replace with context packageName
                            val path = invoke.absolutePath
                            val myPackageName = context.applicationContext.packageName
                            // A missing file whose path names this app's package is retried with
                            // the provider's package in place of the first occurrence. Example:
                            // /data/user/0/own.pkg/files/a.mp4 with provider other.pkg becomes
                            // /data/user/0/other.pkg/files/a.mp4. The result is null if that path
                            // does not exist either.
                            if (path != null && path.contains(myPackageName)) {
                                //set the packageName of the provider
                                val packageName = info.packageName
                                val preIndex = path.indexOf(myPackageName)
                                val needChangePath =
                                    path.substring(0, preIndex) + packageName + path.substring(preIndex + myPackageName.length)
                                return if (File(needChangePath).exists()) {
                                    needChangePath
                                } else {
                                    null
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("VideoUtil", "getPathFromUri error=$e")
        }
        try {
            // Fallback: open the URI read-only and read the /proc/self/fd link for its descriptor,
            // the path the kernel reports for the open file.
            val file = context.contentResolver.openFileDescriptor(uri, "r")
            file?.run {
                val hyperlink = Os.readlink("/proc/self/fd/$fd")
                close()
                // Stat runs after closing; only a regular file is kept, so a pipe or socket leaves
                // the result null.
                if (OsConstants.S_ISREG(Os.stat(hyperlink).st_mode)) {
                    pathResult = hyperlink
                }
            }
        } catch (e1: Exception) {
            Logger2.logError("UriPathUtilKt",e1.message,e1)
        }
    }
    return pathResult
}

/**
 * Returns true when the string starts with any listed protocol prefix, and false for null, empty
 * or other strings. Matching is a bare prefix test, so "httpfoo" is true and "/sdcard/a.mp4" is
 * false.
 */
fun String?.isPlainPath():Boolean {
    return when {
        isNullOrEmpty() -> false
        //if this path starts with a protocol name, return true
        startsWith("async") -> true
        startsWith("bluray") -> true
        startsWith("cache") -> true
        startsWith("concat") -> true
        startsWith("crypto") -> true
        startsWith("data") -> true
        startsWith("ftp") -> true
        startsWith("gopher") -> true
        startsWith("hls") -> true
        startsWith("http") -> true
        startsWith("httpproxy") -> true
        startsWith("https") -> true
        startsWith("mmsh") -> true
        startsWith("mmst") -> true
        startsWith("pipe") -> true
        startsWith("rtp") -> true
        startsWith("srtp") -> true
        startsWith("subfile") -> true
        startsWith("tcp") -> true
        startsWith("tls") -> true
        startsWith("udp") -> true
        startsWith("udplite") -> true
        startsWith("unix") -> true
        startsWith("rtmp") -> true
        startsWith("rtmpe") -> true
        startsWith("rtmps") -> true
        startsWith("rtmpt") -> true
        startsWith("rtmpte") -> true
        else -> false
    }
}

/**
 * Position 0 labels paths content or local, and 1 gives youtube. Position 2 gives dlproxy when the
 * registered VideoItemHelper supports the URL, or else the text before the first "://". Other
 * positions, or a position-2 path with no "://", give null.
 */
fun getSourceScheme(position: Int, path: String): String? {
    return when (position) {
        0 -> {
            if (path.startsWith("content")) "content" else "local"
        }
        1 -> "youtube"
        2 -> {
            when {
                ServiceLocator.get(VideoItemHelper::class.java)?.isSupportedUrl(path) == true -> {
                    "dlproxy"
                }
                path.contains("://") -> {
                    Regex("://").split(path).firstOrNull()
                }
                else -> null
            }
        }
        else -> null
    }
}
