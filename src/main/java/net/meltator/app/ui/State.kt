/*
 * Exposes the session's login status, refreshes the stored user, and runs an in-app update flow.
 * checkForUpdates fetches a JSON manifest, compares its dotted version with the installed
 * versionName, and publishes an UpdateInfo to updateAvailable only when the remote version is
 * newer. The UI then calls downloadUpdate or dismissUpdateDialog, and both set that state back to
 * null. Downloads go to the system DownloadManager, which saves the APK in the public Downloads
 * folder. Network and parse failures become Error values that are then dropped, so a failed check
 * publishes nothing.
 */
package net.meltator.app.ui

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

import java.io.File

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

import jakarta.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable

import net.meltator.app.core.Error
import net.meltator.app.core.Http
import net.meltator.app.core.Session
import net.meltator.app.core.repository.UserRepository

@HiltViewModel
class State @Inject constructor(
    private val session: Session,
    private val client: Http,
    private val userRepository: UserRepository,
    @ApplicationContext private val context: Context,
) : ViewModel() {
    /**
     * Passes session.logged through unchanged, so its values and timing come from Session.
     */
    val isLoggedIn: Flow<Boolean> = session.logged

    /**
     * Null means there is no update to offer. Only a successful newer-version check sets it, and
     * dismissUpdateDialog clears it.
     */
    private val _updateAvailable = MutableStateFlow<UpdateInfo?>(null)
    val updateAvailable: StateFlow<UpdateInfo?> = _updateAvailable.asStateFlow()

    /**
     * getOrNull turns a failed lookup into null, so the session is overwritten only when a user
     * actually came back and otherwise keeps its previous value.
     */
    fun refreshUserInfo() {
        viewModelScope.launch {
            val user = userRepository.getUser().getOrNull()
            if (user != null) {
                session.save(user)
            }
        }
    }

    fun checkForUpdates() {
        viewModelScope.launch {
            // The map is empty, so the loop below adds no query parameters. If entries were added,
            // those with null values would be skipped.
            val params = emptyMap<String, Any?>()
            val result: Result<UpdateResponse> = try {
                val response = HttpStatement(
                    HttpRequestBuilder().apply {
                        url("https://static.updates.example/latest.json")
                        params.forEach { (key, value) ->
                            if (value != null) {
                                parameter(key, value.toString())
                            }
                        }
                        method = HttpMethod.Get
                    },
                    client.client
                ).execute()
                if (response.status.isSuccess()) {
                    try {
                        Result.success(response.body<UpdateResponse>())
                    } catch (e: Exception) {
                        // The request succeeded but the body did not decode into UpdateResponse,
                        // so the failure is reported as a parse error.
                        Result.failure(Error("error", "Failed to parse response"))
                    }
                } else {
                    // Prefer the server's error body, fall back to one derived from the status code
                    val error = try {
                        response.body<Error>()
                    } catch (e: Exception) {
                        // Used only when the error body is not a decodable Error. For example, a
                        // 502 with an HTML body maps to service_unavailable, while a 500 falls
                        // through to the generic parse error.
                        when (response.status) {
                            HttpStatusCode.BadGateway -> Error("service_unavailable", "Service unavailable")
                            HttpStatusCode.GatewayTimeout -> Error("service_unavailable", "Service unavailable")
                            HttpStatusCode.TooManyRequests -> Error(
                                "too_many_requests",
                                "Too many requests, please try again later"
                            )
                            HttpStatusCode.PayloadTooLarge -> Error("payload_too_large", "The file is too large")
                            else -> Error("error", "Failed to parse response")
                        }
                    }
                    Result.failure(error)
                }
            } catch (e: Exception) {
                // Catches exceptions thrown by execute itself, such as connection or timeout
                // failures.
                Result.failure(Error("error", "Network request failed"))
            }

            // Only success is handled. A failure, or a remote version that is not newer, leaves
            // updateAvailable holding whatever it held before.
            result
                .onSuccess { response ->
                    val currentVersion = currentVersionName()
                    if (isNewerVersion(response.version, currentVersion)) {
                        _updateAvailable.value = UpdateInfo(
                            version = response.version,
                            link = response.link
                        )
                    }
                }
        }
    }

    fun dismissUpdateDialog() {
        _updateAvailable.value = null
    }

    fun downloadUpdate(info: UpdateInfo) {
        try {
            val fileName = "meltator-${info.version}.apk"
            // Rejects versions that contain a path separator. For version "../x", File gives the
            // name "x.apk", which differs from the built name, so require throws and the catch
            // below swallows it.
            require(File(fileName).name == fileName) { "Invalid file name" }
            val request = DownloadManager.Request(Uri.parse(info.link)).apply {
                setTitle("Meltator v${info.version}")
                setDescription("Downloading updates...")
                setMimeType("application/vnd.android.package-archive")
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                setAllowedOverMetered(true)
                setAllowedOverRoaming(true)
                setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    fileName
                )
            }

            val downloadManager = context.getSystemService(
                Context.DOWNLOAD_SERVICE
            ) as DownloadManager
            // The returned download id is discarded, so this class does not track progress or
            // completion.
            downloadManager.enqueue(request)

        } catch (e: Exception) {
            // Download failures are ignored
        } finally {
            // Runs on success and on failure, so the dialog closes either way.
            dismissUpdateDialog()
        }
    }

    /**
     * Compares numeric components left to right, and missing or non-numeric parts count as 0.
     * "1.10" vs "1.9" gives 10 > 9, so true. "1.2" vs "1.2.0" are equal, so false. A local value
     * of "" becomes [""] and reads as 0, so any remote with a positive part counts as newer.
     */
    private fun isNewerVersion(remote: String, local: String): Boolean {
        val remoteParts = remote.split(".")
        val localParts = local.split(".")

        for (i in 0 until maxOf(remoteParts.size, localParts.size)) {
            val remotePart = remoteParts.getOrNull(i)?.toIntOrNull() ?: 0
            val localPart = localParts.getOrNull(i)?.toIntOrNull() ?: 0

            if (remotePart > localPart) return true
            if (remotePart < localPart) return false
        }
        return false
    }

    private fun currentVersionName(): String {
        return try {
            val packageManager = context.packageManager
            // API 33 and above use the PackageInfoFlags overload, and older versions fall back to
            // the deprecated int-flags call.
            val packageInfo = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(
                    context.packageName,
                    android.content.pm.PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(context.packageName, 0)
            }
            // A null versionName or a lookup failure yields "", which isNewerVersion treats as
            // version 0.
            packageInfo.versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Decoded from the manifest body. Both fields are required, so a manifest missing either one
     * fails decoding and becomes a parse error.
     */
    @Serializable
    data class UpdateResponse(
        val version: String,
        val link: String
    )

    /**
     * Carries the same two fields as UpdateResponse but is not serializable. It is the value that
     * the UI observes and passes back to downloadUpdate.
     */
    data class UpdateInfo(
        val version: String,
        val link: String
    )
}
