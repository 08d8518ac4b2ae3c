package app.transfer.dao

import androidx.room.RoomSQLiteQuery

/** The sent total: the same sum query, over the rows this device sent. */
class SendSizeQuery(dao: TransferObjectDaoImpl, query: RoomSQLiteQuery) : SendReceiveSizeQuery(dao, query)
