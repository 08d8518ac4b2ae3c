/*
 * Thrown by listFiles when the provider reports missing storage permission.
 */
package app.vdm.cache

class VdmPermissionException(message: String):VdmException(message)
