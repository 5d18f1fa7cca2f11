/*
 * Runs one billing or measurement job when called, choosing the branch from taskType and casting
 * the untyped first, second and third slots to what that branch needs. Branches 0 to 4 use the
 * GoalPanel's billingClient to query product details in batches, consume or acknowledge a
 * purchase, make a direct zzf call, or page through owned purchases. They hand a BillingResult to
 * the listener in third and log failures through the panel's listener. Branch 5 runs measurement
 * checks and then throws, and the default branch prunes and reads an app's stored trigger URIs.
 * Every throwable is rethrown unchanged through within.
 */
package app.billing;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.measurement.zzpg;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zze;
import com.google.android.gms.internal.play_billing.zzm;
import com.google.android.gms.internal.play_billing.zzu;

import app.measurement.ConditionalPropertyParcel;
import app.measurement.Constants;
import measurement.EventStore;
import app.measurement.Logger2;
import measurement.MeasurementManager;
import measurement.MoveClickListener;
import measurement.PyramidDialogListener;
import measurement.ServiceState;
import measurement.SudokuContext;
import app.measurement.TriggerEvent;

import app.core3.TaggedHolder;

import messaging.Messenger;

import params.ClientParams;

import response.CodedResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;

public final class BillingTask implements Callable {
    /**
     * Branch selector for call(): 0 product details, 1 consume, 2 acknowledge, 3 direct zzf call,
     * 4 owned purchases, 5 measurement check that throws, and any other value the trigger URI
     * read.
     */
    public final int taskType;
    /**
     * The three slots carry no type and each branch casts them, so a task built with objects of
     * the wrong types fails with ClassCastException when called, not when constructed.
     */
    public final Object third;
    public final Object first;
    public final Object second;


    /**
     * Fills the slots for the measurement branches: the listener goes into third, the client
     * params into first and the extra value into second.
     */
    public BillingTask(MoveClickListener complexListener, ClientParams complexClient, Object param, int param2) {
        this.taskType = param2;
        this.third = complexListener;
        this.first = complexClient;
        this.second = param;
    }

    /**
     * Fills the slots for the billing branches: the panel goes into first, then the two payload
     * objects go into second and third in argument order.
     */
    public BillingTask(GoalPanel goalPanel, Object param, Object param2, int param3) {
        this.taskType = param3;
        this.first = goalPanel;
        this.second = param;
        this.third = param2;
    }

    @Override
    public final Object call() throws RemoteException {
        // Catches every throwable from every branch, checked or not, so that within can rethrow it
        // as-is without call() declaring it.
        try {
        switch (this.taskType) {
            case 0: {
                GoalPanel complexClient = (GoalPanel) this.first;
                CloseMessage param = (CloseMessage) this.second;
                BoardMetrics complexListener = (BoardMetrics) this.third;
                // The discarded getClass() only forces an immediate NullPointerException when the
                // panel is null.
                complexClient.getClass();
                // Collects parsed details from every successful batch; it reaches the listener
                // even when a later batch fails, so a caller can get a partial list together with
                // an error code.
                ArrayList param2 = new ArrayList();
                String paramType = param.getType();
                List param4 = param.items;
                int param5 = param4.size();
                // Start index of the current batch; it moves forward only after a batch succeeds.
                int param6 = 0;
                // Final response code and message for the listener; every exit from the loop below
                // sets the code.
                int dimOuterLength;
                String str = "";
                    // Product details are requested in batches of 20 ids.
                    batches:
                    while (true) {
                        // All ids are handled, so the code is 0 and the message is the one cleared
                        // after the last batch; an empty id list lands here at once and yields an
                        // empty result list.
                        if (param6 >= param5) {
                            dimOuterLength = 0;
                            break;
                        }
                            // The batch end is clamped to the list size, so 45 ids give the
                            // batches 0 to 20, 20 to 40 and 40 to 45; param3 stays unclamped and
                            // becomes the next start, which then ends the loop.
                            int param3 = param6 + 20;
                            int param8 = param3 > param5 ? param5 : param3;
                            // Copies the sublist so the batch is not a view backed by the caller's
                            // item list.
                            ArrayList test = new ArrayList(param4.subList(param6, param8));
                            ArrayList<String> array = new ArrayList<>();
                            int dimOuter2Length = test.size();
                            for (int i = 0; i < dimOuter2Length; i++) {
                                PlayersReplace match = (PlayersReplace) test.get(i);
                                array.add(match.productId);
                            }
                            Bundle inputBundle = new Bundle();
                            // The id list bundle sent with the request; the second bundle built
                            // below carries the extra parameters.
                            inputBundle.putStringArrayList("ITEM_ID_LIST", array);
                            inputBundle.putString("playBillingLibraryVersion", complexClient.playBillingVersion);
                            Bundle fields;
                            try {
                                String game = null;
                                zze fabric = complexClient.billingClient;
                                int payLoad = 20;
                                // The first argument of zzl is 20 when extendedParams is set and
                                // 17 otherwise.
                                if (true != complexClient.extendedParams) {
                                    payLoad = 17;
                                }
                                String packageName = complexClient.context.getPackageName();
                                String r3 = complexClient.playBillingVersion;
                                if (TextUtils.isEmpty(game)) {
                                    complexClient.context.getPackageName();
                                }
                                // Extra parameters shared by the whole batch: the library version,
                                // the pending-purchase flag and the requested response format.
                                Bundle bundle = new Bundle();
                                bundle.putString("playBillingLibraryVersion", r3);
                                bundle.putBoolean("enablePendingPurchases", true);
                                bundle.putString("SKU_DETAILS_RESPONSE_FORMAT", "PRODUCT_DETAILS");
                                ArrayList<String> arrayList = new ArrayList<>();
                                ArrayList<String> newark = new ArrayList<>();
                                boolean charlie = false;
                                boolean tag = false;
                                for (int beta = 0; beta < test.size(); beta++) {
                                    PlayersReplace buzz = (PlayersReplace) test.get(beta);
                                    arrayList.add(null);
                                    tag |= !TextUtils.isEmpty(null);
                                    // Each product of type first_party adds an entry to the
                                    // serialized doc id list, so that key is sent only when the
                                    // batch has at least one such product.
                                    if (buzz.productType.equals("first_party")) {
                                        zzm.zzc(null, "Serialized DocId is required for constructing ExtraParams to query ProductDetails for all first party products.");
                                        newark.add(null);
                                        charlie = true;
                                    }
                                }
                                if (tag) {
                                    bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", arrayList);
                                }
                                if (!newark.isEmpty()) {
                                    bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", newark);
                                }
                                if (charlie && !TextUtils.isEmpty(game)) {
                                bundle.putString("accountName", game);
                                }
                                // One remote call per batch; which exit follows depends on whether
                                // the returned bundle is null, whether it has a DETAILS_LIST key,
                                // and whether a list is stored under it.
                                fields = fabric.zzl(payLoad, packageName, paramType, inputBundle, bundle);
                                } catch(Exception faker){
                                        zzb.zzk("BillingClient", "queryProductDetailsAsync got a remote exception (try to reconnect).", faker);
                                        complexClient.listener.logClientEvent(Messenger.logEvent(43, 7, ShowPlayerDialog.internalError));
                                        str = "An internal error occurred.";
                                        dimOuterLength = 6;
                                        break;
                                    }

                                    // A null response ends batching with code 4, logged as event
                                    // 44.
                                    if (fields == null) {
                                        zzb.zzj("BillingClient", "queryProductDetailsAsync got empty product details response.");
                                        BillingResult unavailable = new BillingResult();
                                        unavailable.responseCode = 4;
                                        unavailable.debugMessage = "Item is unavailable for purchase.";
                                        complexClient.listener.logClientEvent(Messenger.logEvent(44, 7, unavailable));
                                        str = "Item is unavailable for purchase.";
                                        dimOuterLength = 4;
                                        break;
                                    }
                                    if (fields.containsKey("DETAILS_LIST")) {
                                        ArrayList<String> arrayList1 = fields.getStringArrayList("DETAILS_LIST");
                                        if (arrayList1 != null) {
                                            // Each entry is a JSON string; the ColoredPolygonActor
                                            // constructor parses it and throws JSONException on
                                            // malformed input.
                                            for (int i = 0; i < arrayList1.size(); i++) {
                                                String beta = arrayList1.get(i);
                                                ColoredPolygonActor activeModifier;
                                                try {
                                                    activeModifier = new ColoredPolygonActor(beta);
                                                } catch (JSONException eek) {
                                                    zzb.zzk("BillingClient", "Got a JSON exception trying to decode ProductDetails. \n Exception: ", eek);
                                                    BillingResult decodeError = new BillingResult();
                                                    decodeError.responseCode = 6;
                                                    decodeError.debugMessage = "Error trying to decode SkuDetails.";
                                                    complexClient.listener.logClientEvent(Messenger.logEvent(47, 7, decodeError));
                                                    str = "Error trying to decode SkuDetails.";
                                                    dimOuterLength = 6;
                                                    // One undecodable entry stops every remaining batch
                                                    // with code 6; entries parsed before it, from this
                                                    // batch and from earlier ones, stay in the result
                                                    // list.
                                                    break batches;
                                                }
                                                zzb.zzi("BillingClient", "Got product details: ".concat(activeModifier.toString()));
                                                param2.add(activeModifier);
                                            }
                                            // Moves the start to the next batch and clears the
                                            // message; continue skips the error exits that follow.
                                            param6 = param3;
                                            str = "";
                                            continue;
                                        }
                                            // A DETAILS_LIST key holding null ends batching with
                                            // code 4, logged as event 46.
                                            zzb.zzj("BillingClient", "queryProductDetailsAsync got null response list");
                                            complexClient.listener.logClientEvent(Messenger.logEvent(46, 7, ShowPlayerDialog.itemUnavailable));
                                            str = "Item is unavailable for purchase.";
                                           dimOuterLength = 4;
                                            break;
                                    }
                                       // Without DETAILS_LIST, the code and message come from the
                                       // bundle through zzb.zzb and zzb.zzf; a nonzero code is
                                       // passed to the listener unchanged and logged as event 23.
                                       dimOuterLength = zzb.zzb(fields, "BillingClient");
                                        str = zzb.zzf(fields, "BillingClient");
                                        if (dimOuterLength != 0) {
                                            zzb.zzj("BillingClient", "getSkuDetails() failed for queryProductDetailsAsync. Response code: " + dimOuterLength);
                                            BillingResult errorResult = ShowPlayerDialog.errorResult;
                                            BillingResult failure = new BillingResult();
                                            failure.responseCode = dimOuterLength;
                                            failure.debugMessage = str;
                                            complexClient.listener.logClientEvent(Messenger.logEvent(23, 7, failure));
                                            break;
                                        }
                                            // A zero code with no details list still counts as a
                                            // failure: the listener gets code 6 with the bundle's
                                            // message, logged as event 45.
                                            zzb.zzj("BillingClient", "getSkuDetails() returned a bundle with neither an error nor a product detail list for queryProductDetailsAsync.");
                                            BillingResult emptyResponse = new BillingResult();
                                            emptyResponse.responseCode = 6;
                                            emptyResponse.debugMessage = str;
                                            complexClient.listener.logClientEvent(Messenger.logEvent(45, 7, emptyResponse));
                                           dimOuterLength = 6;
                                            break;
                        }
                                // Exactly one callback per task, carrying the code and message of
                                // whichever exit was taken plus every detail gathered so far.
                                BillingResult paramHandler = new BillingResult();
                    paramHandler.responseCode = dimOuterLength;
                    paramHandler.debugMessage = str;
                    complexListener.onProductDetailsResponse(paramHandler, param2);
                    return null;
            }
            case 1: {
                GoalPanel complexClient6 = (GoalPanel) this.first;
                LogMessage param28 = (LogMessage) this.second;
                ConsumeResponseListener complexClient7 = (ConsumeResponseListener) this.third;
                complexClient6.getClass();
                // The token to consume is the message's text, and the same token is passed back to
                // the listener.
                String com = param28.text;
                int catcher;
                String debugMessage;
                try {
                zzb.zzi("BillingClient", "Consuming purchase with token: " + com);
                    // With subscriptionsSupported, the bundle-returning call is used and its
                    // RESPONSE_CODE and message are read; otherwise the older call with version 3
                    // returns only an int code and the message stays empty.
                    if (complexClient6.subscriptionsSupported) {
                       zze pegasus = complexClient6.billingClient;
                       String magic = complexClient6.context.getPackageName();
                       boolean dev = complexClient6.subscriptionsSupported;
                       String paramGamePart = complexClient6.playBillingVersion;
                       Bundle hamster = new Bundle();
                       if (dev) {
                           hamster.putString("playBillingLibraryVersion", paramGamePart);
                       }
                        Bundle lizard = pegasus.zze(9, magic, com, hamster);
                        // Bundle.getInt gives 0 for a missing key, so a bundle without
                        // RESPONSE_CODE counts as success; a null bundle throws here and goes to
                        // the catch below.
                        catcher = lizard.getInt("RESPONSE_CODE");
                        debugMessage = zzb.zzf(lizard, "BillingClient");
                    } else {
                        catcher = complexClient6.billingClient.zza(3, complexClient6.context.getPackageName(), com);
                        debugMessage = "";
                    }
            BillingResult result = new BillingResult();
                    result.responseCode = catcher;
                    result.debugMessage = debugMessage;
                // The listener gets the same result on both paths; only a nonzero code is logged,
                // as event 23.
                if (catcher == 0) {
                        zzb.zzi("BillingClient", "Successfully consumed purchase.");
                        complexClient7.onConsumeResponse(result, com);
                } else {
                        zzb.zzj("BillingClient", "Error consuming purchase with token. Response code: " + catcher);
                        complexClient6.listener.logClientEvent(Messenger.logEvent(23, 4, result));
                        complexClient7.onConsumeResponse(result, com);
                    }
                } catch (Exception eek) {
            zzb.zzk("BillingClient", "Error consuming purchase!", eek);
                    complexClient6.listener.logClientEvent(Messenger.logEvent(29, 4, ShowPlayerDialog.remoteError));
                    complexClient7.onConsumeResponse(ShowPlayerDialog.remoteError, com);
                                    }
                return null;
            }
            case 2: {
                GoalPanel livewire = (GoalPanel) this.first;
                LogMessage sonic = (LogMessage) this.second;
                PurchaseAcknowledgeListener complexListener3 = (PurchaseAcknowledgeListener) this.third;
                livewire.getClass();
                // Declared outside the try so it can be read afterwards; the catch returns early,
                // so the code after it runs only when the call returned.
                Bundle ackBundle = null;
                try {
                    zze meat = livewire.billingClient;
                    String pc = livewire.context.getPackageName();
                    String r3 = sonic.text;
                    String limit = livewire.playBillingVersion;
                    Bundle patches = new Bundle();
                    patches.putString("playBillingLibraryVersion", limit);
                    // Sends the message's text as the token, with API version 9 and a bundle that
                    // holds only the library version.
                    ackBundle = meat.zzd(9, pc, r3, patches);
                } catch (Exception ice) {
                    zzb.zzk("BillingClient", "Error acknowledge purchase!", ice);
                    livewire.listener.logClientEvent(Messenger.logEvent(28, 3, ShowPlayerDialog.remoteError));
                    complexListener3.onAcknowledgePurchaseResponse(ShowPlayerDialog.remoteError);
                    return null;
                }
                // The code and message come straight from the bundle; unlike the other billing
                // branches, a nonzero code is passed on without logging an event.
                final int iceamMB = zzb.zzb(ackBundle, "BillingClient");
                String term = zzb.zzf(ackBundle, "BillingClient");
                BillingResult crean = new BillingResult();
                crean.responseCode = iceamMB;
                crean.debugMessage = term;
                complexListener3.onAcknowledgePurchaseResponse(crean);
                return null;
            }
            case 3: {
                GoalPanel complexClient3 = (GoalPanel) this.first;
                String param17 = (String) this.second;
                String param18 = (String) this.third;
                // Returns the zzf result itself, with second and third as its two string
                // arguments; no listener is called in this branch.
                return complexClient3.billingClient.zzf(3, complexClient3.context.getPackageName(), param17, param18, null);
            }
            case 4: {
                GoalPanel complexClient2 = (GoalPanel) this.first;
                String param10 = (String) this.second;
                zzb.zzi("BillingClient", "Querying owned items, item type: ".concat(String.valueOf(param10)));
                // Purchases from every page read so far; only the final success exit passes this
                // list on.
                ArrayList param11 = new ArrayList();
                // Built once from the panel's flags and reused for every page request.
                Bundle param12 = zzb.zzc(complexClient2.subscriptionsSupported, complexClient2.hasSubscriptionUpdate, true, false, complexClient2.playBillingVersion);
                // Continuation token: null for the first page, then replaced by each page's
                // INAPP_CONTINUATION_TOKEN.
                String dummy = null;
                TaggedHolder conductedPurchase;
                // Owned purchases are fetched page by page until no continuation token is left.
                purchasePages:
                for (; ; ) {
                    Bundle complexList;
                    try {
                        if (complexClient2.subscriptionsSupported) {
                            // API version 19 when hasSubscriptionUpdate is set, otherwise 9;
                            // without subscriptionsSupported, the older call with version 3 and no
                            // extra bundle is used instead.
                            int arena = true != complexClient2.hasSubscriptionUpdate ? 9 : 19;
                            zze zombie = complexClient2.billingClient;
                            String Challenger = complexClient2.context.getPackageName();
                            complexList = zombie.zzj(arena, Challenger, param10, dummy, param12);
                        } else {
                            zze mario = complexClient2.billingClient;
                            String luigi = complexClient2.context.getPackageName();
                            complexList = mario.zzi(3, luigi, param10, dummy);
                        }
                    } catch (Exception hire) {
                        complexClient2.listener.logClientEvent(Messenger.logEvent(52, 9, ShowPlayerDialog.remoteError));
                        zzb.zzk("BillingClient", "Got exception trying to get purchasesm try to reconnect", hire);
                        conductedPurchase = new TaggedHolder(ShowPlayerDialog.remoteError, null, 14);
                        break;
                    }
                    // Each check builds a CodedResult from a result and a number, and checked.code
                    // is logged as the event on failure. The numbers are 54 for a null bundle, 23
                    // for a nonzero code, 55 for a missing key, and 56, 57 or 58 for a null id,
                    // data or signature list.
                    CodedResult checked;
                    if (complexList == null) {
                        zzb.zzj("BillingClient", String.format("%s got null owned items list", "getPurchase()"));
                        checked = new CodedResult(ShowPlayerDialog.internalError, 54, 3);
                    } else {
                        int good = zzb.zzb(complexList, "BillingClient");
                        String game = zzb.zzf(complexList, "BillingClient");
                        BillingResult gameBar = new BillingResult();
                        gameBar.responseCode = good;
                        gameBar.debugMessage = game;
                        if (good != 0) {
                            zzb.zzj("BillingClient", String.format("%s failed. Response code: %s", "getPurchase()", Integer.valueOf(good)));
                            checked = new CodedResult(gameBar, 23, 3);
                        } else if (complexList.containsKey("INAPP_PURCHASE_ITEM_LIST") && complexList.containsKey("INAPP_PURCHASE_DATA_LIST") && complexList.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                            ArrayList<String> example = complexList.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                            ArrayList<String> magic = complexList.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                            ArrayList<String> unicornBacon = complexList.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                            if (example == null) {
                                zzb.zzj("BillingClient", String.format("Bundle returned from %s contains null SKUs list.", "getPurchase()"));
                                checked = new CodedResult(ShowPlayerDialog.internalError, 56, 3);
                            } else if (magic == null) {
                                zzb.zzj("BillingClient", String.format("Bundle returned from %s contains null purchases list.", "getPurchase()"));
                                checked = new CodedResult(ShowPlayerDialog.internalError, 57, 3);
                            } else if (unicornBacon == null) {
                                zzb.zzj("BillingClient", String.format("Bundle returned from %s contains null signatures list.", "getPurchase()"));
                                checked = new CodedResult(ShowPlayerDialog.internalError, 58, 3);
                            } else {
                                checked = new CodedResult(ShowPlayerDialog.ok, 1, 3);
                            }
                        } else {
                            zzb.zzj("BillingClient", String.format("Bundle returned from %s doesn't contain required fields.", "getPurchase()"));
                            checked = new CodedResult(ShowPlayerDialog.internalError, 55, 3);
                        }
                    }
                    BillingResult pair = (BillingResult) checked.value;
                    // Compared by identity, so only the shared ok instance set by the
                    // all-lists-present branch lets the page be read; anything else is logged and
                    // ends paging.
                    if (pair != ShowPlayerDialog.ok) {
                        complexClient2.listener.logClientEvent(Messenger.logEvent(checked.code, 9, pair));
                        conductedPurchase = new TaggedHolder(pair, null, 14);
                        break;
                    }
                    ArrayList<String> wet = complexList.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> balloons = complexList.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> pop = complexList.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    boolean pinata = false;
                    // The loop runs over the data list, and the signature and id at the same index
                    // belong to the same purchase.
                    for (int purchased = 0; purchased < balloons.size(); purchased++) {
                        String tank = balloons.get(purchased);
                        String tunic = pop.get(purchased);
                        String poluek = (String) wet.get(purchased);
                        zzb.zzi("BillingClient", "Sku is owned: ".concat(String.valueOf(poluek)));
                        try {
                            // Purchase parses the JSON data string and keeps the signature; a
                            // parse failure lands in the catch below.
                            Purchase link = new Purchase(tank, tunic);
                            // A purchase with an empty token is still kept, but the page is
                            // flagged and logged once as event 26 after the loop.
                            if (TextUtils.isEmpty(link.getPurchaseToken())) {
                                zzb.zzj("BillingClient", "BUG: empty/null token!");
                                pinata = true;
                            }
                            param11.add(link);
                        } catch (JSONException dampner) {
                            zzb.zzk("BillingClient", "Got an exception trying to decode the purchase!", dampner);
                            complexClient2.listener.logClientEvent(Messenger.logEvent(51, 9, ShowPlayerDialog.internalError));
                            conductedPurchase = new TaggedHolder(ShowPlayerDialog.internalError, null, 14);
                            break purchasePages;
                        }
                    }
                    if (pinata) {
                        complexClient2.listener.logClientEvent(Messenger.logEvent(26, 9, ShowPlayerDialog.internalError));
                    }
                    // Bundle.getString gives null for a missing key, and isEmpty treats null and
                    // empty alike, so paging stops unless the page names a next token; a first
                    // page with token "a" followed by a page without one means two requests.
                    dummy = complexList.getString("INAPP_CONTINUATION_TOKEN");
                    zzb.zzi("BillingClient", "Continuation token: ".concat(String.valueOf(dummy)));
                    if (TextUtils.isEmpty(dummy)) {
                        conductedPurchase = new TaggedHolder(ShowPlayerDialog.ok, param11, 14);
                        break;
                    }
                }
                // Every error exit builds its holder with null in place of a list; when the first
                // slot is null, the listener gets zzu.zzk() instead.
                List purchases = (List) conductedPurchase.first;
                if (purchases != null) {
                    ((GamePreparing) this.third).onQueryPurchasesResponse((BillingResult) conductedPurchase.second, purchases);
                } else {
                    BillingResult result = (BillingResult) conductedPurchase.second;
                    ((GamePreparing) this.third).onQueryPurchasesResponse(result, zzu.zzk());
                }
                return null;
            }
            case 5: {
                MoveClickListener tab = (MoveClickListener) this.third;
                // The manager and service state checks run first; if they pass, the branch always
                // ends by throwing IllegalStateException.
                tab.manager.ensureInitialized();
                ServiceState serviceState = tab.manager.serviceState;
                MeasurementManager.requireInitialized(serviceState);
                serviceState.checkThread();
                ((PyramidDialogListener)  serviceState.host).getClass();
                throw new IllegalStateException("Unexpected call on client side");
            }
            default: {
                // Here third is the listener, first is the parcel whose appId selects the rows,
                // and second is an optional bundle of pruning instructions.
                MoveClickListener measurementListener = (MoveClickListener) this.third;
                measurementListener.manager.ensureInitialized();
                MeasurementManager spark = measurementListener.manager;
                ConditionalPropertyParcel prom = (ConditionalPropertyParcel) this.first;
                Bundle seven = (Bundle) this.second;
                spark.zzl().checkThread();
                List ador;
                // Rows are touched only when zzpg.zza() and the TRIGGER_URIS setting for this app
                // are both true and the app id is non-null; every other case returns a new empty
                // list.
                if (zzpg.zza() && spark.getConfig().isEnabled(prom.appId, Constants.TRIGGER_URIS)) {
                    String pax = prom.appId;
                    if (pax != null) {
                        Bundle wind = seven;
                        // A null bundle skips pruning but still lets the rows be read.
                        if (wind != null) {
                            int[] axis = wind.getIntArray("uriSources");
                            long[] rain = seven.getLongArray("uriTimestamps");
                            // Pruning needs both arrays with equal length: a missing sources array
                            // skips it silently, a missing or differently sized timestamps array
                            // logs an error, and in every case the read still follows.
                            if (axis != null) {
                                if (rain == null || rain.length != axis.length) {
                                    spark.zzj().error.log("Uri sources and timestamps do not match");
                                } else {
                                    // Each source and timestamp pair deletes this app's rows for
                                    // that source stamped at or before that time, so source 1 with
                                    // 5000 removes source-1 rows at 5000 and earlier but keeps a
                                    // row at 5001.
                                    for (int intelliBathe = 0; intelliBathe < axis.length; intelliBathe++) {
                                        EventStore evs = spark.eventStore;
                                        MeasurementManager.requireInitialized(evs);
                                        int physics = axis[intelliBathe];
                                        long monster = rain[intelliBathe];
                                        p4.e_2.e(pax);
                                        evs.checkThread();
                                        evs.checkReady();
                                        try {
                                            SQLiteDatabase chip = evs.getDatabase();
                                            String apples = "app_id=? and source=? and timestamp_millis<=?";
                                            String[] locks = new String[3];
                                            locks[0] = pax;
                                            locks[1] = String.valueOf(physics);
                                            locks[2] = String.valueOf(monster);
                                            int nocom = chip.delete("trigger_uris", apples, locks);
                                            evs.zzj().debug.logArgs("Pruned " + nocom + " trigger URIs. appId, source, timestamp", pax, physics, monster);
                                        } catch (SQLiteException zed) {
                                            Logger2 perpetual = evs.zzj();
                                            SudokuContext sudoku = Logger2.wrapAppId(pax);
                                            perpetual.error.logWithContext(sudoku, "Error pruning trigger URIs. appId", zed);
                                        }
                                    }
                                }
                            }
                        }
                        EventStore evs = spark.eventStore;
                        MeasurementManager.requireInitialized(evs);
                        p4.e_2.e(pax);
                        evs.checkThread();
                        evs.checkReady();
                        // ador points at the list being filled, so the normal path returns it; an
                        // error swaps in an empty list.
                        ArrayList ain = new ArrayList();
                        ador = ain;
                        Cursor ammit = null;
                        try {
                            SQLiteDatabase onom = evs.getDatabase();
                            String death = "trigger_uris";
                            String[] priest = new String[3];
                            priest[0] = "trigger_uri";
                            priest[1] = "timestamp_millis";
                            priest[2] = "source";
                            String terra = "app_id=?";
                            String halberd = pax;
                            String[] whither = new String[1];
                            whither[0] = halberd;
                           // Rows come ordered by rowid, and the columns trigger_uri,
                           // timestamp_millis and source match cursor indexes 0, 1 and 2.
                           ammit = onom.query(death, priest, terra, whither, null, null, "rowid", null);
                            // moveToFirst returns false when there are no rows, which leaves the
                            // list empty.
                            if (ammit.moveToFirst()) {
                                do {
                                    String toium = ammit.getString(0);
                                    long troupers = ammit.getLong(1);
                                    int eldar = ammit.getInt(2);
                                    String uriText = toium;
                                    // A null URI is stored as an empty string, so TriggerEvent
                                    // never receives null.
                                    if (toium == null) {
                                        uriText = "";
                                    }
                                    ain.add(new TriggerEvent(uriText, troupers, eldar));
                                } while (ammit.moveToNext());
                            }
                        } catch (SQLiteException lord) {
                            evs.zzj().error.logWithContext(Logger2.wrapAppId(pax), "Error querying trigger uris. appId", lord);
                            ador = Collections.emptyList();
                        } finally {
                            // The cursor is closed on every path, and the null check covers a
                            // query that threw before returning one.
                            if (ammit != null) {
                                ammit.close();
                            }
                        }
                        return ador;
                    }
                }
                ador = new ArrayList();
                return ador;
            }

        }
        }catch (Throwable mouse) {
            within(mouse);
            // Never reached, since within always throws; Java still requires a return on this
            // path.
            return null;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> void within(Throwable thrown) throws T {
        // The cast to T is erased inside the generic method, so the original throwable object is
        // thrown; at the call site T is inferred as RuntimeException, so no checked declaration is
        // needed.
        throw (T) thrown;
    }
}
