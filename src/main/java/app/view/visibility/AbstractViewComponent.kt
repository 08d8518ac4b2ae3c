/*
 * Base ViewComponent that keeps visibility in a public field and does nothing on release.
 */
package app.view.visibility

abstract class AbstractViewComponent :ViewComponent{
    @JvmField
    var visible = false

    override fun release() {

    }

    override fun isVisible(): Boolean = visible

    override fun setVisible(visible: Boolean)  {
        this.visible = visible
    }
}
