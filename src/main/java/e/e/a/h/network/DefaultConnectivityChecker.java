package e.e.a.h.network;

/**
 * The platform's ConnectivityListener component (GenericAndroidPlatform's component map holds it
 * under that type; nothing asks it for more than being there).
 */
public class DefaultConnectivityChecker implements ConnectivityListener {
}
