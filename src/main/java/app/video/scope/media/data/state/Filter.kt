package app.video.scope.media.data.state

/** The state of a media data load, carried by DataStatus with its items. */
class Filter
