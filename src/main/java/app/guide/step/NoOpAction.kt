/*
 * A function that does nothing, passed as the skip dialog's cancel action.
 */
package app.guide.step

object NoOpAction : () -> Unit {
    override fun invoke() {

    }
}
