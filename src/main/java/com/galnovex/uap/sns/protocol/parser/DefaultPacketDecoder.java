/*
 * Turns raw packet bytes, or a JSON list of packets, into JumpPacket objects. Byte input is split
 * into header and body through Header, and the header yields an OpCode. The body is turned into
 * UTF-8 text by CompressManager, and that text goes to the Deserializer that DeserializerManager
 * holds for the OpCode. When the strategy is missing or is none, the body's leading bytes choose
 * it: '{' means plain text, and the zip or gzip signature means compressed data. An unreadable
 * header gives null, while an unknown body start or a packet size mismatch throws
 * IllegalArgumentException.
 */
package com.galnovex.uap.sns.protocol.parser;

import com.alibaba.fastjson.JSON;
import com.galnovex.uap.sns.protocol.packet.Header;
import com.galnovex.uap.sns.protocol.packet.Header.OpCode;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.parser.compress.CompressManager;
import com.galnovex.uap.sns.protocol.parser.deserialize.DeserializerManager;
import com.galnovex.uap.sns.protocol.parser.deserialize.deserializer.Deserializer;
import com.galnovex.uap.sns.protocol.parser.rest.entity.PacketEntities;
import com.galnovex.uap.sns.protocol.parser.rest.entity.PacketEntity;
import com.galnovex.uap.sns.protocol.parser.rest.entity.PacketList;
import com.galnovex.uap.sns.protocol.util.Base64;
import com.galnovex.uap.sns.protocol.util.logger.JumpLogger;
import com.galnovex.uap.sns.protocol.util.logger.JumpLoggerFactory;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * 数据包的解码，具体到某种协议包的解码通过{@link Deserializer}完成，
 * body的解压方式由{@link CompressStrategy}决定，未指定时根据body的首字节判定。
 */
public class DefaultPacketDecoder implements PacketDecoder {
  /**
   * A body whose first byte is '{' is read as uncompressed JSON text, and this test runs before
   * either signature below.
   */
  private static final byte none_compress_header = '{';

  /**
   * These are the leading bytes of a zip local file header, which is what ZipCompress writes; only
   * these four bytes are compared.
   */
  private static final byte[] zip_header = { 'P', 'K', 3, 4 };
  /**
   * These are the gzip magic bytes 0x1f 0x8b, which GZIPOutputStream in GzipCompress emits first.
   */
  private static final byte[] gzip_header = { 31, (byte) 139 };

  private JumpLogger logger;

  /**
   * Each decoder has its own CompressManager, but the codec table behind it is static and shared
   * by all of them.
   */
  private CompressManager compressManager;

  public DefaultPacketDecoder() {
    compressManager = new CompressManager();
    logger = JumpLoggerFactory.getLogger();
  }

  @Override
  public JumpPacket decode(byte[] packetBytes) {
    // The compression is found from the body's first bytes, and this path does no packet size
    // check, unlike the overload that takes a strategy.
    return decode(Header.getHeaderBytes(packetBytes), Header.getBodyBytes(packetBytes));
  }

  @Override
  public JumpPacket decode(byte[] packetBytes, CompressStrategy strategy) {
    // The size stored in the header must equal the total length less 13, so a 113-byte array
    // passes only if the header says 100. A bad header returns null here, and a mismatch throws.
    OpCode opCode = validatePacket(packetBytes, packetBytes.length - 13);
    return opCode == null ? null : decodePacket(opCode, Header.getBodyBytes(packetBytes), strategy);
  }

  /**
   * 解码方法
   *
   * @param headerBytes
   * @param body
   * @param strategy
   * @return
   */
  @Override
  public JumpPacket decode(byte[] headerBytes, byte[] body, CompressStrategy strategy) {
    // If no OpCode can be read from the header, null is returned and the body is never looked at.
    OpCode opCode = Header.getOpcodeFromPacket(headerBytes);
    return opCode == null ? null : decodePacket(opCode, body, strategy);
  }

  private JumpPacket decodePacket(OpCode opCode, byte[] body, CompressStrategy strategy) {

    String bodyPlainText = null;
    // A null or empty body skips decompression, so the deserializer receives null text.
    if (body != null && body.length != 0) {
      // An explicit none is not taken at its word: a body that doesn't start with '{' is detected
      // again, so a zip body labelled none still decompresses. Zip and gzip strategies are used as
      // given.
      if (strategy == null || CompressStrategy.none.equals(strategy)) {
        // 如果第一个字符是{，其压缩算法必然是none
        if (body[0] == none_compress_header) {
          // 如果是none，不需要解压，直接解码即可
          return decode(opCode, new String(body, Charset.forName("UTF-8")));
        }
        // This throws IllegalArgumentException if the body matches neither signature.
        strategy = judgeCompressStrategyByBody(body);
      }

      bodyPlainText = compressManager.deCompress(strategy, body);
    }

    return decode(opCode, bodyPlainText);
  }

  // 根据body的首字节判定压缩策略
  @Override
  public JumpPacket decode(byte[] headerBytes, byte[] body) {
    // Starting from none means a null body, an empty body or one opening with '{' is read as plain
    // text by decodePacket.
    CompressStrategy strategy = CompressStrategy.none;
    if (body != null && body.length > 0) {
      if (body[0] != none_compress_header) {
        strategy = judgeCompressStrategyByBody(body);
      }
    }
    return decode(headerBytes, body, strategy);
  }

  @Override
  public String decodeBody(byte[] packetBytes) {
    String bodyPlainText = null;
    // Either a full packet or a bare body is accepted, and a recognised header is stripped first.
    // No OpCode is needed here, so only the text comes back.
    if (Header.isJumpHeader(packetBytes)) {
      packetBytes = Header.getBodyBytes(packetBytes);
    }
    // An empty body yields null rather than an empty string.
    if (packetBytes.length == 0) {
      bodyPlainText = null;
    } else {
      CompressStrategy strategy = judgeCompressStrategyByBody(packetBytes);
      bodyPlainText = compressManager.deCompress(strategy, packetBytes);
    }
    return bodyPlainText;
  }

  /**
   * 根据body的起始字节判断压缩方式
   *
   * @param body
   *          请求内容
   * @return CompressStrategy 压缩策略
   */
  private CompressStrategy judgeCompressStrategyByBody(byte[] body) {
    CompressStrategy strategy;
    // The three prefixes differ in their first byte, so at most one can match. Any other start
    // throws, and the whole body is printed in the message.
    if (body[0] == none_compress_header) {
      strategy = CompressStrategy.none;
    } else if (BytesUtil.arrayPartEquals(body, zip_header, zip_header.length)) {
      strategy = CompressStrategy.zip;
    } else if (BytesUtil.arrayPartEquals(body, gzip_header, gzip_header.length)) {
      strategy = CompressStrategy.gzip;
    } else {
      throw new IllegalArgumentException(
          "invalid body bytes, none suitable compress strategy found with bytes " + Arrays.toString(body));
    }
    return strategy;
  }

  /**
   * The argument is the whole packet, header included. It returns the OpCode when the header is
   * readable and its size field equals len. An unreadable header is logged and gives null, and a
   * size mismatch throws IllegalArgumentException.
   */
  private OpCode validatePacket(byte[] body, int len) {
    OpCode opCode = Header.getOpcodeFromPacket(body);
    if (opCode == null) {
      String errorMsg = "invalid packet header " + Arrays.toString(body);
      // Body bytes are added to the log text only for arrays longer than 13 bytes, and they are
      // decoded with the platform's default charset.
      if (body.length > 13) {
        errorMsg += " with body: " + new String(Header.getBodyBytes(body));
      }
      logger.error(errorMsg);
      return null;
    } else {
      int size = Header.getPacketSize(body);
      if (size != len) {
        throw new IllegalArgumentException("invalid packet, packet size is " + len + " we assume should be " + size
            + ",  maybe broken.");
      }
    }
    return opCode;
  }

  /**
   * The deserializer for the OpCode comes from the DeserializerManager singleton. A null type, or
   * a type with no deserializer, gives null. Subclasses may override this to change how body text
   * becomes a packet.
   */
  protected JumpPacket decode(OpCode type, String body) {
    JumpPacket packet = null;
    if (type != null) {
      @SuppressWarnings("unchecked")
      Deserializer<JumpPacket> deserializer = (Deserializer<JumpPacket>) DeserializerManager.getInstance()
          .getDeserializer(type);
      if (deserializer != null) {
        packet = deserializer.deserialize(body);
      }
    }

    return packet;
  }

  @Override
  public PacketList decode(String packetsJson) {
    // Each opcode arrives Base64-encoded and is turned back into header bytes. Body strings are
    // handed to the deserializer as text, with no decompression step.
    PacketEntities packetEntities = JSON.parseObject(packetsJson, PacketEntities.class);
    PacketList packetList = new PacketList();
    packetList.setVersion(packetEntities.getVersion());
    packetList.setCount(packetEntities.getCount());
    packetList.setSize(packetEntities.getSize());
    packetList.setStart(packetEntities.getStart());
    if (packetEntities.getPackets() != null && packetEntities.getPackets().size() != 0) {
      for (PacketEntity entity : packetEntities.getPackets()) {
        byte[] headerBytes = null;
        // An entry whose opcode can't be Base64-decoded is logged and skipped, so one bad entry
        // doesn't stop the rest of the list.
        try {
          headerBytes = Base64.decode(entity.getOpcode());
        } catch (UnsupportedEncodingException e) {
          logger.error(e.getClass().getName() + " when decode json of packet list", e);
          continue;
        }
        OpCode opCode = OpCode.fromBytes(headerBytes);
        if (opCode != null) {
          // A deserializer failure is logged for that entry and the loop moves on, so the list may
          // hold fewer packets than there were entries.
          try {
            packetList.addPackets(decode(opCode, entity.getBody()));
          } catch (Exception e) {
            logger.error(e.getClass().getName() + " when decode json of packet list", e);
          }
        } else {
          logger.warn("unsupport jump packet with header bytes: " + Arrays.toString(headerBytes));
        }
      }

    }
    return packetList;
  }
}
