/*
 * Thrown by listFiles when the provider reports that its service is still starting.
 */
package app.vdm.cache

class VdmServiceStartingException(message: String):VdmException(message)
