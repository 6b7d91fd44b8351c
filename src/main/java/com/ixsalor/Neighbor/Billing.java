/*
 * Wraps a Play Billing client for one-time in-app products. The constructor connects, and a
 * successful connection queries both purchase history and purchases already owned.
 * buy_action_start looks up product details and, when any come back, launches one purchase flow
 * covering all of them; finished purchases then arrive through the update listener. Owned and
 * updated purchases both pass through acknowledge, which confirms unacknowledged purchased items,
 * records their product IDs and hands the growing set to the AcknowledgeTask. Every callback also
 * keeps its latest result and list so that listener_returned_values can report them.
 */
package com.ixsalor.Neighbor;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class Billing {

  private final BillingClient billingClient;

  /**
   * Only an OK setup triggers the two INAPP queries; any other response is just stored in
   * connectionResult, and onBillingServiceDisconnected does nothing.
   */
  private BillingClientStateListener connectionStateListener = new BillingClientStateListener() {
    @Override
    public void onBillingSetupFinished(BillingResult it) {
      connectionResult = it;
      if (it.getResponseCode() == BillingClient.BillingResponseCode.OK) {
        billingClient.queryPurchaseHistoryAsync(
            QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),purchaseHistoryListener);
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), purchasesListener);
      }
    }
    @Override
    public void onBillingServiceDisconnected() {
    }
  };

  /**
   * Keeps only the latest history result and records; they feed the listing at index 1 and play no
   * part in acknowledgement.
   */
  PurchaseHistoryResponseListener
  purchaseHistoryListener = new PurchaseHistoryResponseListener() {
    @Override
    public void onPurchaseHistoryResponse(BillingResult it, List<PurchaseHistoryRecord> pswerty) {
      purchaseHistoryResult = it;
      purchaseHistory = pswerty;
    }
  };

  /**
   * Purchases owned at startup go to acknowledge from here, so the AcknowledgeTask also runs after
   * each successful connection, not only after a purchase flow.
   */
  PurchasesResponseListener purchasesListener = new PurchasesResponseListener() {
    @Override
    public void onQueryPurchasesResponse(BillingResult it, List<Purchase> pswerty) {
      purchasesQueryResult = it;
      purchasesQuery = pswerty;
      acknowledge(pswerty);
    }
  };

  /**
   * Each returned product becomes one entry of a single BillingFlowParams, so asking for several
   * IDs opens one flow listing all found products; an error code or an empty list (no ID matched)
   * launches nothing.
   */
  ProductDetailsResponseListener productDetailsListener = new ProductDetailsResponseListener() {
    @Override
    public void onProductDetailsResponse(BillingResult it, List<ProductDetails> pswerty) {
      productDetailsResult = it;
      productDetailsList = pswerty;
      if (it.getResponseCode() == BillingClient.BillingResponseCode.OK && pswerty.size() != 0) {
        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        for (ProductDetails productDetails: pswerty) {
          productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
        }
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build();
        billingClient.launchBillingFlow(mainActivity, billingFlowParams);
      }
    }
  };

  /**
   * The list can be null, hence the check; only an OK result with a list reaches acknowledge,
   * though both values are stored either way.
   */
  private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
    @Override
    public void onPurchasesUpdated(
        BillingResult it,
        List<Purchase> purchases) {
      purchasesUpdatedResult = it;
      purchasesUpdated = purchases;
      if (it.getResponseCode() == BillingClient.BillingResponseCode.OK
          && purchases != null) {
        acknowledge(purchases);
      }
    }
  };

  AcknowledgePurchaseResponseListener
      acknowledgeListener = new AcknowledgePurchaseResponseListener() {
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult it) {
      acknowledgeResult = it;
    }};

  /**
   * Grows across every acknowledge call and is never cleared here, so it holds each product ID
   * seen in a PURCHASED purchase since construction; repeated IDs collapse.
   */
  private HashSet<String> acknowledged_Set = new HashSet<>();

  /**
   * Each is overwritten on every call of its callback and stays null until that callback first
   * runs.
   */
  private BillingResult connectionResult = null;
  private BillingResult purchaseHistoryResult = null;
  private BillingResult purchasesQueryResult = null;
  private BillingResult productDetailsResult = null;
  private BillingResult purchasesUpdatedResult = null;
  private BillingResult acknowledgeResult = null;
  private List<Purchase> purchasesUpdated = null;
  private List<ProductDetails> productDetailsList = null;
  private List<Purchase> purchasesQuery = null;
  private List<PurchaseHistoryRecord> purchaseHistory = null;

  /**
   * Setup finishes asynchronously, and the history and purchase queries are only issued from its
   * callback.
   */
  Billing(MainActivity main, AcknowledgeTask task) {
    mainActivity = main;
    billingClient =
        BillingClient.newBuilder(mainActivity).setListener(purchasesUpdatedListener)
            .enablePendingPurchases().build();
    billingClient.startConnection(connectionStateListener);
    acknowledge_handler = task;
  }

  /**
   * Each ID becomes an INAPP product in one details query; the purchase flow starts in
   * productDetailsListener once details arrive.
   */
  public void buy_action_start(String[] deploy_codes) {
    ArrayList<QueryProductDetailsParams.Product> inAppProductList =
        new ArrayList<QueryProductDetailsParams.Product>();
    for (String productId: deploy_codes) {
      inAppProductList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build());
    }
    QueryProductDetailsParams queryInappProductDetailsParams =
        QueryProductDetailsParams.newBuilder().setProductList(inAppProductList).build();
    billingClient.queryProductDetailsAsync(queryInappProductDetailsParams, productDetailsListener);
  }

  /**
   * A product ID enters the set as soon as its purchase is PURCHASED, whether already acknowledged
   * or only just sent a request; acknowledgeListener's outcome is not awaited. Pending purchases
   * are skipped until a later update reports them PURCHASED. The handler runs even if nothing was
   * added.
   */
  private void acknowledge(List<Purchase> purchases) {
    for (Purchase purchase: purchases) {
      if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
        if (!purchase.isAcknowledged()) {
          AcknowledgePurchaseParams acknowledgePurchaseParams =
              AcknowledgePurchaseParams.newBuilder()
                  .setPurchaseToken(purchase.getPurchaseToken()).build();
          billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
        }
        acknowledged_Set.addAll(purchase.getProducts());
      }
    }
    acknowledge_handler.task(this, acknowledged_Set);
  }

  /**
   * Receives this Billing and the whole accumulated set, not only the IDs from the current call.
   */
  public interface AcknowledgeTask {
    void task(Billing billing, HashSet<String> acknowledged_Set);
  }

  AcknowledgeTask acknowledge_handler;

  /**
   * Returns six lists in fixed order: connection, history, purchases query, product details,
   * purchase updates, acknowledge. Each starts with its result's debug message and code when that
   * result exists, then matching records are appended; after only a failed connection, index 0
   * holds two lines and the other five are empty.
   */
  public ArrayList<ArrayList<String>> listener_returned_values () {
    ArrayList<ArrayList<String>> all = new ArrayList<>();
    BillingResult[] results = new BillingResult[]{connectionResult, purchaseHistoryResult, purchasesQueryResult, productDetailsResult, purchasesUpdatedResult, acknowledgeResult};
    for (BillingResult result: results) {
      ArrayList<String> list = new ArrayList<>();
      if (result != null) {
        list.add("BillingResult getDebugMessage() :: " + result.getDebugMessage());
        list.add("BillingResult getResponseCode() :: " + result.getResponseCode());
      }
      all.add(list);
    }
    if (purchaseHistory != null) {
      ArrayList<String> list = all.get(1);
      list.add("List<PurchaseHistoryRecord> size()          :: " + purchaseHistory.size());
      for (PurchaseHistoryRecord rec : purchaseHistory) {
        list.add("PurchaseHistoryRecord getDeveloperPayload() :: " + rec.getDeveloperPayload());
        list.add("PurchaseHistoryRecord getSignature()        :: " + rec.getSignature());
        list.add("PurchaseHistoryRecord getPurchaseTime()     :: " + rec.getPurchaseTime());
        for (String str : rec.getProducts()) {
          list.add("PurchaseHistoryRecord getProducts()         :: " + str);
        }
      }
    }
    if (productDetailsList != null) {
      ArrayList<String> list = all.get(3);
      list.add("List<ProductDetails> size()     :: " + productDetailsList.size());
      for (ProductDetails pd : productDetailsList) {
        list.add("ProductDetails getDescription() :: " + pd.getDescription());
        list.add("ProductDetails getName()        :: " + pd.getName());
        list.add("ProductDetails getProductId()() :: " + pd.getProductId());
        list.add("ProductDetails getTitle()       :: " + pd.getTitle());
        list.add("ProductDetails getDescription() :: " + pd.getProductType());
      }
    }
    if (purchasesUpdated != null)
      addPurchaseValues(all.get(4), purchasesUpdated);
    if (purchasesQuery != null)
      addPurchaseValues(all.get(2), purchasesQuery);
    return all;
  }

  MainActivity mainActivity = null;

  /**
   * Appends the list size and, for each purchase, its state, order ID, package, acknowledgement
   * flag and one line per product ID.
   */
  void addPurchaseValues(ArrayList<String> list, List<Purchase> ps) {
    list.add("List<Purchase> size()       :: " + ps.size());
    for (Purchase p: ps) {
      list.add("Purchase getPurchaseState() :: " + p.getPurchaseState());
      list.add("Purchase getOrderId()       :: " + p.getOrderId());
      list.add("Purchase getPackageName()   :: " + p.getPackageName());
      list.add("Purchase getPurchaseState() :: " + p.getPurchaseState());
      list.add("Purchase isAcknowledged() :: " + (p.isAcknowledged() ? "true" : "false"));
      for (String str: p.getProducts()) {
        list.add("Purchase getProducts()      :: " + str);
      }
    }
  }

  /**
   * Logs every line tagged with its list index, L0 to L5, then each acknowledged product ID with a
   * running counter.
   */
  public void print_listener_returned_values() {
    ArrayList<ArrayList<String>> all = listener_returned_values();
    for (int i=0; i<all.size(); i++)
      for (String str: all.get(i))
        Uiu.log(  "L%d   %s",i,str );
    int i = 0;
    for (String str: acknowledged_Set) {
      Uiu.log("acknowledged_Set %d %s", i, str);
      i++;
    }
  }

}
