/*
 * Declares the app's navigation graph, mapping each route from Screen to its screen composable and
 * turning that screen's callbacks into navigate or popBackStack calls on the shared
 * NavHostController. The shorts feed is the start destination, and the video, series and feed
 * routes also accept deep links. Wallet, Profile and Admin each get their own AuthViewModel,
 * scoped to that back stack entry. They collect its login or admin state and show a spinner while
 * it is unresolved. When the state comes back negative, they push the matching login route.
 */
package com.quavara.zereqa.ui.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import com.quavara.zereqa.domain.repository.AdminAuthStatus
import com.quavara.zereqa.ui.admin.AdminScreen
import com.quavara.zereqa.ui.auth.AdminLoginScreen
import com.quavara.zereqa.ui.auth.LoginScreen
import com.quavara.zereqa.ui.home.HomeScreen
import com.quavara.zereqa.ui.profile.ProfileScreen
import com.quavara.zereqa.ui.profile.SavedVideosScreen
import com.quavara.zereqa.ui.profile.SeriesDetailScreen
import com.quavara.zereqa.ui.profile.SingleVideoPlayerScreen
import com.quavara.zereqa.ui.profile.WalletScreen
import com.quavara.zereqa.ui.shorts.ShortsFeedScreen
import com.quavara.zereqa.ui.theme.cinematicRed
import com.quavara.zereqa.ui.viewmodel.AuthViewModel

@Composable
fun NavGraph(
    navController: NavHostController
) {
    // The feed is the start destination, so it is the base of the back stack that later pushes
    // return to.
    NavHost(
        navController = navController,
        startDestination = Screen.Home.route
    ) {
        // Both arguments are optional and default to null, so the feed opens unfiltered when
        // reached without them, for example as the start destination.
        composable(
            route = Screen.Home.route,
            arguments = listOf(
                navArgument("videoId") { type = NavType.StringType; nullable = true; defaultValue = null },
                navArgument("category") { type = NavType.StringType; nullable = true; defaultValue = null }
            ),
            deepLinks = listOf(
                navDeepLink { uriPattern = "https://shortsapp.example/video/{videoId}" }
            )
        ) { backStackEntry ->
            val videoId = backStackEntry.arguments?.getString("videoId")
            val category = backStackEntry.arguments?.getString("category")
            // Series continuation opens the single player and series home opens the detail page.
            // The hidden admin trigger goes to the admin login form, not straight to the admin
            // screen.
            ShortsFeedScreen(
                initialVideoId = videoId,
                initialCategory = category,
                onContinueSeries = { id ->
                    navController.navigate(Screen.Player.createRoute(id))
                },
                onSeriesHome = { seriesId ->
                    navController.navigate(Screen.SeriesDetail.createRoute(seriesId))
                },
                onAdminTrigger = {
                    navController.navigate(Screen.AdminLogin.route)
                }
            )
        }
        // The Discover route renders HomeScreen.
        composable(Screen.Discover.route) {
            HomeScreen(
                onVideoClick = { id, contentType ->
                    if (contentType == "SERIES") {
                        navController.navigate(Screen.SeriesDetail.createRoute(id))
                    } else {
                        navController.navigate(Screen.Player.createRoute(id))
                    }
                },
                onNavigateToShorts = { category ->
                    navController.navigate(Screen.Home.createRoute(category = category))
                }
            )
        }
        composable(Screen.Wallet.route) {
            val viewModel: AuthViewModel = hiltViewModel()
            // The initial value of null keeps the screen neutral until the first emission.
            val isLoggedIn by viewModel.isUserLoggedIn().collectAsState(initial = null)
            
            // null means the login state is not known yet; only a confirmed logout redirects
            androidx.compose.runtime.LaunchedEffect(isLoggedIn) {
                if (isLoggedIn == false) {
                    // No popUpTo is used, so Wallet stays underneath Login. Login's success
                    // handler pops back to it, and the check runs again.
                    navController.navigate(Screen.Login.route)
                }
            }
            
            // The spinner covers both null and false, so Wallet content never shows before login
            // is confirmed true.
            if (isLoggedIn == true) {
                WalletScreen()
            } else {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = cinematicRed)
                }
            }
        }
        composable(Screen.Profile.route) {
            val viewModel: AuthViewModel = hiltViewModel()
            // Admin status starts as Loading, so isAuthorizedAdmin stays false until the flow
            // emits Authorized.
            val adminAuthStatus by viewModel.adminAuthStatus.collectAsState(initial = AdminAuthStatus.Loading)
            val isLoggedIn by viewModel.isUserLoggedIn().collectAsState(initial = null)
            val isAuthorizedAdmin = adminAuthStatus is AdminAuthStatus.Authorized
            
            androidx.compose.runtime.LaunchedEffect(isLoggedIn) {
                if (isLoggedIn == false) {
                    navController.navigate(Screen.Login.route)
                }
            }
            
            if (isLoggedIn == true) {
                ProfileScreen(
                    isAdminUser = isAuthorizedAdmin,
                    onNavigateToAdmin = {
                        if (isAuthorizedAdmin) {
                            navController.navigate(Screen.Admin.route)
                        } else {
                            navController.navigate(Screen.AdminLogin.route)
                        }
                    },
                    onNavigateToSavedVideos = {
                        navController.navigate(Screen.SavedVideos.route)
                    },
                    onLogout = {
                        viewModel.logout()
                    }
                )
            } else {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = cinematicRed)
                }
            }
        }
        composable(Screen.SavedVideos.route) {
            SavedVideosScreen(
                onBack = { navController.popBackStack() },
                onPlayerClick = { videoId ->
                    navController.navigate(Screen.Player.createRoute(videoId))
                }
            )
        }
        composable(Screen.AdminLogin.route) {
            AdminLoginScreen(
                onLoginSuccess = {
                    navController.navigate(Screen.Admin.route) {
                        // Removing AdminLogin from the stack means Back from the admin screen does
                        // not reopen the login form.
                        popUpTo(Screen.AdminLogin.route) { inclusive = true }
                    }
                }
            )
        }
        composable(Screen.Admin.route) {
            val viewModel: AuthViewModel = hiltViewModel()
            val adminAuthStatus by viewModel.adminAuthStatus.collectAsState(initial = AdminAuthStatus.Loading)
            
            // The effect is keyed on the status, so it fires each time the status changes,
            // including after a logout from inside AdminScreen.
            androidx.compose.runtime.LaunchedEffect(adminAuthStatus) {
                if (adminAuthStatus is AdminAuthStatus.Unauthorized) {
                    navController.navigate(Screen.AdminLogin.route) {
                        // Admin is popped inclusively, so the unauthorized screen is replaced
                        // rather than left under the login form.
                        popUpTo(Screen.Admin.route) { inclusive = true }
                    }
                }
            }

            // Authorized shows the screen and Loading shows a spinner. Any other status renders
            // nothing while the redirect above runs.
            if (adminAuthStatus is AdminAuthStatus.Authorized) {
                AdminScreen(
                    onBack = { navController.popBackStack() },
                    onLogout = {
                        viewModel.logout()
                    }
                )
            } else if (adminAuthStatus is AdminAuthStatus.Loading) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = cinematicRed)
                }
            }
        }
        composable(Screen.Login.route) {
            LoginScreen(
                onLoginSuccess = {
                    navController.popBackStack()
                },
                onAdminTrigger = {
                    navController.navigate(Screen.AdminLogin.route)
                }
            )
        }
        // Here videoId is a required argument with no default, unlike the feed route's optional
        // one.
        composable(
            route = Screen.Player.route,
            arguments = listOf(navArgument("videoId") { type = NavType.StringType }),
            deepLinks = listOf(
                navDeepLink { uriPattern = "https://shortsapp.example/video/{videoId}" }
            )
        ) { backStackEntry ->
            val videoId = backStackEntry.arguments?.getString("videoId") ?: ""
            SingleVideoPlayerScreen(
                videoId = videoId,
                onBack = { navController.popBackStack() },
                onSeriesHomeClick = { seriesId ->
                    navController.navigate(Screen.SeriesDetail.createRoute(seriesId))
                }
            )
        }
        composable(
            route = Screen.SeriesDetail.route,
            arguments = listOf(navArgument("seriesId") { type = NavType.StringType }),
            deepLinks = listOf(
                navDeepLink { uriPattern = "https://shortsapp.example/series/{seriesId}" }
            )
        ) { backStackEntry ->
            val seriesId = backStackEntry.arguments?.getString("seriesId") ?: ""
            SeriesDetailScreen(
                seriesId = seriesId,
                onBack = { navController.popBackStack() },
                onEpisodeClick = { videoId ->
                    navController.navigate(Screen.Player.createRoute(videoId))
                }
            )
        }
    }
}
