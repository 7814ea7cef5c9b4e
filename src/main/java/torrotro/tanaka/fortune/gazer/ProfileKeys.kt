/*
 * Maps upper-case profile key names to snake_case field names, with one set for the user and a
 * parallel TARGET_ set for the other person.
 */
package torrotro.tanaka.fortune.gazer

/**
 * Each instance builds its own map, so an edit made on one instance does not show up in another.
 */
class ProfileKeys {
    /**
     * The map holds 18 pairs: nine base keys, plus the same nine with the TARGET_ prefix, whose
     * values gain a target_ prefix. For example, "TARGET_BIRTHDAY" maps to "target_birthday". A
     * get on any other key returns null.
     */
    val rensaKeys = mutableMapOf("FULLNAME" to "full_name",
                                 "LASTNAME" to "last_name",
                                 "FIRSTNAME" to "first_name",
                                 "LASTNAMEKANA" to "last_name_kana",
                                 "FIRSTNAMEKANA" to "first_name_kana",
                                 "BIRTHDAY" to "birthday",
                                 "BIRTHTIME" to "birthtime",
                                 "FROMPREF" to "from_pref",
                                 "GENDER" to "gender",
                                 "TARGET_FULLNAME" to "target_full_name",
                                 "TARGET_LASTNAME" to "target_last_name",
                                 "TARGET_FIRSTNAME" to "target_first_name",
                                 "TARGET_LASTNAMEKANA" to "target_last_name_kana",
                                 "TARGET_FIRSTNAMEKANA" to "target_first_name_kana",
                                 "TARGET_BIRTHDAY" to "target_birthday",
                                 "TARGET_BIRTHTIME" to "target_birthtime",
                                 "TARGET_FROMPREF" to "target_from_pref",
                                 "TARGET_GENDER" to "target_gender"
                                 )
}
