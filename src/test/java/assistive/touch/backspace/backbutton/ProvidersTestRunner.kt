package assistive.touch.backspace.backbutton

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method

/**
 * Creates the manifest's <provider>s (WorkManagerInitializer) before Application.onCreate(), as a
 * device does: Robolectric has the switch but leaves it off. Statics that outlive a test in the same
 * sandbox are cleared first: WorkManager's instance and network tracker, the app's SpriteManager and AdManager, and the
 * billing stand-in's store.
 */
class ProvidersTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val env = (sandbox as AndroidSandbox).testEnvironment
        env.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(env, true)
        val statics = mapOf(
            "androidx.work.impl.WorkManagerImpl" to listOf("sDefaultInstance", "sDelegatedInstance"),
            "androidx.work.impl.constraints.trackers.Trackers" to listOf("sInstance"),
            "assistive.touch.backspace.backbutton.sprite.SpriteManager" to listOf("instance"),
            "assistive.touch.backspace.backbutton.ad.AdManager" to listOf("instance"))
        for ((className, fields) in statics) {
            val type = sandbox.bootstrappedClass<Any>(Class.forName(className))
            for (name in fields) {
                type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
            }
        }
        sandbox.bootstrappedClass<Any>(Class.forName("com.android.billingclient.api.BillingClient"))
            .getMethod("resetForTest").invoke(null)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
