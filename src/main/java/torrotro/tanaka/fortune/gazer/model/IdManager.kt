/*
 * Hands out increasing integer ids, the first being 11.
 */
package torrotro.tanaka.fortune.gazer.model

class IdManager {

    private var id: Int = 10

    fun getNewId() : Int{
        id++
        return id
    }

    /**
     * Returns the last id issued without advancing.
     */
    fun getBeforeId() : Int{
        return id
    }
}
