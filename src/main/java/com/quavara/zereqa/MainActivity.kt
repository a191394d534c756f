/*
 * Hosts the app's single activity. It stores referral codes from incoming deep links, passes ad
 * and update settings from UserViewModel to AdsManager and UpdateManager, and draws a four-tab
 * bottom bar around NavGraph. Referral handling runs for the launching intent in onCreate and for
 * later intents in onNewIntent, so a code is stored whether or not the activity was already
 * running. The composable keeps its NavHostController in a field so that onNewIntent, which runs
 * outside composition, can pass deep links to it.
 */
package com.quavara.zereqa

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Wallet
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.quavara.zereqa.ui.navigation.NavGraph
import com.quavara.zereqa.ui.navigation.Screen
import com.quavara.zereqa.ui.profile.UserViewModel
import com.quavara.zereqa.ui.theme.BackgroundDark
import com.quavara.zereqa.ui.theme.CinematicRed
import com.quavara.zereqa.ui.theme.MutedGray
import com.quavara.zereqa.ui.theme.ZereqaTheme
import com.quavara.zereqa.ui.viewmodel.AuthViewModel
import com.quavara.zereqa.util.AdsManager
import com.quavara.zereqa.util.UpdateManager
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    /**
     * Null until setContent first composes and assigns it. Before that, onNewIntent still checks
     * for a referral but routes nothing.
     */
    private var navController: NavHostController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Runs before setContent, so the referral code is already saved when the first screen
        // composes.
        handleReferralIntent(intent)

        enableEdgeToEdge()
        setContent {
            val userVm: UserViewModel = hiltViewModel()
            val adMobConfig by userVm.adMobConfig.collectAsState()
            // Keyed on the config value, so AdsManager receives every config the flow emits, not
            // only the first.
            LaunchedEffect(adMobConfig) {
                AdsManager.updateConfig(adMobConfig)
            }
            // Keyed on Unit, so initialization runs once when this content enters composition, not
            // on each recomposition.
            LaunchedEffect(Unit) {
                AdsManager.initialize(this@MainActivity)
            }

            ZereqaTheme {
                val updateConfig by userVm.updateConfig.collectAsState()
                UpdateManager.UpdateChecker(updateConfig)
                
                // rememberNavController returns the same instance across recompositions, so
                // copying it into the field on each pass keeps the field pointing at the
                // controller NavGraph uses.
                val navController = rememberNavController().also { this@MainActivity.navController = it }
                val navBackStackEntry by navController.currentBackStackEntryAsState()
                val currentDestination = navBackStackEntry?.destination
                val authVm: AuthViewModel = hiltViewModel()
                // With initial = false, the first frames see a logged-out value until the flow
                // emits.
                val isLoggedIn by authVm.isUserLoggedIn().collectAsState(initial = false)

                val items = listOf(
                    Triple(Screen.Home, "Home", Icons.Default.Home),
                    Triple(Screen.Discover, "Discover", Icons.Default.Explore),
                    Triple(Screen.Wallet, "Wallet", Icons.Default.Wallet),
                    Triple(Screen.Profile, "Profile", Icons.Default.AccountCircle)
                )

                Scaffold(
                    bottomBar = {
                        NavigationBar(
                            containerColor = BackgroundDark,
                            tonalElevation = 8.dp
                        ) {
                            items.forEach { (screen, label, icon) ->
                                val isSelected = currentDestination?.hierarchy?.any { 
                                    it.route?.startsWith(screen.baseRoute) == true 
                                } == true

                                NavigationBarItem(
                                    selected = isSelected,
                                    onClick = {
                                        val isHome = screen == Screen.Home
                                        navController.navigate(if (isHome) Screen.Home.createRoute() else screen.route) {
                                            // Every tap pops back to the start destination. For
                                            // Home, saveState and restoreState are false, so
                                            // tapping Home rebuilds its route and drops the saved
                                            // history. The other tabs save their stack when left
                                            // and restore it when tapped again.
                                            popUpTo(navController.graph.findStartDestination().id) {
                                                saveState = !isHome
                                            }
                                            // Tapping the tab that is already on top does not push
                                            // a second copy of it.
                                            launchSingleTop = true
                                            restoreState = !isHome
                                        }
                                    },
                                    icon = { Icon(icon, contentDescription = label, modifier = Modifier.size(24.dp)) },
                                    label = { Text(label, style = MaterialTheme.typography.labelSmall) },
                                    colors = NavigationBarItemDefaults.colors(
                                        selectedIconColor = CinematicRed,
                                        selectedTextColor = CinematicRed,
                                        indicatorColor = Color.Transparent,
                                        unselectedIconColor = MutedGray,
                                        unselectedTextColor = MutedGray
                                    )
                                )
                            }
                        }
                    }
                ) { innerPadding ->
                    Surface(
                        modifier = Modifier.fillMaxSize().padding(innerPadding),
                        color = MaterialTheme.colorScheme.background
                    ) {
                        // NavGraph gets the same controller the bottom bar navigates with, so both
                        // share one back stack.
                        NavGraph(navController)
                    }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Follows the same order as onCreate: the referral is saved before the intent is routed.
        handleReferralIntent(intent)
        // Safe call: if composition has not created the controller yet, the deep link is not
        // routed.
        navController?.handleDeepLink(intent)
    }

    // Saves the referral code from a /ref/ deep link.
    private fun handleReferralIntent(intent: Intent?) {
        intent?.data?.let { data ->
            if (data.host == "links.example" && data.path?.startsWith("/ref/") == true) {
                val referralCode = data.lastPathSegment
                // A bare /ref/ with no code, or a blank segment, stores nothing.
                if (!referralCode.isNullOrBlank()) {
                    val sharedPref = getSharedPreferences("referral_prefs", MODE_PRIVATE)
                    // Overwrites any earlier pending_referral value. apply writes asynchronously,
                    // so the activity does not wait for the disk write.
                    sharedPref.edit().putString("pending_referral", referralCode).apply()
                }
            }
        }
    }
}
