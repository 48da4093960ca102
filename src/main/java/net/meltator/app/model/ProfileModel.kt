/*
 * Drives the profile screen. Each event starts a coroutine in viewModelScope, so eventHandler
 * returns before the work ends. Load watches the session's user stream, Refresh fetches the user
 * from the repository and saves it to both session and state, and Logout clears the session. The
 * isRefreshing flag is set before the fetch and cleared after it, whether or not the fetch
 * succeeds.
 */
package net.meltator.app.model

import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import jakarta.inject.Inject
import kotlinx.coroutines.launch
import net.meltator.app.core.Session
import net.meltator.app.core.repository.UserRepository

@HiltViewModel
class ProfileModel @Inject constructor(
    private val session: Session,
    private val userRepository: UserRepository
) : BaseModel<ProfileState, ProfileEvent, ProfileEffect>() {

    override fun initialState() = ProfileState()

    override suspend fun eventHandler(event: ProfileEvent) {
        when (event) {
            ProfileEvent.Load -> loadUser()
            ProfileEvent.Refresh -> refresh()
            ProfileEvent.Logout -> logout()
        }
    }

    private suspend fun loadUser() {
        viewModelScope.launch {
            // Only non-null users are copied in, so once the session is cleared the last shown
            // user stays in state.
            session.user.collect { user ->
                if (user != null) {
                    update {
                        it.copy(user = user)
                    }
                }
            }
        }
    }

    private suspend fun refresh() {
        viewModelScope.launch {
            update {
                it.copy(isRefreshing = true)
            }
            // getOrNull turns a failed fetch into null, so the previous user is kept and only the
            // flag is reset.
            val user = userRepository.getUser().getOrNull()
            if (user != null) {
                session.save(user)
                update {
                    it.copy(user = user)
                }
            }
            update {
                it.copy(isRefreshing = false)
            }
        }
    }

    private suspend fun logout() {
        viewModelScope.launch {
            // The session is cleared before the effect is sent, so whatever handles Logout sees
            // the session already empty.
            session.clearSession()
            send(ProfileEffect.Logout)
        }
    }
}
