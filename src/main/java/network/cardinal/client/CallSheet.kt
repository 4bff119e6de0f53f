package network.cardinal.client

/// What is asking the question.
enum class CallSheet { NONE, PICK_FOR_TWO, WIDEN, PEOPLE, PICK_FOR_GROUP, ADD }
