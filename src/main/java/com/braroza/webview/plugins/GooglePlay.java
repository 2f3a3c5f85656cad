/*
 * Bridges JavaScript calls from the web view to Google Play in-app billing through IabHelper. init
 * sets up the helper and queries the inventory for the given SKUs. The inventory listener keeps
 * the inventory, returns the product details and consumes any owned product it finds. Each
 * successful consumption is pushed onto a stack that is serialized to a file, and its signature
 * and original JSON are then posted to the pay server, whose reply pops the entry again. Purchases
 * still on the stored stack are re-sent after the next successful inventory query, so init must
 * run before buy, subscribe or the inventory getters.
 */
package com.braroza.webview.plugins;

import android.content.Intent;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.openapi.BraroZaApi;
import com.braroza.utils.SystemUtils;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.net.ApiUrlDef;
import com.braroza.utils.net.HttpRequestExt;
import com.braroza.webview.KLPlugin;
import com.braroza.webview.KLWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import li.muhammada.android.vending.billing.IabHelper;
import li.muhammada.android.vending.billing.IabResult;
import li.muhammada.android.vending.billing.Inventory;
import li.muhammada.android.vending.billing.Purchase;
import li.muhammada.android.vending.billing.SkuDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlay extends KLPlugin {

	/**
	 * Both purchase flows pass this code, and onActivityResult gives the returning result to the
	 * helper, which decides whether it belongs to billing.
	 */
	static final int RC_REQUEST = 10001; // arbitrary request code for the
											// purchase flow

	// The helper object
	IabHelper mHelper;

	/**
	 * Stays null until the first successful inventory query; until then the getters report an
	 * error and return an empty array.
	 */
	Inventory myInventory;

	public GooglePlay(KLWebView webview) {
		super(webview);
	}
	/**
	 * Parses a JSON array text into strings, with optString turning non-string elements into their
	 * text; malformed input such as x prints the stack trace and gives an empty list, while
	 * ["a","b"] gives [a, b].
	 */
	public List<String> getSkus(String skus){
		List<String> list = new ArrayList<String>();
		try {
			JSONArray jsonArray = new JSONArray(skus);
			for(int i=0;i<jsonArray.length();i++){
				String value = jsonArray.optString(i);
				list.add(value);
			}
			return list;
			
		}  catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * The request id is read here so that a setup failure is reported to the call that started
	 * init. On success the inventory is queried with details for the parsed SKUs, and the loading
	 * indicator stays visible until the inventory listener hides it.
	 */
	public void init(final String skus) {
		SystemUtils.d("init helper...");
		mBaseUi.showLoading();
		mHelper = new IabHelper(mContext, null);
		mHelper.enableDebugLogging(GlobalData.DEBUG);
		final int curRequestId = mCurRequestId;
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					SystemUtils.d("Problem setting up in-app billing: "
							+ result);
					mBaseUi.hideLoading();
					String msg = BraroZaApi.getResources().getString(
							R.string.googleplay_unsupported);
					error(curRequestId, msg);
					return;
				}
				
				List< String> list = getSkus(skus);
				mHelper.queryInventoryAsync(true, list, mGotInventoryListener);
			}
		});
	}

	/**
	 * Loaded when the plugin is constructed, so purchases that were consumed but not yet confirmed
	 * by the server survive a restart; the most recently pushed purchase is on top.
	 */
	private Stack<Purchase> mUnFinishPurchaseList = getPurchaseList();

	/**
	 * Returns the stored stack when the file exists, otherwise a new empty stack.
	 */
	private Stack<Purchase> getPurchaseList() {
		String filepath = getSerializePath();
		Stack<Purchase> lst = null;
		File file = new File(filepath);
		if (file.exists()) {
			lst = SerializeTool.<Stack<Purchase>> read(filepath);
		} else {
			lst = new Stack<Purchase>();
		}
		return lst;
	}

	/**
	 * Load and save share this one fixed file under the package directory.
	 */
	private String getSerializePath() {
		String filepath = GlobalData.getPackageDir() + "/"
				+ "GooglePlayPurchases.txt";
		return filepath;
	}

	/**
	 * Rewrites the whole file from the current stack; it is called after every push and pop so the
	 * file mirrors memory.
	 */
	private void savePurchaseList(Stack<Purchase> lst)

	{
		String filepath = getSerializePath();
		SerializeTool.save(lst, filepath);
	}

	/**
	 * Java object serialization helpers; both print and swallow any exception, so a failed save
	 * only logs and a failed read returns null.
	 */
	private static class SerializeTool {
		public static <T extends Serializable> void save(T obj, String filePath) {
			try {

				FileOutputStream fs = new FileOutputStream(filePath);
				ObjectOutputStream os = new ObjectOutputStream(fs);
				os.writeObject(obj);
				os.flush();
				os.close();

			} catch (Exception ex) {

				ex.printStackTrace();

			}

		}

		/**
		 * The cast is unchecked because of erasure, so a file holding another type fails only
		 * where the caller uses the result.
		 */
		@SuppressWarnings("unchecked")
		public static <T extends Serializable> T read(String filePath) {

			T obj = null;

			try {

				FileInputStream fs = new FileInputStream(filePath);

				ObjectInputStream ois = new ObjectInputStream(fs);
				obj = (T) ois.readObject();
				ois.close();

			} catch (Exception ex) {

				ex.printStackTrace();

			}

			return obj;

		}
	}

	/**
	 * Starts the purchase flow for a one-off SKU with the given developer payload; the outcome
	 * arrives in mPurchaseFinishedListener once onActivityResult hands the result to the helper.
	 */
	public void buy(String developerPayload, String skuId) {
		if (mHelper == null) {
			error("Billing plugin was not initialized");
		} else {
			mHelper.launchPurchaseFlow(mActivity, skuId, RC_REQUEST,
					mPurchaseFinishedListener, developerPayload);
		}
	}
	/**
	 * Like buy, but with the subs item type and an empty payload, and only after the helper
	 * reports that subscriptions are supported.
	 */
	public void subscribe(String skuId) {
		if (mHelper == null) {
			error("Billing plugin was not initialized");
		} else if (!mHelper.subscriptionsSupported()) {
			error("Subscriptions not supported on your device yet. Sorry!");
		} else {
			SystemUtils.d("Launching purchase flow for subscription.");
			mHelper.launchPurchaseFlow(mActivity, skuId, "subs", RC_REQUEST,
					mPurchaseFinishedListener, "");
		}
	}

	/**
	 * Lists the SKUs that the last queried inventory marks as owned, as a JSON array of strings.
	 */
	public JSONArray getPurchases() {
		JSONArray jsonSkuList;
		if (myInventory == null) {
			error("Billing plugin was not initialized");
			jsonSkuList = new JSONArray();

		} else {
			List<String> skuList = myInventory.getAllOwnedSkus();
			jsonSkuList = new JSONArray();
			for (String sku : skuList) {
				jsonSkuList.put(sku);
			}
		}
		return jsonSkuList;

	}

	/**
	 * Serializes every product detail in the last inventory with toJson; if one fails, the error
	 * is reported and the entries already added are still returned.
	 */
	public JSONArray getAvailableProducts() {
		JSONArray jsonSkuList;
		if (myInventory == null) {
			error("Billing plugin was not initialized");
			jsonSkuList = new JSONArray();
		} else {
			List<SkuDetails> skuList = myInventory.getAllProducts();
			jsonSkuList = new JSONArray();
			try {
				for (SkuDetails sku : skuList) {
					SystemUtils.d("SKUDetails: Title: " + sku.getTitle());
					jsonSkuList.put(sku.toJson());
				}
			} catch (JSONException e) {
				error(e.getMessage());
			}
		}
		return jsonSkuList;
	}

	/**
	 * Queries Google Play for the details of the given SKUs. The result is
	 * delivered to mGotInventoryListener.
	 */
	public void getProductDetails(List<String> skuList) {
		if (mHelper == null) {
			error("Billing plugin was not initialized");
		} else {
			SystemUtils.d("Beginning Sku(s) Query!");
			mHelper.queryInventoryAsync(true, skuList, mGotInventoryListener);
		}
	}

	/**
	 * Consumes the owned purchase whose SKU is the first argument; completion goes to
	 * mConsumeFinishedListener, which queues the purchase for delivery to the server.
	 */
	public void consumePurchase(JSONArray args) throws JSONException {
		if (mHelper == null) {
			error("Did you forget to initialize the plugin?");
		} else {
			String sku = args.getString(0);
			Purchase purchase = myInventory.getPurchase(sku);
			if (purchase != null) {
				// And then consume the purchase
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} else {
				// Purchase is not in the users inventory...ERROR
				error(sku + " is not owned so it cannot be consumed");
			}
		}
	}

	/**
	 * Returns true when the query failed or the helper is gone, reporting either case through
	 * error; only a successful query replaces myInventory.
	 */
	private Boolean hasErrorsAndUpdateInventory(IabResult result,
			Inventory inventory) {
		Boolean hasErrors = false;
		if (result.isFailure()) {
			error("Failed to query inventory: " + result);
			hasErrors = true;
		} else if (mHelper == null) {
			// Handle failure here because the user could have closed the
			// IAP Store before the inventory listener could respond. We
			// avoid possible errors by checking for a null helper.
			error("The billing helper has been disposed");
			hasErrors = true;
		} else {
			// Since we have an inventory successfully populated, we will
			// save it for later (like if the user purchases an item)
			myInventory = inventory;
		}
		return hasErrors;
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

		// On success the product list goes to the current request, and then the first owned
		// product found is consumed and the method stops, because delivery continues from the
		// consume listener. When nothing is owned, the top stored purchase is re-sent as a
		// last-time delivery, or loading is hidden if none is stored.
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {

			SystemUtils.d("Inside mGotInventoryListener");
			if (!hasErrorsAndUpdateInventory(result, inventory)) {

				SystemUtils.d("Query inventory was successful.");
				myInventory = inventory;

				// getAvailableProducts reads myInventory, so it must run after the inventory has
				// been stored.
				JSONArray jsonSkuList = getAvailableProducts();
				success(mCurRequestId, jsonSkuList);
				for (int i = 0; i < jsonSkuList.length(); ++i) {
					try {
						// Each product detail object carries its SKU under productId, which is
						// used to look up an owned purchase in this inventory.
						String SKU_GAS = jsonSkuList.getJSONObject(i)
								.optString("productId");
						Purchase gasPurchase = inventory.getPurchase(SKU_GAS);
						if (gasPurchase != null) {
							// an owned product was found, so consume it.
							mHelper.consumeAsync(
									inventory.getPurchase(SKU_GAS),
									mConsumeFinishedListener);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Only one stored purchase is sent here; after each successful last-time delivery,
				// verifyDeveloperPayload sends the next one.
				if (mUnFinishPurchaseList.size() > 0) {
					verifyDeveloperPayload((Purchase) mUnFinishPurchaseList
							.peek(), true);
				} else {
					mBaseUi.hideLoading();
				}
			} else {
				mBaseUi.hideLoading();
				SystemUtils.e("hasErrorsAndUpdateInventory");
			}
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// A user cancellation fails silently, and any other failure is reported and shown in a
		// dialog. A successful purchase is consumed at once under a paying message, so the item
		// can be bought again and delivery goes through the consume listener.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			SystemUtils.d("Purchase finished: " + result + ", purchase: "
					+ purchase);

			// report if we were disposed of in the meantime.
			if (mHelper == null) {
				error("The billing helper has been disposed");
			}

			if (result.isFailure()) {
				if (result.getResponse() != IabHelper.IABHELPER_USER_CANCELLED) {
					String msg = "Error purchasing: " + result;
					error(msg);
					mBaseUi.showDialog(msg);
				}
			} else {
				String msg = GlobalData.sApplication
						.getString(R.string.charge_paying);
				mBaseUi.showLoading(msg);
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// The purchase is pushed and saved before the server call, so if the request never
		// completes it is re-sent after a later inventory query. A failed consumption hides
		// loading and reports the error.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			SystemUtils.d("Consumption finished. Purchase: "
					+ purchase.toString() + ", result: " + result);
			if (result.isSuccess()) {

				if (purchase != null) {

					mUnFinishPurchaseList.push(purchase);
					savePurchaseList(mUnFinishPurchaseList);
					verifyDeveloperPayload(purchase, false);
				}

			} else {
				mBaseUi.hideLoading();
				// handle error
				error("Error while consuming: " + result);
			}

		}
	};

	/**
	 * The helper gets the first chance at every activity result; anything it does not claim, or
	 * any result while no helper exists, goes to the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SystemUtils.d("onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		if (mHelper != null) {
			// Pass on the activity result to the helper for handling
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to
				// in-app
				// billing...
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				SystemUtils.d("onActivityResult handled by IABUtil.");
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);

		}
	}

	/**
	 * Posts the signature and original JSON to the googlePlay/receiveResult endpoint of the pay
	 * server, with a loading text chosen by isLastTime. Returns false only for a null purchase;
	 * true means the request was sent, not that it succeeded. Both callers send the current top of
	 * the stack, and a reply pops the top.
	 */
	public boolean verifyDeveloperPayload(final Purchase purchase,
			final boolean isLastTime) {
		mBaseUi.hideLoading();
		if (purchase == null) {
			return false;
		}
		SystemUtils.d("verify Purchase:" + purchase.toString());
		String url = ApiUrlDef.getPayApiUrl() + "googlePlay/receiveResult";

		HttpRequestExt request = new HttpRequestExt(url);

		request.setParam("sign", purchase.getSignature());
		request.setParam("notifyData", purchase.getOriginalJson());
		request.setRequestId(mCurRequestId);
		request.setContext(mContext);
		String loadingTxt = GlobalData.sApplication
				.getString(R.string.charge_delivering);
		if (isLastTime) {
			loadingTxt = GlobalData.sApplication
					.getString(R.string.charge_lasttime_delivering);
		}
		request.setNeedLoading(true, loadingTxt);
		String msg = GlobalData.sApplication.getString(R.string.charge_timeout);
		request.setTimeoutMsg(msg);
		request.post(new AbsResponseListener() {
			@Override
			public void onSuccess(int requestId, JSONObject objResult) {
				// A successful delivery first removes the purchase from memory and from the file,
				// so it is not sent again.
				popPurchase();
				// A last-time delivery shows a tip and then sends the next stored purchase,
				// emptying the stack one request at a time; a fresh delivery returns the server
				// result to the page instead.
				if (isLastTime) {
					SystemUtils.d("isLastTime:" + isLastTime + ", purchase:"
							+ purchase.getOriginalJson());

					String msg = GlobalData.sApplication
							.getString(R.string.charge_deliver_succ);
					mBaseUi.showTip(msg);

					if (mUnFinishPurchaseList.size() > 0) {
						Purchase anotherPurchase = (Purchase) mUnFinishPurchaseList
								.peek();

						verifyDeveloperPayload(anotherPurchase, isLastTime);
					}

				} else {
					success(objResult);
				}
			}

			@Override
			public void onError(int requestId, int errCode, String msg,
					JSONObject objResult) {
				mBaseUi.showDialog(msg);
				// An error that carries a result body drops the purchase; without a body the
				// purchase stays stored and is sent again after the next successful inventory
				// query.
				if (objResult != null) {
					popPurchase();
				}
			}

			// Pops the top entry and rewrites the file at once.
			private void popPurchase() {
				Purchase pop = mUnFinishPurchaseList.pop();
				SystemUtils.d("Pop Purchase:" + pop.toString());
				savePurchaseList(mUnFinishPurchaseList);
			}
		});
		return true;
	}

	/**
	 * Disposing and clearing the helper makes later calls report that billing is not initialized
	 * and lets pending listeners see a null helper; if dispose throws, the exception is only
	 * logged and the field stays set.
	 */
	@Override
	public void onDestroy() {
		SystemUtils.d("Destroying helper.");
		if (mHelper != null) {
			try {
				mHelper.dispose();
				mHelper = null;
			} catch (Exception ex) {
				SystemUtils.e(ex.getMessage());
			}
		}
	}

}
