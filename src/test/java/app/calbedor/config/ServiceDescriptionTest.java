package app.calbedor.config;

import static org.junit.Assert.assertNull;

import android.app.Application;
import app.platform.GetLocalServiceArgs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceDescriptionTest {
    /** A service of an app with no launchable activity and no custom action or service starts nothing, and does not throw. */
    @Test
    public void refreshOfAnAppWithoutALaunchActivityStartsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        GetLocalServiceArgs args = new GetLocalServiceArgs();
        args.context = app;
        args.packageName = "org.nolauncher.app";
        args.deviceId = "amzn.thin.pl";
        new ServiceDescription(args).refresh();
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }
}
