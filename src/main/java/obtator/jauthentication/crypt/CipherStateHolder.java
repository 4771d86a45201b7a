/*
 * Keeps, per cipher id, the most recent inbound and outbound encrypted and signed packet, together
 * with a message count and the count at logon, so they can be written to the log. Packet setters
 * funnel into setLastMsg under the enum's lock; logStateAndReset, also locked, logs packets in hex
 * when dumping is enabled and no session keys exist, then empties the packet map either way. The
 * counters live in concurrent maps and are updated without the lock.
 */
package obtator.jauthentication.crypt;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jutils.HexFormatter;

public enum CipherStateHolder {

    INSTANCE; // Thread safe singleton.

    private enum MsgType {
        INBOUND_ENCRYPTED,
        INBOUND_SIGNED,
        OUTBOUND_ENCRYPTED,
        OUTBOUND_SIGNED
    }

    private final static Logger s_logger = LogManager.getLogger(CipherStateHolder.class);

    /**
     * Guarded by the enum's monitor, as only the synchronized setLastMsg and logStateAndReset
     * touch it; inner maps are LinkedHashMaps, so message types log in the order first stored.
     */
    private final Map<Integer, Map<CipherStateHolder.MsgType, CipherPacket>> m_lastMsgsPerCipher = new HashMap<>();
    /**
     * One count per cipher for both directions: inbound and outbound increments add to the same
     * entry.
     */
    private final Map<Integer, Integer> m_cipherIdToMsgCount = new ConcurrentHashMap<>();
    /**
     * Count at the time markLogonMsgIndex ran, or -1 if none was counted; logged after the slash,
     * so 12/5 means 12 messages counted, 5 of them at logon.
     */
    private final Map<Integer, Integer> m_cipherIdToLogonMsgIndex = new ConcurrentHashMap<>();

    /**
     * Volatile so a change from any thread is seen by the next dump.
     */
    private volatile boolean m_dumpEnabled = false;

    public void setDumpEnabled(boolean m_dumpEnabled) {
        this.m_dumpEnabled = m_dumpEnabled;
    }

    public void incrementInboundMsgCounter(int cipherId) {
        // merge starts a missing id at 1 and otherwise adds 1 atomically: absent, then 1, then 2.
        m_cipherIdToMsgCount.merge(cipherId, 1, Integer::sum);
    }

    public void incrementOutboundMsgCounter(int cipherId) {
        m_cipherIdToMsgCount.merge(cipherId, 1, Integer::sum);
    }

    public void markLogonMsgIndex(int cipherId) {
        m_cipherIdToLogonMsgIndex.put(cipherId, m_cipherIdToMsgCount.getOrDefault(cipherId, -1));
    }

    public void setLastInboundEncryptedMsg(int cipherId, byte[] msg, byte[] iv) {
        // The short overloads store the whole iv from offset 0 to its length, so iv must be
        // non-null.
        setLastInboundEncryptedMsg(cipherId, msg, iv, 0, iv.length);
    }

    public void setLastInboundEncryptedMsg(int cipherId, byte[] msg, byte[] iv, int size, int length) {
        setLastMsg(MsgType.INBOUND_ENCRYPTED, cipherId, msg, iv, size, length);
    }

    public void setLastInboundSignedMsg(int cipherId, byte[] msg, byte[] iv) {
        setLastInboundSignedMsg(cipherId, msg, iv, 0, iv.length);
    }

    public void setLastInboundSignedMsg(int cipherId, byte[] msg, byte[] iv, int offset, int length) {
        setLastMsg(MsgType.INBOUND_SIGNED, cipherId, msg, iv, offset, length);
    }

    public void setLastOutboundEncryptedMsg(int cipherId, byte[] msg, byte[] iv) {
        setLastOutboundEncryptedMsg(cipherId, msg, iv, 0, iv.length);
    }

    public void setLastOutboundEncryptedMsg(int cipherId, byte[] msg, byte[] iv, int offset, int length) {
        setLastMsg(MsgType.OUTBOUND_ENCRYPTED, cipherId, msg, iv, offset, length);
    }

    public void setLastOutboundSignedMsg(int cipherId, byte[] msg, byte[] iv) {
        setLastOutboundSignedMsg(cipherId, msg, iv, 0, iv.length);
    }

    public void setLastOutboundSignedMsg(int cipherId, byte[] msg, byte[] iv, int offset, int length) {
        setLastMsg(MsgType.OUTBOUND_SIGNED, cipherId, msg, iv, offset, length);
    }

    public synchronized void logStateAndReset() {
        // Nothing is logged once session keys exist or while dumping is off, yet the packet map is
        // cleared in every case.
        if (AuthResult.getSessionKeys() == null && m_dumpEnabled) {
            s_logger.info("==========================================");
            s_logger.info("Last signed/encrypted messages per cipher:");
            s_logger.info("==========================================");
            m_lastMsgsPerCipher.forEach((cipherId, msgs) -> {
                // Counts are looked up separately, so a cipher with stored packets but no count
                // prints null before the slash.
                s_logger.info("cipherId={},msgCount={}/{}",
                        cipherId,
                        m_cipherIdToMsgCount.get(cipherId),
                        m_cipherIdToLogonMsgIndex.getOrDefault(cipherId, -1));
                msgs.forEach((msgType, packet) -> s_logger.info("msgType={},timestamp={},iv=\n{}\nmsg=\n{}",
                        msgType,
                        packet.getTimestamp(),
                        HexFormatter.format(packet.getHeader()),
                        HexFormatter.format(packet.getPayload())));
            });
        }
        m_lastMsgsPerCipher.clear();
    }

    private synchronized void setLastMsg(MsgType msgType, int cipherId, byte[] msg, byte[] iv, int offset, int length) {
        m_lastMsgsPerCipher.compute(cipherId, (id, ignore) -> {
            final Map<CipherStateHolder.MsgType, CipherPacket> msgs;
            // Before session keys exist a missing entry gets a new LinkedHashMap and an existing
            // one is reused; afterwards the existing map is used as it is.
            if (AuthResult.getSessionKeys() == null) {
                if (ignore == null) {
                    msgs = new LinkedHashMap<>();
                } else {
                    msgs = ignore;
                }
            } else {
                msgs = ignore;
            }
            // Each type holds one packet, so a new message of the same type replaces the previous
            // one.
            msgs.put(msgType, new CipherPacket(iv, offset, length, msg));
            return msgs;
        });
    }
}
