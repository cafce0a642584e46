package com.kotlin.base.data.protocol.user

/**
 * Title:AddressReference
 */
data class AddressReference(val business_area: BusinessArea? = null,
                                 val crossroad: Crossroad? = null,
                                 val famous_area: FamousArea? = null,
                                 val landmark_l2: LandmarkL2? = null,
                                 val street: Street? = null,
                                 val street_number: StreetNumber? = null,
                                 val town: Town? = null)
