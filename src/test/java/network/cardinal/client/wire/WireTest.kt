/*
 * Checks the `Wire` codec and `ServiceLink.replyTo` against bytes built directly with
 * `Base.encode`, from `Record`s keyed by field number. Field 0 carries a request's number or a
 * reply's status. The tests cover request encoding, nested and optional reply fields, error
 * replies, paged gathering, events of unknown kinds, and refusal of malformed bytes.
 */
package network.cardinal.client.wire

import network.cardinal.client.Base
import network.cardinal.client.Malformed
import network.cardinal.client.Record
import network.cardinal.client.ServiceError
import network.cardinal.client.ServiceLink
import network.cardinal.client.UnreadableReply
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

/** The codec as the service link uses it; expected bytes are built with [Base] by hand. */
class WireTest {
	/**
	 * Sets each field number to its value in a new `Record`. `bytes` then encodes that record with
	 * `Base`.
	 */
	private fun record(vararg kv: Pair<Long, Any>) = Record().apply { kv.forEach { (k, v) -> this[k] = v } }

	private fun bytes(vararg kv: Pair<Long, Any>) = Base.encode(record(*kv))

	/**
	 * A 32-byte group id holding the bytes 0 to 31.
	 */
	private val group = ByteArray(32) { it.toByte() }

	/**
	 * A member record: field 2 is an 8-byte id, field 5 the name and field 8 the role. The fields
	 * left out are later read as null.
	 */
	private fun member(name: String, id: Byte) = record(
		1L to false, 2L to ByteArray(8) { id }, 3L to true, 4L to false, 5L to name, 8L to "admin", 12L to false,
	)

	private fun introduction(name: String) = record(1L to "ann", 3L to ByteArray(16), 4L to "contact", 5L to name)

	@Test
	fun requestEncodesItsNumberAndTheFieldsGiven() {
		val asked = Wire.encode(Asks.Say(who = Ref.Typed("ann"), text = "hi", attach = listOf("a.txt")))
		// Say is request 35 at field 0, followed by who (1), text (2) and attach (4). Field 3 is
		// absent because it was not given.
		assertArrayEquals(bytes(0L to 35L, 1L to "ann", 2L to "hi", 4L to listOf("a.txt")), asked)
	}

	@Test
	fun replyReadsNestedRecordsListsAndAbsentOptionalFields() {
		// Status 0 means success. Field 99 is unknown to the client and must be skipped without
		// failing.
		val reply = bytes(
			0L to 0L, 2L to group, 3L to listOf(member("Bo", 1), member("Cy", 2)), 4L to "walkers", 5L to 0L,
			99L to "a field this client does not know",
		)
		val members = ServiceLink.replyTo(Asks.GroupMembers(Ref.Id(group)), reply)
		assertArrayEquals(group, members.group)
		assertEquals("walkers", members.name)
		// Field 5 set to 0 reads as `more` false, and with no next field, `next` is null.
		assertFalse(members.more)
		assertNull(members.next)
		assertEquals(listOf("Bo", "Cy"), members.members.map { it.name })
		val bo = members.members[0]
		assertArrayEquals(ByteArray(8) { 1 }, bo.id)
		assertTrue(bo.introduce)
		assertEquals("admin", bo.role)
		assertNull(bo.own)
		assertNull(bo.picture)
	}

	@Test
	fun errorReplyIsAServiceErrorWithItsStatus() {
		try {
			// Status 6 with message (1) and `at` (2). No id field is sent, so `id` is null.
			ServiceLink.replyTo(Asks.Accept(code = "x"), bytes(0L to 6L, 1L to "say whom", 2L to 7L))
			fail()
		} catch (e: ServiceError) {
			assertEquals(6L, e.status)
			assertEquals("say whom", e.message)
			assertEquals(7L, e.at)
			assertNull(e.id)
		}
		try {
			// Status 3 with no message of its own still gives the text "unknown request".
			Wire.reply(Asks.Hello(), bytes(0L to 3L))
			fail()
		} catch (e: ServiceError) {
			assertEquals(3L, e.status)
			assertEquals("unknown request", e.message)
		}
	}

	@Test
	fun pagedReplyIsGatheredWhole() {
		val afters = ArrayList<Long?>()
		// `paged` keeps asking until a page says there is no more. Page one has field 3 (more) set
		// to 1 and field 4 set to 10, so the second ask is made with `after` = 10. Page two has
		// more set to 0, which ends the paging.
		val whole = Wire.paged(Asks.Introductions(), 1000) { args ->
			val after = (args as Asks.Introductions).after
			afters.add(after)
			Wire.reply(
				args,
				if (after == null) bytes(0L to 0L, 2L to listOf(introduction("Di")), 3L to 1L, 4L to 10L)
				else bytes(0L to 0L, 2L to listOf(introduction("Ed")), 3L to 0L),
			)
		}
		assertEquals(listOf(null, 10L), afters)
		assertEquals(listOf("Di", "Ed"), whole.introductions.map { it.name })
		assertFalse(whole.more)
	}

	@Test
	fun eventOfAnUnknownKindReadsAsNull() {
		// Kind 1 reads field 1 as `Changed(5)`. Kind 99 is not in `KINDS`, so it gives null, not
		// an error.
		assertEquals(Records.Watch.Changed(5), Wire.read(bytes(0L to 1L, 1L to 5L), Records.Watch.KINDS))
		assertNull(Wire.read(bytes(0L to 99L, 1L to 5L), Records.Watch.KINDS))
	}

	@Test
	fun malformedBytesAreRefused() {
		try {
			// One extra byte after a complete record makes the bytes malformed.
			Wire.read(bytes(0L to 1L, 1L to 5L) + byteArrayOf(0), Records.Watch.KINDS)
			fail()
		} catch (e: Malformed) {
		}
		try {
			// A member without its required name.
			ServiceLink.replyTo(Asks.GroupMembers(), bytes(0L to 0L, 2L to group, 3L to listOf(record(1L to false)), 4L to "w", 5L to 0L))
			fail()
		} catch (e: UnreadableReply) {
			assertEquals(2L, e.status)
		}
	}
}
