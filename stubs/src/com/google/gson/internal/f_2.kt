// Stands in for the consent SDK's shrunk consent-request parameters (shrunk into this package).
package com.google.gson.internal

class f_2(val kind: Int)
