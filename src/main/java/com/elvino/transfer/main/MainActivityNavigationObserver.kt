package com.elvino.transfer.main

/** Hands the activity whose navigation a shared-in file list moves to NavigateHomeCoroutine. */
class MainActivityNavigationObserver(val activity: MainActivity)
