/*
 * Routes in-game purchase requests from static entry points through an Android Handler to
 * Drateno4GameSmsPay, and keeps the resulting unlocks in static boolean flags that the game polls
 * through the getIsX getters. Each static Purchase method looks up this object via
 * Main.getInstance().yodo1local and posts a message whose what code picks the product.
 * handleMessage starts the payment, and the listener callbacks set flags, call saveData, and, for
 * requests carrying an item id, report the outcome to InAppPurchaseWrapper. saveData and readData
 * persist thirteen of the flags to a private file in a fixed order. Channel helpers read the
 * publish and pay channel names from Drateno4GameBasic to pick a channel id, a sound setting or an
 * exit flow.
 */
package com.drateno;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.hg.android.cocos2dx.hgext.InAppPurchaseWrapper;
import com.hg.android.cocos2dx.hgext.Main;
import com.drateno.sdk.game.Drateno4GameBasic;
import com.drateno.sdk.game.Drateno4GameSmsPay;
import com.drateno.sdk.game.Drateno4GameSmsPayListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Yodo1Local {
	/**
	 * Channel names compared against values from Drateno4GameBasic; five of them make up the group
	 * tested by isCommonGroup, while cmcc and telecom are checked on their own.
	 */
	private static final String publishName_sxsd = "sxsd";
	private static final String publishName_uc = "uc";
	private static final String publishName_cmcc = "cmcc";
	private static final String publishName_telecom = "telecom";
	private static final String publishName_91android = "91android";
	private static final String publishName_wdj = "wdj";
	private static final String publishName_js = "js";

	/**
	 * Message what codes handled by handler; each maps to one product id, and the build and space
	 * key codes also select which flag onSuccess sets.
	 */
	public static final int SMALL_PRESTIGE_PAYMENT = 1;
	public static final int BIG_PRESTIGE_PAYMENT = 2;
	public static final int DOUBLE_PRESTIGE_PAYMENT = 3;
	public static final int SHOVEL_PAYMENT = 4;
	public static final int FAST_FORWARD_PAYMENT = 5;
	public static final int DOUBLE_EXE_PAYMENT = 6;
	public static final int BUILD_VAULT_PAYMENT = 7;
	public static final int BUILD_CARPENTER_PAYMENT = 8;
	public static final int SPACE_KEY_1_1_PAYMENT = 9;
	public static final int SPACE_KEY_1_2_PAYMENT = 10;
	public static final int SPACE_KEY_1_3_PAYMENT = 11;
	public static final int SPACE_KEY_2_1_PAYMENT = 12;
	public static final int SPACE_KEY_2_2_PAYMENT = 13;
	public static final int SPACE_KEY_2_3_PAYMENT = 14;
	public static final int SPACE_KEY_2_4_PAYMENT = 15;

	/**
	 * Unlock flags shared across instances and read by the static getters; they start false until
	 * readData loads them or a payment succeeds.
	 */
	public static boolean isSmallPrestige = false;
	public static boolean isBigPrestige = false;
	public static boolean isDoublePrestige = false;
	public static boolean isShovel = false;
	public static boolean isFastForward = false;
	public static boolean isDoubleExe = false;

	public static boolean isBuildVault = false;
	public static boolean isBuildCarpenter = false;

	public static boolean isSpaceKey_1_1 = false;
	public static boolean isSpaceKey_1_2 = false;
	public static boolean isSpaceKey_1_3 = false;
	public static boolean isSpaceKey_2_1 = false;
	public static boolean isSpaceKey_2_2 = false;
	public static boolean isSpaceKey_2_3 = false;
	public static boolean isSpaceKey_2_4 = false;

	/**
	 * The what code of the latest build or space key request, read later in onSuccess to choose
	 * the flag; it holds one value, so the callback sees whichever such request was sent most
	 * recently.
	 */
	private int saveMsg = 0;
	/**
	 * Context used to open the save file; set once by the constructor.
	 */
	private Main instance;
	AlertDialog dialog;
	/**
	 * Bundle key under which sendMsg stores the item id and handleMessage reads it back.
	 */
	private final String prestlge = "PRESTIGE";

	public Yodo1Local(Main instance) {
		this.instance = instance;
	}

	/**
	 * True only when the publish channel name is one of sxsd, uc, 91android, wdj or js; equals is
	 * called on the constants, so a null name yields false.
	 */
	public static boolean isCommonGroup() {
		String publishNameString = Drateno4GameBasic.getInstance()
				.getPublishChannelName(Main.getInstance());
		if (publishName_sxsd.equals(publishNameString)
				|| publishName_uc.equals(publishNameString)
				|| publishName_91android.equals(publishNameString)
				|| publishName_wdj.equals(publishNameString)
				|| publishName_js.equals(publishNameString)) {
			return true;
		}
		return false;
	}

	/**
	 * Gives 1 for a telecom pay channel and 2 for cmcc, but only outside the common group; any
	 * common group publish channel gives 3 whatever the pay channel, and every other case gives 0.
	 * For example, publish channel uc with pay channel telecom returns 3.
	 */
	public static int getChannelId(){
		int temp = 0;
		if (publishName_telecom
				.equals(Drateno4GameBasic.getInstance().getPayChannelName(
						Main.getInstance())) && !isCommonGroup()) {
			temp = 1;
		} else if (publishName_cmcc
				.equals(Drateno4GameBasic.getInstance().getPayChannelName(
						Main.getInstance())) && !isCommonGroup()) {

			temp = 2;
		} else if (isCommonGroup()) {
			temp = 3;
		}
		System.out.println("getChannelId temp=====" + temp);
		return temp;
	}

	/**
	 * Built with the no-argument constructor, so handleMessage runs on the looper of the thread
	 * that creates this object; each message only starts a payment, and results arrive later
	 * through the listener.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SMALL_PRESTIGE_PAYMENT:
			case BIG_PRESTIGE_PAYMENT: {
				// Null when the message was sent without an item id; the same id is handed back on
				// failure, cancel and success.
				final String itemIdPresting = msg.getData().getString(prestlge);
				String productId;
				if (msg.what == SMALL_PRESTIGE_PAYMENT) {
					productId = "product_small_prestige";
				} else {
					productId = "product_big_prestige";
				}
				Drateno4GameSmsPay.getInstance().startPay(Main.getInstance(),
						productId, new Drateno4GameSmsPayListener() {

							@Override
							public void onFailed() {
								InAppPurchaseWrapper.sharedInstance()
										.onFailedTransaction(itemIdPresting);
							}

							@Override
							public void onCanceled() {
								InAppPurchaseWrapper.sharedInstance()
										.onFailedTransaction(itemIdPresting);
							}

							@Override
							public void onSuccess() {
								InAppPurchaseWrapper.sharedInstance()
										.onCompleteTransaction(itemIdPresting);
							}
						});
			}
				break;
			case DOUBLE_PRESTIGE_PAYMENT: {
				final String itemIdDouble = msg.getData().getString(prestlge);
				Drateno4GameSmsPay.getInstance().startPay(Main.getInstance(),
						"product_double_prestige",
						new Drateno4GameSmsPayListener() {

							@Override
							public void onFailed() {
								isDoublePrestige = false;
								InAppPurchaseWrapper.sharedInstance()
										.onFailedTransaction(itemIdDouble);
							}

							@Override
							public void onCanceled() {
								isDoublePrestige = false;
								InAppPurchaseWrapper.sharedInstance()
										.onFailedTransaction(itemIdDouble);
							}

							@Override
							public void onSuccess() {
								// Set before saveData so the success is written to the file, then
								// the wrapper is told the transaction completed.
								isDoublePrestige = true;
								saveData();
								InAppPurchaseWrapper.sharedInstance()
										.onCompleteTransaction(itemIdDouble);
							}
						});
			}
				break;
			// Sent without an item id, so failure and cancel do nothing and the wrapper is not
			// notified; only success sets the flag and saves.
			case SHOVEL_PAYMENT: {
				Drateno4GameSmsPay.getInstance().startPay(Main.getInstance(),
						"product_shovel", new Drateno4GameSmsPayListener() {

							@Override
							public void onFailed() {
							}

							@Override
							public void onCanceled() {
							}

							@Override
							public void onSuccess() {
								isShovel = true;
								saveData();
							}
						});
			}
				break;
			case FAST_FORWARD_PAYMENT: {
				final String itemIdFastForward = msg.getData().getString(prestlge);
				Drateno4GameSmsPay.getInstance().startPay(Main.getInstance(),
						"product_fast_forward", new Drateno4GameSmsPayListener() {

							@Override
							public void onFailed() {
								isFastForward = false;
								InAppPurchaseWrapper.sharedInstance()
										.onFailedTransaction(itemIdFastForward);
							}

							@Override
							public void onCanceled() {
								isFastForward = false;
								InAppPurchaseWrapper.sharedInstance()
										.onFailedTransaction(itemIdFastForward);
							}

							@Override
							public void onSuccess() {
								isFastForward = true;
								saveData();
								InAppPurchaseWrapper.sharedInstance()
										.onCompleteTransaction(itemIdFastForward);
							}
						});
			}
				break;
			case DOUBLE_EXE_PAYMENT: {
				final String itemIdEXE = msg.getData().getString(prestlge);
				Drateno4GameSmsPay.getInstance().startPay(Main.getInstance(),
						"product_double_exe", new Drateno4GameSmsPayListener() {

							@Override
							public void onFailed() {
								System.out
										.println("1111111111111111111111=========onFailed");
								isDoubleExe = false;
								InAppPurchaseWrapper.sharedInstance()
										.onFailedTransaction(itemIdEXE);
							}

							@Override
							public void onCanceled() {
								System.out
										.println("1111111111111111111111=========onCanceled");
								isDoubleExe = false;
								InAppPurchaseWrapper.sharedInstance()
										.onFailedTransaction(itemIdEXE);
							}

							@Override
							public void onSuccess() {
								System.out
										.println("1111111111111111111111===========onSuccess");
								isDoubleExe = true;
								saveData();
								InAppPurchaseWrapper.sharedInstance()
										.onCompleteTransaction(itemIdEXE);
							}
						});
			}
				break;
			case BUILD_VAULT_PAYMENT:
			case BUILD_CARPENTER_PAYMENT: {
				// Both build codes share one product; saveMsg records which one was requested so
				// onSuccess sets the matching flag.
				saveMsg = msg.what;
				Drateno4GameSmsPay.getInstance().startPay(Main.getInstance(),
						"product_build_key", new Drateno4GameSmsPayListener() {

							@Override
							public void onFailed() {
							}

							@Override
							public void onCanceled() {
							}

							@Override
							public void onSuccess() {
								// Any saveMsg other than BUILD_CARPENTER_PAYMENT sets the vault
								// flag.
								if (saveMsg == BUILD_CARPENTER_PAYMENT) {
									isBuildCarpenter = true;
								} else {
									isBuildVault = true;
								}
								
								saveData();
							}
						});
			}
				break;

			case SPACE_KEY_1_1_PAYMENT:
			case SPACE_KEY_1_2_PAYMENT:
			case SPACE_KEY_1_3_PAYMENT:
			case SPACE_KEY_2_1_PAYMENT:
			case SPACE_KEY_2_2_PAYMENT:
			case SPACE_KEY_2_3_PAYMENT:
			case SPACE_KEY_2_4_PAYMENT: {
				// Seven key codes share product_space_key; the code is kept in saveMsg and mapped
				// back to its flag on success, for example code 13 sets isSpaceKey_2_2.
				saveMsg = msg.what;
				System.out.println("222====" + msg.what + "," + saveMsg);
				Drateno4GameSmsPay.getInstance().startPay(Main.getInstance(),
						"product_space_key", new Drateno4GameSmsPayListener() {

							@Override
							public void onFailed() {
							}

							@Override
							public void onCanceled() {
							}

							@Override
							public void onSuccess() {
								if (saveMsg == SPACE_KEY_1_1_PAYMENT) {
									isSpaceKey_1_1 = true;
								} else if (saveMsg == SPACE_KEY_1_2_PAYMENT) {
									isSpaceKey_1_2 = true;
								} else if (saveMsg == SPACE_KEY_1_3_PAYMENT) {
									isSpaceKey_1_3 = true;
								} else if (saveMsg == SPACE_KEY_2_1_PAYMENT) {
									isSpaceKey_2_1 = true;
								} else if (saveMsg == SPACE_KEY_2_2_PAYMENT) {
									isSpaceKey_2_2 = true;
								} else if (saveMsg == SPACE_KEY_2_3_PAYMENT) {
									isSpaceKey_2_3 = true;
								} else if (saveMsg == SPACE_KEY_2_4_PAYMENT) {
									isSpaceKey_2_4 = true;
								}

								saveData();
							}
						});
			}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Static entry points fetch the live instance from Main, so Main.getInstance() and its
	 * yodo1local field must already be set.
	 */
	public static void PurchaseShovel() {
		Main.getInstance().yodo1local.sendMsg(SHOVEL_PAYMENT);
	}

	public static void PurchaseBuildVault() {
		Main.getInstance().yodo1local.sendMsg(BUILD_VAULT_PAYMENT);
	}

	public static void PurchaseBuildCarpenter() {
		Main.getInstance().yodo1local.sendMsg(BUILD_CARPENTER_PAYMENT);
	}

	/**
	 * Passes an item id, so the handler can report failure or completion for it to
	 * InAppPurchaseWrapper.
	 */
	public static void PurchaseFastForward() {
		Main.getInstance().yodo1local.sendMsg(FAST_FORWARD_PAYMENT,
				"com.hg.townsmen7.fast_forward");
	}

	public static void PurchaseDoubleExe() {
		Main.getInstance().yodo1local.sendMsg(DOUBLE_EXE_PAYMENT,
				"com.hg.townsmen7.xp_buff_x2");
	}

	/**
	 * Trims a string to a budget of num units, counting chars below 127 as one and all others as
	 * three, and returns the longest prefix whose count does not pass num. For example, "ab中c"
	 * with num 4 counts 1, 2, 5 and returns "ab", while num 5 returns "ab中". A string that never
	 * reaches num comes back whole, num 0 gives an empty string for non-empty input, and a null
	 * string throws at length().
	 */
	public static String getSubContentString(String originalStr, int num) {
		int count = 0;
		for (int i = 0; i < originalStr.length(); i++) {
			if (originalStr.charAt(i) < 127) {
				count++;
			} else {
				count += 3;
			}
			// Over budget: drop the current char, keeping indices 0 to i-1.
			if (count > num) {
				originalStr = originalStr.substring(0, i);
				break;
			}
			// Exactly on budget: keep the current char too.
			if (count == num) {
				originalStr = originalStr.substring(0, i + 1);
				break;
			}
		}
		return originalStr;
	}

	/** cmcc 退出游戏 */
	public static void exitCMCC() {
		// The process is killed only when the listener reports isExit true; otherwise the game
		// keeps running.
		Drateno4GameBasic.getInstance().exitGame(Main.getInstance(),
				new Drateno4GameBasic.Drateno4GameExitListener() {

					@Override
					public void onGameExit(boolean isExit) {
						if (isExit) {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
				});
	}

	/**
	 * Maps selectId 1 with index 1 to 3, and selectId 2 with index 1 to 4, onto the seven key
	 * codes; any other pair sends nothing.
	 */
	public static void PurchaseSpaceKey(int selectId, int index) {
		if (selectId == 1 && index == 1) {
			Main.getInstance().yodo1local.sendMsg(SPACE_KEY_1_1_PAYMENT);
		} else if (selectId == 1 && index == 2) {
			Main.getInstance().yodo1local.sendMsg(SPACE_KEY_1_2_PAYMENT);
		} else if (selectId == 1 && index == 3) {
			Main.getInstance().yodo1local.sendMsg(SPACE_KEY_1_3_PAYMENT);
		} else if (selectId == 2 && index == 1) {
			Main.getInstance().yodo1local.sendMsg(SPACE_KEY_2_1_PAYMENT);
		} else if (selectId == 2 && index == 2) {
			Main.getInstance().yodo1local.sendMsg(SPACE_KEY_2_2_PAYMENT);
		} else if (selectId == 2 && index == 3) {
			Main.getInstance().yodo1local.sendMsg(SPACE_KEY_2_3_PAYMENT);
		} else if (selectId == 2 && index == 4) {
			Main.getInstance().yodo1local.sendMsg(SPACE_KEY_2_4_PAYMENT);
		}
	}

	/**
	 * A flag turns true only after the asynchronous onSuccess has run, so a read right after a
	 * Purchase call still sees the old value.
	 */
	public static boolean getIsSmallPrestige() {
		return isSmallPrestige;
	}

	public static boolean getIsBigPrestige() {
		return isBigPrestige;
	}

	public static boolean getIsDoublePrestige() {
		return isDoublePrestige;
	}

	public static boolean getIsShovel() {
		return isShovel;
	}

	public static boolean getIsFastForward() {
		System.out.println("isFastForward======" + isFastForward);
		return isFastForward;
	}

	public static boolean getIsDoubleExe() {
		System.out.println("isDoubleExe======" + isDoubleExe);
		return isDoubleExe;
	}

	public static boolean getIsBuildVault() {
		return isBuildVault;
	}

	public static boolean getIsBuildCarpenter() {
		return isBuildCarpenter;
	}

	public static boolean getIsSpaceKey_1_1() {
		return isSpaceKey_1_1;
	}

	public static boolean getIsSpaceKey_1_2() {
		return isSpaceKey_1_2;
	}

	public static boolean getIsSpaceKey_1_3() {
		return isSpaceKey_1_3;
	}

	public static boolean getIsSpaceKey_2_1() {
		return isSpaceKey_2_1;
	}

	public static boolean getIsSpaceKey_2_2() {
		return isSpaceKey_2_2;
	}

	public static boolean getIsSpaceKey_2_3() {
		return isSpaceKey_2_3;
	}

	public static boolean getIsSpaceKey_2_4() {
		System.out.println("-------------2------4");
		return isSpaceKey_2_4;
	}

	/**
	 * Puts itemId in the bundle under prestlge, for the cases that report to InAppPurchaseWrapper.
	 */
	public void sendMsg(int what, String itemId) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString(prestlge, itemId);
		msg.setData(bundle);
		msg.what = what;
		handler.sendMessage(msg);
	}

	/**
	 * Sends no bundle; a case that reads the item id from such a message gets null from getString.
	 */
	public void sendMsg(int what) {
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}

	/**
	 * Returns the music setting from Drateno4GameBasic only when the publish channel is cmcc. Every
	 * other channel gets false.
	 */
	public static boolean getCmccSound() {
		if (publishName_cmcc.equals(Drateno4GameBasic.getInstance()
				.getPublishChannelName(Main.getInstance()))) {
			return Drateno4GameBasic.getInstance().isMusicAvailable();
		}
		return false;
	}

	/**
	 * Name of the private app file that holds the saved flags.
	 */
	private final String savename = "towns7.txt";

	/**
	 * Overwrites the file with thirteen booleans, one byte each, in a fixed order that readData
	 * must match; a new flag must be added to both methods at the same position. Errors are only
	 * printed, so the flags stay set in memory even when the write fails.
	 */
	public void saveData() {

		try {
			FileOutputStream outputStream = instance.openFileOutput(savename,
					Context.MODE_PRIVATE);

			DataOutputStream dos = new DataOutputStream(outputStream);
			dos.writeBoolean(isDoublePrestige);
			dos.writeBoolean(isFastForward);
			dos.writeBoolean(isDoubleExe);
			dos.writeBoolean(isShovel);

			dos.writeBoolean(isBuildVault);
			dos.writeBoolean(isBuildCarpenter);

			dos.writeBoolean(isSpaceKey_1_1);
			dos.writeBoolean(isSpaceKey_1_2);
			dos.writeBoolean(isSpaceKey_1_3);
			dos.writeBoolean(isSpaceKey_2_1);
			dos.writeBoolean(isSpaceKey_2_2);
			dos.writeBoolean(isSpaceKey_2_3);
			dos.writeBoolean(isSpaceKey_2_4);

			dos.close();
			outputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the flags back in the order saveData wrote them. With no file, the
	 * FileNotFoundException is caught and every flag keeps its current value; a shorter file ends
	 * in an EOFException, which leaves the flags read so far updated and the rest unchanged.
	 */
	public void readData() {

		try {
			FileInputStream inputStream = instance.openFileInput(savename);

			DataInputStream dis = new DataInputStream(inputStream);

			isDoublePrestige = dis.readBoolean();
			isFastForward = dis.readBoolean();
			isDoubleExe = dis.readBoolean();
			isShovel = dis.readBoolean();

			isBuildVault = dis.readBoolean();
			isBuildCarpenter = dis.readBoolean();

			isSpaceKey_1_1 = dis.readBoolean();
			isSpaceKey_1_2 = dis.readBoolean();
			isSpaceKey_1_3 = dis.readBoolean();
			isSpaceKey_2_1 = dis.readBoolean();
			isSpaceKey_2_2 = dis.readBoolean();
			isSpaceKey_2_3 = dis.readBoolean();
			isSpaceKey_2_4 = dis.readBoolean();

			dis.close();
			inputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
