// Stand-in for the phone's messaging API (JSR-120), which no registry serves: only what SmsSender calls.
// No "sms" protocol is registered with the emulator, so opening one fails and a purchase stays unpaid.
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
