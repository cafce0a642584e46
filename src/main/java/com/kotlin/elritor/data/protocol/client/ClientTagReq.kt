/*
 * Constructor for a client tag request whose type, offset and lastId default to 2, 20 and null.
 */
package com.kotlin.elritor.data.protocol.client

class ClientTagReq(type: Int = 2, offset: Int = 20, lastId: Int? = null)
