// Stand-in for the unserved billing service: it answers unpaid unless a test calls answerNextPaid().
package billing;

public class BillingClient {
    private static boolean nextPaid;

    public interface Listener {
        void onAnswer(boolean paid);
    }

    /** For tests only: the next purchase answers paid. */
    public static void answerNextPaid() {
        nextPaid = true;
    }

    public void purchase(String productId, String merchantId, Listener listener) {
        boolean paid = nextPaid;
        nextPaid = false;
        listener.onAnswer(paid);
    }
}
