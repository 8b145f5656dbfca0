// The README's start command: runs the app under Robolectric with the stand-ins and the stand-in server
// (mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false). Not a test: surefire does not pick it by default.
package start

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obtetec.recognizer.activities.Main
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubserver.HostRouting
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val activity = launchMain()
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File("target/screens/main.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved: ${file.absolutePath}")
        println("Texts on the screen:")
        texts(decor).forEach { println("  $it") }
    }

    companion object {
        /** Starts the stand-in server and points the app's settings at it. */
        fun pointSettingsAtStandIns(): Int {
            val port = StubServer.start()
            HostRouting.install(port)
            System.setProperty("recognition.base.url", "http://127.0.0.1:$port/catalog/")
            // the second recognizer's keys are settings; the stand-in server takes any
            System.setProperty("recognizer.access.key", "local-key")
            System.setProperty("recognizer.access.secret", "local-secret")
            return port
        }

        /** MainApplication is made by Robolectric from the manifest; Main starts from the launcher intent. */
        fun launchMain(): Main {
            pointSettingsAtStandIns()
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            val controller = Robolectric.buildActivity(Main::class.java, intent).setup()
            runFor(3000)
            return controller.get()
        }

        /** Runs the main looper, and lets background threads post to it, for about [ms] milliseconds. */
        fun runFor(ms: Long) {
            val end = System.currentTimeMillis() + ms
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
                Thread.sleep(20)
            }
        }

        fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
