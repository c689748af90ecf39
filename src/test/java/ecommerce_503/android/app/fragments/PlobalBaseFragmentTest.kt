/*
 * Checks the update offer a PlobalBaseFragment makes when it is added beside a visible fragment,
 * with a FakeAppUpdateManager in place of the Play update service. Before each test, reflection
 * routes the update manager lookup to the fake and resets the static isUpdatePopupShown flag.
 * After each test, the reflected static field is cleared and the flag reset again. The tests set
 * the fake's state, open a page, and then look in the window for btn_update or btn_install. They
 * also read tap_count from PreferenceStore, which rises with each offer; at 4 no offer is made.
 */
package ecommerce_503.android.app.fragments

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import ecommerce_503.android.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import privaza.android.baselib.prefs.PreferenceStore
import java.lang.reflect.Proxy

/** The in-app update offer each page of the app makes when it is created beside a visible page. */
@RunWith(RobolectricTestRunner::class)
class PlobalBaseFragmentTest {

    /**
     * A bare subclass, so only the base fragment's own behaviour runs.
     */
    class Page : PlobalBaseFragment()

    /**
     * Gives the activity a fragment with a view, which the page is then added beside.
     */
    class Shown : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context)
    }

    private val context = RuntimeEnvironment.getApplication()
    private lateinit var store: FakeAppUpdateManager

    @Before
    fun playStore() {
        store = FakeAppUpdateManager(context)
        AppUpdateManagerFactory.create(context)
        // Reads static field a of class w, then on the object it holds replaces field f with a
        // proxy of interface co.
        val component = Class.forName("com.google.android.play.core.appupdate.w").getDeclaredField("a")
        component.isAccessible = true
        val managers = component.get(null)
        val provider = managers.javaClass.getDeclaredField("f")
        provider.isAccessible = true
        val providerType = Class.forName("com.google.android.play.core.internal.co")
        // The proxy returns the fake store from every method, whatever the arguments.
        provider.set(managers, Proxy.newProxyInstance(providerType.classLoader, arrayOf(providerType)) { _, _, _ -> store })
        val shown = PlobalBaseFragment::class.java.getDeclaredField("isUpdatePopupShown")
        shown.isAccessible = true
        // The flag is static, so an offer made in an earlier test would otherwise carry over.
        shown.setBoolean(null, false)
    }

    /** Later tests of this process reach the real update service again, with no offer made yet. */
    @After
    fun realPlayStore() {
        val component = Class.forName("com.google.android.play.core.appupdate.w").getDeclaredField("a")
        component.isAccessible = true
        // Setting the field to null discards the object that held the proxy.
        component.set(null, null)
        val shown = PlobalBaseFragment::class.java.getDeclaredField("isUpdatePopupShown")
        shown.isAccessible = true
        shown.setBoolean(null, false)
    }

    /** Opens a page beside a visible one and returns the activity's content. */
    private fun openPage(): View {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        // Shown is committed first so the page is added beside a visible fragment; commitNow
        // applies each addition at once.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, Shown()).commitNow()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, Page()).commitNow()
        // Idling lets the fake's update results reach the page so its offer views can be added.
        shadowOf(Looper.getMainLooper()).idle()
        // The decor view spans the whole window, so an offer view added anywhere in it is found.
        return activity.window.decorView
    }

    @Test
    fun anAvailableUpdateIsOfferedAndCounted() {
        // Version code 200 marks an update as available in the fake.
        store.setUpdateAvailable(200)
        val content = openPage()
        assertNotNull(content.findViewById(R.id.btn_update))
        // One offer raises tap_count from 0 to 1.
        assertEquals(1, PreferenceStore.getInstance().getInt(context, context.packageName, "tap_count", 0))
    }

    @Test
    fun afterFourOffersTheStoreIsNotAskedAgain() {
        // With tap_count already at 4, no offer appears even though an update is available.
        PreferenceStore.getInstance().putInt(context, context.packageName, "tap_count", 4)
        store.setUpdateAvailable(200)
        val content = openPage()
        assertNull(content.findViewById(R.id.btn_update))
    }

    @Test
    fun withoutAnUpdateNothingIsOffered() {
        store.setUpdateNotAvailable()
        val content = openPage()
        assertNull(content.findViewById(R.id.btn_update))
        assertNull(content.findViewById(R.id.btn_install))
    }

    @Test
    fun anUpdateDownloadedEarlierIsOfferedForInstall() {
        store.setUpdateAvailable(200)
        // The fake's flexible flow is walked through acceptance, download start and completion, so
        // the page sees an update already downloaded.
        store.startUpdateFlowForResult(store.appUpdateInfo.result, com.google.android.play.core.install.model.AppUpdateType.FLEXIBLE,
            Robolectric.buildActivity(AppCompatActivity::class.java).setup().get(), 1)
        store.userAcceptsUpdate()
        store.downloadStarts()
        store.downloadCompletes()
        val content = openPage()
        // A downloaded update shows the install button instead of the update one.
        assertNotNull(content.findViewById(R.id.btn_install))
        assertNull(content.findViewById(R.id.btn_update))
    }
}
