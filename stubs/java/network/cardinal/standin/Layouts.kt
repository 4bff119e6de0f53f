/*
 * Part of the stand-in for Cardinal's service, for running the app on a host: a plain stand-in,
 * not a rebuild of the network node. See stubs/README.md.
 */
package network.cardinal.standin

import network.cardinal.client.Base
import network.cardinal.client.Record
import network.cardinal.client.wire.Desc
import network.cardinal.client.wire.F
import network.cardinal.client.wire.MessageDesc
import network.cardinal.client.wire.Request
import network.cardinal.client.wire.Ty

/** Values as the stand-in keeps them: a record is a map from field name to value. */
typealias Fields = Map<String, Any?>

/**
 * The app's own protocol descriptors (`wire/Descs.java`), read by reflection since that class is
 * package-private, and the plain encoding of requests, replies and messages by them: a request or
 * message is `{0: n, key: value…}`, a reply `{0: 0, key: value…}`, an error `{0: status, 1: why}`,
 * a nested record `{key: value…}` (E-wire.md §2.3). Every field the layout does not mark optional
 * is sent, with an empty value when none is given.
 */
object Layouts {
    private val descs = Class.forName("network.cardinal.client.wire.Descs")

    private val statics: List<Pair<String, Any?>> = descs.declaredFields
        .filter { java.lang.reflect.Modifier.isStatic(it.modifiers) }
        .map { it.isAccessible = true; it.name to it.get(null) }

    /** Every request, by its number. */
    val requests: Map<Long, Request<*>> = statics.mapNotNull { it.second as? Request<*> }.associateBy { it.n }

    /** A descriptor by its constant's name in Descs, e.g. `E_CHANGED` or `P_STORE`. */
    fun constant(name: String): Desc<*> = statics.first { it.first == name }.second as Desc<*>

    private val named = descs.getDeclaredMethod("named", String::class.java).apply { isAccessible = true }

    /** A record layout by the name `@` references use, e.g. `contact`. */
    fun record(name: String): Desc<*> = named.invoke(null, name) as Desc<*>

    // ---- reading ----

    /** The request number and its arguments, by name; absent arguments are absent from the map. */
    fun request(bytes: ByteArray): Pair<Request<*>?, Fields> {
        val record = Base.decodeRecord(bytes)
        val n = record[0L] as? Long ?: return null to emptyMap()
        val request = requests[n] ?: return null to emptyMap()
        return request to fields(request, record)
    }

    /** A message of one of [kinds], with its fields; null for another number. */
    fun message(bytes: ByteArray, kinds: List<MessageDesc<*>>): Pair<MessageDesc<*>, Fields>? {
        val record = Base.decodeRecord(bytes)
        val n = record[0L] as? Long ?: return null
        val kind = kinds.firstOrNull { it.n == n } ?: return null
        return kind to fields(kind, record)
    }

    private fun fields(desc: Desc<*>, record: Record): Fields =
        desc.fields.filter { record[it.n.toLong()] != null }.associate { it.name to read(it.ty, record[it.n.toLong()]!!) }

    private fun read(ty: Ty, v: Any): Any? = when (ty.code) {
        Ty.C_BOOL -> v == 1L
        Ty.C_LIST -> (v as List<*>).map { read(ty.item!!, it!!) }
        Ty.C_REC -> fields(record(ty.record!!), v as Record)
        else -> v
    }

    // ---- writing ----

    /** An OK reply by [desc]'s layout. */
    fun reply(desc: Desc<*>, values: Fields): ByteArray = Base.encode(record(desc, values).with(0L, 0L))

    fun error(status: Long, why: String): ByteArray = Base.encode(Record().with(0L, status).with(1L, why))

    fun message(desc: MessageDesc<*>, values: Fields): ByteArray = Base.encode(record(desc, values).with(0L, desc.n))

    /** A record by [desc]'s layout. */
    fun record(desc: Desc<*>, values: Fields): Record {
        val out = Record()
        for (f in desc.fields) {
            val v = values[f.name] ?: if (f.optional) continue else empty(f)
            out[f.n.toLong()] = write(f.ty, v)
        }
        return out
    }

    @Suppress("UNCHECKED_CAST")
    private fun write(ty: Ty, v: Any): Any = when (ty.code) {
        Ty.C_LIST -> (v as List<*>).map { write(ty.item!!, it!!) }
        Ty.C_REC -> record(record(ty.record!!), v as Fields)
        Ty.C_UINT, Ty.C_INT -> (v as Number).toLong()
        Ty.C_BYTES -> (v as ByteArray).also {
            require(ty.size < 0 || it.size == ty.size) { "${it.size} bytes where ${ty.size} are declared" }
        }
        else -> v
    }

    private fun empty(f: F): Any = empty(f.ty)

    private fun empty(ty: Ty): Any = when (ty.code) {
        Ty.C_TEXT, Ty.C_REF -> ""
        Ty.C_BYTES -> ByteArray(maxOf(ty.size, 0))
        Ty.C_UINT, Ty.C_INT, Ty.C_KIND -> 0L
        Ty.C_BOOL -> false
        Ty.C_SCALAR -> 0L
        Ty.C_LIST -> emptyList<Any>()
        else -> emptyMap<String, Any?>()
    }
}
