/*
 * Mutable set of public fields that configures activation; RequestFactory reads host and the three
 * endpoint paths from it when it builds each request.
 */
package app.activation.contract.config;

import android.app.Activity;

import app.attribution.contract.AttributionCallback;
import app.attribution.contract.EntryProvider;

public class ActivationConfig {
    public ActivationHelper statusListener;
    public Class<? extends Activity> activityClass;
    
    // 配置项
    public String host;
    /**
     * Paths for the device-id, install and sign-in calls; RequestFactory uses one of them as the
     * request path under host.
     */
    public String didUrl;
    public String installUrl;
    public String signinUrl;
    
    /**
     * Defaults set here hold until a caller overwrites the field; fields without an initializer
     * start as null, false or zero by Java rules.
     */
    public boolean autoStart = true;
    public boolean retryOnFailure = true;

    public DidCallback didCallback;
    public DidResultCallback didResultCallback;
    public SigninCallback signinCallback;
    public ParamsProvider paramsProvider;

    /**
     * Tag and channel start as empty strings, so they read as non-null unless a caller assigns
     * null.
     */
    public String tag = "";
    public String channel = "";
    public boolean cacheEnabled = true;
    public boolean loggingEnabled = true;
    public boolean debugMode = false;
    public boolean forceUpdate = false;
    public boolean checkNetwork = true;
    public boolean verifySignature = true;
    
    public AttributionCallback analytics = null;
    public EntryProvider sessionConfig = null;
    
    public Object deviceIdProvider;
    public Object extraParams;
    public boolean enableDid;
    public boolean useTestServer;
    public boolean enableInstallReport;
    public String appKey;
    public boolean enableSignin;
    public boolean enableDebugLog;
    public boolean reportOnce;
    public Object httpClient;
    public Object executor;
    public Object listener;
    public String userAgent;
    public Object channelProvider;
    public Object callback;
    public OldActivationData oldDataSource;

    public ActivationConfig() {
    }
}
