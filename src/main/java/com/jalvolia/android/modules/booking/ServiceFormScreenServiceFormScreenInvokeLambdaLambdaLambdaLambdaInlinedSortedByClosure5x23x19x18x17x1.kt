package com.jalvolia.android.modules.booking

import com.jalvolia.android.data.booking.ServiceFormField

class ServiceFormScreenServiceFormScreenInvokeLambdaLambdaLambdaLambdaInlinedSortedByClosure5x23x19x18x17x1 : Comparator<ServiceFormField> {

    override fun compare(first: ServiceFormField, second: ServiceFormField): Int =
        compareValues(first.sortOrder, second.sortOrder)
}
