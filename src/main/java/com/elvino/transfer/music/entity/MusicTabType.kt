package com.elvino.transfer.music.entity

/**
 * 标题tab类型
 */
enum class MusicTabType(val type: String){
    /**
     * 音乐列表
     */
    MUSIC_TYPE("music"),

    /**
     * 专辑列表
     */
    ALBUM_TYPE("album"),

    /**
     * 歌手列表
     */
    SINGER_TYPE("singer"),

    /**
     * 文件夹列表
     */
    FOLDER_TYPE("folder")
}
