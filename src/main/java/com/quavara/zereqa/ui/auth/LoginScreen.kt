/*
 * Renders a Compose login screen that signs the user in with Google and hands the resulting ID
 * token to AuthViewModel. Tapping the button saves any referral code to shared preferences, then
 * starts the Google sign-in activity. The launcher callback passes the token on, or reports an
 * error. loginState drives both navigation on Success and the loading and error views. The same
 * preferences restore the referral code on entry, and ten quick taps on the title call
 * onAdminTrigger.
 */
package com.quavara.zereqa.ui.auth

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.quavara.zereqa.R
import com.quavara.zereqa.ui.profile.UserViewModel
import com.quavara.zereqa.ui.theme.CinematicRed
import com.quavara.zereqa.ui.viewmodel.AuthState
import com.quavara.zereqa.ui.viewmodel.AuthViewModel
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException

/**
 * The view models default to Hilt-provided instances, so callers only need to supply the
 * callbacks.
 */
@Composable
fun LoginScreen(onLoginSuccess: () -> Unit, onAdminTrigger: () -> Unit = {}, authViewModel: AuthViewModel = hiltViewModel(), userViewModel: UserViewModel = hiltViewModel()) {
    val context = LocalContext.current
    val authState by authViewModel.loginState.collectAsState()
    // This is read during composition because stringResource is composable, while its only use is
    // inside the non-composable onClick lambda.
    val webClientId = stringResource(R.string.default_web_client_id)

    // This is held with remember, so it survives recomposition but not a configuration change.
    var referralCode by remember { mutableStateOf("") }

    // Pre-fill referral code saved earlier
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once when the screen enters composition. A saved "ab12"
        // becomes "AB12", matching how the field normalises typing, and null or blank values leave
        // the field empty.
        val prefs = context.getSharedPreferences("referral_prefs", android.content.Context.MODE_PRIVATE)
        val pending = prefs.getString("pending_referral", null)
        if (!pending.isNullOrBlank()) {
            referralCode = pending.uppercase()
        }
    }

    // Keyed on authState, this effect reruns on every new state but acts only on Success. It then
    // asks the view model to reset.
    LaunchedEffect(authState) {
        if (authState is AuthState.Success) {
            onLoginSuccess()
            authViewModel.resetState()
        }
    }

    // The launcher is registered during composition, and its callback receives whatever the
    // sign-in activity returns.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
            try {
                // getResult throws ApiException when the account could not be obtained, which
                // sends control to the first catch.
                val account = task.getResult(ApiException::class.java)
                // Unlike the button handler, this passes the code even when it is blank.
                userViewModel.setReferralCode(referralCode)
                // When idToken is null, loginWithGoogle is not called and no error is set.
                account.idToken?.let { authViewModel.loginWithGoogle(it) }
            } catch (e: ApiException) {
                android.util.Log.e("LOGIN_SCREEN", "Google Sign In Failed. Code: ${e.statusCode}")
                // The ApiException status code goes into the user-visible message as well as the
                // log.
                authViewModel.setError("Google Sign In failed: Error ${e.statusCode}. Please check if the release SHA-1 is registered in Firebase.")
            } catch (e: Exception) {
                android.util.Log.e("LOGIN_SCREEN", "Unexpected Google Sign In error: ${e.message}")
                authViewModel.setError("An unexpected error occurred during Google Sign In.")
            }
        } else {
            // A cancelled or failed result is logged and shown.
            android.util.Log.w("LOGIN_SCREEN", "Google Sign In Intent Result Not OK: ${result.resultCode}")
            // Every result code other than RESULT_OK is reported to the user as a cancellation.
            authViewModel.setError("Google Sign In was cancelled.")
        }
    }

    var adminTapCount by remember { mutableIntStateOf(0) }
    
    // Reset tap count after a delay of inactivity
    LaunchedEffect(adminTapCount) {
        if (adminTapCount > 0) {
            kotlinx.coroutines.delay(4000)
            adminTapCount = 0
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
        Column(modifier = Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = "ZEREQA", 
                color = CinematicRed, 
                fontSize = 48.sp, 
                fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.pointerInput(Unit) {
                    detectTapGestures {
                        // On the tenth tap the count drops back to 0 before onAdminTrigger runs,
                        // so the next ten taps are needed to trigger it again.
                        adminTapCount++
                        if (adminTapCount >= 10) {
                            adminTapCount = 0
                            onAdminTrigger()
                        }
                    }
                }
            )
            Text("Premium Drama Shorts", color = Color.Gray, fontSize = 14.sp)
            
            Spacer(Modifier.height(48.dp))

            OutlinedTextField(
                value = referralCode,
                onValueChange = { referralCode = it.uppercase() },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Referral Code (Optional)", color = Color.Gray) },
                placeholder = { Text("Enter code", color = Color.DarkGray) },
                leadingIcon = { Icon(Icons.Default.Person, contentDescription = null, tint = CinematicRed) },
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedBorderColor = CinematicRed,
                    focusedLabelColor = CinematicRed
                ),
                shape = RoundedCornerShape(12.dp)
            )

            Spacer(Modifier.height(24.dp))
            Button(
                onClick = {
                    if (referralCode.isNotBlank()) {
                        val prefs = context.getSharedPreferences("referral_prefs", android.content.Context.MODE_PRIVATE)
                        prefs.edit().putString("pending_referral", referralCode).apply()
                        userViewModel.setReferralCode(referralCode)
                    }

                    val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(webClientId).requestEmail().build()
                    val googleSignInClient = GoogleSignIn.getClient(context, gso)
                    launcher.launch(googleSignInClient.signInIntent)
                },
                modifier = Modifier.fillMaxWidth().height(56.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color.White),
                shape = RoundedCornerShape(12.dp)
            ) {
                Text("Sign in with Google", color = Color.Black, fontWeight = FontWeight.Bold, fontSize = 16.sp)
            }

            // Only Loading and Error are drawn here, because Success is consumed by the effect
            // above.
            if (authState is AuthState.Loading) {
                Spacer(Modifier.height(16.dp)); CircularProgressIndicator(color = CinematicRed)
            }
            if (authState is AuthState.Error) {
                // The explicit cast is needed because authState is a delegated property, which
                // Kotlin will not smart-cast.
                Spacer(Modifier.height(16.dp)); Text((authState as AuthState.Error).message, color = Color.Red, fontSize = 12.sp)
            }
        }
    }
}
