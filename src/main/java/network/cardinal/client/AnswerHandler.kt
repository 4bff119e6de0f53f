package network.cardinal.client

/** Send each request of an answer and pass its reply on; a failed request
only leaves a note. */
internal class AnswerHandler(val about: Waiting, val model: AppModel, val answer: Answer) {
  suspend operator fun invoke() {
    // Refusing clears the still-seen value first.
    if (about.refusing) { model.stillSees = null }
    for (r in answer.requests) {
      // A ServiceError skips only this request; later ones are still sent.
      try {
        val ask = r.ask!!
        val reply = model.service.ask(ask)
        model.tellIfWaiting(reply, r.group)
      } catch (e: ServiceError) {
        model.setNote(e.message)
      }
    }
  }
}
