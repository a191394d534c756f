/*
 * Shows an update prompt in Compose when the remote config announces a newer version. It also
 * sends the Update button to the Play Store or to a direct download link, depending on where the
 * app was installed. UpdateChecker compares config fields with the installed version code to
 * decide whether the dialog appears and whether it can be dismissed. Its button calls
 * handleUpdateAction, which picks between openPlayStore and openWebsiteUpdate. The only state is
 * the dialog flag, which is kept across recompositions.
 */
package com.quavara.zereqa.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quavara.zereqa.domain.model.UpdateConfig
import com.quavara.zereqa.ui.theme.cinematicRed

object UpdateManager {
    private const val TAG = "UpdateManager"

    @Composable
    fun UpdateChecker(config: UpdateConfig) {
        val context = LocalContext.current
        // Remembered so the flag survives recomposition; LaunchedEffect sets it, and Later or a
        // dismiss clears it.
        var showDialog = remember { mutableStateOf(false) }
        
        // Version code of the installed build
        val currentVersionCode = 2
        // Example: with updateEnabled true and latestVersionCode 3, 3 > 2 so an update is offered;
        // a latestVersionCode of 2 offers nothing.
        val isUpdateAvailable = config.updateEnabled && config.latestVersionCode > currentVersionCode
        // Forced only when forceUpdate is set and the installed code is below the minimum, e.g.
        // minSupportedVersionCode 3 forces, 2 does not.
        val isForceUpdate = config.forceUpdate && currentVersionCode < config.minSupportedVersionCode

        // Keyed on config, so it runs again when a different config arrives and can reopen a
        // dialog the user dismissed.
        LaunchedEffect(config) {
            if (isUpdateAvailable) {
                showDialog.value = true
            }
        }

        // A forced update shows the dialog whatever the flag says, so it stays open while that
        // condition holds.
        if (showDialog.value || isForceUpdate) {
            AlertDialog(
                onDismissRequest = { if (!isForceUpdate) showDialog.value = false },
                title = { Text(if (isForceUpdate) "Update Required" else "New Version Available") },
                text = {
                    Column {
                        Text("A new version (${config.latestVersionName}) is available.")
                        if (config.releaseNotes.isNotBlank()) {
                            Spacer(modifier = Modifier.height(8.dp))
                            Text("What's New:", fontWeight = FontWeight.Bold)
                            Text(config.releaseNotes)
                        }
                    }
                },
                confirmButton = {
                    Button(
                        onClick = { handleUpdateAction(context, config) },
                        colors = ButtonDefaults.buttonColors(containerColor = cinematicRed)
                    ) {
                        Text("Update")
                    }
                },
                dismissButton = {
                    if (!isForceUpdate) {
                        TextButton(onClick = { showDialog.value = false }) {
                            Text("Later")
                        }
                    }
                }
            )
        }
    }

    private fun handleUpdateAction(context: Context, config: UpdateConfig) {
        val pm = context.packageManager
        // getInstallSourceInfo exists from API 30; older versions use getInstallerPackageName. A
        // null result takes the website branch.
        val installer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            pm.getInstallSourceInfo(context.packageName).installingPackageName
        } else {
            pm.getInstallerPackageName(context.packageName)
        }
        // Only installs made by the Play Store package go to the store; any other installer gets
        // the configured download URL.
        if (installer == "com.android.vending") {
            openPlayStore(context, config)
        } else {
            openWebsiteUpdate(context, config)
        }
    }

    private fun openPlayStore(context: Context, config: UpdateConfig) {
        // A blank configured id falls back to this app's own package name.
        val packageId = config.playStorePackageId.ifBlank { context.packageName }
        val uri = if (config.playStoreUrl.isNotBlank()) {
            Uri.parse(config.playStoreUrl)
        } else {
            Uri.parse("market://details?id=$packageId")
        }

        val intent = Intent(Intent.ACTION_VIEW, uri)

        // If no app handles the market link, the https store page for the same package id is
        // opened instead.
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageId")))
        }
    }

    private fun openWebsiteUpdate(context: Context, config: UpdateConfig) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(config.apkUrl)))
    }
}
