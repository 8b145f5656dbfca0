/*
 * Constants for sharing the app: the plain-text MIME type, the store link built into the share
 * message, the chooser title and a mail contact.
 */
package com.obtetec.recognizer.activities

object MessageResouces {
    const val contentType = "text/plain"
    const val googlePlayLink = "https://play.google.com/store/apps/details?id=com.obtetec.recognizer"
    const val messageToSend = "Hey, try this app to Recognize and find songs:\n$googlePlayLink"
    const val chooserTitle = "Share"
    const val emailAddress = "mailto:support@app.example"
}
