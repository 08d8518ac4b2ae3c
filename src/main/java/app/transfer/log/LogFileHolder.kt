/*
 * Holds the log output file for the whole process; it stays null until some code assigns it.
 */
package app.transfer.log

import java.io.File

/**
 * 将日志输出文件暴露出去
 */
object LogFileHolder {

    @JvmStatic
    var logFile: File? = null

}
