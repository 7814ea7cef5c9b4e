/*
 * Stores a person's details and a second, target person's matching details as one Realm object,
 * and defaults on every field give the no-argument constructor that Realm needs.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.RealmObject

/**
 * Unlike RankingParams, id here has no PrimaryKey annotation, so Realm enforces no uniqueness on
 * it.
 */
open class ProfileParams(
  var id: Int = 0,
  var fullName: String = "",
  var lastName: String = "",
  var lastNameKana: String = "",
  var firstName: String = "",
  var firstNameKana: String = "",
  var birthday: String = "",
  var birthtime: String = "",
  var birthtimeUnknown: Boolean = false,
  var fromPref: String = "",
  var gender: String = "",
  var targetFullName: String = "",
  var targetLastName: String = "",
  var targetLastNameKana: String = "",
  var targetFirstName: String = "",
  var targetFirstNameKana: String = "",
  var targetBirthday: String = "",
  var targetBirthtime: String = "",
  var targetBirthtimeUnknown: Boolean = false,
  var targetFromPref: String = "",
  var targetGender: String = ""
) : RealmObject() {
}
