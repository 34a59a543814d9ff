/*
 * Checks that a remote config fetch copies ad settings into the "settings" preferences and
 * schedules an hourly worker that needs a network. It also checks that the ad force-open rule
 * keeps its interval. Each fetch test serves JSON from a local server, runs a fetch, waits on
 * ConfigFetch and stops the server in a finally block before asserting. The force-open tests write
 * preferences directly, then read "setting_ad_enable" to see whether ads were switched on.
 */
package assistive.touch.backspace.backbutton

import androidx.work.NetworkType
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import assistive.touch.backspace.backbutton.ad.scheduleOneTimeFetch
import assistive.touch.backspace.backbutton.main.SpriteActivity
import assistive.touch.backspace.backbutton.util.getPreference
import assistive.touch.backspace.backbutton.util.putPreferences
import configserver.ConfigServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import ralnovio.shadowsong.res.app.AdForceOpener
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(ProvidersTestRunner::class)
class RemoteConfigTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * These are the six preference keys a fetch may write; stored() returns which of them exist,
     * so an empty set means the fetch wrote none.
     */
    private val keys = listOf("ad_enable", "ad_interval", "ad_force_open_interval", "config_smart_clean_interval",
        "ad_unit_id_master", "ad_unit_id_main_bottom")

    private fun fetch() {
        ConfigFetch.validateNetwork(app)
        scheduleOneTimeFetch()
    }

    /**
     * Port 0 lets the system choose a free port, which is read back from the running server to
     * build the "config_server" address.
     */
    private fun server(json: String) = ConfigServer.start(0, File.createTempFile("config", ".json").apply {
        deleteOnExit(); writeText(json) }.toPath()).also { app.putPreferences("config_server" to "http://127.0.0.1:${it.address.port}") }

    private fun stored() = app.getSharedPreferences("settings", 0).all.keys.intersect(keys)

    @Test
    fun configFetchStoresAdSettingsAndPeriodicFetchIsHourlyOnNetwork() {
        // The JSON names differ from the stored keys: force_open_interval lands in
        // ad_force_open_interval, smart_clean_interval in config_smart_clean_interval, and the
        // ad_placement entries in the ad_unit_id_ keys.
        val server = server("""{"ad_enable": true, "ad_interval": 60000, "force_open_interval": 3600000,
            "smart_clean_interval": 1800000, "ad_placement": {"main_bottom": "bottom-id", "master": "master-id"}}""")
        try {
            fetch()
            ConfigFetch.awaitSucceeded(1)
        } finally { server.stop(0) }
        assertEquals(true, app.getPreference("ad_enable", false))
        assertEquals(60000L, app.getPreference("ad_interval", 0L))
        assertEquals(3600000L, app.getPreference("ad_force_open_interval", 0L))
        assertEquals(1800000L, app.getPreference("config_smart_clean_interval", 0L))
        assertEquals("master-id", app.getPreference("ad_unit_id_master", ""))
        assertEquals("bottom-id", app.getPreference("ad_unit_id_main_bottom", ""))
        val id = WorkManager.getInstance().getWorkInfosForUniqueWork("app_config_worker_id").get().single().id
        val dao = (WorkManager.getInstance() as WorkManagerImpl).workDatabase.workSpecDao()
        // The DAO query runs on a separate thread and is awaited with get(), keeping the database
        // read off the test thread.
        val spec = Executors.newSingleThreadExecutor().submit(Callable { dao.getWorkSpec(id.toString()) }).get()
        assertEquals(TimeUnit.HOURS.toMillis(1), spec.intervalDuration)
        assertEquals(NetworkType.CONNECTED, spec.constraints.requiredNetworkType)
    }

    @Test
    fun configWithoutPlacementsOrServerDownStoresNothingAndStillSucceeds() {
        // There is no ad_placement here, and even ad_enable and ad_interval must stay unwritten,
        // so a fetch stores all the keys or none.
        val server = server("""{"ad_enable": true, "ad_interval": 60000}""")
        try {
            fetch()
            ConfigFetch.awaitSucceeded(1)
        } finally { server.stop(0) }
        assertTrue(stored().isEmpty())
        // The server is stopped by now, yet this fetch must still count as a success, raising the
        // awaited total to 2, and write nothing.
        fetch()
        ConfigFetch.awaitSucceeded(2)
        assertTrue(stored().isEmpty())
    }

    @Test
    fun mainScreenForceOpensAdsOnceIntervalHasPassed() {
        // The last close was 2000 ms ago against a 1000 ms interval, so opening the main screen
        // alone should switch ads on.
        app.putPreferences("ad_enable" to true, "ad_force_open_interval" to 1000L,
            "ad_last_closed" to System.currentTimeMillis() - 2000)
        Robolectric.buildActivity(SpriteActivity::class.java).setup()
        assertTrue(app.getPreference("setting_ad_enable", false))
    }

    @Test
    fun forceOpenWaitsForIntervalNeedsAdEnableAndNonZeroIntervalAndRecordsFirstClose() {
        val now = System.currentTimeMillis()
        // Each case must leave ads off. In the first, only 1 s of a one-hour interval has passed.
        // In the second, the interval is zero even though the close is long past. In the third,
        // ad_enable is false.
        for ((enable, interval, closed) in listOf(Triple(true, 3600000L, now - 1000), Triple(true, 0L, 1L),
                Triple(false, 1000L, 1L))) {
            app.getSharedPreferences("settings", 0).edit().clear().commit()
            app.putPreferences("ad_enable" to enable, "ad_force_open_interval" to interval, "ad_last_closed" to closed)
            AdForceOpener.forceOpen(app)
            assertFalse("$enable $interval $closed", app.getPreference("setting_ad_enable", false))
        }
        // A last close of 0 counts as no close yet, so forceOpen records the current time instead
        // of switching ads on.
        app.putPreferences("ad_enable" to true, "ad_force_open_interval" to 3600000L, "ad_last_closed" to 0L)
        AdForceOpener.forceOpen(app)
        assertTrue(app.getPreference("ad_last_closed", 0L) >= now)
        assertFalse(app.getPreference("setting_ad_enable", false))
        // Moving the close back exactly one hour makes the elapsed time reach the 3600000 ms
        // interval, so ads switch on.
        app.putPreferences("ad_last_closed" to now - 3600000L)
        AdForceOpener.forceOpen(app)
        assertTrue(app.getPreference("setting_ad_enable", false))
    }
}
