package network.cardinal.client

/** A card's state as the client sees it. */
enum class CardState { OFFERED, ACCEPTED, DECLINED, WITHDRAWN, ENDED }
