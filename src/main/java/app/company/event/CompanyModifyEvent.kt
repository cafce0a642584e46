/*
 * Mutable event with a success flag defaulting to false, plus a nullable id and error text.
 */
package app.company.event

data class CompanyModifyEvent(var success: Boolean = false, var companyId : String? = null,  var errorText : String? = null)
