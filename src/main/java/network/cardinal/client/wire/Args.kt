package network.cardinal.client.wire

/**
 * Arguments of one request.
 */
abstract class Args<R : Typed>(@JvmField val request: Request<R>) : Typed(request)
