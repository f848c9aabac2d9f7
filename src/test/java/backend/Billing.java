package backend;

import java.util.Calendar;

/** Test code only: sets the paid states that the backend replacement itself never grants. */
public final class Billing {

    private Billing() {
    }

    /** A month of VIP and/or mail membership from today. */
    public static void setPaid(Backend backend, String userId, boolean vip, boolean mms) {
        synchronized (backend) {
            Backend.User u = backend.users.get(userId);
            u.vip = vip ? 1 : 0;
            u.mms = mms ? 1 : 0;
            Calendar day = Calendar.getInstance();
            u.paidFrom = String.format("%tF", day);
            day.add(Calendar.MONTH, 1);
            u.paidTo = String.format("%tF", day);
        }
    }

    public static void setCoins(Backend backend, String userId, double coins) {
        synchronized (backend) {
            backend.users.get(userId).coins = coins;
        }
    }
}
