/*
 * Supplies a key string; ConfigSettings defaults its keyProvider to AppSignatureProvider.
 */
package app.config.settings

interface ConfigKeyProvider {
    fun getKey(): String
}
