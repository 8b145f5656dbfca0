package app.jalvito

import app.signature.match.SampleMatcher

/**
 * Matches single signatures against [catalog].
 */
interface Matcher : SampleMatcher {
    val catalog: Catalog
}
