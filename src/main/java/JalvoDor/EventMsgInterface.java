package JalvoDor;

/** A delivery transport that tells whether its message transport failed (MQ delivery). */
public interface EventMsgInterface {

   boolean getMessageTransportFailed();
}
