package listeners

/** The consent flow's outcome: the flow ended, or the subscribe button of the consent-denied dialog was pressed. */
interface ActionListener {
    fun onActionTaken()
    fun onSubsBtnClicked()
}
