// Stand-in for the phone's messaging API (JSR-120), which no registry serves: only what SmsSender calls.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);
}
