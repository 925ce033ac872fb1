package com.raldevex.PointAndPlay.data.util

import io.realm.Realm

// Runs inside the transaction already open on this Realm, otherwise opens a new one.
fun Realm.executeTransactionOrUseExistingOne(transaction: (Realm) -> Unit) {
    // Realm forbids nested transactions, so calling executeTransaction here would throw.
    if (isInTransaction) {
        transaction(this)
    } else {
        executeTransaction { transaction(it) }
    }
}
