/*
 * A no-op callback, passed as the second action of the save confirmation dialog.
 */
package torrotro.tanaka.fortune.gazer.activity

object EmptyAction : () -> Unit {

    override fun invoke() { }

}
