/*
 * Supplies a ratio from a local theme board source, falling back to a remote source backed by a
 * cache and a Context data store.
 */
package app.settings

import android.content.Context
import app.analytics.AnalyticsApi
import app.core.ActionIcon
import function.InvokeAdapter
import app.net.PreferencesSnapshot
import app.theme.AppInfoFactory
import app.theme.BoardMetrics
import com.google.firebase.FirebaseApp
import kotlin.coroutines.CoroutineContext

class RatioProvider(
    application: FirebaseApp,
    database: CoroutineContext,
    storage: CoroutineContext,
    analytics: AnalyticsApi
) {
    private val localSource: RatioSource
    private val remoteSource: RatioSource

    init {
        val context = application.applicationContext
        val appInfo = AppInfoFactory.create(application)
        localSource = ThemeBoard(context)
        val remoteCache = RemoteCache(appInfo, database)
        remoteSource = RemoteSource(
            storage,
            analytics,
            appInfo,
            remoteCache,
            context.dataStore
        )
    }

    /**
     * Each source counts only when its value lies in 0.0..1.0; e.g. a local 1.5 is rejected and a
     * remote 0.25 is returned, and with neither valid the result is 1.0.
     */
    fun getRatio(): Double = (localSource.ratio()?.toDouble()?.takeIf { it in 0.0..1.0 }
        ?: remoteSource.ratio()?.toDouble()?.takeIf { it in 0.0..1.0 }
        ?: 1.0)

    suspend fun fetchRatio() {
        // Refreshes run in order: the remote refresh starts only after the local one returns.
        localSource.refresh()
        remoteSource.refresh()
    }

    companion object {
        private val Context.dataStore by ActionIcon.dataStoreDelegate(
            BoardMetrics.settingsName,
            InvokeAdapter { PreferencesSnapshot(LinkedHashMap(), true) }
        )
    }
}
