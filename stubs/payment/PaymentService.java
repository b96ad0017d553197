// Stand-in for the billing service (a payment provider's SDK): no money moves; it answers "not paid" unless test code switched it to paid.
package payment;

import android.content.Context;

import java.util.UUID;

/**
 * Takes one payment. The real service would show its own payment screen and answer later; this
 * stand-in answers at once, and always that nothing was paid. Test code alone may set
 * {@link #paidForTests}; every payment then answers paid with a newly generated transaction id.
 */
public final class PaymentService {

    /**
     * Only test code sets this to true.
     */
    public static boolean paidForTests = false;

    public interface PaymentListener {
        void onPaid(String transactionId);

        /**
         * The payment was cancelled or refused: nothing was paid.
         */
        void onNotPaid();
    }

    private PaymentService() {
    }

    /**
     * Asks for a payment of amount for what description names.
     */
    public static void pay(Context context, long amount, String description, PaymentListener listener) {
        if (paidForTests) {
            listener.onPaid("TX-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase());
        } else {
            listener.onNotPaid();
        }
    }
}
