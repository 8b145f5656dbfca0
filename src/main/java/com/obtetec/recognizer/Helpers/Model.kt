/*
 * Holds three nullable, mutable strings, count, date and serial, with no behavior.
 */
package com.obtetec.recognizer.Helpers

class Model(

    var count: String? = null, var date: String? = null, var serial: String? = null

) {

}
