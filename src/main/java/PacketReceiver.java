/*
 * Background thread that receives datagrams for a DatagramLink until the link stops running, then
 * closes it. Packets whose first byte passes isKnownType go straight to onReceive. All other
 * packets carry a sequence number and are checked against the host's pending and awaited-ack
 * numbers, which this thread updates through DatagramLink's static accessors. Only the next number
 * in order is delivered and acknowledged, repeats are acknowledged again but dropped, and packets
 * after a gap are dropped.
 */
import javax.microedition.io.Datagram;

class PacketReceiver extends Thread {

    private final DatagramLink host;
    private static final String logPrefix = decode("");

    PacketReceiver(final DatagramLink host) {
        this.host = host;
    }

    // XOR-masks the characters with a repeating five-value key
    private static String decode(final String masked) {
        final char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
	public void run() {
        Datagram dg = null;
        while (DatagramLink.isRunning(host)) {
            boolean isValid = true;
            try {
                // A fresh datagram of maxPacketSize is made on each pass, so a datagram already
                // handed to onReceive is not overwritten by the next receive.
                dg = DatagramLink.getConnection(host).newDatagram(DatagramLink.maxPacketSize);
                DatagramLink.getConnection(host).receive(dg);

                if (!DatagramLink.isKnownType(dg.getData()[0])) {
                    final int seq = DatagramLink.readSeq(dg.getData());
                    // -1 from readSeq marks a number that could not be read, and the packet is
                    // dropped.
                    if (seq == -1) {
                        isValid = false;
                    } else if (dg.getData()[0] == 2) {
                        // Type 2 acknowledges one of this link's own packets: if it matches the
                        // number being waited for, the head of the outgoing queue is removed and
                        // the wait is cleared; it is never delivered.
                        if (DatagramLink.getAckSeq(host) == seq) {
                            DatagramLink.getQueue(host).removeElementAt(0);
                            DatagramLink.setAckSeq(host, -1);
                        }
                        isValid = false;
                    } else if (seq <= DatagramLink.getPendingSeq(host)) { // known packet
                        // Numbers already accepted are acknowledged again but not delivered a
                        // second time.
                        host.sendAck(seq);
                        isValid = false;
                    } else if (seq > DatagramLink.getPendingSeq(host) + 1) {
                        isValid = false;
                    } else if (seq == DatagramLink.getPendingSeq(host) + 1) {
                        // With pending at 7, seq 8 is accepted and becomes the new pending value,
                        // while 9 or higher is dropped until 8 arrives.
                        DatagramLink.setPendingSeq(host, seq);
                        host.sendAck(seq);
                    }
                }
            } catch (final Exception e) { isValid = false; MathUtil.debugLog(logPrefix + e); }

            // Any exception, including a failed receive, marks the pass invalid; dg may then still
            // hold the previous packet, and this check keeps it from being delivered again.
            if (dg != null && isValid) {
                host.onReceive(dg);
            }
            Thread.yield();
        }
        // Reached only once isRunning returns false.
        DatagramLink.closeLink(host);
    }
}
