/*
 * Renders the body of one withdrawal card. It shows a header row with the shortened user ID and
 * the amount, then the reference and the formatted time, then an action row chosen by the exact
 * status string. A Pending withdrawal gets Approve and Reject buttons, which pass the transaction
 * id to viewModel.updateWithdrawalStatus. An Approved one gets Mark Paid, which only writes the
 * transaction into the caller-owned selectedTxForPay state. Every other status shows a read-only
 * colored badge.
 */
package com.quavara.zereqa.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quavara.zereqa.domain.model.Transaction
import com.quavara.zereqa.ui.theme.CinematicRed

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Because this is a ColumnScope extension, it can only be called from inside a Column-like scope.
 * The caller supplies the date format, so many cards can share one pattern.
 */
@Composable
fun ColumnScope.WithdrawalCardContent(
    tx: Transaction,
    dateFormat: SimpleDateFormat,
    viewModel: AdminDashboardViewModel,
    selectedTxForPay: MutableState<Transaction?>
) {
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            // The "..." suffix is always added, even when the ID has 10 or fewer characters; for
            // example, "abc" shows as "User ID: abc...".
            Text(text = "User ID: ${tx.userId.take(10)}...", color = CinematicRed, fontWeight = FontWeight.Bold)
            // The amount is printed with its default string form, with no rounding or grouping.
            Text(text = "${tx.amount} ${tx.currency}", color = Color.White, fontWeight = FontWeight.ExtraBold)
        }
        
        Spacer(modifier = Modifier.height(4.dp))
        Text(text = "Details: ${tx.reference}", color = Color.White, fontSize = 14.sp)
        // Date(...) reads the timestamp as milliseconds since the epoch.
        Text(text = "Time: ${dateFormat.format(Date(tx.timestamp))}", color = Color.Gray, fontSize = 12.sp)
        
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp), 
            horizontalArrangement = Arrangement.End, 
            verticalAlignment = Alignment.Top
        ) {
            // Matching is exact and case-sensitive, so "pending" does not match here and falls
            // through to the yellow badge.
            when (tx.status) {
                "Pending" -> {
                    // Rejecting a Pending withdrawal refunds its amount to the user.
                    TextButton(onClick = { viewModel.updateWithdrawalStatus(tx.id, "Approved") }) { 
                        Text("Approve", color = Color.Green, fontWeight = FontWeight.Bold) 
                    }
                    TextButton(onClick = { viewModel.updateWithdrawalStatus(tx.id, "Rejected") }) { 
                        Text("Reject", color = Color.Red, fontWeight = FontWeight.Bold) 
                    }
                }
                "Approved" -> {
                    // This button does not change the status itself; it hands the transaction to
                    // the hoisted state so the surrounding screen can react.
                    Button(
                        onClick = { selectedTxForPay.value = tx }, 
                        colors = ButtonDefaults.buttonColors(containerColor = Color.Green.copy(alpha = 0.8f))
                    ) { 
                        Text("Mark Paid", color = Color.White, fontWeight = FontWeight.Bold) 
                    }
                }
                else -> { 
                    // Paid, Rejected and any unrecognised status reach this branch, and
                    // unrecognised ones get yellow.
                    val badgeColor = when(tx.status) {
                        "Paid" -> Color.Green.copy(alpha=0.1f)
                        "Rejected" -> Color.Red.copy(alpha=0.1f)
                        else -> Color.Yellow.copy(alpha=0.1f)
                    }
                    Surface(shape = RoundedCornerShape(4.dp), color = badgeColor) { 
                        // uppercase() with no argument uses the invariant locale, so the badge
                        // text does not vary by device language.
                        Text(
                            text = tx.status.uppercase(), 
                            color = when(tx.status) {
                                "Paid" -> Color.Green
                                "Rejected" -> Color.Red
                                else -> Color.Yellow
                            }, 
                            fontSize = 10.sp, 
                            fontWeight = FontWeight.ExtraBold, 
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp)
                        ) 
                    } 
                }
            }
        }
    }
}
