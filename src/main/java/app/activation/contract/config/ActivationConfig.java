package app.activation.contract.config;

import android.app.Activity;

import app.attribution.contract.AttributionCallback;
import app.attribution.contract.EntryProvider;

public class ActivationConfig {
    public ActivationHelper statusListener;
    public Class<? extends Activity> activityClass;
    
    // 配置项
    public String host;
    public String urlPrimary;
    public String urlSecondary;
    public String urlTertiary;
    
    public boolean autoStart = true;
    public boolean retryOnFailure = true;

    public DidCallback didCallback;
    public DidResultCallback didResultCallback;
    public SigninCallback signinCallback;
    public ParamsProvider paramsProvider;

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
    
    public ActivationConfig(Builder builder) {
    }
}
