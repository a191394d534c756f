/*
 * Builds the admin dashboard in Compose: a header with back and logout, a scrollable row of five
 * tabs, status rows for two view models, and the selected tab's content below them. Users,
 * Withdrawals and Settings read and act through AdminDashboardViewModel, Reports goes through
 * AdminViewModel, and Content uses both. Each tab keeps its form input in remembered local state,
 * which is dropped when another tab is chosen. Lists and configs come from the view models' flows
 * and survive tab changes. Every button passes its input to a view-model method, and each view
 * model's uiState reports the result or failure in the status rows.
 */
package com.quavara.zereqa.ui.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.quavara.zereqa.data.local.ReportEntity
import com.quavara.zereqa.domain.model.Transaction
import com.quavara.zereqa.domain.model.User
import com.quavara.zereqa.ui.theme.CinematicRed
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Both view models default to Hilt instances from the nearest ViewModelStoreOwner, so every tab
 * shares the same two instances.
 */
@Composable
fun AdminScreen(
    onBack: () -> Unit,
    onLogout: () -> Unit,
    dashboardViewModel: AdminDashboardViewModel = hiltViewModel(),
    adminViewModel: AdminViewModel = hiltViewModel()
) {
    // Titles appear in this order, and a title's index picks the tab body below, so reordering
    // this list means reordering the when branches too.
    val tabs = listOf("Users", "Withdrawals", "Settings", "Content", "Reports")
    // This is plain remember, so the screen goes back to Users if it leaves composition and later
    // returns.
    var selectedTab by remember { mutableIntStateOf(0) }
    val dashboardState by dashboardViewModel.uiState.collectAsState()
    val adminState by adminViewModel.uiState.collectAsState()

    // Any Text or Icon that sets no color of its own comes out white on the black background.
    CompositionLocalProvider(LocalContentColor provides Color.White) {
        Column(modifier = Modifier.fillMaxSize().background(Color.Black)) {
            Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
                }
                Text("Admin Dashboard", fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                TextButton(onClick = onLogout) { Text("Logout", color = CinematicRed, fontWeight = FontWeight.Bold) }
            }
            ScrollableTabRow(selectedTabIndex = selectedTab, containerColor = Color.Black, contentColor = CinematicRed, edgePadding = 0.dp) {
                tabs.forEachIndexed { index, title ->
                    Tab(selected = selectedTab == index, onClick = { selectedTab = index }, text = { Text(title) })
                }
            }
            // There is one status row per view model; both can show at the same time, with the
            // dashboard row first.
            AdminStatus(dashboardState) { dashboardViewModel.clearState() }
            AdminStatus(adminState) { adminViewModel.clearState() }
            // weight(1f) gives the tab body the height left under the header, tabs and status
            // rows. This bounded height lets the tabs' LazyColumns and vertical-scroll columns
            // measure.
            Column(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // Index 4, and any other index without a branch, falls through to Reports.
                when (selectedTab) {
                    0 -> UsersTab(dashboardViewModel)
                    1 -> WithdrawalsTab(dashboardViewModel)
                    2 -> SettingsTab(dashboardViewModel)
                    3 -> ContentTab(adminViewModel, dashboardViewModel)
                    else -> ReportsTab(adminViewModel)
                }
            }
        }
    }
}

/**
 * Shows a view model's uiState; Success and Error stay until dismissed, which calls clearState.
 */
@Composable
private fun AdminStatus(state: AdminUiState, onDismiss: () -> Unit) {
    // Idle draws nothing. Loading draws a spinner with no dismiss button, so it stays until the
    // view model moves to another state.
    when (state) {
        AdminUiState.Idle -> {}
        AdminUiState.Loading -> CircularProgressIndicator(color = CinematicRed, modifier = Modifier.padding(8.dp))
        is AdminUiState.Success -> StatusRow(state.message, Color.Green, onDismiss)
        is AdminUiState.Error -> StatusRow(state.message, Color.Red, onDismiss)
    }
}

@Composable
private fun StatusRow(message: String, color: Color, onDismiss: () -> Unit) {
    // The message takes the spare width, which keeps the Dismiss button at the right edge.
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(message, color = color, modifier = Modifier.weight(1f))
        TextButton(onClick = onDismiss) { Text("Dismiss", color = Color.Gray) }
    }
}

@Composable
private fun UsersTab(viewModel: AdminDashboardViewModel) {
    // These flows belong to the dashboard view model and hold whatever the last fetch put there,
    // whichever user that fetch was for.
    val users by viewModel.userList.collectAsState()
    val transactions by viewModel.userTransactions.collectAsState()
    val referrals by viewModel.userReferrals.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    // The search text, selection and adjustment inputs exist only while this tab is shown;
    // switching tabs clears them, while the lists above keep their values.
    var query by remember { mutableStateOf("") }
    var selectedUser by remember { mutableStateOf<User?>(null) }
    var amount by remember { mutableStateOf("") }
    var reason by remember { mutableStateOf("") }

    // Users are drawn with forEach inside a scrolling Column, so the whole result list is composed
    // at once.
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        AdminTextField("Search by email", query) { query = it }
        // Only the trimmed query is sent; a blank field goes out as an empty string, with no check
        // here.
        AdminButton("Search Users") { viewModel.searchUsers(query.trim()) }
        if (isLoading) CircularProgressIndicator(color = CinematicRed)

        // Clicking a card selects that user and requests their transactions and referrals; the
        // sections below appear only once a user is selected.
        users.forEach { user ->
            Card(
                modifier = Modifier.fillMaxWidth().clickable {
                    selectedUser = user
                    viewModel.fetchUserTransactions(user.uid)
                    viewModel.fetchUserReferrals(user.uid)
                },
                colors = CardDefaults.cardColors(containerColor = Color.DarkGray.copy(alpha = 0.3f), contentColor = Color.White)
            ) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text(user.name, fontWeight = FontWeight.Bold)
                    Text(user.email, color = Color.Gray, fontSize = 12.sp)
                    Text("ZRQ: ${user.walletBalance} | Points: ${user.loyaltyPoints} | Status: ${user.accountStatus}", fontSize = 12.sp)
                }
            }
        }

        // The selection survives a new search, so the manage section keeps pointing at the old
        // user until another card is clicked.
        selectedUser?.let { user ->
            SectionTitle("Manage ${user.email}")
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The status values sent are the exact strings "active" and "under_review".
                AdminButton("Set Active") { viewModel.updateUserStatus(user.uid, "active") }
                AdminButton("Set Under Review") { viewModel.updateUserStatus(user.uid, "under_review") }
            }
            // amount and reason are shared by both adjust buttons below, and neither is cleared
            // after a press.
            AdminTextField("Amount (negative to deduct)", amount) { amount = it }
            AdminTextField("Reason", reason) { reason = it }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Nothing is sent unless the amount parses as a Double: "-25" sends -25.0, while
                // "abc" or an empty field sends nothing. The reason is passed untrimmed and may be
                // empty.
                AdminButton("Adjust ZRQ") { amount.toDoubleOrNull()?.let { viewModel.adjustBalance(user.uid, it, "ZRQ", reason) } }
                // Same amount and reason, tagged "POINTS" instead of "ZRQ".
                AdminButton("Adjust Points") { amount.toDoubleOrNull()?.let { viewModel.adjustBalance(user.uid, it, "POINTS", reason) } }
            }

            SectionTitle("Transactions")
            // The sign comes from isCredit, not from amount. For example, a debit titled
            // Withdrawal of 50.0 ZRQ with status Pending shows "Withdrawal: -50.0 ZRQ (Pending)".
            transactions.forEach { tx ->
                Text("${tx.title}: ${if (tx.isCredit) "+" else "-"}${tx.amount} ${tx.currency} (${tx.status})", fontSize = 12.sp)
            }

            // referrals is a pair: its first list is counted as direct and its second as indirect.
            SectionTitle("Referrals: ${referrals.first.size} direct, ${referrals.second.size} indirect")
            referrals.first.forEach { Text("Direct: ${it.email}", fontSize = 12.sp) }
            referrals.second.forEach { Text("Indirect: ${it.email}", fontSize = 12.sp) }
        }
    }
}

@Composable
private fun WithdrawalsTab(viewModel: AdminDashboardViewModel) {
    val withdrawals by viewModel.withdrawals.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    // Remembered so that one formatter is reused across recompositions; it follows the device
    // locale and is only passed on to the card content.
    val dateFormat = remember { SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()) }
    // Set by the card's "Mark Paid" button; the dialog below takes the payment reference.
    val selectedTxForPay = remember { mutableStateOf<Transaction?>(null) }
    // Holds the reference typed in the dialog; it is cleared only after a confirm.
    var reference by remember { mutableStateOf("") }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Nothing in this tab fetches on its own; the list shows whatever the view model holds
            // until Refresh is pressed.
            AdminButton("Refresh Withdrawals") { viewModel.fetchWithdrawals() }
            if (isLoading) CircularProgressIndicator(color = CinematicRed, modifier = Modifier.padding(start = 8.dp))
        }
        // weight(1f) lets the list take the height left under the Refresh row inside the bounded
        // column.
        LazyColumn(modifier = Modifier.weight(1f).padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each row is keyed by its transaction id, so rows keep their state when the list
            // changes; LazyColumn requires these keys to be unique.
            items(
                count = withdrawals.size,
                key = withdrawalsTabKeyOf(withdrawals) { (it as Transaction).id },
                contentType = withdrawalsTabContentTypeOf(withdrawals, withdrawalsTabDefaultContentType)
            ) { index ->
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = Color.DarkGray.copy(alpha = 0.3f))
                ) {
                    // The state holder itself is passed, not its value, so the card can set the
                    // selected transaction that opens the dialog below.
                    WithdrawalCardContent(withdrawals[index], dateFormat, viewModel, selectedTxForPay)
                }
            }
        }
    }

    // The dialog shows while a transaction is selected. Confirm sends the exact status "Paid" with
    // the trimmed reference, which may be empty, then clears both the selection and the field.
    // Tapping outside the dialog or pressing Cancel only clears the selection.
    selectedTxForPay.value?.let { tx ->
        AlertDialog(
            onDismissRequest = { selectedTxForPay.value = null },
            title = { Text("Mark as Paid") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("${tx.amount} ${tx.currency} to ${tx.userId}")
                    AdminTextField("Payment Reference", reference) { reference = it }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.updateWithdrawalStatus(tx.id, "Paid", reference.trim())
                    selectedTxForPay.value = null
                    reference = ""
                }) { Text("Confirm Paid") }
            },
            dismissButton = { TextButton(onClick = { selectedTxForPay.value = null }) { Text("Cancel") } }
        )
    }
}

@Composable
private fun SettingsTab(viewModel: AdminDashboardViewModel) {
    // Each config flow holds the stored value; the editors below change only local drafts until a
    // Save button sends one.
    val appConfig by viewModel.appConfig.collectAsState()
    val adMobConfig by viewModel.adMobConfig.collectAsState()
    val updateConfig by viewModel.updateConfig.collectAsState()
    // Each draft starts again from the stored config whenever a new one arrives.
    var app by remember(appConfig) { mutableStateOf(appConfig) }
    var ads by remember(adMobConfig) { mutableStateOf(adMobConfig) }
    var upd by remember(updateConfig) { mutableStateOf(updateConfig) }

    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SectionTitle("App Config")
        // Every App Config field resets from appConfig, so a newly stored config replaces both the
        // draft and the typed text at once.
        NumberField("ZRQ Price (PKR)", app.zrqPricePkr, appConfig, String::toDoubleOrNull) { app = app.copy(zrqPricePkr = it) }
        NumberField("Signup ZRQ Bonus", app.signupZrqBonus, appConfig, String::toDoubleOrNull) { app = app.copy(signupZrqBonus = it) }
        NumberField("Signup Wallet Value (PKR)", app.signupWalletValuePkr, appConfig, String::toDoubleOrNull) { app = app.copy(signupWalletValuePkr = it) }
        NumberField("Signup Loyalty Points", app.signupLoyaltyPoints, appConfig, String::toDoubleOrNull) { app = app.copy(signupLoyaltyPoints = it) }
        NumberField("Daily Loyalty Points Reward", app.dailyLoyaltyPointsReward, appConfig, String::toDoubleOrNull) { app = app.copy(dailyLoyaltyPointsReward = it) }
        NumberField("Referral ZRQ Reward", app.referralZrqReward, appConfig, String::toDoubleOrNull) { app = app.copy(referralZrqReward = it) }
        NumberField("Min Withdrawal ZRQ", app.minWithdrawalZrq, appConfig, String::toDoubleOrNull) { app = app.copy(minWithdrawalZrq = it) }
        // Switches change the draft at once; nothing is stored until Save is pressed.
        ConfigSwitch("Daily Claim Enabled", app.dailyClaimEnabled) { app = app.copy(dailyClaimEnabled = it) }
        ConfigSwitch("Referral System Enabled", app.referralSystemEnabled) { app = app.copy(referralSystemEnabled = it) }
        // Saves the whole draft, including fields the admin did not touch; any unsaved edits are
        // lost when a new appConfig arrives.
        AdminButton("Save App Config") { viewModel.updateConfig(app) }

        SectionTitle("AdMob Config")
        ConfigSwitch("Ads Enabled", ads.adsEnabled) { ads = ads.copy(adsEnabled = it) }
        ConfigSwitch("Banner Enabled", ads.bannerEnabled) { ads = ads.copy(bannerEnabled = it) }
        ConfigSwitch("Interstitial Enabled", ads.interstitialEnabled) { ads = ads.copy(interstitialEnabled = it) }
        ConfigSwitch("Rewarded Enabled", ads.rewardedEnabled) { ads = ads.copy(rewardedEnabled = it) }
        ConfigSwitch("Watch & Earn Enabled", ads.watchEarnEnabled) { ads = ads.copy(watchEarnEnabled = it) }
        ConfigSwitch("Home Banner Enabled", ads.bannerHomeEnabled) { ads = ads.copy(bannerHomeEnabled = it) }
        ConfigSwitch("Series Banner Enabled", ads.bannerSeriesEnabled) { ads = ads.copy(bannerSeriesEnabled = it) }
        ConfigSwitch("Interstitial Between Content", ads.interstitialBetweenContentEnabled) { ads = ads.copy(interstitialBetweenContentEnabled = it) }
        ConfigSwitch("Production", ads.isProduction) { ads = ads.copy(isProduction = it) }
        // The parse function must return the field's own type: Double here, Int for the threshold,
        // and Long for the fields measured in seconds.
        NumberField("Reward Amount", ads.rewardAmount, adMobConfig, String::toDoubleOrNull) { ads = ads.copy(rewardAmount = it) }
        NumberField("Min Reward", ads.minReward, adMobConfig, String::toDoubleOrNull) { ads = ads.copy(minReward = it) }
        NumberField("Max Reward", ads.maxReward, adMobConfig, String::toDoubleOrNull) { ads = ads.copy(maxReward = it) }
        NumberField("Interstitial Threshold", ads.interstitialThreshold, adMobConfig, String::toIntOrNull) { ads = ads.copy(interstitialThreshold = it) }
        NumberField("Interstitial Cooldown (sec)", ads.interstitialCooldownSec, adMobConfig, String::toLongOrNull) { ads = ads.copy(interstitialCooldownSec = it) }
        NumberField("Rewarded Ad Interval (sec)", ads.rewardedAdIntervalSec, adMobConfig, String::toLongOrNull) { ads = ads.copy(rewardedAdIntervalSec = it) }
        NumberField("Watch & Earn Cooldown (sec)", ads.watchEarnCooldownSec, adMobConfig, String::toLongOrNull) { ads = ads.copy(watchEarnCooldownSec = it) }
        // Text fields write every keystroke straight into the draft, with no parsing or trimming.
        AdminTextField("App ID", ads.appId) { ads = ads.copy(appId = it) }
        AdminTextField("Banner Unit ID", ads.bannerUnitId) { ads = ads.copy(bannerUnitId = it) }
        AdminTextField("Interstitial Unit ID", ads.interstitialUnitId) { ads = ads.copy(interstitialUnitId = it) }
        AdminTextField("Rewarded Unit ID", ads.rewardedUnitId) { ads = ads.copy(rewardedUnitId = it) }
        AdminTextField("Home Native Ad Unit ID", ads.homeNativeAdUnitId) { ads = ads.copy(homeNativeAdUnitId = it) }
        AdminTextField("Rewarded Callback URL", ads.rewardedCallbackUrl) { ads = ads.copy(rewardedCallbackUrl = it) }
        AdminButton("Save AdMob Config") { viewModel.updateAdMobConfig(ads) }

        SectionTitle("Update Config")
        ConfigSwitch("Update Enabled", upd.updateEnabled) { upd = upd.copy(updateEnabled = it) }
        ConfigSwitch("Force Update", upd.forceUpdate) { upd = upd.copy(forceUpdate = it) }
        // Version codes parse as Int; input that does not parse leaves the previous code in the
        // draft.
        NumberField("Latest Version Code", upd.latestVersionCode, updateConfig, String::toIntOrNull) { upd = upd.copy(latestVersionCode = it) }
        NumberField("Min Supported Version Code", upd.minSupportedVersionCode, updateConfig, String::toIntOrNull) { upd = upd.copy(minSupportedVersionCode = it) }
        AdminTextField("Latest Version Name", upd.latestVersionName) { upd = upd.copy(latestVersionName = it) }
        AdminTextField("APK URL", upd.apkUrl) { upd = upd.copy(apkUrl = it) }
        AdminTextField("Release Notes", upd.releaseNotes) { upd = upd.copy(releaseNotes = it) }
        AdminTextField("Play Store Package ID", upd.playStorePackageId) { upd = upd.copy(playStorePackageId = it) }
        AdminTextField("Play Store URL", upd.playStoreUrl) { upd = upd.copy(playStoreUrl = it) }
        AdminButton("Save Update Config") { viewModel.updateUpdateConfig(upd) }
    }
}

@Composable
private fun ContentTab(viewModel: AdminViewModel, dashboardViewModel: AdminDashboardViewModel) {
    // allSeries is collected with an empty list as its first value, so the Series section starts
    // empty until the flow emits.
    val series by viewModel.allSeries.collectAsState(initial = emptyList())
    var category by remember { mutableStateOf("") }
    var playlistId by remember { mutableStateOf("") }
    var seriesName by remember { mutableStateOf("") }
    var thumbnail by remember { mutableStateOf("") }
    var sourceId by remember { mutableStateOf("") }
    var count by remember { mutableStateOf("10") }
    var singleVideo by remember { mutableStateOf("") }
    var deleteVideoId by remember { mutableStateOf("") }

    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // One category is shared by every import action below and is sent as typed, without
        // trimming.
        AdminTextField("Category", category) { category = it }

        SectionTitle("Import Playlist as Series")
        AdminTextField("Playlist ID", playlistId) { playlistId = it }
        AdminTextField("Series Name", seriesName) { seriesName = it }
        AdminTextField("Thumbnail URL (optional)", thumbnail) { thumbnail = it }
        // The playlist id is trimmed but the name and category are not; a blank thumbnail is sent
        // as null.
        AdminButton("Import Playlist") { viewModel.addPlaylist(playlistId.trim(), seriesName, category, thumbnail.ifBlank { null }) }

        SectionTitle("Random Videos")
        AdminTextField("Channel ID or Search Query", sourceId) { sourceId = it }
        AdminTextField("Count", count) { count = it }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The source id is trimmed, and the kind is the string "CHANNEL" or "SEARCH". A count
            // such as "" or "ten" falls back to 10, while "25" sends 25.
            AdminButton("From Channel") { viewModel.addRandomVideos(sourceId.trim(), "CHANNEL", count.toIntOrNull() ?: 10, category) }
            AdminButton("From Search") { viewModel.addRandomVideos(sourceId.trim(), "SEARCH", count.toIntOrNull() ?: 10, category) }
        }

        SectionTitle("Bulk Shorts")
        // Bulk import goes through the dashboard view model, so its progress and result appear in
        // the first status row.
        AdminButton("Bulk Import Shorts") { dashboardViewModel.importBulkShorts(category) }

        SectionTitle("Single Video")
        AdminTextField("Video ID or URL", singleVideo) { singleVideo = it }
        // The single-video input is passed untrimmed, whether it is an id or a URL.
        AdminButton("Add Video") { viewModel.addSingleVideo(singleVideo, category) }
        AdminTextField("Video ID to delete", deleteVideoId) { deleteVideoId = it }
        // Deletes by the trimmed id at once; there is no confirmation step.
        AdminButton("Delete Video") { viewModel.deleteVideo(deleteVideoId.trim()) }

        SectionTitle("Series")
        series.forEach { s ->
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(s.title, fontWeight = FontWeight.Bold)
                    Text(s.category, color = Color.Gray, fontSize = 12.sp)
                }
                // Deletes the series by id on one tap; the list changes only when allSeries emits
                // again.
                TextButton(onClick = { viewModel.deleteSeries(s.id) }) { Text("Delete", color = Color.Red) }
            }
        }
    }
}

@Composable
private fun ReportsTab(viewModel: AdminViewModel) {
    // produceState starts collecting when the tab enters composition and cancels when it leaves,
    // so each visit calls getAllReports again and starts from an empty list.
    val reports by produceState(initialValue = emptyList<ReportEntity>()) {
        viewModel.getAllReports().collect { value = it }
    }

    LazyColumn(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Rows have no key, so items are tracked by their position.
        items(reports) { report ->
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = Color.DarkGray.copy(alpha = 0.3f), contentColor = Color.White)
            ) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text("${report.type}: ${report.reason}", fontWeight = FontWeight.Bold)
                    Text("Target: ${report.targetId}", color = Color.Gray, fontSize = 12.sp)
                    // Comment reports delete the comment; any other report deletes the video.
                    if (report.type == "COMMENT") {
                        TextButton(onClick = { viewModel.deleteComment(report.targetId) }) { Text("Delete Comment", color = Color.Red) }
                    } else {
                        TextButton(onClick = { viewModel.deleteVideo(report.targetId) }) { Text("Delete Video", color = Color.Red) }
                    }
                }
            }
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(text, color = CinematicRed, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp))
}

@Composable
private fun AdminButton(text: String, onClick: () -> Unit) {
    Button(onClick = onClick, colors = ButtonDefaults.buttonColors(containerColor = CinematicRed)) {
        Text(text, color = Color.White)
    }
}

@Composable
private fun AdminTextField(label: String, value: String, onValueChange: (String) -> Unit) {
    // singleLine keeps every field to one line, and that includes the release notes field.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label, color = Color.Gray) },
        singleLine = true,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White,
            unfocusedTextColor = Color.White,
            focusedBorderColor = CinematicRed,
            focusedLabelColor = CinematicRed
        )
    )
}

/**
 * Keeps the typed text and hands on each value that parses; the text starts again from the value
 * when resetKey (the stored config) changes.
 */
@Composable
private fun <T : Any> NumberField(label: String, value: T, resetKey: Any, parse: (String) -> T?, onChange: (T) -> Unit) {
    // The text is remembered against resetKey, not value, so it does not follow later draft
    // changes; it starts again from value only when the stored config changes.
    var text by remember(resetKey) { mutableStateOf(value.toString()) }
    AdminTextField(label, text) { typed ->
        text = typed
        // Text that fails to parse stays on screen but leaves the draft unchanged: with
        // toIntOrNull, typing "12" and then "12x" keeps 12 in the draft.
        parse(typed)?.let(onChange)
    }
}

@Composable
private fun ConfigSwitch(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The whole row is the toggle target, so tapping the label flips the value too.
    Row(
        modifier = Modifier.fillMaxWidth().toggleable(value = checked, onValueChange = onChange),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, modifier = Modifier.weight(1f))
        // onCheckedChange is null, so the switch only displays the state and taps go to the row's
        // toggleable; this keeps one tap from being handled twice.
        Switch(checked = checked, onCheckedChange = null, colors = SwitchDefaults.colors(checkedTrackColor = CinematicRed))
    }
}
