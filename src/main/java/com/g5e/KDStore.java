/*
 * Implements the native store provider on top of the Play in-app billing service. The constructor
 * binds to the service and queues startup work on a single-thread work queue; product queries,
 * purchases, restores and consumption all run as tasks on that queue. The caller polls GetProduct
 * or is told of request state changes. Purchase results come back through onActivityResult, which
 * matches the activity request code to a stored request, checks the receipt signature and records
 * the receipt in a preferences file of unfinished purchases until FinishPurchase removes it or
 * consumes it.
 */
package com.g5e;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.vending.billing.IInAppBillingService;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.StrictPolicy;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class KDStore implements ServiceConnection, KDNativeContext.OnResultListener, KDNativeStore.Provider
{
    /**
     * Codes read from the RESPONSE_CODE entry of billing bundles by getResponseCodeFromBundle and
     * turned into text by getResponseDesc.
     */
    public static final int
        BILLING_RESPONSE_RESULT_OK = 0,
        BILLING_RESPONSE_RESULT_USER_CANCELED = 1,
        BILLING_RESPONSE_RESULT_SERVICE_OFFLINE = 2,
        BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3,
        BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4,
        BILLING_RESPONSE_RESULT_ERROR = 6,
        BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5,
        BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7,
        BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    
    /**
     * generateRequestId keeps activity request codes in [FIRST, LAST), and onActivityResult
     * ignores any code outside that range.
     */
    private static final int
    ACTIVITY_REQUEST_CODE_FIRST = 2222,
    ACTIVITY_REQUEST_CODE_LAST = 3333;
    
    /*
     * GOOGLE 
     */
    private static int m_RequestSerialNo = ACTIVITY_REQUEST_CODE_LAST;
     /** Generates a request ID within the activity request code range, wrapping around at the end */
    private static int generateRequestId() {
        // The counter starts at LAST, so the first call wraps and IDs run 2222, 2223, … 3332, then
        // back to 2222; LAST itself is never returned. The counter is static, so all instances
        // share one sequence.
        if (++m_RequestSerialNo >= ACTIVITY_REQUEST_CODE_LAST)
            m_RequestSerialNo = ACTIVITY_REQUEST_CODE_FIRST;
        
        return m_RequestSerialNo;
    }
    
    /* The Android Market public key to check the signature against */
    String m_PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiinHQVaxfdZDARaOmKRyAqI+QOx1VMmpvD8uTf3+emI1rwp8XUVPStP3MgkN3uUD033b57OmonB7JfD8YDie9S2217wdvtGfSIihzLvtjFi5e6rYGWaiThcTmlCeeKyruXDWvdH8Kst1etvb0ZY9fWhjde1/gN+xUeVfsd8EgabBmUF7LRKjjxZ/PflC0tUW1uZ/yiubaPkwOabQGhEfckgnDF4BIPK/iFlz1r9hde7vtZgD5zUlpVTaBg6ciZ2z+mAFUHvbWu2Qtvv4Pwwatve89g5l9eL7KxZaYNCd71uAnJExzV5XY7KeFr/oEcXitfU3KsFIyymhL6R0CJ4VMwIDAQAB";
    
    /*
     * WORK QUEUE THREAD (a single worker)
     */
    
    final ExecutorService m_WorkQueue = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    
    /*
     * + GOOGLE PRODUCT INFO
     */
    final Map<String, Bundle> m_ProductRequests = new HashMap<String, Bundle>();
    /**
     * A null value marks a product whose details could not be parsed, which GetProduct reports as
     * error 24. In m_ProductRequests, GetProduct treats a null entry as a query still pending and
     * a non-null one as the finished result bundle.
     */
    final Map<String, ac> m_Products = new HashMap<String, ac>();
    
    /*
     * + PURCHASE REQUESTS
     */
    final Map<Integer, ad> m_Requests = new HashMap<Integer, ad>();
    
    /*
     * + UNFINISHED PURCHASES
     */
    final SharedPreferences m_UnfinishedPurchases;
    
    final KDNativeStore.Context context;
    /**
     * The connection callbacks set and clear this field; volatile lets other threads see the
     * change without locking. It is null until binding completes and again after a disconnect.
     */
    volatile IInAppBillingService m_Service;
    
    public KDStore(final KDNativeStore.Context context)
    {
        this.context = context;
        
        /*
         * Restore unfinished purchases
         */
         m_UnfinishedPurchases = context.getNative().getActivity().getSharedPreferences(this.getClass().getName() + ".unfinished", android.content.Context.MODE_PRIVATE);
        
        /*
         * Provider config
         */
         final JSONObject config = context.getConfig();
        if (config != null)
        {
            // An RSA_KEY entry in the provider config replaces the built-in key for both license
            // checks and receipt signature checks.
            m_PublicKey = config.optString("RSA_KEY", m_PublicKey);
        }
        
        /*
         * Billing Service
         */
        final Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        
        final List<ResolveInfo> apps = context.getNative().getActivity().getPackageManager().queryIntentServices(intent, 0);
        // When no service answers the bind intent, the constructor throws error 27 before binding
        // or registering anything.
        if (apps.isEmpty())
            throw new KDNativeError(27);
        
        // Binding is asynchronous, so m_Service may still be null while queued tasks are already
        // running.
        context.getNative().getActivity().bindService(intent, this, android.content.Context.BIND_AUTO_CREATE);
        /*
         * Generic Hooks
         */
         context.getNative().onResultListeners.add(this);
        
         m_WorkQueue.execute(new w (this, context));
    }
    
    /**
     * Starts a license check and blocks the calling thread until the callback object is notified.
     * Starting the check inside the same monitor that is waited on means a notify made while
     * holding that monitor can't slip in before the wait begins. The checker is destroyed after
     * the wait.
     */
    final void CheckAppLicense(final ad req) throws InterruptedException
    {
        final ab checkercb = new ab (this, req);
        final LicenseChecker checker = new LicenseChecker(context.getNative().getActivity(), new StrictPolicy(), m_PublicKey);
        
        synchronized (checkercb)
        {
            checker.checkAccess(checkercb);
            // wait releases the monitor so the callback can enter it; an interrupt ends the wait
            // by throwing InterruptedException to the caller.
            checkercb.wait();
        }
        
        checker.onDestroy();
    }
    
    /*
     * ONLY ON WORKQUEUE
     * Generic function to consume purchases
     */
    void ConsumePurchaseAsync(final String receipt) throws JSONException {
        // Parsing runs on the caller's thread, so a malformed receipt throws JSONException here
        // before anything is queued.
        final JSONObject receiptJSON = new JSONObject(receipt);
        
        // The token field is read first, with purchaseToken as the fallback; the full receipt text
        // is passed to the queued task alongside it.
        final String purchaseToken = receiptJSON.optString("token", receiptJSON.optString("purchaseToken"));
        
        m_WorkQueue.execute(new z (this, purchaseToken, receipt));
    }
    
    /**
     * Base64-decodes the text into X.509 SubjectPublicKeyInfo bytes and builds an RSA public key
     * from them; bytes that are not a valid key spec throw InvalidKeySpecException.
     */
    private static PublicKey generatePublicKey(String encodedPublicKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
        final String KEY_FACTORY_ALGORITHM = "RSA";
        final byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
        final KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
        return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
    }
    
    /*
     * GOOGLE 
     */
    final int getResponseCodeFromBundle(final Bundle bundle) {
        // A missing code counts as OK. A Long is narrowed to int, and any type other than Integer
        // or Long throws.
        final Object obj = bundle.get("RESPONSE_CODE");
        if (obj == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (obj instanceof Integer) {
            return ((Integer) obj).intValue();
        } else if (obj instanceof Long) {
            return (int) ((Long) obj).longValue();
        } else {
            throw new RuntimeException("Unexpected type for bundle response code: " + obj.getClass().getName());
        }
    }
    /**
     * Returns null for OK, localized text from the context for the user-facing cases, and fixed
     * English text otherwise; for example, 9 gives "Unknown error 9".
     */
    final String getResponseDesc(int code) {
        switch(code) {
            case BILLING_RESPONSE_RESULT_OK:
                return null;
            case BILLING_RESPONSE_RESULT_USER_CANCELED:
                return context.getString("purchase_canceled");
            case BILLING_RESPONSE_RESULT_SERVICE_OFFLINE:
                return context.getString("service_offline");
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                return context.getString("purchase_denied");
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
                return context.getString("service_unavailable");
            case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR:
                return "Invalid arguments provided to the API";
            case BILLING_RESPONSE_RESULT_ERROR:
                return "Fatal error during the API action";
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                return "Failure to purchase since item is already owned";
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
                return "Failure to consume since item is not owned";
        }
        
        return "Unknown error " + code;
    }
    
    private final static String SIGNATURE_ALGORITHM = "SHA1withRSA";
    /**
     * Verifies that the data was signed with the given signature.
     * @param publicKey the public key to use for verifying.
     * @param signedData the signed JSON string (signed, not encrypted)
     * @param signature the base64-encoded signature for the data, signed with the private key
     * @throws NoSuchAlgorithmException 
     * @throws InvalidKeyException 
     * @throws SignatureException 
     */
    private static void verify(PublicKey publicKey, String signedData, String signature) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        // Failure throws instead of returning false, so onActivityResult treats any exception as a
        // rejected receipt.
        Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
        sig.initVerify(publicKey);
        sig.update(signedData.getBytes());
        if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
            throw new SignatureException("Signature verification failed.");
        }
    }
    static void verifyPurchase(String publicKey, String signedData, String signature) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        // A null or empty key, data or signature fails at once, before any key parsing.
        if (TextUtils.isEmpty(signedData) ||
                TextUtils.isEmpty(publicKey) ||
                TextUtils.isEmpty(signature)) {
            throw new SignatureException("Purchase verification failed: missing data.");
        }
        verify(generatePublicKey(publicKey), signedData, signature);
    }
    
    /*
     * SERVICE CALLBACKS
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        m_Service = IInAppBillingService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        m_Service = null;
    }
    
    /*
     * KDNATIVE_STORE IMPLEMENTATION
     */

    
    @Override
    public void Close()
    {
        // shutdown lets tasks already queued finish but rejects new ones, so any later execute on
        // the queue throws RejectedExecutionException. After that, activity results stop reaching
        // this object.
        m_WorkQueue.shutdown();
        
        context.getNative().onResultListeners.remove(this);
        context.getNative().getActivity().unbindService(this);
    }
    
    @Override
    public String GetAppLink()
    {
        return "http://play.google.com/store/apps/details?id=" + context.getNative().getActivity().getPackageName();
    }
    
    @Override
    public KDNativeStore.Product GetProduct(final String productId)
    {
        // Non-blocking and meant to be polled. First call: the query is queued and error 5 thrown.
        // While the query is pending: error 5 again. Once the bundle has arrived, one call parses
        // it into m_Products and still throws 5 (or 27, 36 or 28 for those codes). From then on,
        // calls return the product or throw 24.
        if (!m_Products.containsKey(productId))
        {
            /*
             * We don't have this product
             */
            final Bundle result = m_ProductRequests.get(productId);
            if (result != null)
            {
                /*
                 * Discard result
                 */
                 m_ProductRequests.remove(productId);
                
                /*
                 * Parse result
                 */
                 final int response = getResponseCodeFromBundle(result);
                
                // These codes throw without caching anything, and the entry is already removed, so
                // the next call sends a fresh query.
                if (response == BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE)
                    throw new KDNativeError(27);
                
                if (response == BILLING_RESPONSE_RESULT_SERVICE_OFFLINE)
                    throw new KDNativeError(36);
                
                if (response == BILLING_RESPONSE_RESULT_ERROR)
                    throw new KDNativeError(28);
                
                try
                {                    
                    final ArrayList<String> details = result.getStringArrayList("DETAILS_LIST");
                    // Every entry is stored under the requested ID, so the last one wins; an empty
                    // list stores nothing, and the next call queries again.
                    for (final String jsonString : details)
                        m_Products.put(productId, new ac (new JSONObject(jsonString)));
                }
                
                catch (final Throwable err)
                {
                    err.printStackTrace();
                    /*
                     * Could not parse result
                     */
                     m_Products.put(productId, null);
                }
            }
            
            else if (!m_ProductRequests.containsKey(productId))
            {
                final ArrayList<String> skuList = new ArrayList<String>();
                skuList.add(productId);
                
                final Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                
                // The null placeholder marks the query as pending so repeated calls don't queue
                // duplicates.
                m_ProductRequests.put(productId, null);
                m_WorkQueue.execute(new x (this, querySkus, productId));
            }
            
            throw new KDNativeError(5);
        }
        
        else
        {
            final KDNativeStore.Product product = m_Products.get(productId);
            
            if (product == null)
                throw new KDNativeError(24);
            
            return product;
        }
    }
    
    @Override
    public KDNativeStore.Request RestorePurchases()
    {
        /*
         * Generate unique request ID
         */
        final int requestId = generateRequestId();
        // The request is stored under a fresh ID and queued, and the same object is returned so
        // the caller can follow its state.
        final aa request = new aa (this, null);
        
        /*
         * Save request
         */
        m_Requests.put(requestId, request);
        
        m_WorkQueue.execute(request);
        
        return request;
    }
    
    @Override
    public KDNativeStore.Request BeginPurchase(final KDNativeStore.Product product)
    {
        /*
         * Generate unique request ID
         */
        final int requestId = generateRequestId();
        // The ID passed in here is also the m_Requests key that onActivityResult looks up by
        // activity request code.
        final y request = new y (this, product.GetID(), product, requestId);
        
        /*
         * Save request
         */
        m_Requests.put(requestId, request);
        
        m_WorkQueue.execute(request);
        
        return request;
    }
    
    @Override
    public void FinishPurchase(final KDNativeStore.Request request, final boolean consume)
    {
        // Receipts are keys in the unfinished-purchases preferences: onActivityResult records them
        // as false once verified. Here a receipt is removed when not consuming, or set to true
        // before the consume is queued. A null receipt does nothing.
        final String receipt = request.GetReceipt();
        
        if (receipt != null)
        {
            if (!consume)
            {
                // commit writes synchronously, so the change is on disk before the method returns.
                m_UnfinishedPurchases.edit().remove(receipt).commit();
            }
            
            else
            {
                try
                {
                    /*
                     * Keep track of this purchase (unfinished so far)
                     */
                     m_UnfinishedPurchases.edit().putBoolean(receipt, true).commit();
                    
                    /*
                     * Do it
                     */
                     ConsumePurchaseAsync(receipt);
                }
                
                catch (final Throwable err)
                {
                    err.printStackTrace();
                    
                    // If the receipt is not valid JSON, its true mark is already committed before
                    // this error 18.
                    throw new KDNativeError(18);
                }
            }
        }
    }
    
    @Override
    public String GetTitle()
    {
        return "Play Store";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Codes outside the store's range belong to other activity results and are left alone.
        if (requestCode < ACTIVITY_REQUEST_CODE_FIRST || requestCode >= ACTIVITY_REQUEST_CODE_LAST)
            return;
        
        /*
         * Just in case
         */
        if (!m_Requests.containsKey(requestCode))
        {
            String productId = null;
            
            try
            {
                final JSONObject purchaseObject = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
                
                productId = purchaseObject.getString("productId");
            }
            
            catch (final Throwable err)
            {
                
            }
            
            m_Requests.put(requestCode, new ad (productId));
        }
        
        /*
         * Find corresponding purchase request
         */
        final ad request = m_Requests.get(requestCode);
        
        try
        {
            /*
             * Check for responses
             */
            int response;
            
            // A cancelled activity counts as a user cancel without reading extras; otherwise the
            // code comes from the result extras.
            if (resultCode == Activity.RESULT_CANCELED)
                response = BILLING_RESPONSE_RESULT_USER_CANCELED;
            else
                response = getResponseCodeFromBundle(data.getExtras());
                
            /*
             * Did we purchase?
             */
            if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK)
            {
                /*
                 * Extract data from result
                 */
                 final String receiptData = data.getStringExtra("INAPP_PURCHASE_DATA");
                // A purchase needs both RESULT_OK and a response of OK. If the signature check
                // fails, the exception skips recording the receipt, and the request gets code 1.
                final String receiptSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                
                /*
                 * Check fraud
                 */
                verifyPurchase(m_PublicKey, receiptData, receiptSignature);
                
                /*
                 * Keep track of this purchase (unfinished so far)
                 */
                 m_UnfinishedPurchases.edit().putBoolean(receiptData, false).commit();
                
                /*
                 * Pass result
                 */
                 request.a(0, receiptData, receiptSignature);
            }
            
            else if (response == BILLING_RESPONSE_RESULT_USER_CANCELED)
                request.a(3, getResponseDesc(response));
            
            else
                request.a(1, getResponseDesc(response));
        }
        
        catch (final Throwable error)
        {
            error.printStackTrace();
            
            // Any failure, including missing extras or an unexpected response code type, gives
            // code 1 with the error's message.
            request.a(1, error.getLocalizedMessage());
        }
        
        /*
         * Notify via runtime
         */
         context.onRequestStateChanged(request);
    }
}
