/*
 * Holds per-manager listener and service maps, plus a factory registry shared through a static
 * field, and finds and starts plugin classes packaged in dex files. activatePlugins drives the
 * flow. It gathers candidate class names first from another installed package's context and then
 * from the application's own, through collectPluginClasses, which scans each path returned by
 * listPluginDexPaths. Each candidate is then instantiated, and if it is a ServiceProvider its
 * factories go into the given registry.
 */
package e.e.a.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import dalvik.system.DexFile;

import app.device.ChannelManager;
import app.device.DeviceManager;
import app.platform.FactoryRegistry;
import app.platform.PlatformComponent;
import app.platform.ScopeHolder;
import e.e.a.h.providers.ServiceProvider;
import app.support.AppLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Plugin manager
 *
 */
public class PluginManager {
    /**
     * support lightweight per-instance registry for listeners
     */
    public ScopeHolder listenerRegistry = new ListenerRegistry();

    /**
     * Platform-wide factory registry.
     */
    public static FactoryRegistry registry = new FactoryRegistry();

    /**
     * links each service implementation with the interface by which it is
     * registered
     */
    public Map<Class<? extends PlatformComponent>, PlatformComponent> servicesByType =
            new HashMap<Class<? extends PlatformComponent>, PlatformComponent>();

    /**
     * Keyed by the device's name, so a second device with the same name replaces the first.
     */
    public void registerEntry(Map<String, ChannelManager> context, ChannelManager device){
        context.put(device.getName(), device);
    }

    public ScopeHolder getConfig() {
        return listenerRegistry;
    }

    /**
     * @return platform-wide factory registry
     */
    public FactoryRegistry getState() {
        // The field is static, so every manager returns the same registry.
        return registry;
    }

    public void addTransport(Map<String, DeviceManager> context, DeviceManager transport) {
        try {
            // Any exception from getName or put is logged as a warning and the transport is
            // skipped instead of failing the caller.
            context.put(transport.getName(), transport);
        } catch (Exception e) {
            AppLog.warn("PlatformInitializerAndroidBase", "Failed to load external transport: " + transport
                    + "message=" + e.getMessage(), null);
        }
    }

    /**
     * <P>
     * Generate list of plugins in DEX files. The name of the class is .config.<Name of class>.
     * </P>
     */
    public static class PluginResolver {
        private static final String TAG = "PluginResolver";

        /**
         * Appends matching class names to the given list, creating one if it is null, and returns
         * it, so calls can be chained to accumulate results. An IOException stops the scan. If
         * listing paths fails, nothing is scanned; if opening one file fails, the later files are
         * skipped, but names already added stay in the list.
         */
        public static List<String> collectPluginClasses(Context context, List<String> classes) {

            if (classes == null) {
                classes = new LinkedList<String>();
            }

            try {
                List<String> apkList = listPluginDexPaths(context);
                for (String a : apkList) {
                    DexFile df = null;
                    try {
                        if (a.endsWith(".zip")) {
                            // Zip paths are secondary dex archives and need an output file for the
                            // optimized dex, here the path plus .tmp; other paths are opened
                            // directly.
                            df = DexFile.loadDex(a, a + ".tmp", 0);
                        } else {
                            df = new DexFile(a);
                        }
                        for (Enumeration<String> e = df.entries(); e.hasMoreElements();) {
                            String className = e.nextElement();
                            if (className.startsWith("com.amazon.whisperlink.plugin.config.")) {
                                // no inner classes, and no anonymous classes
                                String local = className.substring(
                                        "com.amazon.whisperlink.plugin.config.".length());
                                // Only top-level classes directly in the config package qualify: a
                                // remainder of Foo is kept, while Foo$1 and sub.Foo are dropped.
                                if ((local.indexOf('$') == -1) && (local.indexOf('.') == -1)) {
                                    classes.add(className);
                                }
                            }
                        }
                    } finally {
                        // Each file is closed even when enumeration fails; a failure while closing
                        // is only logged.
                        if (null != df) {
                            try {
                                df.close();
                            } catch (IOException e) {
                                AppLog.warn(TAG, "Exception closing DEX file",null);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                AppLog.warn(TAG, "Error getting plugins", e);
            }

            return classes;
        }

        /**
         * Lists the primary APK and the extracted secondary dex zips. The number of dex files is read from the
         * "multidex.version" shared preference file.
         *
         * @param context
         *            Context used to locate the application files.
         * @return Paths of the primary APK and the secondary dex files.
         * @throws IOException
         *             if an extracted secondary dex file is missing.
         */
        public static List<String> listPluginDexPaths(Context context) throws IOException {
            ApplicationInfo ai = context.getApplicationInfo();
            File sourceApk = new File(ai.sourceDir);
            File dataDir = new File(ai.dataDir, secondaryDexDir);

            // primary classes.dex will always be needed.
            List<String> paths = new ArrayList<String>();
            paths.add(ai.sourceDir);

            String target = sourceApk.getName() + ".classes";

            SharedPreferences multiDexPreferences = context.getSharedPreferences("multidex.version", Context.MODE_PRIVATE);
            // dex.number defaults to 1, in which case the loop below does not run and only the
            // primary APK is returned.
            int totalDexNumber = multiDexPreferences.getInt("dex.number", 1);
            AppLog.info3(TAG, "totalDexNumber = " + totalDexNumber, null);

            for (int secondaryNumber = 2; secondaryNumber <= totalDexNumber; secondaryNumber++) {
                // Example: for base.apk with dex.number 3, the result is base.apk, then
                // base.apk.classes2.zip and base.apk.classes3.zip in the secondary dex folder
                // under the data directory.
                String fileName = target + secondaryNumber + ".zip";
                File extractedFile = new File(dataDir, fileName);
                if (!extractedFile.isFile()) {
                    throw new IOException("Missing extracted secondary DEX file '" + extractedFile.getPath() + "'");
                }
                paths.add(extractedFile.getAbsolutePath());
            }

            return paths;
        }

        /**
         * Relative to the app's data directory, joined with the platform separator.
         */
        public static final String secondaryDexDir = "code_cache" + File.separator + "secondary-dexes";

        /**
         * <P>
         * Activate any plugins found in the current classpath.
         * </P>
         */
        public static void activatePlugins(Context context, FactoryRegistry state) {
            AppLog.debug(TAG, "ENTER Activate Plugins", null);

            List<String> classes = null;

            // get the contracts package
            Context cpc;
            try {
                // Reads the named package's dex files through a context for that package. If the
                // package is not installed or its files cannot be read, classes stays null and
                // only the app's own plugins follow.
                cpc = context.createPackageContext("com.amazon.calbedor.contracts", 0);
                classes = collectPluginClasses(cpc, classes);
            } catch (PackageManager.NameNotFoundException e) {
                AppLog.warn(TAG, "No Calbedor SDK package", null);
            } catch (Exception e) {
                AppLog.error(TAG, "Cannot access sdk assets", null);
            }

            // get the application specific plug ins
            Context app = context.getApplicationContext();
            classes = collectPluginClasses(app, classes);

            if (classes != null && classes.size() > 0) {
                AppLog.info3(TAG, "Plugins Found:" + classes.size(), null);
                for (String className : classes) {
                    try {
                        AppLog.debug(TAG, "Loading class:" + className, null);
                        Class<?> cls;

                        // Class.forName uses this class's own loader, so names found in the other
                        // package load only if that loader can reach them. newInstance needs a
                        // public no-argument constructor.
                        cls = Class.forName(className);
                        Object instance = cls.newInstance();

                        if (instance instanceof ServiceProvider) {
                            ServiceProvider pim = (ServiceProvider) instance;
                            // Factories returned by getServices, given the application context,
                            // are added to the registry passed in.
                            state.addFactories(pim.getServices(app));
                            AppLog.debug(TAG, className + " Loaded and configured", null);
                        } else {
                            AppLog.error(TAG, "Not a Plug In:" + className, null);
                            // This exception is caught by the last catch below and logged again,
                            // so a non-plugin class is reported but does not stop the remaining
                            // classes.
                            throw new RuntimeException("Not a Plugin:" + className);
                        }

                    } catch (ClassNotFoundException e) {
                        AppLog.error(TAG, "Exception loading plugin.", e);
                    } catch (InstantiationException e) {
                        AppLog.error(TAG, "Cannot create plugin.", e);
                    } catch (IllegalAccessException e) {
                        AppLog.error(TAG, "Exception loading plugin.", e);
                    } catch (Exception e) {
                        AppLog.error(TAG, "Exception configuring plugin.", e);
                    }
                }
            }
            AppLog.debug(TAG, "EXIT Activate Plugins", null);
        }

    }

}
