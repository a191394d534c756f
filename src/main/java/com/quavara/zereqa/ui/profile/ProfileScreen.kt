/*
 * Profile tab built from five flows on UserViewModel: the profile, referral counts, app config,
 * the shared claim state and a separate error string. Tapping the photo or Change Photo opens the
 * system content picker; a picked image goes to updateProfilePicture. Name editing is local state
 * that only reaches the view model through updateProfile on Save. The screen shows the balances, a
 * referral card when the config enables it, and buttons for saved videos, the admin route and
 * logout.
 */
package com.quavara.zereqa.ui.profile

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.quavara.zereqa.ui.theme.CinematicRed

@Composable
fun ProfileScreen(
    isAdminUser: Boolean,
    onNavigateToAdmin: () -> Unit,
    onNavigateToSavedVideos: () -> Unit,
    onLogout: () -> Unit,
    viewModel: UserViewModel = hiltViewModel()
) {
    // The profile can be null, so every field below falls back to an empty string or 0.0.
    val userProfile by viewModel.userProfile.collectAsState()
    val referralStats by viewModel.referralStats.collectAsState()
    val appConfig by viewModel.appConfig.collectAsState()
    val claimState by viewModel.claimState.collectAsState()
    val error by viewModel.error.collectAsState()

    // The edit flag and typed name live only in this composition, so they are lost if the screen
    // leaves it.
    var isEditingName by remember { mutableStateOf(false) }
    var nameInput by remember { mutableStateOf("") }

    // The picked image is uploaded, then saved on the profile; the result arrives in claimState.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { viewModel.updateProfilePicture(it) }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // With no profile or photo URL the model is null, and the dark circle is all that shows.
        AsyncImage(
            model = userProfile?.profilePhotoUrl,
            contentDescription = "Profile photo",
            modifier = Modifier
                .size(96.dp)
                .clip(CircleShape)
                .background(Color(0xFF1A1A1A))
                .clickable { imagePicker.launch("image/*") },
            contentScale = ContentScale.Crop
        )
        TextButton(onClick = { imagePicker.launch("image/*") }) {
            Text("Change Photo", color = CinematicRed)
        }

        // While editing, the name row is replaced by the text field and its Cancel and Save
        // buttons.
        if (isEditingName) {
            OutlinedTextField(
                value = nameInput,
                onValueChange = { nameInput = it },
                label = { Text("Name", color = Color.Gray) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedBorderColor = CinematicRed,
                    focusedLabelColor = CinematicRed
                )
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = { isEditingName = false }) { Text("Cancel", color = Color.Gray) }
                // The typed name is sent as it stands, untrimmed and unchecked, and the editor
                // closes right away without waiting for the update.
                Button(
                    onClick = {
                        viewModel.updateProfile(nameInput, null)
                        isEditingName = false
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = CinematicRed)
                ) { Text("Save") }
            }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(userProfile?.name ?: "", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                // Each time Edit Name is pressed the field is refilled with the current name, so
                // text typed before a Cancel is discarded.
                TextButton(onClick = {
                    nameInput = userProfile?.name ?: ""
                    isEditingName = true
                }) { Text("Edit Name", color = CinematicRed, fontSize = 12.sp) }
            }
        }
        Text(userProfile?.email ?: "", color = Color.Gray, fontSize = 13.sp)

        // Binding claimState to a local val lets the branches smart-cast it, because the delegated
        // property cannot be. Both messages hand clearClaimState as their dismiss action.
        when (val state = claimState) {
            is ClaimState.Loading -> CircularProgressIndicator(color = CinematicRed)
            is ClaimState.Success -> ClaimMessage(state.message, Color.Green) { viewModel.clearClaimState() }
            is ClaimState.Error -> ClaimMessage(state.message, Color.Red) { viewModel.clearClaimState() }
            is ClaimState.Idle -> {}
        }
        // This error comes from a different flow than claimState, so it can show at the same time
        // as a claim message.
        error?.let { Text(it, color = Color.Red, fontSize = 12.sp) }

        Spacer(Modifier.height(16.dp))

        // Balances
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFF1A1A1A), RoundedCornerShape(16.dp))
                .padding(16.dp)
        ) {
            // With no profile loaded, both lines show formatAmount applied to 0.0.
            Text("ZRQ Balance: ${formatAmount(userProfile?.walletBalance ?: 0.0)}", color = Color.White, fontSize = 16.sp)
            Text("Loyalty Points: ${formatAmount(userProfile?.loyaltyPoints ?: 0.0)}", color = Color.White, fontSize = 16.sp)
        }

        // Referral code and counts
        if (appConfig.referralSystemEnabled) {
            Spacer(Modifier.height(12.dp))
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFF1A1A1A), RoundedCornerShape(16.dp))
                    .padding(16.dp)
            ) {
                Text("Referral Code: ${userProfile?.referralCode ?: ""}", color = Color.White, fontWeight = FontWeight.Bold)
                Text("Earn ${formatAmount(appConfig.referralZrqReward)} per referral", color = Color.Gray, fontSize = 12.sp)
                // referralStats is a pair; first is shown as the direct count and second as the
                // indirect count.
                Text("Direct referrals: ${referralStats.first}", color = Color.White, fontSize = 14.sp)
                Text("Indirect referrals: ${referralStats.second}", color = Color.White, fontSize = 14.sp)
            }
        }

        Spacer(Modifier.height(16.dp))
        OutlinedButton(onClick = onNavigateToSavedVideos, modifier = Modifier.fillMaxWidth()) {
            Text("Saved Videos", color = Color.White)
        }
        // Both labels call the same onNavigateToAdmin; isAdminUser changes only the text.
        OutlinedButton(onClick = onNavigateToAdmin, modifier = Modifier.fillMaxWidth()) {
            Text(if (isAdminUser) "Admin Dashboard" else "Admin Login", color = Color.White)
        }
        // Logout only calls onLogout; nothing here clears the view model's state.
        Button(
            onClick = onLogout,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = CinematicRed),
            shape = RoundedCornerShape(12.dp)
        ) {
            Text("Logout", fontWeight = FontWeight.Bold)
        }
    }
}
