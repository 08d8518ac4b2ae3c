package com.elvino.transfer.model

data class TransactionUserModel(
    var transactionId:Int = -1, //事务ID
    var taskId:Int = -1,//任务ID
    var username:String="", //连接账号名称
    var sid:String="",  //本次连接的唯一标识
    var did:String=""  //传输设备的唯一标识
)
