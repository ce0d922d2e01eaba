/*
 * Fills the whole screen with the theme's background colour and centres a progress spinner on it,
 * so the sign-in content underneath is hidden while something loads.
 */
package com.mirotra.customer.core.auth.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** Full-screen loading state of the sign-in and verification screens. */
@Composable
fun AuthLoadingScreen() {
    // Unlike LoadingIndicator, this Box paints its own background, so nothing behind it shows
    // through.
    Box(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator()
    }
}
