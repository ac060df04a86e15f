package app.sms;

import game.stage.GameController;

/** For the tests alone: an SMS gateway that takes every order as sent and paid. */
public final class PaidSender extends SmsSender {
    public PaidSender(GameController owner) {
        super(owner);
    }

    protected boolean send(String number, String text) {
        return true;
    }
}
