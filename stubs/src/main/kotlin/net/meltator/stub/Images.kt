// Part of the stand-in for the Meltator app's server (the real one can't be had here):
// decoding uploads, the prompt-driven edits, and the generated sample pictures.
package net.meltator.stub

import com.twelvemonkeys.imageio.plugins.webp.WebPImageReaderSpi
import java.awt.BasicStroke
import java.awt.Color
import java.awt.GradientPaint
import java.awt.Polygon
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO
import javax.imageio.stream.MemoryCacheImageInputStream
import kotlin.math.roundToInt

/** The edits the stand-in knows; a prompt naming none of them gets [SEPIA]. */
internal enum class Edit { GRAY, INVERT, FLIP, MIRROR, SEPIA }

internal object Images {
    /** The edits a prompt asks for, in the order they are applied. */
    fun editsFor(prompt: String): List<Edit> {
        val words = prompt.lowercase().split(Regex("[^a-z]+")).filter { it.isNotEmpty() }
        fun has(vararg stems: String) = words.any { w -> stems.any { w.startsWith(it) } }
        val edits = ArrayList<Edit>()
        if (has("gray", "grey")) edits += Edit.GRAY
        if (has("invert", "negative")) edits += Edit.INVERT
        if (has("flip")) edits += Edit.FLIP
        if (has("mirror")) edits += Edit.MIRROR
        if (edits.isEmpty()) edits += Edit.SEPIA
        return edits
    }

    /** Decodes PNG, JPEG, WebP (and whatever else ImageIO reads); null when it can't. */
    fun decode(bytes: ByteArray): BufferedImage? {
        val isWebp = bytes.size >= 12 &&
            String(bytes, 0, 4, Charsets.ISO_8859_1) == "RIFF" &&
            String(bytes, 8, 4, Charsets.ISO_8859_1) == "WEBP"
        return try {
            if (isWebp) {
                // The reader is made directly, so decoding does not depend on ImageIO's plugin
                // scan having seen this jar (it may not have, inside a test class loader).
                val reader = WebPImageReaderSpi().createReaderInstance(null)
                try {
                    MemoryCacheImageInputStream(ByteArrayInputStream(bytes)).use { input ->
                        reader.input = input
                        reader.read(0)
                    }
                } finally {
                    reader.dispose()
                }
            } else {
                // ImageIO.read closes the stream it is given.
                ImageIO.read(MemoryCacheImageInputStream(ByteArrayInputStream(bytes)))
            }
        } catch (e: Exception) {
            null
        }
    }

    /** Applies [edits] in order to a copy of [source]; the result is TYPE_INT_ARGB. */
    fun apply(source: BufferedImage, edits: List<Edit>): BufferedImage {
        val w = source.width
        val h = source.height
        var px = source.getRGB(0, 0, w, h, null, 0, w)
        for (edit in edits) {
            px = when (edit) {
                Edit.GRAY -> mapPixels(px) { a, r, g, b ->
                    val l = (0.299 * r + 0.587 * g + 0.114 * b).roundToInt().coerceIn(0, 255)
                    argb(a, l, l, l)
                }
                Edit.INVERT -> mapPixels(px) { a, r, g, b -> argb(a, 255 - r, 255 - g, 255 - b) }
                Edit.SEPIA -> mapPixels(px) { a, r, g, b ->
                    argb(
                        a,
                        (0.393 * r + 0.769 * g + 0.189 * b).roundToInt().coerceAtMost(255),
                        (0.349 * r + 0.686 * g + 0.168 * b).roundToInt().coerceAtMost(255),
                        (0.272 * r + 0.534 * g + 0.131 * b).roundToInt().coerceAtMost(255),
                    )
                }
                Edit.FLIP -> IntArray(px.size) { i -> px[(h - 1 - i / w) * w + i % w] }
                Edit.MIRROR -> IntArray(px.size) { i -> px[(i / w) * w + (w - 1 - i % w)] }
            }
        }
        val out = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
        out.setRGB(0, 0, w, h, px, 0, w)
        return out
    }

    fun png(image: BufferedImage): ByteArray {
        val out = ByteArrayOutputStream()
        check(ImageIO.write(image, "png", out)) { "no PNG writer" }
        return out.toByteArray()
    }

    /**
     * The work of one task: decode, edit as the prompt says, encode as PNG. Null when the upload
     * is not a readable picture.
     */
    fun process(upload: ByteArray, prompt: String): ByteArray? {
        val image = decode(upload) ?: return null
        return png(apply(image, editsFor(prompt)))
    }

    /** One of four 256x256 source pictures, each with its own colours and shapes. */
    fun samplePicture(index: Int): BufferedImage {
        val size = 256
        val img = BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB)
        val g = img.createGraphics()
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        when (Math.floorMod(index, 4)) {
            0 -> { // orange field, blue disc, green square
                g.color = Color(255, 140, 0); g.fillRect(0, 0, size, size)
                g.color = Color(30, 80, 220); g.fillOval(40, 40, 120, 120)
                g.color = Color(40, 170, 60); g.fillRect(150, 150, 80, 80)
            }
            1 -> { // teal field, yellow bar, magenta triangle
                g.color = Color(0, 128, 128); g.fillRect(0, 0, size, size)
                g.color = Color(250, 220, 40); g.fillRect(24, 30, 208, 60)
                g.color = Color(210, 30, 160)
                g.fillPolygon(Polygon(intArrayOf(128, 40, 216), intArrayOf(110, 230, 230), 3))
            }
            2 -> { // sky gradient with a red arrow pointing right (mirroring shows)
                g.paint = GradientPaint(0f, 0f, Color(120, 190, 255), 256f, 0f, Color(240, 250, 255))
                g.fillRect(0, 0, size, size)
                g.color = Color(220, 30, 30)
                g.fillRect(30, 108, 130, 40)
                g.fillPolygon(Polygon(intArrayOf(160, 160, 230), intArrayOf(70, 186, 128), 3))
            }
            else -> { // landscape: blue sky, yellow sun, green ground (flipping shows)
                g.color = Color(70, 130, 230); g.fillRect(0, 0, size, 170)
                g.color = Color(60, 160, 50); g.fillRect(0, 170, size, 86)
                g.color = Color(255, 215, 0); g.fillOval(170, 24, 60, 60)
                g.color = Color(110, 70, 40); g.stroke = BasicStroke(10f); g.drawLine(60, 170, 60, 110)
                g.color = Color(20, 110, 30); g.fillOval(30, 70, 60, 60)
            }
        }
        g.dispose()
        return img
    }

    /** A small zip standing in for the app's APK download. */
    fun apk(version: String): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry("README.txt"))
            zip.write("Stand-in package for Meltator $version, served by the stub server.\n".toByteArray())
            zip.closeEntry()
        }
        return out.toByteArray()
    }

    private inline fun mapPixels(px: IntArray, f: (Int, Int, Int, Int) -> Int): IntArray =
        IntArray(px.size) { i ->
            val p = px[i]
            f(p ushr 24, (p shr 16) and 0xFF, (p shr 8) and 0xFF, p and 0xFF)
        }

    private fun argb(a: Int, r: Int, g: Int, b: Int) = (a shl 24) or (r shl 16) or (g shl 8) or b
}
