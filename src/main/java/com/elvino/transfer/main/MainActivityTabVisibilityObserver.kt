package com.elvino.transfer.main

/** Hands the activity whose tab bar the guide hides to BottomTabVisibilityCoroutine. */
class MainActivityTabVisibilityObserver(val activity: MainActivity)
