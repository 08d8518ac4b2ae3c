/*
 * Room entity holding one running total per action string, keyed by that string, together with the
 * time of its last update, stored in a column named utime.
 */
package app.localstat

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 手机本地统计数据
 */
@Entity(tableName = "ActionRecord")
class ActionRecord(
    @ColumnInfo(name = "action") @PrimaryKey val action: String,
    @ColumnInfo(name = "value") var value: Long,
    @ColumnInfo(name = "utime") var updateTime: Long
) {
    /**
     * Equality covers all three columns, so two records for the same action differ once their
     * totals or times diverge.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || (other is ActionRecord) && action == other.action
            && value == other.value && updateTime == other.updateTime
    }

    /**
     * Folds the same three fields used by equals into the result with the factor 31, keeping equal
     * records on equal hashes.
     */
    override fun hashCode(): Int {
        var result = action.hashCode()
        result = 31 * result + value.hashCode()
        result = 31 * result + updateTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "ActionRecord(action=$action, value=$value, utime=$updateTime"
    }
}
