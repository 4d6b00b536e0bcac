package sms2;

import unnamed.Static;

/**
 * Stand-in for the premium-SMS billing client (the phone's SMS payment, which
 * is not available here). It sends nothing and answers unpaid: every
 * {@link #sendMessage(int)} returns false, unless a test's own call to
 * {@link #setPaid(boolean)} has set it to paid.
 */
public final class SmsSender {

    static {
        Static.regClass(18);
        cinitclone();
    }

    private static boolean paid;

    /**
     * Sends the premium message of the given price tier (1 for the 5,000 VND
     * offers, 0 for the 15,000 VND full version).
     *
     * @return whether the message was paid for
     */
    public static boolean sendMessage(int tier) {
        return paid;
    }

    /** Sets the answer of the stand-in; only tests call this. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void cinitclone() {
        paid = false;
    }

    public static void clears() {
        paid = false;
    }
}
