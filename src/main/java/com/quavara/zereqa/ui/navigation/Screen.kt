/*
 * Navigation destinations as singleton objects, each holding a route pattern with placeholders for
 * registration and a baseRoute without them; destinations that take arguments build concrete paths
 * through createRoute.
 */
package com.quavara.zereqa.ui.navigation

/**
 * baseRoute equals route for destinations that take no arguments.
 */
sealed class Screen(val route: String, val baseRoute: String = route) {
    object Login : Screen("login")
    object Discover : Screen("discover")
    object Home : Screen("home?videoId={videoId}&category={category}", "home") {
        /**
         * Only non-null arguments are appended, so createRoute(category = "x") yields
         * home?category=x and no arguments yields plain home.
         */
        fun createRoute(videoId: String? = null, category: String? = null): String {
            return if (videoId != null && category != null) {
                "home?videoId=$videoId&category=$category"
            } else if (videoId != null) {
                "home?videoId=$videoId"
            } else if (category != null) {
                "home?category=$category"
            } else {
                "home"
            }
        }
    }
    object Player : Screen("player/{videoId}", "player") {
        fun createRoute(videoId: String) = "player/$videoId"
    }
    object Wallet : Screen("wallet")
    object Profile : Screen("profile")
    object SavedVideos : Screen("saved_videos")
    object SeriesDetail : Screen("series_detail/{seriesId}", "series_detail") {
        fun createRoute(seriesId: String) = "series_detail/$seriesId"
    }
    object AdminLogin : Screen("admin_login")
    object Admin : Screen("admin")
}
