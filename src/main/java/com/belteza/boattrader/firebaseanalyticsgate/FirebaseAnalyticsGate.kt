package com.belteza.boattrader.firebaseanalyticsgate

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.ServerRequestGetLATD
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import org.json.JSONObject

/**
 * Gate de un solo uso para **Firebase Analytics**:
 *
 *   1. [open] apaga analytics, lanza el fetch LATD de Branch y arma el timer.
 *   2. Si Branch responde con UTMs, se persisten vía [defaultEventParametersSetter]
 *      y el gate se libera (analytics vuelve a activarse).
 *   3. Dos liberaciones NO activan analytics dos veces.
 *   4. Si Branch nunca responde, el timer de [timeoutMs] libera.
 *   5. Si Branch responde sin UTMs válidos o con error, libera igual.
 *
 * Cada instancia nueva queda publicada en [current].
 */
internal class FirebaseAnalyticsGate(
    private val applicationContext: Context,
    private val timeoutMs: Long = DEFAULT_TIMEOUT_MS,
    private val latdAttributionWindowDays: Int = DEFAULT_LATD_ATTRIBUTION_WINDOW_DAYS,
    private val analyticsToggle: (Boolean) -> Unit = { enabled ->
        FirebaseAnalytics.getInstance(applicationContext)
            .setAnalyticsCollectionEnabled(enabled)
    },
    private val defaultEventParametersSetter: (Bundle) -> Unit = { params ->
        FirebaseAnalytics.getInstance(applicationContext).setDefaultEventParameters(params)
    },
    private val timeoutScheduler: (Long, () -> Unit) -> Unit = { delayMs, action ->
        Handler(Looper.getMainLooper()).postDelayed({ action() }, delayMs)
    },
    private val latdFetcher: (Int, ServerRequestGetLATD.BranchLastAttributedTouchDataListener) -> Unit =
        { windowDays, listener ->
            Branch.getInstance().getLastAttributedTouchData(listener, windowDays)
        },
    private val clock: () -> Long = { System.currentTimeMillis() },
) {
    // The reason only changes the release log line; every reason re-enables analytics the same
    // way.
    enum class ReleaseReason {
        LATD_RESOLVED,
        TIMEOUT,
        MANUAL,
    }

    private val lock = ReentrantLock()
    private var opened = false
    private var released = false
    private var openedAtMs: Long? = null
    private var lastElapsed: Long? = null

    init {
        // Each new instance replaces the previous one here; older instances still work but are no
        // longer reachable through current.
        current = this
    }

    /**
     * Apaga analytics, lanza el fetch LATD con una ventana de
     * [latdAttributionWindowDays] días y arma el timer de [timeoutMs].
     *
     * Si el fetch trae UTMs válidos, [defaultEventParametersSetter] los persiste.
     * Lo que llegue primero (respuesta LATD o timer) libera el gate; el timer
     * no se cancela. Sólo tiene efecto la primera vez y nunca tras liberar.
     */
    fun open() {
        lock.withLock {
            // Once released, open does nothing, so a release before open leaves collection
            // untouched and never disabled.
            if (opened || released) return
            opened = true
            openedAtMs = clock()
            // Disabled under the lock, so a release on another thread can only re-enable after it.
            analyticsToggle(false)
        }
        // Fetch and timer calls run outside the lock.
        latdFetcher(
            latdAttributionWindowDays,
            object : ServerRequestGetLATD.BranchLastAttributedTouchDataListener {
                override fun onDataFetched(jsonObject: JSONObject?, error: BranchError?) {
                    if (error == null && jsonObject != null) {
                        val bundle = extractUtmBundle(jsonObject)
                        if (bundle != null) {
                            defaultEventParametersSetter(bundle)
                            Log.i(TAG, "LATD attribution applied: ${bundle.keySet()}")
                        }
                    } else if (error != null) {
                        Log.w(TAG, "LATD fetch error: ${error.message}")
                    }
                    // Every LATD callback releases, including errors and responses without UTMs.
                    release(ReleaseReason.LATD_RESOLVED)
                }
            }
        )
        // The timer is never cancelled; when it fires after an LATD release, the released flag
        // makes it a no-op.
        timeoutScheduler(timeoutMs) { release(ReleaseReason.TIMEOUT) }
    }

    /**
     * Forced release.
     */
    fun releaseManually() {
        release(ReleaseReason.MANUAL)
    }

    /**
     * Single-shot release. Idempotent.
     */
    fun release(reason: ReleaseReason) {
        // Stays -1 when the gate was released without ever being opened.
        var elapsedMs: Long = -1L
        lock.withLock {
            if (released) return
            released = true
            // Example: opened at 1000 ms, released at 7000 ms, so elapsedMs = 6000.
            elapsedMs = openedAtMs?.let { clock() - it } ?: -1L
            lastElapsed = elapsedMs
        }
        // Runs once per instance, since only the first caller gets past the released check.
        analyticsToggle(true)
        Log.i(TAG, "FirebaseAnalyticsGate released (${reason.name}) elapsedMs=$elapsedMs")
    }

    // Read under the lock so values written by another thread are visible.
    val isReleased: Boolean get() = lock.withLock { released }
    val lastElapsedMs: Long? get() = lock.withLock { lastElapsed }

    companion object {
        private const val TAG = "FirebaseAnalyticsGate"
        const val DEFAULT_TIMEOUT_MS: Long = 6_000L

        /**
         * Ventana de atribución (en días) para el fetch LATD.
         */
        const val DEFAULT_LATD_ATTRIBUTION_WINDOW_DAYS: Int = 30

        /**
         * Última instancia creada del gate.
         */
        @Volatile
        var current: FirebaseAnalyticsGate? = null
            private set

        /**
         * Extrae los cuatro campos UTM de un JSON LATD de Branch.
         *
         * Las claves se leen de `last_attributed_touch_data.data`; si no existe,
         * de `data`; y si tampoco, del JSON raíz:
         * `~feature` → `utm_medium`, `~channel` → `utm_source`,
         * `~campaign` → `utm_campaign`, `~keyword` → `utm_term`.
         * Devuelve null si no hay ningún valor no vacío.
         */
        internal fun extractUtmBundle(jsonObject: JSONObject): Bundle? {
            val root = jsonObject.optJSONObject("last_attributed_touch_data")
            // Lookup order: last_attributed_touch_data.data, then data, then the root object.
            val data = root?.optJSONObject("data") ?: jsonObject.optJSONObject("data") ?: jsonObject
            val bundle = Bundle().apply {
                // An empty default means missing keys and empty values are both skipped.
                val feature = data.optString("~feature", "")
                if (feature.isNotEmpty()) putString("utm_medium", feature)
                val channel = data.optString("~channel", "")
                if (channel.isNotEmpty()) putString("utm_source", channel)
                val campaign = data.optString("~campaign", "")
                if (campaign.isNotEmpty()) putString("utm_campaign", campaign)
                val keyword = data.optString("~keyword", "")
                if (keyword.isNotEmpty()) putString("utm_term", keyword)
            }
            // Null makes the caller skip the setter, leaving existing default parameters
            // unchanged.
            return if (bundle.isEmpty) null else bundle
        }

    }
}
