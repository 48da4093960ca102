/*
 * Drives an email-and-verification-code login: LoginEvent values enter eventHandler, where edits
 * and Next/Back rewrite LoginState through copy and Send or Login start network work. That work
 * runs in viewModelScope, so eventHandler returns before it finishes. Each run sets isSending or
 * isLogging first and clears it at the end. Result values from the repositories are turned into
 * LoginEffect values sent to the screen. The usual order is Send, which moves setup to Setup.Login
 * on success, then Login.
 */
package net.meltator.app.model

import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import jakarta.inject.Inject
import kotlinx.coroutines.launch
import net.meltator.app.core.Error
import net.meltator.app.core.Session
import net.meltator.app.core.repository.AuthenticationRepository
import net.meltator.app.core.repository.UserRepository

@HiltViewModel
internal class LoginModel @Inject constructor(
    private val session: Session,
    private val userRepository: UserRepository,
    private val authenticationRepository: AuthenticationRepository,
) : BaseModel<LoginState, LoginEvent, LoginEffect>() {
    override fun initialState(): LoginState = LoginState(
        email = "",
        code = "",
        setup = Setup.Ready,
        isSending = false,
        isLogging = false,
        agree = false,
    )

    override suspend fun eventHandler(event: LoginEvent) {
        when (event) {
            // Next reaches the code step without sending a code, and Back keeps the typed email
            // and code.
            LoginEvent.Next -> update { it.copy(setup = Setup.Login) }
            LoginEvent.Back -> update { it.copy(setup = Setup.Ready) }
            LoginEvent.Login -> login()
            is LoginEvent.EmailChanged -> update { it.copy(email = event.value) }
            is LoginEvent.CodeChanged -> update { it.copy(code = event.value) }
            is LoginEvent.AgreeChanged -> update { it.copy(agree = event.value) }
            LoginEvent.Send -> sendVerificationCode()
        }
    }

    private suspend fun login() {
        viewModelScope.launch {
            update { it.copy(isLogging = true) }
            // Email and code are read when this line runs inside the coroutine, not when the event
            // arrived.
            authenticationRepository.login(email = state.value.email, code = state.value.code).let { r ->
                if (r.isFailure) {
                    // Falls back to a fixed text when there is no exception or it has no message.
                    val message = r.exceptionOrNull()?.message ?: "Login failed"
                    send(LoginEffect.Message(message))
                } else {
                    userRepository.getUser().let { user ->
                        if (user.isFailure) {
                            send(LoginEffect.Message("Unable to load user information"))
                        } else {
                            // A successful but null user skips session.save yet still sends
                            // Logged.
                            user.getOrNull()?.let { session.save(it) }
                            send(LoginEffect.Logged)
                            send(LoginEffect.Message("Login success"))
                        }
                    }
                }
            }
            update { it.copy(isLogging = false) }
        }
    }

    private suspend fun sendVerificationCode() {
        viewModelScope.launch {
            update { it.copy(isSending = true) }
            authenticationRepository.send(state.value.email).let {
                if (it.isSuccess) {
                    // Here it is the state, which shadows the Result from let.
                    update { it.copy(setup = Setup.Login) }
                    send(LoginEffect.Message("Verification code has been sent"))
                } else if (it.isFailure) {
                    when (val e = it.exceptionOrNull()) {
                        is Error -> {
                            // Only Error carries a code: the two known codes map to their own
                            // effects, and any other code shows its message.
                            when (e.code) {
                                "service_unavailable" -> {
                                    send(LoginEffect.ServiceUnavailable)
                                }

                                "too_many_requests" -> {
                                    send(LoginEffect.TooManyRequests)
                                }

                                else -> {
                                    send(LoginEffect.Message(e.message))
                                }
                            }
                        }

                        else -> {
                            send(LoginEffect.Message(e.toString()))
                        }
                    }
                }
            }
            update { it.copy(isSending = false) }
        }
    }
}
