// Stand-in for the Realm database library (io.realm.annotations): marks the primary key field of a stored class.
package io.realm.annotations

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class PrimaryKey
