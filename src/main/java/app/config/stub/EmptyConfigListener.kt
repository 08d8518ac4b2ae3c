/*
 * A Holder implementation that declares no members of its own.
 */
package app.config.stub

import app.session.contract.Holder

class EmptyConfigListener : Holder {
}
