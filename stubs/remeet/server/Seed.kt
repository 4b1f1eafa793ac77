// Stand-in for the Remeet server: its seed data (stubs/remeet/server/seed.json, or the file named by the
// system property remeet.server.seed) and the files it makes from it (sticker and box images, the APK).
package remeet.server

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO

class Seed(
    val version: Version,
    val config: Map<String, String>,
    val match: MatchSeed,
    val quickQuestions: List<QuickQuestion>,
    val exam: Exam,
    val stickers: List<Picture>,
    val votes: List<VoteSeed>,
    val topics: List<TopicSeed>,
    val treasureBoxes: List<Box>,
    val redPacket: RedPacketSeed
) {
    class Version(val versionCode: Int, val versionName: String, val updateContent: String, val apkName: String, val needUpdate3G: String)
    class MatchSeed(val talkType: String, val countdown: String)
    class QuickQuestion(val id: String, val content: String)
    class Exam(val examKey: String, val subjects: List<Subject>, val results: List<ExamResult>)
    class Subject(val title: String, val content: String, val options: List<Option>)
    class Option(val content: String, val display: String, val value: String, var count: Int)
    class ExamResult(val key: String, val title: String, val content: String)
    class Picture(val name: String, val color: String)
    class VoteSeed(val voteId: String, val content: String, val answerA: String, val answerB: String, val countA: Int, val countB: Int)
    class TopicSeed(val id: String, val content: String)
    class Box(val name: String, val pieceCount: String, val color: String, val star: Int)
    class RedPacketSeed(val amount: String, val withdrawCash: String, val tasks: List<Task>)
    class Task(val id: String, val title: String, val content: String, val button: String)

    companion object {
        fun load(): Seed {
            val file = File(System.getProperty("remeet.server.seed", "stubs/remeet/server/seed.json"))
            return Server.gson.fromJson(file.readText(), Seed::class.java)
        }

        fun png(color: String): ByteArray {
            val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
            val rgb = Integer.parseInt(color.removePrefix("#"), 16)
            for (x in 0 until 64) for (y in 0 until 64) image.setRGB(x, y, rgb)
            return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        }

        /** A small zip file standing for the APK of the seed's version. */
        fun apk(version: Version): ByteArray {
            // Android cannot install this zip as an app, since a real APK carries a manifest,
            // compiled code and a signature, and this holds only one text entry.
            val out = ByteArrayOutputStream()
            ZipOutputStream(out).use { zip ->
                zip.putNextEntry(ZipEntry("assets/version.txt").apply { time = 0 })
                zip.write("remeet ${version.versionName} (${version.versionCode})\n".toByteArray())
                zip.closeEntry()
            }
            return out.toByteArray()
        }
    }
}
