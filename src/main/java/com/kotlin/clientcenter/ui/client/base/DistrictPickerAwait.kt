/*
 * Waits for the deferred to finish, then opens this fragment's district picker dialog.
 */
package com.kotlin.clientcenter.ui.client.base

import kotlinx.coroutines.Deferred

internal suspend fun ClientBaseModifyFragment.showDistrictPickerAfterAwait(deferred: Deferred<Unit>) {
    deferred.await()
    showDistrictPickerDialog()
}
