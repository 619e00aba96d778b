/*
 * Feeds hand-made server datagrams straight to a DatagramLink and checks their effect on the
 * match. It also checks that leaving the network game stops its receiver thread and clears
 * Cache.netLink.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.io.Connector;
import javax.microedition.io.DatagramConnection;
import org.junit.Test;

public class NetworkGameTest {
    /** A sequenced server packet: type, sequence number, then big-endian ints. */
    private static byte[] packet(int type, int... ints) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(type);
        // The sequence number is always 0 here.
        out.writeInt(0);
        for (int value : ints) {
            out.writeInt(value);
        }
        return bytes.toByteArray();
    }

    private static void receive(DatagramLink link, byte[] data) throws Exception {
        // The local port serves only to make a Datagram; onReceive is called directly, so nothing
        // goes over a network.
        DatagramConnection local = (DatagramConnection) Connector.open("datagram://:17001");
        link.onReceive(local.newDatagram(data, data.length));
        local.close();
    }

    @Test
    public void serverPacketsDriveAMatch() throws Exception {
        Phone.toMainMenu();
        Cache.state = 205;
        Connection match = new Connection("", 1);
        GameField field = Fields.corridor(match.board);
        Cache.level = match;
        DatagramLink link = new DatagramLink();

        // Type 84 schedules a build (kind 12, column 8, the row above the road, side 1) five ticks
        // ahead, so the tile stays empty until the field has ticked past that point.
        receive(link, packet(84, 12, 8, Fields.ROAD - 1, 1, field.tick + 5));
        assertEquals(-1, field.getBlock(8, Fields.ROAD - 1));
        for (int i = 0; i < 6; i++) {
            field.update();
        }
        int mortar = field.getBlock(8, Fields.ROAD - 1);
        assertTrue(mortar >= 0);
        Config tower = field.units.pieces[mortar];
        field.gold[1] = 100000;

        int damage = tower.damage;
        int reach = tower.reach;
        int reload = tower.cooldownTime;
        // Three upgrade packets: damage doubles, reach grows by one and cooldownTime drops.
        receive(link, packet(87, mortar));
        receive(link, packet(89, mortar));
        receive(link, packet(90, mortar));
        assertEquals(damage * 2, tower.damage);
        assertEquals(reach + 1, tower.reach);
        assertTrue(tower.cooldownTime < reload);

        // Type 80 starts the match (state 1010), which the loop then moves to state 1.
        receive(link, packet(80));
        assertEquals(1010, Cache.state);
        Phone.waitFor(1);

        byte[] text = "hi".getBytes("UTF-16BE");
        byte[] message = new byte[5 + text.length];
        // Type 20 carries text: byte 4 holds its length in bytes, 4 for hi in UTF-16BE, and the
        // text starts at byte 5.
        message[0] = 20;
        message[4] = (byte) text.length;
        System.arraycopy(text, 0, message, 5, text.length);
        receive(link, message);
        assertEquals("hi", Cache.linkMessage);
        assertEquals(210, Cache.state);
    }

    @Test
    public void theNetworkGameFallsBackToTheMenuAndStopsItsReceiver() throws Exception {
        Phone.toMainMenu();
        Phone.key(Phone.FIRE);
        Phone.waitFor(102);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitFor(101);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertFalse(thread instanceof PacketReceiver && thread.isAlive());
        }
        assertEquals(null, Cache.netLink);
    }
}
