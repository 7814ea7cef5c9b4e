/*
 * Marks a query as not yet run, running, succeeded or failed.
 */
package torrotro.tanaka.fortune.gazer.model

enum class QueryStatus {
    Never,
    Processing,
    Success,
    Failure
}
