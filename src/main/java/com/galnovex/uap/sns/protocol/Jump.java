/*
 * Reads framed packets from a byte stream, where each frame is a 13-byte header, checked by Header
 * and giving the body length, followed by that many body bytes. The header and body go to the
 * default decoder together with the compression strategy, which stays null when the one-argument
 * constructor is used. readPacketWithSize also reports the frame's length on the wire, and
 * JumpReader calls it from its reader thread.
 */
package com.galnovex.uap.sns.protocol;

import com.galnovex.uap.sns.protocol.packet.Header;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.parser.CompressStrategy;
import com.galnovex.uap.sns.protocol.parser.ParserFactory;
import com.galnovex.uap.sns.protocol.util.exception.InvalidJumpPacketException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class Jump {

    private static final int INITIAL_READ_BUFFER = 8192;

    private InputStream inputStream;

    private CompressStrategy strategy;

    public Jump(InputStream input) {
        if (input == null)
            throw new IllegalArgumentException("Invalid Input Stream with resource NULL");
        inputStream = input;
    }

    public Jump(InputStream input, CompressStrategy strategy) {
        if (input == null)
            throw new IllegalArgumentException("Invalid Input Stream with resource NULL");
        inputStream = input;
        this.strategy = strategy;
    }

    /**
     * On a bad header, up to 256 more bytes are read only to include them in the exception
     * message. The returned size also counts the header, so a 100-byte body reports 113.
     */
    JumpPacketInfo readPacketWithSize() throws IOException, InvalidJumpPacketException {
        // fixed-length packet header
        byte[] header = read(13);
        if (!Header.isJumpHeader(header)) {
            byte[] temp = new byte[256];
            int len = inputStream.read(temp);
            throw new InvalidJumpPacketException("Invalid bytes, read  " + len + " bytes, " + new String(header)
                    + new String(temp));
        }
        int size = Header.getPacketSize(header);
        if (size < 0) {
            throw new InvalidJumpPacketException("Invalid packet size " + size);
        }

        JumpPacket packet = null;

        // A zero-size frame is decoded from the header alone, since read(0) returns no buffer.
        if (size == 0) {
            packet = ParserFactory.getDefaultDecoder().decode(header, strategy);
        } else {
            byte[] sbody = read(size);
            packet = ParserFactory.getDefaultDecoder().decode(header, sbody, strategy);
        }
        size += 13;
        return new JumpPacketInfo(size, packet);
    }

    public JumpPacket readPacket() throws IOException, InvalidJumpPacketException {
        return readPacketWithSize().getPacket();
    }

    /**
     * Blocks until exactly n bytes have arrived, and raises EOFException if the stream ends first.
     * The buffer starts at min(n, 8192) and doubles whenever it is full, capped at n, so for n =
     * 20000 it grows from 8192 to 16384 to 20000.
     */
    public byte[] read(int n) throws IOException {
        if (n == 0)
            return null;
        if (n < 0)
            throw new IllegalArgumentException("Invalid read length " + n);
        // the buffer grows with the data actually received, up to n bytes
        byte[] b = new byte[Math.min(n, INITIAL_READ_BUFFER)];
        int off = 0;
        while (off < n) {
            if (off == b.length) {
                b = Arrays.copyOf(b, (int) Math.min((long) n, (long) b.length * 2));
            }
            int reminder = b.length - off;
            int count = inputStream.read(b, off, reminder);
            if (count < 0) {
                throw new EOFException();
            }
            off += count;
        }

        return b;
    }

    /**
     * Pairs a decoded packet with its full frame length; JumpReader skips the entry when the
     * packet is null.
     */
    class JumpPacketInfo {
        private int size;

        private JumpPacket packet;

        public JumpPacketInfo(int size, JumpPacket packet) {
            this.size = size;
            this.packet = packet;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public JumpPacket getPacket() {
            return packet;
        }

        public void setPacket(JumpPacket packet) {
            this.packet = packet;
        }

        @Override
        public String toString() {
            return "JumpPacketInfo [size=" + size + ", packet=" + packet + "]";
        }

    }
}
