/*
 * Shows a delivery order on a Google map beneath a bottom sheet that holds the order history
 * content. It reads the order and the observed driver location from HistoryViewModel, and places a
 * marker for the store address, the delivery address and the driver position whenever each is
 * known. A one-time effect fits the camera to those points on first composition, then calls
 * onMapUpdated on the view model. The sheet's expanded or collapsed state is mirrored in a local
 * flag, which is passed into orderHistoryContent along with a toggle lambda.
 */
package com.mirotra.customer.core.history.View

import android.annotation.SuppressLint
import android.content.Context

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.BottomSheetScaffold
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.rememberCameraPositionState
import com.mirotra.customer.core.common.helpers.bitmapDescriptorFromResource
import com.mirotra.customer.core.history.ViewModel.HistoryViewModel
import com.mirotra.customer.core.order.compose.orderHistoryContent
import com.yumasoft.ypos.sushismile.customer.R

import kotlinx.coroutines.launch

/**
 * listItems, selectedRating and showBottomSheet go straight through to orderHistoryContent;
 * context is also used to build the marker icons.
 */
@SuppressLint("UnusedBoxWithConstraintsScope")
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun DeliveryInfoGoogleMapsView(
    listItems: List<HistoryViewModel.HistoryListItem>,
    viewModel: HistoryViewModel,
    context: Context?,
    selectedRating: MutableState<Any?>,
    showBottomSheet: MutableState<Boolean>,
) {
    val shape = RoundedCornerShape(topStart = 21.dp, topEnd = 21.dp)
    // Holds null until the LiveData emits, so every use of the driver position below is
    // null-checked.
    val driverLocation = viewModel.driverLocation.observeAsState()
    // The sheet starts collapsed, showing only the peek height until it is expanded.
    val scaffoldState = rememberBottomSheetScaffoldState(
        bottomSheetState = rememberBottomSheetState(BottomSheetValue.Collapsed)
    )
    val sheetPeekHeight = 244.dp // Anpassen für den sichtbaren Bereich
    // Tracks the sheet position for orderHistoryContent, since the scaffold state itself is not
    // passed down.
    val isBottomSheetOpen = remember { mutableStateOf(false) }

    val coroutineScope = rememberCoroutineScope()
    val cameraPositionState = rememberCameraPositionState()
    // Both expand and collapse are suspending animations, so they run in the composition's
    // coroutine scope; the flag is written only after the animation returns.
    val toggleBottomSheet: () -> Unit = {
        coroutineScope.launch {
            // Any state other than collapsed counts as open, so the toggle collapses it.
            if (scaffoldState.bottomSheetState.isCollapsed) {
                // Sheet wird jetzt geöffnet
                scaffoldState.bottomSheetState.expand()
                isBottomSheetOpen.value = true
            } else {
                // Sheet wird jetzt geschlossen
                scaffoldState.bottomSheetState.collapse()
                isBottomSheetOpen.value = false
            }
        }
    }

    // Padding in pixels, kept clear on every side when the camera fits the bounds.
    val padding = 350
    // Keyed on Unit, so this runs once when first composed; later driver updates move the marker
    // but do not refit the camera.
    LaunchedEffect(Unit) {
        val start = viewModel.historyOrder.value?.store?.address?.let {
            LatLng(it.latitude.toDouble(), it.longitude.toDouble())
        }
        val end =
            viewModel.historyOrder.value?.deliveryAddress?.let {
                LatLng(
                    it.latitude.toDouble(),
                    it.longitude.toDouble()
                )
            }
        // Wenn Start und Ende bekannt sind, Kamera auf alle Punkte (inkl. Fahrer) ausrichten
        if (start != null && end != null) {
            // The bounds always contain the store and delivery points and grow to include the
            // driver when both driver coordinates are present.
            val boundsBuilder = LatLngBounds.Builder()
                .include(start)
                .include(end)

            // Builds a driver LatLng only if latitude and longitude are both non-null; otherwise
            // nothing is added.
            driverLocation.value?.latitude?.let { latitude ->
                driverLocation.value?.longitude?.let { longitude ->
                    LatLng(
                        latitude,
                        longitude
                    )
                }
            }
                ?.let { boundsBuilder.include(it) }

            val bounds = boundsBuilder.build()

            // For example, with store and delivery address known and no driver yet, the camera
            // frames just those two points inside a 350-pixel margin.
            cameraPositionState.move(
                CameraUpdateFactory.newLatLngBounds( // Erstelle die Kamera-Bewegung mit den Grenzen
                    bounds, // Verwende die berechneten Grenzen, um die Kamera anzupassen
                    padding
                )
            )
        } else if (start != null) {
            // With only the store known, the camera centers on it at zoom 12; with no store
            // address, the camera keeps its default position.
            cameraPositionState.move(
                CameraUpdateFactory.newLatLngZoom(
                    start,
                    12f
                )
            ) // Setze die Kamera auf den Startpunkt
        }

        // Called after the camera work, including when neither branch moved the camera.
        viewModel.onMapUpdated()
    }

    // Hauptlayout mit Bottom-Sheet
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Drawn with zIndex 1 so the sheet stays above the map, which uses zIndex 0.
        BottomSheetScaffold(
            scaffoldState = scaffoldState,
            sheetContent = {
                orderHistoryContent(
                    listItems = listItems,
                    viewModel = viewModel,
                    context = context,
                    contentPadding = PaddingValues(),
                    selectedRating = selectedRating,
                    showBottomSheet = showBottomSheet,
                    isBottomSheetOpen = isBottomSheetOpen,
                    toggleBottomSheet = toggleBottomSheet
                )
            },
            sheetPeekHeight = sheetPeekHeight, // Höhe des sichtbaren Bereichs
            modifier = Modifier
                .padding(5.dp)
                .fillMaxHeight()
                .zIndex(1f),
            sheetShape = shape
        ) {

            // Markers are rebuilt from the current order and driver values on each recomposition,
            // independent of the camera effect.
            GoogleMap(
                modifier = Modifier.fillMaxHeight().zIndex(0f),
                cameraPositionState = cameraPositionState,
            ) {
                // Store marker, only when the order has a store address.
                viewModel.historyOrder.value?.store?.address?.let {
                    val start = LatLng(it.latitude.toDouble(), it.longitude.toDouble())
                    Marker(
                        state = MarkerState(start),
                        icon = bitmapDescriptorFromResource(context, R.drawable.ic_mark_inprocess)
                    )
                }
                viewModel.historyOrder.value?.deliveryAddress?.let {
                    val end = LatLng(it.latitude.toDouble(), it.longitude.toDouble())

                    Marker(
                        state = MarkerState(end),
                        icon = bitmapDescriptorFromResource(context, R.drawable.ic_delivery_address_mark)
                    )

                }

                // Driver marker, shown only when both coordinates are present, using the same null
                // checks as the bounds step.
                driverLocation.value?.latitude?.let { latitude ->
                    driverLocation.value?.longitude?.let { longitude ->
                        LatLng(
                            latitude,
                            longitude
                        )
                    }
                }?.let { driverPoint ->
                    Marker(
                        state = MarkerState(driverPoint),
                        icon = bitmapDescriptorFromResource(context, R.drawable.ic_mark_indelivery)
                    )
                }
            }
        }
    }
}
