/*
 * Base unchecked exception for failures that the file provider query reports.
 */
package app.vdm.cache

open class VdmException(message:String): RuntimeException(message)
