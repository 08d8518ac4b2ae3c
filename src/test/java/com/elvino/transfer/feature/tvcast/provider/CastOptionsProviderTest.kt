package com.elvino.transfer.feature.tvcast.provider

import android.content.pm.PackageManager
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.OptionsProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * GoogleCastPlayer's CastContext takes its options the way this test does: from the provider class that the
 * manifest names (CastContext itself needs Play services' cast module, which a test host lacks).
 */
@RunWith(RobolectricTestRunner::class)
class CastOptionsProviderTest {
    @Test
    fun theManifestNamesTheProviderThatCastsToTheDefaultReceiver() {
        val context = RuntimeEnvironment.getApplication()
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        val name = info.metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME")
        val provider = Class.forName(name!!).getDeclaredConstructor().newInstance() as OptionsProvider
        assertEquals(
            CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID,
            provider.getCastOptions(context).receiverApplicationId
        )
    }
}
