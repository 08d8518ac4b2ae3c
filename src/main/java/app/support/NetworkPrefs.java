/*
 * Holds four network preference flags, all false by default, with a copy constructor and a text
 * form that lists them.
 */
package app.support;

public class NetworkPrefs {
    public boolean mobilePref = false;
    public boolean wifiPref = false;
    public boolean ethernetPref = false;
    public boolean wifiEthMobile = false;

    public NetworkPrefs(){
        mobilePref = false;
        wifiPref = false;
        ethernetPref = false;
        wifiEthMobile = false;
    }
    /**
     * Copies each of the four flags; a null argument throws NullPointerException.
     */
    public NetworkPrefs(NetworkPrefs networkPrefs){
        mobilePref = networkPrefs.mobilePref;
        wifiPref = networkPrefs.wifiPref;
        ethernetPref = networkPrefs.ethernetPref;
        wifiEthMobile = networkPrefs.wifiEthMobile;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(Boolean.toString(ethernetPref)).append(" WifiEthMobile = ").append(Boolean.toString(wifiEthMobile)).append(
                Boolean.toString(wifiPref)).append(" MobilePref = ").append(Boolean.toString(mobilePref));
        return builder.toString();
    }
}
