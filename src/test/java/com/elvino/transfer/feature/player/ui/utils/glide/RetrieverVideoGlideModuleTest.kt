package com.elvino.transfer.feature.player.ui.utils.glide

import app.player.subtitle.thumbnail.RetrieverVideoModel
import app.player.subtitle.thumbnail.ThumbnailModelLoader
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The manifest's RetrieverVideoGlideModule gives Glide the loader of the clip strip's frames (VideoClipperView). */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RetrieverVideoGlideModuleTest {

    @Test
    fun clipStripFramesGoThroughThePlayersThumbnailFetcher() {
        val model = RetrieverVideoModel("/sdcard/clip.mp4", 1000L, 1, "clip-session", 48, 36)
        @Suppress("UNCHECKED_CAST")
        val loader = Glide.get(RuntimeEnvironment.getApplication()).registry.getModelLoaders(model).first()
            as ModelLoader<RetrieverVideoModel, *>
        assertTrue(loader.buildLoadData(model, 48, 36, Options())!!.fetcher is ThumbnailModelLoader.ThumbnailFetcher)
    }
}
