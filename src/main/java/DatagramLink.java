/*
 * Runs a datagram link for a game session. The constructor opens a DatagramConnection, sizes one
 * reusable Datagram, and creates a send queue and a PacketReceiver that gets this object as its
 * callback. sendPacket frames reliable messages (type byte, sequence, payload) and queues them,
 * and resendFirst retransmits the head of the queue at most every 700 ms. Hello, end and ack
 * messages bypass the queue and are sent at once. onReceive dispatches incoming datagrams on their
 * first byte, updating Cache and the current level's board. The static accessors at the end expose
 * the running flag, connection, queue and sequence fields to other classes in the package.
 */
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;

public class DatagramLink implements Callback {

   /**
    * Bit flags set when construction fails: 1 connection, 2 datagram, 4 buffer, 8 queue, 16
    * receiver, and 32 for any failure. The field is static, so it is shared by all instances and
    * is never cleared in this class.
    */
   public static int errorFlags = 0;
   private boolean running = true;
   private DatagramConnection connection = null;
   private PacketReceiver receiver;
   /**
    * The static initializer runs before any instance field initializer, so the string table is
    * already filled when this entry is read.
    */
   private String host = strings[32];
   private int port = 7001;
   private String url = "";
   /**
    * Holds framed packets that are waiting for delivery. It is null before construction succeeds
    * and after close, and close uses that null as its already-closed check.
    */
   private Vector queue = null;
   /**
    * Every send builder shares this scratch buffer and resets it first, so bytes from an earlier
    * message never carry into the next one.
    */
   private ByteArrayOutputStream buffer;
   /**
    * One datagram is reused for every send, and its data is replaced just before each
    * connection.send.
    */
   private Datagram datagram = null;
   /**
    * Next sequence number stamped by sendPacket; sendHello resets it to 0.
    */
   private int sequence = 0;
   /**
    * Sequence of the packet last resent by resendFirst; -1 means none yet. Other classes can also
    * change it through setAckSeq.
    */
   private int ackSeq = -1;
   /**
    * This class only resets this value; other code reads and writes it through getPendingSeq and
    * setPendingSeq.
    */
   private int pendingSeq = -1;
   private long lastSendTime = 0L;
   /**
    * Static, so once the constructor shrinks it to fit a connection, the smaller limit stays for
    * later instances.
    */
   public static int maxPacketSize = 1000;
   private static final String[] strings;


   static {
      // Fixed table of 33 strings, read by index throughout the class; for example, entry 31
      // starts the URL and entry 32 is the default host.
      String[] table = new String[33];

      for(int index = 0; index < table.length; ++index) {
         // each entry is decoded by XOR with a repeating five-value key
         char[] chars = "".toCharArray();

         for(int position = 0; position < chars.length; ++position) {
            int key;
            switch(position % 5) {
            case 0:
               key = 53;
               break;
            case 1:
               key = 12;
               break;
            case 2:
               key = 91;
               break;
            case 3:
               key = 66;
               break;
            default:
               key = 1;
               break;
            }

            chars[position] = (char)(chars[position] ^ key);
         }

         // Interning makes identical entries share one String instance.
         table[index] = (new String(chars)).intern();
      }

      strings = table;
   }

   public DatagramLink() {
      // Builds the URL from the table prefix, the host and the port, with the port (7001 by
      // default) appended last.
      this.url = new StringBuffer().append(strings[31]).append(this.host).append("").append(this.port).toString();

      try {
         this.connection = (DatagramConnection)Connector.open(this.url);
         // Keeps packets below the connection's limit: a maximum length of 512 gives 511, while
         // any maximum above 1000 leaves 1000 unchanged.
         if(maxPacketSize >= this.connection.getMaximumLength()) {
            maxPacketSize = this.connection.getMaximumLength() - 1;
         }

         this.datagram = this.connection.newDatagram(maxPacketSize);
         this.buffer = new ByteArrayOutputStream();
         this.queue = new Vector();
         this.receiver = new PacketReceiver(this);
         this.running = true;
      } catch (Throwable error) {
         // Fields are assigned in order, so the null checks show how far setup got. If
         // Connector.open throws, every field is still null and errorFlags becomes 1|2|4|8|16|32 =
         // 63. The running flag stays true either way.
         if(this.connection == null) {
            errorFlags |= 1;
         }

         if(this.datagram == null) {
            errorFlags |= 2;
         }

         if(this.buffer == null) {
            errorFlags |= 4;
         }

         if(this.queue == null) {
            errorFlags |= 8;
         }

         if(this.receiver == null) {
            errorFlags |= 16;
         }

         MathUtil.debugLog(strings[30]);
         errorFlags |= 32;
      }

   }

   public void start() {
      // Needs a successful constructor; if construction failed, receiver is null and this throws
      // NullPointerException.
      this.receiver.start();
   }

   public void stop() {
      // Only clears the flag that isRunning reports; the connection stays open until close.
      this.running = false;
   }

   void close() {
      // A null queue means close already ran or the constructor failed before creating it, so a
      // repeated call does nothing.
      if(this.queue == null) {
         return;
      }

      this.running = false;
      try {
         // The end message goes out before the connection closes, because sending needs the open
         // connection. The first exception skips every later step and is swallowed.
         this.sendEnd();
         this.buffer.close();
         this.datagram.reset();
         this.queue.removeAllElements();
         this.queue = null;
         this.connection.close();
      } catch (Exception error) {
         ;
      }

   }

   /**
    * Frame layout is the type byte, then the sequence (read back from bytes 1 to 4 by readSeq),
    * then the payload. The packet is only queued here; resendFirst does the sending. If enqueue
    * swallows a failure, the sequence still advances. A failure while building the frame returns
    * false and leaves the sequence unchanged.
    */
   public boolean sendPacket(byte[] payload, byte type) {
      try {
         this.buffer.reset();
         this.buffer.write(type);
         this.buffer.write(toBytes(this.sequence));
         this.buffer.write(payload);
         this.enqueue(this.buffer.toByteArray());
         ++this.sequence;
         return true;
      } catch (Exception error) {
         return false;
      }
   }

   /**
    * Failures, such as a null queue after close, are swallowed, so the packet is dropped silently.
    */
   public void enqueue(byte[] packet) {
      try {
         this.queue.addElement(packet);
      } catch (Exception error) {
         ;
      }

   }

   /**
    * Sends immediately with no queueing and no retry; errors are only printed.
    */
   public void sendRaw(byte[] packet) {
      try {
         this.datagram.setData(packet, 0, packet.length);
         this.connection.send(this.datagram);
      } catch (Exception error) {
         error.printStackTrace();
      }

   }

   /**
    * An ack is type byte 2 followed by the acknowledged sequence. It is sent directly, not queued,
    * and buffer.size() equals the length of the copied array.
    */
   public void sendAck(int seq) {
      try {
         this.buffer.reset();
         this.buffer.write(2);
         this.buffer.write(toBytes(seq));
         this.datagram.setData(this.buffer.toByteArray(), 0, this.buffer.size());
         this.connection.send(this.datagram);
      } catch (Exception error) {
         error.printStackTrace();
      }

   }

   public void resendFirst() {
      long elapsed = System.currentTimeMillis() - this.lastSendTime;
      boolean skip;
      // Throttle: with the last attempt at 1000 ms, a call at 1500 (elapsed 500) does nothing,
      // while a call at 1700 proceeds.
      if(elapsed < 700L) {
         skip = true;
      } else {
         skip = false;
      }

      if(!skip) {
         // The timestamp is updated before the empty check, so the 700 ms window restarts even
         // when nothing is sent.
         this.lastSendTime = System.currentTimeMillis();
         skip = this.queue.isEmpty();
      }

      if(!skip) {
         byte[] packet = null;

         try {
            // Only the head is sent and it is not removed here, so it is resent every 700 ms until
            // something removes it from the queue.
            packet = (byte[]) this.queue.elementAt(0);
            this.datagram.setData(packet, 0, packet.length);
            this.connection.send(this.datagram);
            // readSeq returns -1 for a packet shorter than five bytes.
            this.ackSeq = readSeq(packet);
         } catch (Exception error) {
            error.printStackTrace();
         }
      }

   }

   public void sendHello() {
      // Resets all sequence state so the new session numbers its reliable packets from 0.
      this.sequence = 0;
      this.ackSeq = -1;
      this.pendingSeq = -1;
      this.lastSendTime = 0L;

      try {
         this.buffer.reset();
         this.buffer.write(3);
         // The name is the application property followed by the version text, two bytes per char.
         // If that text is empty, encodeString returns null and no hello is sent.
         byte[] nameBytes = encodeString((new StringBuffer()).append(Midlet.instance.getAppProperty(strings[3])).append("").append(Cache.versionText).toString(), true);
         if(nameBytes == null) {
            return;
         }

         // Field order: gameData[2], name length, name, dayIndex, gameData[1], gameData[0],
         // property flag, gameData[7], pointer flag, then up to two length-prefixed strings. A
         // reader must parse in exactly this order.
         this.buffer.write(toBytes(Cache.gameData[2]));
         this.buffer.write(toBytes(nameBytes.length));
         this.buffer.write(nameBytes);
         this.buffer.write(toBytes(Cache.dayIndex));
         this.buffer.write(toBytes(Cache.gameData[1]));
         this.buffer.write(toBytes(Cache.gameData[0]));
         // The length test short-circuits, so System.getProperty is called only when the key entry
         // is non-empty.
         boolean propertyMatches = strings[2].length() > 0 && System.getProperty(strings[2]).startsWith(strings[1]);
         this.buffer.write(toBytes(propertyMatches ? 1 : 0));
         this.buffer.write(toBytes(Cache.gameData[7]));
         this.buffer.write(toBytes(GameCanvas.pointerEvents ? 1 : 0));
         byte[] extraBytes = encodeString(LicenseManager.productName, true);
         // A trailing string is written only when it is non-null and non-empty; otherwise nothing
         // marks its absence.
         if(extraBytes != null) {
            this.buffer.write(toBytes(extraBytes.length));
            this.buffer.write(extraBytes);
         }

         extraBytes = encodeString(LicenseManager.extraInfo, true);
         if(extraBytes != null) {
            this.buffer.write(toBytes(extraBytes.length));
            this.buffer.write(extraBytes);
         }

         MathUtil.debugLog((new StringBuffer()).append(strings[0]).append(this.buffer.size()).toString());
         // Sent raw, so a lost hello is not retried.
         this.sendRaw(this.buffer.toByteArray());
      } catch (Exception error) {
         error.printStackTrace();
      }

   }

   public void sendEnd() {
      try {
         this.buffer.reset();
         // The end message is a single type-7 byte, sent once.
         this.buffer.write(7);
         this.sendRaw(this.buffer.toByteArray());
      } catch (Exception error) {
         ;
      }

   }

   /**
    * The first byte selects the handler. Most message types keep bytes 1 to 4 as a header and
    * place their four-byte integer fields from offset 5 onward.
    */
   public void onReceive(Datagram packet) {
      byte[] data = packet.getData();
      if(data != null && data.length > 0) {
         // The last received type is recorded before the length checks, so a message rejected
         // later still updates Cache.lastValue.
         Cache.lastValue = data[0];
         GameField board;
         int index;
         int value;
         switch(data[0]) {
         case 28:
            // Done once: when gameData[0] exceeds 1 and gameData[10] is still 0, gameData[10] is
            // set to gameData[1] plus a random value between 1 and 3 and saved. Processing then
            // continues with the type-20 message handling.
            if(Cache.gameData[0] > 1 && Cache.gameData[10] == 0) {
               Cache.gameData[10] = Cache.gameData[1] + MathUtil.randomInRange(1, 3);
               Cache.saveGameData();
            }
            // falls through
         case 20:
            if(data.length < 5) {
               return;
            }

            // Bytes 1 to 4 give the text length in bytes, and the text starts at offset 5 with two
            // bytes per char. An invalid or odd length yields "", but the state still changes to
            // 210.
            String message = decodeString(data, 5, toInt(data[1], data[2], data[3], data[4]), true);
            Cache.linkMessage = message;
            Cache.state = 210;
            MathUtil.debugLog((new StringBuffer()).append(strings[22]).append(message).toString());
            return;
         case 21:
            MathUtil.debugLog(strings[8]);
            return;
         case 22:
            if(data.length < 9) {
               return;
            }

            int nameLength = toInt(data[1], data[2], data[3], data[4]);
            // Needs 5 header bytes, the name and 4 value bytes. For example, a 12-byte packet
            // allows nameLength up to 3, and with nameLength 3 the value is read from bytes 8 to
            // 11.
            if(nameLength < 0 || nameLength > data.length - 9) {
               return;
            }

            String name = decodeString(data, 5, nameLength, true);
            int offset = 5 + nameLength;
            value = toInt(data[offset], data[offset + 1], data[offset + 2], data[offset + 3]);
            MathUtil.debugLog((new StringBuffer()).append(strings[14]).append(name).append(strings[12]).append(value).toString());
            return;
         case 23:
            MathUtil.debugLog(strings[16]);
            // stripHeader returns null below six bytes, so payload[0] always exists here. Subtypes
            // 0 to 6 are logged and any other subtype is ignored.
            byte[] payload = stripHeader(data);
            if(payload == null) {
               return;
            }

            switch(payload[0]) {
            case 0:
               MathUtil.debugLog(strings[7]);
               break;
            case 1:
               MathUtil.debugLog(strings[9]);
               break;
            case 2:
               MathUtil.debugLog(strings[11]);
               break;
            case 3:
               MathUtil.debugLog(strings[29]);
               break;
            case 4:
               MathUtil.debugLog(strings[10]);
               break;
            case 5:
               MathUtil.debugLog(strings[17]);
               break;
            case 6:
               MathUtil.debugLog(strings[24]);
               break;
            }

            return;
         case 24:
            MathUtil.debugLog(strings[23]);
            return;
         case 25:
            MathUtil.debugLog(strings[13]);
            return;
         case 26:
            MathUtil.debugLog(strings[4]);
            return;
         case 27:
            MathUtil.debugLog((new StringBuffer()).append(strings[20]).append("").toString());
            return;
         case 60:
            return;
         case 80:
            // State 1 is left alone; any other state is switched to 1010.
            if(Cache.state == 1) {
               return;
            }

            Cache.state = 1010;
            MathUtil.debugLog(strings[21]);
            return;
         case 83:
            int length = data.length;
            // Copies the whole datagram into Cache.buffer and pauses only while the cache buffer
            // is empty. A second message arriving before that buffer is cleared is only logged.
            if(Cache.buffer == null) {
               Cache.buffer = new byte[length];

               for(int position = 0; position < length; ++position) {
                  Cache.buffer[position] = data[position];
               }

               Cache.paused = true;
               MathUtil.debugLog(new StringBuffer().append(strings[28]).append(length).toString());
            } else {
               MathUtil.debugLog(strings[19]);
            }

            return;
         case 84:
            if(Cache.level == null) {
               return;
            }

            board = Cache.level.board;
            // Five integers at offsets 5, 9, 13, 17 and 21 end at byte 24, hence the 25-byte
            // minimum.
            if(data.length < 25) {
               return;
            }

            index = toInt(data[5], data[6], data[7], data[8]);
            int col = toInt(data[9], data[10], data[11], data[12]);
            int row = toInt(data[13], data[14], data[15], data[16]);
            int owner = toInt(data[17], data[18], data[19], data[20]);
            value = toInt(data[21], data[22], data[23], data[24]);
            board.schedule(index, col, row, owner, value);
            MathUtil.debugLog(new StringBuffer().append(strings[5]).append(index).append("").append(owner).append(strings[15]).append(value).append(strings[25]).append(board.tick).append("").toString());
            return;
         case 85:
            if(Cache.level == null) {
               return;
            }

            board = Cache.level.board;
            // Two integers at offsets 5 and 9 end at byte 12. The health upgrade is applied to the
            // board first, then reported to the level with type 85.
            if(data.length < 13) {
               return;
            }

            index = toInt(data[5], data[6], data[7], data[8]);
            value = toInt(data[9], data[10], data[11], data[12]);
            board.upgradeCreepHealth(index, value);
            Cache.level.dispatchKey(index, 85, value);
            return;
         case 86:
            if(Cache.level == null) {
               return;
            }

            board = Cache.level.board;
            if(data.length < 13) {
               return;
            }

            index = toInt(data[5], data[6], data[7], data[8]);
            value = toInt(data[9], data[10], data[11], data[12]);
            // Same layout as type 85, but applies a shield upgrade and reports type 86.
            board.upgradeCreepShield(index, value);
            Cache.level.dispatchKey(index, 86, value);
            return;
         case 87:
         case 89:
         case 90:
            if(Cache.level == null) {
               return;
            }

            board = Cache.level.board;
            if(data.length < 9) {
               return;
            }

            index = toInt(data[5], data[6], data[7], data[8]);
            // Out-of-range unit indexes are dropped before any upgrade. Type 89 upgrades reach, 90
            // upgrades speed and 87 upgrades damage.
            if(index < 0 || index >= board.units.pieces.length) {
               return;
            }

            if(data[0] == 89) {
               board.tryUpgradeReach(index);
            } else if(data[0] == 90) {
               board.tryUpgradeSpeed(index);
            } else {
               board.tryUpgradeDamage(index);
            }
            MathUtil.debugLog(strings[6]);
            return;
         case 88:
            if(Cache.level == null) {
               return;
            }

            board = Cache.level.board;
            // 5 header bytes plus 11 integers of 4 bytes make 49: the index at 5, five choices
            // from 9 to 28 and five limits from 29 to 48.
            if(data.length < 49) {
               return;
            }

            index = toInt(data[5], data[6], data[7], data[8]);
            int[] choices = new int[]{toInt(data[9], data[10], data[11], data[12]), toInt(data[13], data[14], data[15], data[16]), toInt(data[17], data[18], data[19], data[20]), toInt(data[21], data[22], data[23], data[24]), toInt(data[25], data[26], data[27], data[28])};
            int[] limits = new int[]{toInt(data[29], data[30], data[31], data[32]), toInt(data[33], data[34], data[35], data[36]), toInt(data[37], data[38], data[39], data[40]), toInt(data[41], data[42], data[43], data[44]), toInt(data[45], data[46], data[47], data[48])};
            MathUtil.debugLog(strings[18]);
            board.loadBalance(index, choices, limits);
            return;
         default:
            // Any type without a case lands here; type 60 has a case and is ignored without
            // logging.
            MathUtil.debugLog(strings[27]);
         }
      }

   }

   public static byte[] toBytes(int value) {
      return MathUtil.intToBytes(value);
   }

   public static int toInt(byte b0, byte b1, byte b2, byte b3) {
      return MathUtil.bytesToInt(b0, b1, b2, b3);
   }

   /**
    * Returns true only for types 0, 1, 3, 20, 21, 22, 27 and 28; every other value, including the
    * listed ones, falls through to false.
    */
   public static boolean isKnownType(byte type) {
      switch(type) {
      case 0:
      case 1:
      case 3:
      case 20:
      case 21:
      case 22:
      case 27:
      case 28:
         return true;
      case 2:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 23:
      case 24:
      case 25:
      case 26:
      default:
         return false;
      }
   }

   /**
    * Drops the five-byte header, so an 8-byte packet gives a 3-byte payload copied from indexes 5
    * to 7. Anything below six bytes returns null rather than an empty array.
    */
   public static byte[] stripHeader(byte[] packet) {
      if(packet.length < 6) {
         return null;
      } else {
         byte[] payload = new byte[packet.length - 5];

         for(int position = 5; position < packet.length; ++position) {
            payload[position - 5] = packet[position];
         }

         return payload;
      }
   }

   public static int readSeq(byte[] packet) {
      // Reads the sequence from bytes 1 to 4, returning -1 for null or for packets shorter than
      // five bytes.
      return packet == null?-1:(packet.length >= 5?toInt(packet[1], packet[2], packet[3], packet[4]):-1);
   }

   public static String decodeString(byte[] data, int offset, int length, boolean wide) {
      if(data != null && offset >= 0 && length > 0 && offset + length <= data.length && (!wide || length % 2 == 0)) {
         StringBuffer text = new StringBuffer();

         for(int position = 0; position < length; ++position) {
            char ch;
            if(wide) {
               ch = (char)(((data[offset + position] & 255) << 8) + (data[offset + position + 1] & 255));
               ++position;
            } else {
               ch = (char)data[offset + position];
            }

            text.append(ch);
         }

         return text.toString();
      } else {
         return "";
      }
   }

   public static byte[] encodeString(String text, boolean wide) {
      if(text != null && !text.equals("")) {
         byte[] bytes = null;

         try {
            if(!wide) {
               // Narrow mode uses the platform default charset rather than one byte per char.
               return text.getBytes();
            }

            // Wide mode writes two bytes per char, high byte first, which is the inverse of
            // decodeString's wide mode.
            bytes = new byte[text.length() * 2];
            int offset = 0;
            int index = 0;

            while(index < text.length()) {
               if(offset >= bytes.length) {
                  break;
               }

               int ch = text.charAt(index);
               bytes[offset++] = (byte)((ch & '\uff00') >> 8);
               bytes[offset++] = (byte)(ch & 255);
               ++index;
            }
         } catch (Exception error) {
            error.printStackTrace();
         }

         return bytes;
      } else {
         return null;
      }
   }

   /**
    * These static accessors let other classes in the package reach private state; the setters
    * return the value just stored.
    */
   static boolean isRunning(DatagramLink link) {
      return link.running;
   }

   static DatagramConnection getConnection(DatagramLink link) {
      return link.connection;
   }

   static int getAckSeq(DatagramLink link) {
      return link.ackSeq;
   }

   static Vector getQueue(DatagramLink link) {
      return link.queue;
   }

   static int setAckSeq(DatagramLink link, int ackSeq) {
      link.ackSeq = ackSeq;
      return link.ackSeq;
   }

   static int getPendingSeq(DatagramLink link) {
      return link.pendingSeq;
   }

   static int setPendingSeq(DatagramLink link, int pendingSeq) {
      link.pendingSeq = pendingSeq;
      return link.pendingSeq;
   }

   /**
    * Delegates to the package-private close, so it has the same no-op behaviour when the queue is
    * already null.
    */
   static void closeLink(DatagramLink link) {
      link.close();
   }
}
