/*
 * Builds one shared Realm configuration on first access, fixing the file name and schema version
 * and including every model class through an allClasses module.
 */
package com.raldevex.PointAndPlay.data.util

import io.realm.RealmConfiguration
import io.realm.annotations.RealmModule

object RealmConfigProvider {
    @JvmStatic
    val pointAndPlayRealmConfig: RealmConfiguration by lazy {
        RealmConfiguration.Builder()
            .name("pointAndPlay.realm")
            .schemaVersion(3L)
            .modules(PointAndPlayRealmModule())
            .deleteRealmIfMigrationNeeded() // This will delete data
            .build()
    }

    @RealmModule(allClasses = true)
    class PointAndPlayRealmModule
}
