package network.cardinal.client.wire

import network.cardinal.client.Base
import network.cardinal.client.Id
import network.cardinal.client.Record
import network.cardinal.client.ServiceError

/** `DONE` — descriptor of the `done` record, which has no fields. */
@JvmField
val DONE: Desc<Done> = Desc("done", "", Done, 0)

/**
 * Typed values to the bytes of one message and back. A message is one [Base] record: key 0 holds
 * the request or message number, or in a reply its status; every other key is a field number of
 * the value's layout. Nested records use their own layout's numbers and have no key 0.
 */
object Wire {
	/** The key of the request or message number, and of a reply's status. */
	private const val KIND = 0L

	/** The layout of a reply whose status is not 0; only its fields are used. */
	private val ERROR: Desc<Done> = Desc("error", Descs.ERROR_LAYOUT, Done, 0)

	/**
	 * A request or a message, whole. Absent (null) fields are left out; a value that does not fit
	 * its declared type throws IllegalArgumentException.
	 */
	fun encode(t: Typed): ByteArray {
		val r = record(t)
		r[KIND] = when (val d = t.wireDesc) {
			is Request<*> -> d.n
			is MessageDesc<*> -> d.n
			else -> throw IllegalArgumentException("${d.name} is neither a request nor a message")
		}
		return Base.encode(r)
	}

	/**
	 * A message of one of [kinds], or null when its number is none of theirs. Bytes that are not
	 * one record throw [network.cardinal.client.Malformed]; a record of the wrong shape,
	 * [NotAsDeclared].
	 */
	fun read(bytes: ByteArray, kinds: Array<MessageDesc<*>>): Typed? {
		val r = Base.decodeRecord(bytes)
		val n = r[KIND] as? Long ?: throw NotAsDeclared("a message without its number")
		val d = kinds.firstOrNull { it.n == n } ?: return null
		return typed(d, r)
	}

	/** The reply to [args]; see the other [reply]. */
	fun <R : Typed> reply(args: Args<R>, bytes: ByteArray): R = reply(args.request.reply, bytes)

	/**
	 * A reply laid out as [desc]. A status other than 0 throws [ServiceError] with that status, the
	 * reason the service gave (or the status's word), and where and what it was about.
	 */
	fun <R : Typed> reply(desc: Desc<R>, bytes: ByteArray): R {
		val r = Base.decodeRecord(bytes)
		val status = r[KIND] as? Long ?: throw NotAsDeclared("a reply without its status")
		if (status != Records.STATUS_OK) {
			// ERROR_LAYOUT lists why, at and id in that order.
			val v = values(ERROR, r)
			throw ServiceError(
				v[0] as String? ?: Records.statusName(status) ?: Records.UNNAMED_STATUS,
				status,
				v[1] as Long?,
				(v[2] as ByteArray?)?.let(::Id),
			)
		}
		return typed(desc, r)
	}

	/**
	 * Every page of the answer to [args], at most [most] pages, each asked with [ask]. A request
	 * that does not page, a stream, or one whose caller set a paging argument is asked once.
	 * Otherwise, while a page says `more`, its `next` is asked for as `after` (or as `before`),
	 * and the request's list fields are gathered; the answer is the last page with those lists.
	 */
	fun <R : Typed> paged(args: Args<R>, most: Int, ask: (Args<R>) -> R): R {
		val q = args.request
		val first = ask(args)
		val asked = args.wireValues()
		if (q.page == Page.Whole || q.stream || q.onePage.any { asked[it] != null }) return first
		// A list no page carried stays absent.
		val lists = q.lists.map { at -> (first.wireValues()[at] as List<*>?)?.let { ArrayList<Any?>(it) } }.toMutableList()
		var page = first
		var pages = 1
		while (pages < most && page.wireValues()[q.more] == true) {
			val next = page.wireValues()[q.next] ?: break
			val again = asked.copyOf()
			if (q.page == Page.Before) again[q.before] = Ref.Id(next as ByteArray) else again[q.after] = next
			page = ask(q.make(again))
			pages++
			q.lists.forEachIndexed { i, at ->
				(page.wireValues()[at] as List<*>?)?.let { lists[i] = (lists[i] ?: ArrayList<Any?>()).apply { addAll(it) } }
			}
		}
		if (pages == 1) return first
		val v = page.wireValues()
		q.lists.forEachIndexed { i, at -> v[at] = lists[i] }
		return q.reply.make(v)
	}

	/** The reply layout of a service program run with [option]: `--store` or `--clear`. */
	fun program(option: String): Desc<*> = when (option) {
		Descs.P_STORE.name -> Descs.P_STORE
		Descs.P_CLEAR.name -> Descs.P_CLEAR
		else -> throw IllegalArgumentException("no program reply for $option")
	}

	/** The fields of [t] under their numbers, without key 0. */
	private fun record(t: Typed): Record {
		val r = Record()
		val v = t.wireValues()
		t.wireDesc.fields.forEachIndexed { i, f -> v[i]?.let { r[f.n.toLong()] = out(f, f.ty, it) } }
		return r
	}

	/** One value as [Base] carries it. */
	private fun out(f: F, ty: Ty, v: Any): Any = when (ty.code) {
		Ty.C_TEXT -> v as? String
		Ty.C_BYTES -> (v as? ByteArray)?.takeIf { ty.size < 0 || it.size == ty.size }
		Ty.C_UINT -> (v as? Long)?.takeIf { it >= 0 }
		Ty.C_INT -> v as? Long
		Ty.C_BOOL -> v as? Boolean
		Ty.C_REF -> when (v) { is Ref.Typed -> v.text; is Ref.Id -> v.bytes; else -> null }
		Ty.C_KIND -> when (v) { is Kind.Named -> v.bytes; is Kind.Number -> v.n.takeIf { it >= 0 }; else -> null }
		Ty.C_SCALAR -> when (v) { is Scalar.Int -> v.n; is Scalar.Text -> v.text; else -> null }
		Ty.C_LIST -> (v as? List<*>)?.map { out(f, ty.item!!, requireNotNull(it) { "${f.name} holds a null" }) }
		Ty.C_REC -> (v as? Typed)?.let(::record)
		else -> null
	} ?: throw IllegalArgumentException("${f.name} cannot be ${v.javaClass.simpleName}")

	/** The value [d] lays out in [r]; a field it needs and does not have throws. */
	private fun <R : Typed> typed(d: Desc<R>, r: Record): R {
		val v = values(d, r)
		d.fields.forEachIndexed { i, f -> if (v[i] == null && !f.optional) throw NotAsDeclared("${d.name} without ${f.name}") }
		return d.make(v)
	}

	/** The values of the fields of [d] found in [r], by position; keys [d] has no field for are passed over. */
	private fun values(d: Desc<*>, r: Record): Array<Any?> {
		val v = arrayOfNulls<Any?>(d.fields.size)
		for ((k, x) in r.fields) {
			val i = d.place(k)
			if (i >= 0 && x != null) v[i] = from(d.fields[i], d.fields[i].ty, x)
		}
		return v
	}

	/** One value as [Base] decoded it, in the type its field declares. */
	private fun from(f: F, ty: Ty, v: Any): Any = when (ty.code) {
		Ty.C_TEXT -> v as? String
		Ty.C_BYTES -> (v as? ByteArray)?.takeIf { ty.size < 0 || it.size == ty.size }
		Ty.C_UINT -> (v as? Long)?.takeIf { it >= 0 }
		Ty.C_INT -> v as? Long
		Ty.C_BOOL -> when (v) { 0L -> false; 1L -> true; else -> null }
		Ty.C_REF -> when (v) { is String -> Ref.Typed(v); is ByteArray -> Ref.Id(v); else -> null }
		Ty.C_KIND -> when (v) { is ByteArray -> Kind.Named(v); is Long -> if (v >= 0) Kind.Number(v) else null; else -> null }
		Ty.C_SCALAR -> when (v) { is Long -> Scalar.Int(v); is String -> Scalar.Text(v); else -> null }
		Ty.C_LIST -> (v as? List<*>)?.map { from(f, ty.item!!, it!!) }
		Ty.C_REC -> (v as? Record)?.let { typed(ty.desc, it) }
		else -> null
	} ?: throw NotAsDeclared("${f.name} is not as declared")
}
