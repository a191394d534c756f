/*
 * Admin sign-in form that keeps the typed email and password locally and passes them to
 * AuthViewModel.login when Login is pressed. The screen watches loginState from the view model and
 * redraws as it changes. Loading shows a spinner under the button, and Error shows the error
 * message there. When the state becomes Success, it first calls onLoginSuccess and then
 * resetState, so the caller decides where to go next.
 */
package com.quavara.zereqa.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.quavara.zereqa.ui.theme.CinematicRed
import com.quavara.zereqa.ui.viewmodel.AuthState
import com.quavara.zereqa.ui.viewmodel.AuthViewModel

@Composable
fun AdminLoginScreen(onLoginSuccess: () -> Unit, authViewModel: AuthViewModel = hiltViewModel()) {
    // Each new loginState value recomposes the screen and restarts the LaunchedEffect, which is
    // keyed on this value.
    val authState by authViewModel.loginState.collectAsState()

    // remember keeps the typed text across recompositions only; the fields start empty again if
    // the screen leaves composition or the activity is recreated.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }

    // Whether the signed-in account is an admin is decided by the admin route, not here.
    LaunchedEffect(authState) {
        // The effect runs once each time authState changes to a new value. A Success therefore
        // triggers navigation once on arrival, not on every recomposition.
        if (authState is AuthState.Success) {
            onLoginSuccess()
            // resetState runs after the callback, so onLoginSuccess still sees the state that
            // caused it.
            authViewModel.resetState()
        }
    }

    // One colour set is used by both fields so they look the same; unfocused borders and labels
    // keep the material defaults.
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = Color.White,
        unfocusedTextColor = Color.White,
        focusedBorderColor = CinematicRed,
        focusedLabelColor = CinematicRed
    )

    Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
        Column(modifier = Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(text = "ADMIN LOGIN", color = CinematicRed, fontSize = 32.sp, fontWeight = FontWeight.ExtraBold)

            Spacer(Modifier.height(32.dp))

            OutlinedTextField(
                value = email,
                onValueChange = { email = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Email", color = Color.Gray) },
                singleLine = true,
                colors = fieldColors,
                shape = RoundedCornerShape(12.dp)
            )
            Spacer(Modifier.height(12.dp))
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Password", color = Color.Gray) },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                colors = fieldColors,
                shape = RoundedCornerShape(12.dp)
            )

            Spacer(Modifier.height(24.dp))
            Button(
                onClick = { authViewModel.login(email.trim(), password) },
                modifier = Modifier.fillMaxWidth().height(56.dp),
                colors = ButtonDefaults.buttonColors(containerColor = CinematicRed),
                shape = RoundedCornerShape(12.dp)
            ) {
                Text("Login", color = Color.White, fontWeight = FontWeight.Bold)
            }

            // Loading and Error are checked on their own; Idle and Success add nothing below the
            // button.
            if (authState is AuthState.Loading) {
                Spacer(Modifier.height(16.dp)); CircularProgressIndicator(color = CinematicRed)
            }
            // authState is a delegated property, so the is check cannot smart-cast it, and the
            // message is read through an explicit cast on the next line.
            if (authState is AuthState.Error) {
                Spacer(Modifier.height(16.dp)); Text((authState as AuthState.Error).message, color = Color.Red, fontSize = 12.sp)
            }
        }
    }
}
