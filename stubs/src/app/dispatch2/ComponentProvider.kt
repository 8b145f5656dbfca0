// Stands in for Firebase's ComponentFactory as the registrars' factories use it.
package app.dispatch2

import app.runtime.FindedHistoryBinding

fun interface ComponentProvider { fun createComponent(h1: FindedHistoryBinding?): Any? }
