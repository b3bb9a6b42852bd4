/*
 * Builds a multipart/form-data body from queued files, posts it in one go and reads the reply as
 * text lines. addFilePart only records name and file pairs, so files are read from disk only when
 * finish runs. The boundary, charset and token fixed at construction are shared by every part and
 * by the decoding of the reply. Each finish call opens, writes, checks and closes a new connection
 * and sends every part queued so far.
 */
package it.vallerex.danieleeromina.networking

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.nio.charset.Charset

/**
 * A multipart/form-data POST that carries the raw token under "Authentication", like
 * AuthenticatedJsonObjectRequest. Parts are only collected by addFilePart; finish() sends them and
 * returns the response lines. Any failure, an HTTP status other than 200 included, throws
 * IOException.
 */
class AuthenticatedMultipartRequest(val token: String, val url: String, charset: String) {
    /**
     * Charset.forName throws at construction for a name it does not know, before any request
     * exists.
     */
    private val charset: Charset = Charset.forName(charset)
    /**
     * The boundary is fixed per instance from the clock in milliseconds, so the header and every
     * part of one request use the same delimiter.
     */
    private val boundary = "----DeRBoundary" + System.currentTimeMillis()
    private val fileParts = ArrayList<Pair<String, File>>()

    fun addFilePart(fieldName: String, uploadFile: File) {
        fileParts.add(Pair(fieldName, uploadFile))
    }

    @Throws(IOException::class)
    fun finish(): List<String> {
        // All request properties are set before outputStream is taken, because HttpURLConnection
        // connects at that point and refuses further header changes.
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.useCaches = false
            connection.doOutput = true
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            connection.setRequestProperty("Authentication", token)
            connection.setRequestProperty("Accept", "application/json")
            connection.outputStream.use { out ->
                for ((fieldName, file) in fileParts) {
                    // The type comes from the file name's extension, so photo.jpg gives
                    // image/jpeg; names it cannot place fall back to a generic binary type.
                    val type = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
                    out.write(("--$boundary\r\n" +
                            "Content-Disposition: form-data; name=\"$fieldName\"; filename=\"${file.name}\"\r\n" +
                            "Content-Type: $type\r\n\r\n").toByteArray(charset))
                    file.inputStream().use { it.copyTo(out) }
                    // The part carries the file's bytes unchanged, and this CRLF ends it before
                    // the next boundary line.
                    out.write("\r\n".toByteArray(charset))
                }
                // The closing boundary with two trailing dashes ends the body; with no parts
                // queued, this line is the whole body.
                out.write("--$boundary--\r\n".toByteArray(charset))
            }
            // responseCode is read after use has closed the body stream, so the full body has been
            // written by then.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("Server returned status ${connection.responseCode}")
            }
            return connection.inputStream.bufferedReader(charset).use { it.readLines() }
        } finally {
            // disconnect runs both on success and on every thrown IOException.
            connection.disconnect()
        }
    }
}
