/*
 * Value record tying one Id to a meantFor string and a suggested string, compared by value.
 */
package network.cardinal.client

data class MeantFor(val who: Id, val meantFor: String, val suggested: String)
