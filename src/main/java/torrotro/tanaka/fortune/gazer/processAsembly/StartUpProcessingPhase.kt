/*
 * Startup processing phases, each carrying an integer rawValue from 0 to 6.
 */
package torrotro.tanaka.fortune.gazer.processAsembly

enum class StartUpProcessingPhase(val rawValue: Int) {
    SLIDE(0),
    NEW_ARRIVALS(1),
    RECOMMEND(2),
    RANKING(3),
    ADVERTISING(4),
    STOREVERSION(5),
    FINISH(6);
}
