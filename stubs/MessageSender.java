/**
 * Stand-in for the handset's SMS billing service. It sends nothing and answers unpaid: isSent()
 * is false after every send, unless a test's own call to confirmSends(true) makes it confirm.
 */
public class MessageSender {

    private static MessageSender instance;
    private static boolean confirming = false;
    private boolean sent = false;

    public static synchronized MessageSender getInstance() {
        if (instance == null) {
            instance = new MessageSender();
        }
        return instance;
    }

    public void send(String number, String text) {
        sent = confirming;
    }

    public boolean isSent() {
        return sent;
    }

    /**
     * For tests only: makes later sends confirm (true) or answer unpaid again (false).
     */
    static void confirmSends(boolean confirm) {
        confirming = confirm;
    }
}
