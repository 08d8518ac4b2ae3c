/*
 * Lazily builds one shared GlideImageLoader, using double-checked locking on a volatile field.
 */
package app.image

object ImageLoaderHolder {
    @Volatile
    private var instance: ImageLoader? = null

    fun getInstance(): ImageLoader {
        return instance ?: synchronized(ImageLoaderHolder::class) {
            instance ?: GlideImageLoader().also { instance = it }
        }
    }
}
