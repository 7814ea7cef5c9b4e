// Stand-in for the Realm database library (io.realm): the base class of stored objects.
package io.realm

abstract class RealmObject
