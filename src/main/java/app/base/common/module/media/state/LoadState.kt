package app.base.common.module.media.state

/** Load state of a video list, posted while VideoDataManager scans or reloads. */
enum class LoadState {
    REFRESHING,
    DONE
}
