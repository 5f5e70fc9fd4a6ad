package com.galnovex.uap.sns.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galnovex.uap.sns.protocol.packet.Header;
import com.galnovex.uap.sns.protocol.packet.Header.OpCode;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.error.ErrorPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCInviterPacket;
import com.galnovex.uap.sns.protocol.parser.ParserFactory;
import com.galnovex.uap.sns.protocol.parser.compress.GzipCompress;
import com.galnovex.uap.sns.protocol.parser.rest.entity.PacketList;
import com.galnovex.uap.sns.protocol.util.Base64;
import com.galnovex.uap.sns.protocol.util.exception.InvalidJumpPacketException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class JumpTest {

	private static byte[] packet(OpCode op, byte[] body) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(Header.build(op, body.length));
		out.write(body);
		return out.toByteArray();
	}

	@Test
	public void readsPlainAndGzipPacketsFromTheStream() throws Exception {
		String json = "{\"id\":\"p1\",\"code\":403,\"message\":\"denied\"}";
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		stream.write(packet(OpCode.ERROR, json.getBytes("UTF-8")));
		stream.write(packet(OpCode.MUC_INVITER, new GzipCompress().compress("{\"id\":\"p2\",\"invitees\":[\"a\",\"b\"]}")));

		Jump jump = new Jump(new ByteArrayInputStream(stream.toByteArray()));
		JumpPacket first = jump.readPacket();
		assertTrue(first instanceof ErrorPacket);
		assertEquals("p1", ((ErrorPacket) first).getId());
		assertEquals(403, ((ErrorPacket) first).getCode());
		assertEquals("denied", ((ErrorPacket) first).getMessage());

		JumpPacket second = jump.readPacket();
		assertTrue(second instanceof MUCInviterPacket);
		assertEquals("p2", ((MUCInviterPacket) second).getId());
		assertEquals(2, ((MUCInviterPacket) second).getInvitees().size());
	}

	@Test
	public void refusesBytesThatAreNoJumpHeader() throws Exception {
		byte[] junk = "GET / HTTP/1.1\r\nHost: x\r\n".getBytes("US-ASCII");
		try {
			new Jump(new ByteArrayInputStream(junk)).readPacket();
			fail("junk read as a packet");
		} catch (InvalidJumpPacketException expected) {
			// the reader reports the bytes it got
		}
	}

	@Test
	public void decodesAPacketListWithBase64OpCodes() throws Exception {
		String op = Base64.encode(OpCode.ERROR.toBytes());
		String list = "{\"version\":\"3\",\"count\":\"1\",\"packets\":[{\"opcode\":\"" + op
				+ "\",\"body\":\"{\\\"code\\\":500,\\\"message\\\":\\\"x\\\"}\"}]}";
		PacketList packets = ParserFactory.getDefaultDecoder().decode(list);
		assertEquals("3", packets.getVersion());
		assertEquals(1, packets.getPackets().size());
		assertEquals(500, ((ErrorPacket) packets.getPackets().get(0)).getCode());
	}
}
