/*
 * Builds the sign-in screen as a two-phase form driven by LoginModel. While state.setup is Ready,
 * the user enters an email, accepts the terms and asks for a verification code; in any other phase
 * a code field and a login button replace that form. Every user action goes to the model as a
 * LoginEvent through emit, and the layout is recomposed from the state flow it collects. One-off
 * outcomes arrive separately on the model's effect flow and become either navigation home or a
 * message passed to showMessage.
 */
package net.meltator.app.screens

import android.util.Patterns
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import net.meltator.app.R
import net.meltator.app.model.LoginEffect
import net.meltator.app.model.LoginEvent
import net.meltator.app.model.LoginModel
import net.meltator.app.model.Setup
import net.meltator.app.navigation.LocalController
import net.meltator.app.ui.Screen
import net.meltator.app.utils.showMessage

/**
 * With null navOptions the NavController's default navigate behaviour applies, so callers that
 * need to alter the back stack must pass their own options.
 */
fun NavController.toLogin(
    navOptions: NavOptions? = null
) = navigate(Screen.LOGIN, navOptions)

@Composable
fun LoginScreen(

) {
    // hiltViewModel ties the model to the current navigation entry, so the form state outlives
    // recompositions of this route.
    val model = hiltViewModel<LoginModel>()
    // The by delegate makes every read of state below observe the latest value, so any new state
    // from the model recomposes the parts that read it.
    val state by model.state.collectAsState()

    val context = LocalContext.current
    val controller = LocalController.current

    // These strings are resolved during composition because stringResource is composable and
    // cannot be called inside the effect's coroutine below.
    val serviceUnavailableMessage = stringResource(R.string.service_unavailable)
    val tooManyRequestsMessage = stringResource(R.string.too_many_requests)

    // Keyed on the effect flow object, so collection starts once and restarts only if the model
    // exposes a different flow; effects are handled one at a time in arrival order.
    LaunchedEffect(model.effect) {
        model.effect.collect { effect ->
            when (effect) {
                is LoginEffect.Logged -> controller.toHome()

                is LoginEffect.Message -> showMessage(context, effect.msg)

                is LoginEffect.TooManyRequests ->
                    showMessage(context, tooManyRequestsMessage)

                is LoginEffect.ServiceUnavailable ->
                    showMessage(context, serviceUnavailableMessage)
            }
        }
    }

    Surface(
        modifier = Modifier.fillMaxSize()
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                "Meltator",
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.displayLarge
            )

            Spacer(modifier = Modifier.height(20.dp))
            Text(stringResource(R.string.welcome_info))
            Spacer(modifier = Modifier.height(28.dp))

            // Ready selects the email step; any other Setup value falls through to the code step,
            // so new Setup values land on the code form by default.
            if (state.setup == Setup.Ready) {
                // Validation runs on the trimmed text, so an address with trailing spaces still
                // counts as valid while state.email keeps the spaces; an empty field is invalid,
                // which keeps Send disabled without showing an error.
                val isEmailValid = Patterns.EMAIL_ADDRESS.matcher(state.email.trim()).matches()
                TextField(
                    value = state.email,
                    onValueChange = { model.emit(LoginEvent.EmailChanged(it)) },
                    modifier = Modifier.fillMaxWidth(fraction = 0.85f),
                    label = { Text("Email") },
                    placeholder = { Text("name@example.com") },
                    // shows the error text only for a non-empty, invalid address
                    supportingText = {
                        if (state.email.isNotEmpty() && !isEmailValid) {
                            Text(stringResource(R.string.invalid_email))
                        }
                    },
                    isError = state.email.isNotEmpty() && !isEmailValid,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Email,
                        imeAction = ImeAction.Go
                    ),

                    singleLine = true,
                    shape = RoundedCornerShape(16.dp),

                    colors = TextFieldDefaults.colors(
                        // no underline
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent
                    )
                )

                Spacer(modifier = Modifier.height(14.dp))
                // The whole row is the touch target, and the click handler ignores the new value
                // it receives and emits the negation of state.agree. For example, agree false
                // becomes AgreeChanged(true).
                Row(
                    modifier = Modifier
                        .fillMaxWidth(fraction = 0.85f)
                        .height(48.dp)
                        .toggleable(
                            value = state.agree,
                            role = Role.Checkbox,
                            onValueChange = { model.emit(LoginEvent.AgreeChanged(!state.agree)) }
                        )
                        .padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // While a code request is in flight the checkbox and links are swapped for a
                    // progress text. The row's toggle modifier stays attached, so taps still emit
                    // AgreeChanged.
                    if (state.isSending) {
                        Text(stringResource(R.string.getting_verification_code))
                    } else {
                        // A null onCheckedChange leaves the checkbox without its own click
                        // handling, so only the row's toggleable reacts to taps and the two cannot
                        // both fire.
                        Checkbox(checked = state.agree, onCheckedChange = null)
                        Spacer(Modifier.width(16.dp))

                        val terms = stringResource(R.string.terms_of_service)
                        val privacy = stringResource(R.string.privacy_policy)
                        val agreePrefix = stringResource(R.string.agree_terms_privacy_prefix)
                        val agreeAnd = stringResource(R.string.agree_terms_privacy_and)

                        // Links open through the platform URI handler, outside the app, rather
                        // than through the NavController.
                        val uriHandler = LocalUriHandler.current
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(agreePrefix)
                            // Only the underlined words are clickable; the prefix and the joining
                            // text are plain Text items inside the same toggleable row.
                            Text(
                                text = terms,
                                modifier = Modifier.clickable {
                                    // Opens the terms page.
                                    uriHandler.openUri("https://app.example/terms.html")
                                },
                                color = MaterialTheme.colorScheme.primary,
                                textDecoration = TextDecoration.Underline
                            )
                            Text(agreeAnd)
                            Text(
                                text = privacy,
                                modifier = Modifier.clickable {
                                    // Opens the privacy page.
                                    uriHandler.openUri("https://app.example/privacy.html")
                                },
                                color = MaterialTheme.colorScheme.primary,
                                textDecoration = TextDecoration.Underline
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.height(18.dp))
                // Both conditions must hold: canSend comes from the model, while isEmailValid is
                // computed locally. For example, a valid email with canSend false still leaves the
                // button disabled.
                Button(
                    onClick = { model.emit(LoginEvent.Send) },
                    modifier = Modifier.fillMaxWidth(fraction = 0.85f),
                    enabled = state.canSend && isEmailValid
                ) {
                    Text(stringResource(R.string.send))
                }
            } else {
                // The code is kept as free text; the number keyboard only hints at input, and
                // nothing here limits its length or filters out non-digits.
                TextField(
                    value = state.code,
                    onValueChange = { model.emit(LoginEvent.CodeChanged(it)) },
                    modifier = Modifier
                        .fillMaxWidth(fraction = 0.85f)
                        .clip(RoundedCornerShape(15.dp)),
                    label = { Text("Code") },
                    placeholder = { Text("000000") },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Go
                    ),

                    singleLine = true,
                    shape = RoundedCornerShape(15.dp),

                    colors = TextFieldDefaults.colors(
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent
                    )
                )

                Spacer(modifier = Modifier.height(24.dp))
                // The hint line doubles as status: it reads logging-in while the login request
                // runs and otherwise asks the user to check the code.
                if (state.isLogging) {
                    Text(
                        stringResource(R.string.logging_in),
                        color = MaterialTheme.colorScheme.secondary
                    )
                } else {
                    Text(
                        stringResource(R.string.check_verification_code),
                        color = MaterialTheme.colorScheme.secondary
                    )
                }

                Spacer(modifier = Modifier.height(28.dp))
                // Enabling depends only on canLogin from the model, so any check on the code's
                // format or length has to happen there.
                Button(
                    onClick = { model.emit(LoginEvent.Login) },
                    modifier = Modifier.fillMaxWidth(fraction = 0.85f),
                    enabled = state.canLogin
                ) {
                    Text(stringResource(R.string.login))
                }
            }
        }
    }
}

@MeltatorPreviews
@Composable
fun LoginScreenPreview() {
    // Renders only an email field with a fixed empty value and a no-op change handler; it uses no
    // view model, so it shows neither the code step nor any error state.
    TextField(
        value = "",
        onValueChange = {},
        modifier = Modifier.fillMaxWidth(fraction = 0.85f),
        label = { Text("Email") },
        placeholder = { Text("name@example.com") },

        singleLine = true,
        shape = RoundedCornerShape(15.dp),

        colors = TextFieldDefaults.colors(
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent
        )
    )
}
