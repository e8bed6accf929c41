/*
 * Orders form fields by ascending sortOrder, e.g. 1 comes before 3.
 */
package com.jalvolia.android.modules.booking

import com.jalvolia.android.data.booking.ServiceFormField

class ServiceFormFieldSortOrder : Comparator<ServiceFormField> {

    override fun compare(first: ServiceFormField, second: ServiceFormField): Int =
        compareValues(first.sortOrder, second.sortOrder)
}
