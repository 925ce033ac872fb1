package com.raldevex.PointAndPlay.data.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Realm needs an open class and a no-arg constructor, which the defaulted parameters provide.
 */
open class DiagnosticReport(

        /**
         * To uniquely identify a report within the DB we use the exact time the report has been fetched.
         */
        @PrimaryKey val fetchTime: Long = 0,

        val payload: ByteArray = ByteArray(0),

        val automatic: Boolean = false

) : RealmObject() {
}
