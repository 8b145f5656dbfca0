/*
 * Thrown by the recognizer factory when a catalog's type has no supported recognizer.
 */
package app.recognition

class CatalogException(message: String) : Exception(message)
