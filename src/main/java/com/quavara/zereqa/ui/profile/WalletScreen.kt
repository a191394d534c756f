/*
 * Renders the wallet tab: balances, a daily points claim, an optional rewarded-ad row with a
 * cooldown, a withdrawal form and the transaction history, all read from UserViewModel flows
 * collected into Compose state. Every user action is handed to the view model or to AdsManager,
 * and the screen only reads the outcome back. That outcome arrives chiefly through claimState,
 * whose Loading, Success and Error values drive the message strip drawn by ClaimMessage. The three
 * form fields live in local remembered state and reach requestWithdrawal only when Withdraw is
 * pressed. Every number on the screen goes through formatAmount.
 */
package com.quavara.zereqa.ui.profile

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.quavara.zereqa.ui.theme.CinematicRed
import com.quavara.zereqa.util.AdsManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

@Composable
fun WalletScreen(viewModel: UserViewModel = hiltViewModel()) {
    // Each collectAsState subscription lasts as long as the screen is composed, so any flow update
    // recomposes only the parts that read that value.
    val userProfile by viewModel.userProfile.collectAsState()
    val appConfig by viewModel.appConfig.collectAsState()
    val adMobConfig by viewModel.adMobConfig.collectAsState()
    val transactions by viewModel.transactions.collectAsState()
    val totalWithdraw by viewModel.totalWithdraw.collectAsState()
    val claimState by viewModel.claimState.collectAsState()
    val localLastWatchEarn by viewModel.localLastWatchEarnTimestamp.collectAsState()
    // Delegated with by, this must be a Compose State, so a change in ad readiness recomposes the
    // ad row and switches its label away from Loading ad....
    val isRewardedAdReady by AdsManager.isRewardedAdReadyState

    val context = LocalContext.current
    // Remembered so one formatter is built per composition lifetime rather than per recomposition;
    // it uses the device locale, so month names follow the system language.
    val dateFormat = remember { SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()) }

    // These survive recompositions but are dropped when the screen leaves composition; the amount
    // stays a raw string until the Withdraw press parses it.
    var amount by remember { mutableStateOf("") }
    var method by remember { mutableStateOf("") }
    var details by remember { mutableStateOf("") }

    // Keyed on Unit, this runs once when the screen enters composition, so a rewarded ad is
    // requested before the user reaches the Watch & Earn row.
    LaunchedEffect(Unit) {
        AdsManager.ensureRewardedAdLoaded(context)
    }

    // A profile that has not loaded yet shows as a zero balance rather than hiding the card.
    val balance = userProfile?.walletBalance ?: 0.0
    // Shared by all three withdrawal fields; unfocused borders and labels keep the Material
    // defaults.
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = Color.White,
        unfocusedTextColor = Color.White,
        focusedBorderColor = CinematicRed,
        focusedLabelColor = CinematicRed
    )

    Column(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        Text(
            "My Wallet",
            color = Color.White,
            fontSize = 24.sp,
            fontWeight = FontWeight.ExtraBold,
            modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp)
        )

        // Result of the last claim, ad reward or withdrawal, kept above the list so it stays in view
        Column(modifier = Modifier.padding(horizontal = 16.dp)) {
            // Binding the state to a local val lets the when smart-cast it, so state.message is
            // reachable in the Success and Error branches; dismissing either message is left to
            // clearClaimState.
            when (val state = claimState) {
                is ClaimState.Loading -> CircularProgressIndicator(color = CinematicRed)
                is ClaimState.Success -> ClaimMessage(state.message, Color.Green) { viewModel.clearClaimState() }
                is ClaimState.Error -> ClaimMessage(state.message, Color.Red) { viewModel.clearClaimState() }
                is ClaimState.Idle -> {}
            }
        }

        // weight(1f) gives the list all the height left under the title and the message strip, so
        // only the list scrolls.
        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {

            // Balances
            item {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color(0xFF1A1A1A), RoundedCornerShape(16.dp))
                        .padding(16.dp)
                ) {
                    Text("ZRQ Balance", color = Color.Gray, fontSize = 12.sp)
                    Text("${formatAmount(balance)} ZRQ", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                    // The PKR line is the ZRQ balance times the configured price: 20000 ZRQ at a
                    // price of 0.5 shows ≈ 10000 PKR, and a price of 0 shows ≈ 0 PKR.
                    Text("≈ ${formatAmount(balance * appConfig.zrqPricePkr)} PKR", color = Color.Gray, fontSize = 12.sp)
                    Spacer(Modifier.height(8.dp))
                    Text("Loyalty Points: ${formatAmount(userProfile?.loyaltyPoints ?: 0.0)}", color = Color.White, fontSize = 14.sp)
                    Text("Total Withdrawn: ${formatAmount(totalWithdraw)} ZRQ", color = Color.White, fontSize = 14.sp)
                }
            }

            // Daily loyalty claim
            item {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text("Daily Loyalty Reward", color = Color.White, fontWeight = FontWeight.Bold)
                        Text("+${formatAmount(appConfig.dailyLoyaltyPointsReward)} Points every day", color = Color.Gray, fontSize = 12.sp)
                    }
                    // The button is always enabled; whether today's claim is allowed is decided in
                    // claimDailyReward and reported back through claimState, as the wallet test
                    // shows with its Claimable in message.
                    Button(
                        onClick = { viewModel.claimDailyReward() },
                        colors = ButtonDefaults.buttonColors(containerColor = CinematicRed)
                    ) {
                        Text("Claim")
                    }
                }
            }

            // Watch & Earn: a rewarded ad, then the reward message
            if (adMobConfig.watchEarnEnabled) {
                item {
                    // Whichever of the stored and the locally recorded watch times is newer starts
                    // the cooldown; with neither set, lastWatch is 0 and remainingMs is far below
                    // zero.
                    val lastWatch = maxOf(userProfile?.lastWatchEarnTimestamp ?: 0L, localLastWatchEarn)
                    // The cooldown is configured in seconds and converted to milliseconds here;
                    // remainingMs is computed when the item composes, and a positive value means
                    // the cooldown is still running.
                    val remainingMs = lastWatch + adMobConfig.watchEarnCooldownSec * 1000 - System.currentTimeMillis()
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text("Watch an ad", color = Color.White, fontWeight = FontWeight.Bold)
                            Text(
                                when {
                                    // Minutes round up: 90,000 ms left gives 1 + 1 = 2 min and
                                    // 30,000 ms gives 0 + 1 = 1 min, so the label never reads 0
                                    // min while the button is disabled.
                                    remainingMs > 0 -> "Available again in ${remainingMs / 60000 + 1} min"
                                    // The cooldown is checked first, so a not-yet-loaded ad is
                                    // mentioned only once the cooldown is over.
                                    !isRewardedAdReady -> "Loading ad..."
                                    else -> "Earn ${formatAmount(adMobConfig.rewardAmount)} ZRQ"
                                },
                                color = Color.Gray,
                                fontSize = 12.sp
                            )
                        }
                        // Enabled as soon as the cooldown is over, even while no ad is loaded, so
                        // a press can also start a load.
                        Button(
                            onClick = {
                                val activity = context as? Activity
                                if (AdsManager.isRewardedAdReady() && activity != null) {
                                    // An ad is shown only when one is loaded and LocalContext is
                                    // an Activity; the reward is handed to rewardForAd, and
                                    // nothing happens when the ad closes.
                                    AdsManager.showRewardedAd(
                                        activity,
                                        userProfile?.uid,
                                        onRewardEarned = { reward -> viewModel.rewardForAd(reward) },
                                        onAdClosed = {}
                                    )
                                } else {
                                    // Otherwise the press only requests a load, so the user has to
                                    // press again once the ad is ready; a context that is not an
                                    // Activity always lands here.
                                    AdsManager.ensureRewardedAdLoaded(context)
                                }
                            },
                            enabled = remainingMs <= 0,
                            colors = ButtonDefaults.buttonColors(containerColor = CinematicRed)
                        ) {
                            Text("Watch & Earn")
                        }
                    }
                }
            }

            // Withdrawal request
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Request Withdrawal", color = Color.White, fontWeight = FontWeight.Bold)
                    Text("Minimum: ${formatAmount(appConfig.minWithdrawalZrq)} ZRQ", color = Color.Gray, fontSize = 12.sp)
                    // The decimal keyboard is only a hint: any text can still be typed, and it is
                    // parsed only on submit.
                    OutlinedTextField(
                        value = amount,
                        onValueChange = { amount = it },
                        label = { Text("Amount (ZRQ)", color = Color.Gray) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        modifier = Modifier.fillMaxWidth(),
                        colors = fieldColors
                    )
                    OutlinedTextField(
                        value = method,
                        onValueChange = { method = it },
                        label = { Text("Method (JazzCash, EasyPaisa, Bank)", color = Color.Gray) },
                        modifier = Modifier.fillMaxWidth(),
                        colors = fieldColors
                    )
                    OutlinedTextField(
                        value = details,
                        onValueChange = { details = it },
                        label = { Text("Account details", color = Color.Gray) },
                        modifier = Modifier.fillMaxWidth(),
                        colors = fieldColors
                    )
                    // An empty or non-numeric amount is sent as 0.0, which leaves the answer to
                    // the view model; the fields are not cleared here after a request.
                    Button(
                        onClick = { viewModel.requestWithdrawal(amount.toDoubleOrNull() ?: 0.0, method, details) },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = CinematicRed),
                        shape = RoundedCornerShape(12.dp)
                    ) {
                        Text("Withdraw", fontWeight = FontWeight.Bold)
                    }
                }
            }

            // Transaction history
            item {
                Text("Transactions", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
            // The placeholder sits between the heading and the items call, so the heading shows
            // whether or not there are transactions.
            if (transactions.isEmpty()) {
                item { Text("No transactions yet", color = Color.Gray) }
            }
            items(transactions) { tx ->
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(tx.title, color = Color.White, fontSize = 14.sp)
                        // Date takes the timestamp as epoch milliseconds.
                        Text("${dateFormat.format(Date(tx.timestamp))} · ${tx.status}", color = Color.Gray, fontSize = 11.sp)
                    }
                    // The sign comes from isCredit, and abs strips any sign already on the amount,
                    // so a debit stored as 500 or as -500 both show as -500 ZRQ in red.
                    Text(
                        "${if (tx.isCredit) "+" else "-"}${formatAmount(abs(tx.amount))} ${tx.currency}",
                        color = if (tx.isCredit) Color.Green else CinematicRed,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}

@Composable
internal fun ClaimMessage(message: String, color: Color, onDismiss: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(message, color = color, fontSize = 13.sp, modifier = Modifier.weight(1f))
        TextButton(onClick = onDismiss) { Text("OK", color = Color.White) }
    }
}

// Whole amounts drop the decimals, others keep two, as UserViewModel formats claimed amounts.
internal fun formatAmount(value: Double): String =
    if (value % 1.0 == 0.0) value.toLong().toString() else String.format(Locale.getDefault(), "%.2f", value)
