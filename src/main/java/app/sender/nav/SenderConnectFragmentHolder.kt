package app.sender.nav

import com.elvino.transfer.sender.SenderConnectFragment

/** The connect page, as the click jobs of its failed-connect layout reach it. */
class SenderConnectFragmentHolder(val fragment: SenderConnectFragment)
