/*
 * Sorts status changes by their created value in ascending order, and compareValues puts a null
 * before any non-null value.
 */
package com.mirotra.customer.core.history.ViewModel

import com.mirotra.customer.core.order.network.dtos.OrderStatusChangeDto

class OrderStatusComparator : Comparator<OrderStatusChangeDto> {
    override fun compare(o1: OrderStatusChangeDto, o2: OrderStatusChangeDto): Int {
        return compareValues(o1.created, o2.created)
    }
}
