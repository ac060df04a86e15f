package app.sms;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import app.platform.PlatformBridge;
import game.stage.GameController;

/**
 * Sends an order as a text message through the Wireless Messaging API, off the paint thread,
 * and reports owner.onCommand(1) when it was sent or onCommand(-1) when it was not.
 */
public class SmsSender extends PlatformBridge implements Runnable {
    private final GameController owner;
    private String number;
    private String text;

    public SmsSender(GameController owner) {
        this.owner = owner;
    }

    public final void sendSms(String number, String text) {
        this.number = number;
        this.text = text;
        new Thread(this).start();
    }

    public final void run() {
        owner.onCommand(send(number, text) ? 1 : -1);
    }

    protected boolean send(String number, String text) {
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) Connector.open("sms://" + number);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
            return true;
        } catch (Throwable e) {
            return false;
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
