/*
 * Runs a daemon thread that pulls packets from a Jump over the given stream and hands each one to
 * listeners. startup refuses to start the thread unless at least one event listener is registered,
 * and the constructor registers one. For each packet, every event listener gets packetReceived
 * plus one callback chosen by packet type, then every registered packet listener whose accept
 * returns true gets the packet. The loop ends on an I/O exception or once shutdown has set done,
 * after which readerShutdown is sent to every event listener.
 */
package com.galnovex.uap.sns.protocol;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.StreamEndPacket;
import com.galnovex.uap.sns.protocol.packet.error.ErrorPacket;
import com.galnovex.uap.sns.protocol.packet.error.StreamErrorPacket;
import com.galnovex.uap.sns.protocol.parser.CompressStrategy;
import com.galnovex.uap.sns.protocol.util.logger.JumpLogger;
import com.galnovex.uap.sns.protocol.util.logger.JumpLoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JumpReader {

    private static final JumpLogger logger = JumpLoggerFactory.getLogger();

    /**
     * Copy-on-write lists, here and for packet listeners, let listeners be added while the reader
     * thread is iterating over them.
     */
    private List<JumpEventListener> eventListeners;

    private volatile List<JumpPacketListener> listeners;

    private Thread readerThread;

    private volatile boolean done = false;

    /**
     * Shared by all readers and incremented on each construction; it is used only to number the
     * thread names.
     */
    private static volatile int counter = 0;

    private Jump jump;

    public JumpReader(InputStream input, JumpEventListener listener) {
        this(input, listener, CompressStrategy.none);

    }

    public JumpReader(InputStream input, JumpEventListener listener, CompressStrategy strategy) {
        counter++;
        addEventListener(listener);
        jump = new Jump(input, strategy);
        // The thread passes itself so the loop can stop once it is no longer the thread held in
        // readerThread.
        readerThread = new Thread() {
            @Override
            public void run() {
                readPacket(this);
            }
        };
        readerThread.setName("Jump Packet Reader (" + counter + ")");
        readerThread.setDaemon(true);
    }

    public synchronized void startup() {
        if (eventListeners == null || eventListeners.isEmpty()) {
            throw new IllegalArgumentException(
                    "Jump packet Reader thread can not start when there is no valid event listener exists. ");
        }
        readerThread.start();
    }

    /**
     * Only sets the flag, so a read already blocked on the stream keeps waiting; the loop stops
     * after that read returns or fails.
     */
    public void shutdown() {
        done = true;
    }

    public synchronized void registerPacketListener(JumpPacketListener listener) {
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<JumpPacketListener>();
        }
        listeners.add(listener);
    }

    private void readPacket(Thread thread) {
        do {
            try {

                Jump.JumpPacketInfo packetInfo = jump.readPacketWithSize();
                JumpPacket packet = packetInfo.getPacket();
                if (packet != null) {
                    onPacketIn(packet, packetInfo.getSize());
                }

            } catch (IOException e) {
                // End of stream or an I/O failure is final, so the loop ends after reporting it.
                // Any other exception is reported and reading continues.
                broadcastExceptionEvent(e);
                break;
            } catch (Exception e) {

                broadcastExceptionEvent(e);

            }

        } while (!done && thread == readerThread);

        // When the loop ended without shutdown, for example after an I/O exception, threads
        // waiting on this reader's monitor are woken before the shutdown event is sent.
        if (!done) {
            synchronized (this) {
                notifyAll();
            }
        }

        broadcastReaderShutdownEvent();
    }

    private void broadcastReaderShutdownEvent() {
        if (eventListeners != null && !eventListeners.isEmpty()) {
            for (JumpEventListener listener : eventListeners) {
                listener.readerShutdown();
            }
        }

    }

    private void broadcastExceptionEvent(Throwable t) {
        if (eventListeners != null && !eventListeners.isEmpty()) {
            for (JumpEventListener listener : eventListeners) {
                listener.exceptionCaught(t);
            }
        }

    }

    /**
     * An exception thrown by an event listener is logged, and the next listener still runs. Packet
     * listeners are not guarded here, so an exception from one skips the rest for this packet and
     * reaches readPacket, which reports it as an exception event. Packet listeners are reached
     * only when at least one event listener exists.
     */
    private void onPacketIn(JumpPacket packet, int length) {

        if (eventListeners != null && !eventListeners.isEmpty()) {
            for (JumpEventListener listener : eventListeners) {
                try {
                    listener.packetReceived(packet, length);

                    // StreamErrorPacket is tested before ErrorPacket, so a stream error goes only
                    // to onStreamError and never to errorPacketReceived as well.
                    if (packet instanceof StreamErrorPacket) {
                        listener.onStreamError((StreamErrorPacket) packet);
                    } else if (packet instanceof ErrorPacket) {
                        listener.errorPacketReceived((ErrorPacket) packet);
                    } else if (packet instanceof StreamEndPacket) {
                        listener.streamEndPacketReveived();
                    }
                } catch (Exception e) {
                    logger.error("exception when dispatch jump event", e);
                }
            }
            if (listeners != null && !listeners.isEmpty()) {
                for (JumpPacketListener listener : listeners) {
                    if (listener.accept(packet)) {

                        listener.packetReceived(packet);

                    }
                }
            }
        } else {
            logger.error("no event listener found");
        }
    }

    public boolean isDone() {
        return done;
    }

    public synchronized void addEventListener(JumpEventListener listener) {
        if (eventListeners == null) {
            eventListeners = new CopyOnWriteArrayList<JumpEventListener>();
        }
        eventListeners.add(listener);
    }

}
