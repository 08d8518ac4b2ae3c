/*
 * Contract for objects that have a string id and can be recycled.
 */
package app.transfer.recycle

interface Recyclable {

    fun id(): String

    fun recycle()
}
