/*
 * Realm write transaction that stores a snapshot of a ProfileParams as a new managed record. It
 * covers both the user's own birth data and the target person's.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm

internal class SaveProfileTransaction(private val profile: ProfileParams) : Realm.Transaction {

    override fun execute(realm: Realm) {
        // The passed profile is not stored itself; a fresh managed object is created and each
        // field is copied over one by one. A field added to ProfileParams is only saved once a
        // matching assignment is added here. Both the user's fields and the target's fields must
        // be kept in step.
        val realmObj = realm.createObject(ProfileParams::class.java)
        realmObj.id = profile.id
        realmObj.fullName = profile.fullName
        realmObj.lastName = profile.lastName
        realmObj.lastNameKana = profile.lastNameKana
        realmObj.firstName = profile.firstName
        realmObj.firstNameKana = profile.firstNameKana
        realmObj.birthday = profile.birthday
        realmObj.birthtime = profile.birthtime
        realmObj.birthtimeUnknown = profile.birthtimeUnknown
        realmObj.fromPref = profile.fromPref
        realmObj.gender = profile.gender
        realmObj.targetFullName = profile.targetFullName
        realmObj.targetLastName = profile.targetLastName
        realmObj.targetLastNameKana = profile.targetLastNameKana
        realmObj.targetFirstName = profile.targetFirstName
        realmObj.targetFirstNameKana = profile.targetFirstNameKana
        realmObj.targetBirthday = profile.targetBirthday
        realmObj.targetBirthtime = profile.targetBirthtime
        realmObj.targetBirthtimeUnknown = profile.targetBirthtimeUnknown
        realmObj.targetFromPref = profile.targetFromPref
        realmObj.targetGender = profile.targetGender
        realm.copyToRealm(realmObj)
    }
}
