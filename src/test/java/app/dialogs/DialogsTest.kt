/*
 * Robolectric tests that drive the rename and delete dialogs, the settings list and the
 * diagnostics unlock through real views on a plain AppCompatActivity. saved writes a real file so
 * renames and deletes can be checked on disk. idle runs the paused main looper, so posted
 * callbacks such as dialog dismissals take effect before the assertions. settingsRow reuses one
 * SettingsFragment per test and lays out its list so rows can be found by their title.
 */
package app.dialogs

import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.coroutines.CoroutineBuilders
import app.ui.SettingsFragment
import com.all.social.video.downloader.R
import id.MediaFileOperationDialog
import id.RenameDialog
import model.MediaInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a fresh test instance for each test, so each test builds its own activity on
     * first use, driven through create, start and resume.
     */
    private val activity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }

    /**
     * Runs the tasks queued on the main looper and advances its clock by ms, so delayed posts come
     * due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The item's file URI points into filesDir, so a rename or delete acts on a real file that can
     * be checked afterwards.
     */
    private fun saved(name: String): Pair<MediaInfo, File> {
        val file = File(app.filesDir, name).apply { writeText("data") }
        return MediaInfo(key = name, type = "tiktok", fileName = name, uri = Uri.fromFile(file).toString()) to file
    }

    private fun show(fragment: Fragment): Fragment {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /**
     * Depth-first search of the view tree for a TextView whose text matches exactly.
     */
    private fun findText(v: View, text: String): Boolean =
        (v is TextView && v.text.toString() == text) || (v is ViewGroup && (0 until v.childCount).any { findText(v.getChildAt(it), text) })

    @Test
    fun renameRejectsInvalidNameThenRenamesFile() {
        val (media, file) = saved("clip.mp4")
        val results = ArrayList<String>()
        val rename = RenameDialog(media).apply { onRenameResult = { results.add(it) } }
        rename.show(activity.supportFragmentManager, "rename")
        idle()
        val dialog = rename.dialog!!
        val name = dialog.findViewById<EditText>(R.id.editName)
        // The hint shows the name without its extension, which sits in a separate field.
        assertEquals("clip", name.hint)
        assertEquals(".mp4", dialog.findViewById<EditText>(R.id.editExtension).text.toString())
        name.setText("bad/name")
        dialog.findViewById<View>(R.id.tvOK).performClick()
        idle()
        // A name containing a slash is refused before any rename, so only the invalid-name marker
        // arrives.
        assertEquals(listOf("FILE_NAME_INVALID"), results)
        name.setText("holiday")
        dialog.findViewById<View>(R.id.tvOK).performClick()
        // The rename finishes off the main thread, so this polls up to 50 times, sleeping and
        // idling 50 ms each round, until a second result arrives.
        for (i in 0 until 50) if (results.size < 2) { Thread.sleep(50); idle(50) }
        idle()
        assertEquals("holiday.mp4", results[1])
        assertFalse(file.exists())
        assertTrue(File(app.filesDir, "holiday.mp4").exists())
        // The name dialog is dismissed only after a successful rename.
        assertFalse(dialog.isShowing)
        // The system recreates a shown dialog without its item; it closes itself.
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        RenameDialog(media).show(controller.get().supportFragmentManager, "rename")
        idle()
        controller.recreate()
        idle()
        assertEquals(null, controller.get().supportFragmentManager.findFragmentByTag("rename"))
    }

    @Test
    fun deleteAsksFirstThenRemovesFile() {
        val (media, file) = saved("gone.mp4")
        val ops = MediaFileOperationDialog(media).also { it.show(activity.supportFragmentManager, "ops"); idle() }
        ops.binding.deleteButton.performClick()
        idle()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.confirm_delete_file_message), confirm.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The first tap only asks, so the file must survive until the positive button confirms.
        assertTrue(file.exists())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(file.exists())
        assertFalse(confirm.isShowing)
    }

    private fun settingsRow(title: Int): TextView {
        // Reuses a SettingsFragment that is already added, so later calls in the same test see the
        // same list.
        val list = (activity.supportFragmentManager.fragments.firstOrNull { it is SettingsFragment } ?: show(SettingsFragment()))
            .requireView() as RecyclerView
        // A 4000 px tall layout gives view holders to rows far down the list, so
        // findViewHolderForAdapterPosition can return them.
        list.measure(0, 0); list.layout(0, 0, 480, 4000)
        val adapter = (list.adapter as app.settings.SettingsAdapter)
        return list.findViewHolderForAdapterPosition(adapter.rows.indexOfFirst { it.title == app.getString(title) })!!.itemView as TextView
    }

    @Test
    fun notificationSwitchIsStoredAndGatesItsRows() {
        val prefs = CoroutineBuilders.preferences(app)
        settingsRow(R.string.settings_notifications).performClick()
        // The default of true means this passes only if the click actually stored false.
        assertFalse(prefs.getBoolean("pref_noti5_download", true))
        // Idling lets the list rebind, so the completed-notification row reflects the switch that
        // was just turned off.
        idle()
        assertFalse(settingsRow(R.string.settings_notify_completed).isEnabled)
        settingsRow(R.string.settings_add_to_gallery).performClick()
        // Read with a default of false, so only a stored true passes.
        assertTrue(prefs.getBoolean("pref_auto_add_to_gallery", false))
    }

    @Test
    fun tenQuickTapsOpenDiagnostics() {
        val version = settingsRow(R.string.settings_version)
        repeat(9) { version.performClick() }
        // Pausing 500 ms after nine taps shows the tap count survives at least that gap without
        // opening the inspector.
        idle(500)
        val root = activity.window.decorView
        assertFalse(findText(root, "Show Sdk Inspector"))
        // The tenth tap adds the diagnostics overlay, found by its button text anywhere under the
        // decor view.
        version.performClick()
        idle(500)
        assertTrue(findText(root, "Show Sdk Inspector"))
    }
}
