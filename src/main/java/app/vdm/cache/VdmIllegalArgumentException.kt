/*
 * Thrown by listFiles when the provider reports an illegal-argument error code.
 */
package app.vdm.cache

class VdmIllegalArgumentException(message: String):VdmException(message)
