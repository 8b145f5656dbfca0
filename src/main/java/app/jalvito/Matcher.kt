package app.jalvito

import app.signature.match.SampleMatcher

interface Matcher : SampleMatcher {
    val catalog: Catalog
}
