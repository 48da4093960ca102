// Part of the stand-in for the Meltator app's server (the real one can't be had here):
// a small multipart/form-data parser for the task upload.
package net.meltator.stub

/** One part of a multipart/form-data body. */
internal class FormPart(
    val name: String?,
    val fileName: String?,
    val contentType: String?,
    val data: ByteArray,
) {
    val text: String get() = data.toString(Charsets.UTF_8)
}

internal object Multipart {
    private val CRLF = byteArrayOf('\r'.code.toByte(), '\n'.code.toByte())
    private val HEADER_END = "\r\n\r\n".toByteArray(Charsets.ISO_8859_1)

    /** The boundary from a `multipart/form-data; boundary=...` content type, or null. */
    fun boundary(contentType: String?): String? {
        if (contentType == null) return null
        val params = splitParams(contentType)
        if (params.firstOrNull()?.trim()?.lowercase() != "multipart/form-data") return null
        return parseParams(params.drop(1))["boundary"]?.takeIf { it.isNotEmpty() }
    }

    /** Parses [body] into its parts; null when the body is not well-formed. */
    fun parse(body: ByteArray, boundary: String): List<FormPart>? {
        val delimiter = "--$boundary".toByteArray(Charsets.ISO_8859_1)
        val nextDelimiter = "\r\n--$boundary".toByteArray(Charsets.ISO_8859_1)
        var pos = indexOf(body, delimiter, 0)
        if (pos < 0) return null
        pos += delimiter.size
        val parts = ArrayList<FormPart>()
        while (true) {
            // "--" right after a delimiter closes the body.
            if (pos + 1 < body.size && body[pos] == '-'.code.toByte() && body[pos + 1] == '-'.code.toByte()) {
                return parts
            }
            // Skip transport padding and the line break after the delimiter.
            while (pos < body.size && (body[pos] == ' '.code.toByte() || body[pos] == '\t'.code.toByte())) pos++
            if (!startsWith(body, CRLF, pos)) return null
            pos += CRLF.size
            val headerEnd: Int
            val headerText: String
            if (startsWith(body, CRLF, pos)) {
                // A part with no headers at all.
                headerText = ""
                headerEnd = pos + CRLF.size
            } else {
                val end = indexOf(body, HEADER_END, pos)
                if (end < 0) return null
                headerText = String(body, pos, end - pos, Charsets.UTF_8)
                headerEnd = end + HEADER_END.size
            }
            val contentEnd = indexOf(body, nextDelimiter, headerEnd)
            if (contentEnd < 0) return null
            parts += makePart(headerText, body.copyOfRange(headerEnd, contentEnd))
            pos = contentEnd + nextDelimiter.size
        }
    }

    private fun makePart(headerText: String, data: ByteArray): FormPart {
        // A header may appear more than once (Ktor sends two Content-Disposition values joined by
        // "; "), so all values of a name are put together.
        val headers = HashMap<String, MutableList<String>>()
        for (line in headerText.split("\r\n")) {
            val colon = line.indexOf(':')
            if (colon <= 0) continue
            headers.getOrPut(line.substring(0, colon).trim().lowercase()) { ArrayList() } +=
                line.substring(colon + 1).trim()
        }
        val disposition = headers["content-disposition"]?.joinToString("; ") ?: ""
        val params = parseParams(splitParams(disposition))
        return FormPart(
            name = params["name"],
            fileName = params["filename"],
            contentType = headers["content-type"]?.firstOrNull(),
            data = data,
        )
    }

    /** Splits a header value on ';' outside quotes. */
    private fun splitParams(value: String): List<String> {
        val out = ArrayList<String>()
        val current = StringBuilder()
        var quoted = false
        var i = 0
        while (i < value.length) {
            val c = value[i]
            when {
                c == '\\' && quoted && i + 1 < value.length -> {
                    current.append(c).append(value[i + 1])
                    i++
                }
                c == '"' -> {
                    quoted = !quoted
                    current.append(c)
                }
                c == ';' && !quoted -> {
                    out += current.toString()
                    current.clear()
                }
                else -> current.append(c)
            }
            i++
        }
        out += current.toString()
        return out
    }

    /** key=value pairs (keys lower-cased, quotes removed); tokens without '=' are skipped. */
    private fun parseParams(tokens: List<String>): Map<String, String> {
        val out = LinkedHashMap<String, String>()
        for (token in tokens) {
            val eq = token.indexOf('=')
            if (eq <= 0) continue
            val key = token.substring(0, eq).trim().lowercase()
            var value = token.substring(eq + 1).trim()
            if (value.length >= 2 && value.startsWith('"') && value.endsWith('"')) {
                value = value.substring(1, value.length - 1).replace("\\\"", "\"").replace("\\\\", "\\")
            }
            // The first value of a key wins.
            out.putIfAbsent(key, value)
        }
        return out
    }

    private fun startsWith(data: ByteArray, prefix: ByteArray, at: Int): Boolean {
        if (at < 0 || at + prefix.size > data.size) return false
        for (i in prefix.indices) if (data[at + i] != prefix[i]) return false
        return true
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        if (pattern.isEmpty()) return from
        val first = pattern[0]
        var i = maxOf(from, 0)
        val last = data.size - pattern.size
        while (i <= last) {
            if (data[i] == first && startsWith(data, pattern, i)) return i
            i++
        }
        return -1
    }
}
