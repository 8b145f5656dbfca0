// Stands in for the consent SDK's OnConsentInfoUpdateSuccessListener (k: the consent information is up to date).
package v3

fun interface c_2 { fun k() }
