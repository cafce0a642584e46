/*
 * Copies a Client into a newly constructed Client. One function copies the full field set, and the
 * other copies only the fields used when merging. Each function starts from the default Client()
 * and assigns fields one by one. Any field it leaves out keeps the constructor's default value.
 */
package com.kotlin.elritor.data.protocol.client

/**
 * A property added to Client is not copied until it is assigned here as well.
 */
fun Client.deepCopy():Client{
    val result = Client()
    result.clientId = clientId
    result.newClientId = newClientId
    result.oldClientId = oldClientId
    result.companyName = companyName
    result.headImgUrl = headImgUrl
    result.lastLoginAt = lastLoginAt
    result.lastOrderAt = lastOrderAt
    result.mobile = mobile
    result.telephone = telephone
    result.mobileIsVerified = mobileIsVerified
    result.name = name
    result.staffId = staffId
    result.staffName = staffName
    result.status = status
    result.orderTimes = orderTimes
    result.areaName = areaName
    result.balance = balance
    result.debt = debt
    result.debtTotal = debtTotal
    result.lastReceiptAt = lastReceiptAt
    result.priceTypeId = priceTypeId
    result.priceName = priceName
    result.orderAmount = orderAmount
    result.registerDays = registerDays
    result.address = address
    result.areaCode = areaCode
    result.lat = lat
    result.lng = lng
    result.memo = memo
    result.tagIds = tagIds
    result.tags = tags
    // The this qualifier is needed because the local val result shadows the property of the same
    // name. Without it, the line would assign the copy to itself.
    result.result = this.result
    result.isGuest = isGuest
    result.isSelect = isSelect
    result.isCheck = isCheck
    result.isOpen = isOpen
    result.showPrice = showPrice
    result.debit = debit
    return result
}

/**
 * Only the fourteen fields assigned below are copied. The clientId, balances, login and order
 * data, and the selection flags are all left at Client() defaults.
 */
fun Client.deepCopyForMerge():Client{
    val result = Client()
    result.newClientId = newClientId
    result.oldClientId = oldClientId
    result.name = name
    result.companyName = companyName
    result.priceTypeId = priceTypeId
    result.staffId = staffId
    result.address = address
    result.areaCode = areaCode
    result.lat = lat
    result.lng = lng
    result.memo = memo
    result.status = status
    result.tagIds = tagIds
    result.telephone = telephone
    return result
}
