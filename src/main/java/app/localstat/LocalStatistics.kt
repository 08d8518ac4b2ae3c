/*
 * Accumulates per-action counters. Each report runs on the single stat thread, adds its value to
 * the cached or stored total, writes the row back, and then notifies the callbacks listed for that
 * action.
 */
package app.localstat

import com.pelvobex.localstatistics.LocalStatDatabase
import kotlinx.coroutines.launch

/**
 * 负责记录些本地的统计数据
 */
object LocalStatistics {

    private val callbacksMap: MutableMap<String, MutableList<ReportCallback>> by lazy {
        mutableMapOf()
    }

    //第一优先用缓存，否则去查询数据库，不存在则创建，创建了就缓存
    private val cache: MutableMap<String, ActionRecord> by lazy {
        mutableMapOf()
    }

    /**
     * Example: with a stored total of 3, report(action, 2) writes 5 with the current time. A first
     * report for an unknown action starts from 0.
     */
    fun report(action: String, value: Long) {
        StatScope.runScope.launch {
            // Cache first, then the database, else a fresh zero record; whichever is found is
            // cached, so later reports mutate that same instance.
            val record = cache[action] ?: (LocalStatDatabase.db.actionRecordDao().queryByAction(action)
                ?: ActionRecord(action, 0L, System.currentTimeMillis())).also {
                cache[action] = it
            }
            record.value = record.value + value
            record.updateTime = System.currentTimeMillis()
            LocalStatDatabase.db.actionRecordDao().insert(record)

            // getOrPut leaves an empty list for actions without callbacks, so the loop then does
            // nothing; callbacks receive the new update time.
            synchronized(callbacksMap) {
                val list = callbacksMap.getOrPut(action) { mutableListOf() }
                list.also {
                    for (cb in list) {
                        cb.onReport(action, record.updateTime)
                    }
                }
            }
        }
    }
}
