package network.cardinal.client

/** The API generation this client speaks. */
const val API = 4

/** The oldest API generation this client still supports. */
const val API_OLDEST = 2
