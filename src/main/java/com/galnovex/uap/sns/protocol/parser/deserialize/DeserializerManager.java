package com.galnovex.uap.sns.protocol.parser.deserialize;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.galnovex.uap.sns.protocol.packet.Header.OpCode;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.parser.deserialize.deserializer.Deserializer;

import java.util.EnumMap;
import java.util.Map;

/**
 * The deserializer of each op code: the JSON body read into the op code's packet class (an empty
 * body gives an empty packet).
 */
public class DeserializerManager {
	private static final DeserializerManager INSTANCE = new DeserializerManager();
	private final Map<OpCode, Deserializer<? extends JumpPacket>> deserializers = new EnumMap<OpCode, Deserializer<? extends JumpPacket>>(OpCode.class);

	public static DeserializerManager getInstance() {
		return INSTANCE;
	}

	private DeserializerManager() {
		for (final OpCode op : OpCode.values()) {
			deserializers.put(op, new Deserializer<JumpPacket>() {
				@Override
				public JumpPacket deserialize(String body) {
					if (body == null || body.length() == 0) {
						try {
							return op.getPacketClass().newInstance();
						} catch (Exception e) {
							return null;
						}
					}
					return JSON.parseObject(body, op.getPacketClass(), Feature.SupportNonPublicField);
				}
			});
		}
	}

	public Deserializer<? extends JumpPacket> getDeserializer(OpCode opCode) {
		return deserializers.get(opCode);
	}
}
