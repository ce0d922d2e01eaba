/*
 * Shows a Yandex map with markers for the delivery address, the store and the courier, under a
 * bottom sheet that holds the order history content. The driver location LiveData is observed as
 * Compose state. Each new value reruns an effect that clears the shared placemark collection and
 * redraws every marker. Until a courier point has been seen, the effect also fits the camera
 * around the store and delivery points, then it notifies the view model. The MapView and its
 * collection live across recompositions, and both the view and MapKit are stopped when the
 * composable leaves.
 */
package com.mirotra.customer.core.history.View

import android.annotation.SuppressLint
import android.content.Context
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.BottomSheetScaffold
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.compose.foundation.shape.RoundedCornerShape
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.geometry.BoundingBox
import com.yandex.mapkit.geometry.Geometry
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.mapview.MapView
import com.mirotra.customer.core.common.helpers.ImageHelper
import com.mirotra.customer.core.history.ViewModel.HistoryViewModel
import com.mirotra.customer.core.order.compose.orderHistoryContent
import com.mirotra.customer.core.order.network.dtos.OrderDeliveryDetailDto
import com.yumasoft.ypos.sushismile.customer.R
import kotlinx.coroutines.launch

/**
 * Карта Яндекс + Bottom Sheet с заказом
 */
@OptIn(ExperimentalMaterialApi::class)
@SuppressLint("UnusedBoxWithConstraintsScope")
@Composable
fun DeliveryInfoYandexMapsView(
    listItems: List<HistoryViewModel.HistoryListItem>,
    viewModel: HistoryViewModel,
    context: Context,
    selectedRating: MutableState<Any?>,
    showBottomSheet: MutableState<Boolean>,

    ) {
    // The value of this state is the key of the LaunchedEffect below, so each new courier
    // coordinate rebuilds all markers.
    val currentDriverCoordinate = viewModel.driverLocation.observeAsState()
    // Only ever set to a non-null point below and never cleared, so once any courier coordinate
    // arrives the camera-fitting branch stops running, even if the coordinate later becomes null.
    val lastKnownDriverPoint = remember { mutableStateOf<Point?>(null) }

    // Сохраняем карту и коллекцию объектов между перерисовками
    val mapView = remember(context) { MapView(context) }
    // Created once from the remembered map, so clear() in the effect removes only the placemarks
    // added here.
    val mapObjects = remember { mapView.map.mapObjects.addCollection() }

    val coroutineScope = rememberCoroutineScope()
    // Records the direction the toggle last chose and is passed to the sheet content. It is not
    // read back from the sheet's own state.
    val isBottomSheetEnabled = remember { mutableStateOf(false) }
    // Создаем состояние BottomSheet с начальным значением Collapsed
    val sheetState = rememberBottomSheetState(initialValue = BottomSheetValue.Collapsed)

    // Используем BottomSheetScaffoldState с нашим BottomSheetState
    val scaffoldState = rememberBottomSheetScaffoldState(bottomSheetState = sheetState)

    // Функция для переключения состояния BottomSheet
    val toggleBottomSheet: () -> Unit = {
        coroutineScope.launch {
            // Any state other than collapsed counts as open and is collapsed. The flag changes
            // only after the suspending collapse or expand call returns.
            if (scaffoldState.bottomSheetState.isCollapsed.not()) {
                scaffoldState.bottomSheetState.collapse()
                isBottomSheetEnabled.value = false
            } else {
                scaffoldState.bottomSheetState.expand()
                isBottomSheetEnabled.value = true
            }
        }
    }

    // Перестраиваем маркеры при каждом изменении координат курьера
    LaunchedEffect(currentDriverCoordinate.value) {
        // Сбрасываем все маркеры
        mapObjects.clear()

        // Координаты заведения и клиента
        val storePoint = viewModel.historyOrder.value?.store?.address
            ?.let { addressStore -> Point(addressStore.latitude.toDouble(), addressStore.longitude.toDouble()) }
        // Either point is null when the order or its address is missing, and then that marker and
        // its bounds entry are skipped.
        val deliveryPoint = viewModel.historyOrder.value?.deliveryAddress?.let { addressUser ->
            Point(addressUser.latitude.toDouble(), addressUser.longitude.toDouble())
        }

        // Holds only the delivery and store points, so the camera fit ignores the courier
        // position.
        val pointsToBound = arrayListOf<Point>()
        // Маркер адреса доставки
        deliveryPoint?.let { userPoint ->
            pointsToBound.add(userPoint)
            // Добавляем Placemark для отображения точки
            mapObjects.addPlacemark(userPoint).apply {
                setIcon(ImageHelper.getImageProvider(context, R.drawable.ic_delivery_address_mark))
            }
        }
        // Маркер заведения
        storePoint?.let { destinationPoint ->
            pointsToBound.add(destinationPoint)
            // Добавляем Placemark для отображения точки
            mapObjects.addPlacemark(destinationPoint).apply {
                setIcon(ImageHelper.getImageProvider(context, R.drawable.ic_mark_inprocess))
            }
        }

        // Reads the current value of the observed state. A null value means no courier marker is
        // drawn.
        val driverPoint = getDriverCoordinate(currentDriverCoordinate)?.let { driverLocation ->
            Point(driverLocation.latitude, driverLocation.longitude)
        }

        // Если изменились координаты курьера
        driverPoint?.let { point ->
            if (lastKnownDriverPoint.value != point) {
                lastKnownDriverPoint.value = point
            }
            // Added on every run because clear() above removed the previous courier placemark.
            mapObjects.addPlacemark(point).apply {
                setIcon(ImageHelper.getImageProvider(context, R.drawable.ic_mark_indelivery))
            }
        }
        // нет координат курьера и есть заведение
        if (lastKnownDriverPoint.value == null && storePoint != null && pointsToBound.isNotEmpty()) {
            // Определяем минимальные и максимальные координаты для bounding box

            // Минимальные координаты
            val minLat = pointsToBound.minByOrNull { it.latitude }!!.latitude
            // The non-empty check on the list guarantees each min/max call returns an element.
            val minLon = pointsToBound.minByOrNull { it.longitude }!!.longitude
            val southWest = Point(minLat, minLon)

            // Максимальные координаты
            val maxLat = pointsToBound.maxByOrNull { it.latitude }!!.latitude
            val maxLon = pointsToBound.maxByOrNull { it.longitude }!!.longitude
            // For example, delivery (55.75, 37.60) and store (55.70, 37.65) give southWest (55.70,
            // 37.60) and northEast (55.75, 37.65).
            val northEast = Point(maxLat, maxLon)

            // With the example corners, the center computed next is (55.725, 37.625).
            val boundingBox = BoundingBox(southWest, northEast)

            // Получаем целевую точку (центр) bounding box
            val targetPoint = Point(
                (boundingBox.northEast.latitude + boundingBox.southWest.latitude) / 2.0,
                (boundingBox.northEast.longitude + boundingBox.southWest.longitude) / 2.0
            )

            // Has the same corners as boundingBox. The map derives from it the camera position
            // that fits both points.
            val boundingBoxNew  = BoundingBox(boundingBox.southWest, boundingBox.northEast)

            // Получаем CameraPosition для вписывания в bounding box
            val tempPosition = mapView.map.cameraPosition(Geometry.fromBoundingBox(boundingBoxNew))

            // Немного уменьшаем масштаб, чтобы точки не прилегали к краям карты
            val customZoomFactor = 0.9f
            // Keeps the fitted azimuth and tilt but uses the box center. Scaling the zoom by 0.9
            // lowers the level, for example from 14 to 12.6, so a wider area shows around the
            // markers.
            val finalPosition = CameraPosition(
                targetPoint, // Центр остается прежним
                tempPosition.zoom * customZoomFactor, // Отодвигаем камеру чуть дальше
                tempPosition.azimuth,
                tempPosition.tilt
            )

            // Moves the camera instantly, with no animation, on each run that reaches this branch.
            mapView.map.move(finalPosition)
        }
        // Called at the end of every run, whether or not the camera moved.
        viewModel.onMapUpdated()
    }

    // Основной контейнер, который занимает всю доступную ширину
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth(),

        // Минимальные ограничения родителя не передаются содержимому
        propagateMinConstraints = false
    ) {
        // The sheet peeks at 244dp when collapsed and sits above the map through zIndex 1 against
        // 0. The map keeps a fixed 600dp height behind it.
        BottomSheetScaffold(
            // Содержимое BottomSheet
            sheetContent = {
                orderHistoryContent(
                    listItems,
                    viewModel,
                    context,
                    PaddingValues(),
                    selectedRating,
                    showBottomSheet,
                    isBottomSheetEnabled,
                    toggleBottomSheet
                )
            },
            modifier = Modifier
                .padding(5.dp)
                .fillMaxSize()
                .zIndex(1f),
            // Наш подготовленный scaffoldState
            scaffoldState = scaffoldState,
            // Высота свернутого состояния
            sheetPeekHeight = 244.dp,
            // Скругляем верхние углы BottomSheet
            sheetShape = RoundedCornerShape(topStart = 21.dp, topEnd = 21.dp),
            // Содержимое основной области
            content = { padding ->
                AndroidView(
                    factory = { mapView },
                    modifier = Modifier
                        // Используем фиксированную высоту для гарантии видимости карты
                        .height(600.dp)
                        .zIndex(0f),
                )
            },
        )
    }

    // Останавливаем карту при уходе компонента
    DisposableEffect(context) {
        // Runs when the composable leaves or the context key changes. It stops the remembered
        // MapView and then the MapKit instance.
        onDispose {
            mapView.onStop()
            MapKitFactory.getInstance().onStop()
        }
    }
}

/**
 * Returns the state's current value, read at call time, so inside the effect it gives the
 * coordinate that triggered the run.
 */
private fun getCoordinateValue(state: State<OrderDeliveryDetailDto.DriverDetails.DriverLocation.Coordinate?>)
: OrderDeliveryDetailDto.DriverDetails.DriverLocation.Coordinate? = state.value

/**
 * Public entry that delegates to the private reader. It returns null when no courier coordinate is
 * available.
 */
fun getDriverCoordinate (stateCoordinate: State<OrderDeliveryDetailDto.DriverDetails.DriverLocation.Coordinate?>):
        OrderDeliveryDetailDto.DriverDetails.DriverLocation.Coordinate?{

    return getCoordinateValue(stateCoordinate)
}
