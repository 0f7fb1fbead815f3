// Stand-in for the China Mobile MM SMS purchase SDK's result codes (mm.sms.purchasesdk.PurchaseCode).
package mm.sms.purchasesdk;

public class PurchaseCode {
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 102;
	public static final int ORDER_FAIL = 103;
}
