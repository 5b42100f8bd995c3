/*
 * Base activity for the native game: it loads the Cocos library, holds itself in a static
 * instance, and forwards its lifecycle to AudioEngine, GameUtils and the GameSurfaceView in
 * glView. In-app billing is set up in onCreate, and once setup succeeds the inventory is queried
 * after a delay. Purchase, consume and inventory results come back through listener fields that
 * call overridable hooks, and subclasses supply the key, ads and result handling by overriding the
 * stub methods. loadAssets must run after layout is assigned, and onDestroy tears everything down
 * and ends with GameUtils.killSelf.
 */
package com.raltatra.engine;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.raltatra.engine.util.BillingHelper;
import com.raltatra.engine.util.BillingResult;
import com.raltatra.engine.util.Inventory;
import com.raltatra.engine.util.Purchase;

import java.lang.reflect.Field;
import java.util.Locale;

public class MainActivity extends Activity
{
    /**
     * Created during class initialisation, so the no-argument Handler binds to the looper of the
     * thread that first loads MainActivity; messages get only the default handling.
     */
    public static Handler mainHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
        }
    };

    static 
    {
    	// Loaded once when the class initialises, so the library is in place before any native
    	// method such as setAssetManager can be called.
    	System.loadLibrary("Cocos");
    }
    private static native void setAssetManager(AssetManager mgr, String docDir, String language);
    
    /**
     * Set in onCreate and cleared in releaseResources, so getInstance returns null outside that
     * span.
     */
    public static MainActivity instance = null;
    
    public GameSurfaceView glView = null;
    public CustomRelativeLayout layout = null;
    public BillingHelper billingHelper = null;

    public GameSurfaceView getGlView()
	{
		return glView;
	}

	public static MainActivity getInstance()
    {
    	return instance;
    }
    
	public String getOpenUrlTip(){return "should override in CustomMainActivity";};
	public String getAppShortName(){return "should override in CustomMainActivity";};
	public void showRewardVideo(){}
	public void showInterstitialAd(){}
	public void onCustomAction(){}
	
	/**
	 * Subclasses return the billing key that onCreate passes to BillingHelper; this base version
	 * only logs an error.
	 */
	public String getPublicKey()
	{
		Logger.logError("IAB", "MainActivity.getIABPublicKey, should override in CustomMainActivity");
		return "";
	}
	
	
	@Override  
    public void onCreate(Bundle savedInstanceState)  
    {  		
		// Assigned before super.onCreate so that code reached during creation can already find the
		// activity through getInstance.
		instance = this;
        super.onCreate(savedInstanceState);
        
        // IAB
        
        // Create the helper, passing it our context and the public key
        String IAP_PUBLIC_KEY = getPublicKey();
        // billingHelper is set to null in onDestroy, and the purchase and consume listeners check
        // for that to drop late results.
        billingHelper = new BillingHelper(this, IAP_PUBLIC_KEY);
        
        // enable debug logging (for a production application, you should set this to false).
        billingHelper.enableDebugLogging(true);
        
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
                @Override
                public void onSetupFinished(BillingResult result) {
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Logger.logInfo("IAB", "Problem setting up In-app Billing");
                        return;
                    } else {
                    	// IAB is fully set up. Now, let's get an inventory of stuff we own..
                        Logger.logInfo("IAB", "set up In-app Billing success");
                   }
                    
                    // Runs 5000 ms later on a Handler bound to the thread running this callback;
                    // an exception from the query is logged and the query is not retried.
                    Runnable queryRunnable = new Runnable(){
            			@Override
            			public void run() {
                           try {
                               billingHelper.queryInventoryAsync(inventoryListener);
                           } catch (Exception e) {
                        	   Logger.logError("IAB", "queryInventoryAsync exception");
                           }            				
            			}
            		};
            		Handler delay = new Handler();
            		delay.postDelayed(queryRunnable, 5000);        
                }
            });
	}
    
    // Listener that's called when we finish querying the items and subscriptions we own
    BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
        // A failed query is logged and dropped; a successful inventory goes to onInventoryLoaded.
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            // Is it a failure?
            if (result.isFailure()) {
            	Logger.logError("IAB", "Error query inventory: " + result);
            	return;
            }

            Logger.logInfo("IAB", "query inventory success");
            
            onInventoryLoaded(inventory);
        }
    };
    
    /**
     * Subclasses override this and onPurchaseSucceeded to act on billing results; the base
     * versions only log.
     */
    public void onInventoryLoaded(Inventory inventory)
    {
    	Logger.logError("IAB", "MainActivity:onGetIABInventory should override this function");
    }
    
    public void onPurchaseSucceeded(Purchase purchase)
    {
    	Logger.logError("IAB", "MainActivity:onBuyIABProductSuccess should override this function");
    }
    
    
    boolean verifyPurchase(Purchase purchase)
    {
    	boolean result = true;
    	return result;
    }
    // Callback for when a purchase is finished
    BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
        // The checks run in order: a disposed helper, a failed result and a failed verifyPurchase
        // each return before onPurchaseSucceeded is reached.
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        	Logger.logInfo("IAB", "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (billingHelper == null) {
            	
            	return;
            }
            
            if (result.isFailure()) {
            	Logger.logError("IAB", "Error purchasing: " + result);            	
                return;
            }
            if (!verifyPurchase(purchase)) {
            	Logger.logError("IAB", "Error purchasing. Authenticity verification failed.");            	
            	return;
            }
            
            Logger.logInfo("IAB", "Purchase successful.");
            onPurchaseSucceeded(purchase);
        }
    };
    
    public void purchaseProduct(String product)
	{
		Logger.logInfo("IAB", "buyIAPProduct " + product);
		try {
			// The result first passes through onActivityResult, where
			// billingHelper.handleActivityResult sees it, and then reaches purchaseListener; an
			// exception while launching is only logged.
			billingHelper.launchPurchaseFlow(this, product, 101, purchaseListener, "");
		} catch (Exception e) {
			Logger.logError("IAB", "launchPurchaseFlow exception.");
		}
	}
	
   public void consumePurchase(Purchase purchase)
	{
		// getSku is called outside the try, so purchase must be non-null; consumeAsync reports
		// back to consumeListener.
		Logger.logInfo("IAB", "consumePurchaseProduct " + purchase.getSku());
		try {
			billingHelper.consumeAsync(purchase, consumeListener);
		} catch (Exception e) {
			Logger.logError("IAB", "consumeAsync exception.");
		}
	}
	
    // Called when consumption is complete
    BillingHelper.ConsumeFinishedListener consumeListener = new BillingHelper.ConsumeFinishedListener() {
        // Only logs the outcome; a null billingHelper means onDestroy has already run.
        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
        	Logger.logInfo("IAB", "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (billingHelper == null) return;

            if (result.isSuccess()) {
            	Logger.logInfo("IAB", "Consume success");
            }
            else {
            	Logger.logError("IAB", "Error while consuming: " + result);
            }
        }
    };
	
	/**
	 * Tests substrings of the default locale's language in order, and the first match wins.
	 * Chinese becomes cn when the country is CN or the script is Hans, and tc otherwise; anything
	 * unlisted gives en. Example: language zh with country TW and no Hans script fails the cn test
	 * and returns tc.
	 */
	public String getLanguageCode()
	{
		String code = "en";
		String language = Locale.getDefault().getLanguage();
		
		if(language.indexOf("en")!= -1)
			code = "en";
		else if(language.indexOf("fr")!= -1)
			code = "fr";
		else if(language.indexOf("ko")!= -1)
			code = "ko";
		else if(language.indexOf("zh")!= -1 && (Locale.getDefault().getCountry().equals("CN") || Locale.getDefault().getScript().equals("Hans")))
			code = "cn";
		else if(language.indexOf("zh")!= -1)
			code = "tc";
		else if(language.indexOf("ru")!= -1)
			code = "ru";
		else if(language.indexOf("it")!= -1)
			code = "it";
		else if(language.indexOf("es")!= -1)
			code = "es";
		else if(language.indexOf("pt")!= -1)
			code = "pt";
		else if(language.indexOf("ja")!= -1)
			code = "ja";
		else if(language.indexOf("de")!= -1)
			code = "de";
		else
			code = "en";
		
		
		return code;
	}
    
    public void loadAssets()
    {
    	// initEngine runs first; then the native side receives the asset manager, the document
    	// directory from GameUtils and the language code.
    	initEngine();
    	setAssetManager(this.getAssets(), GameUtils.getDocDir(), getLanguageCode());
    	Logger.logInfo("IO", "setAssetManager over");
    }
    
    private void initEngine()
    {
		GameUtils.init();
		AudioEngine.init();
		GL2JNILib.createView();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		enableHardwareAcceleration();
		
		// layout is not created here, so it must be assigned before loadAssets or this line throws
		// a NullPointerException.
		layout.setBackgroundColor(Color.BLACK);
		System.gc();							 		    	
    }
    
    private void enableHardwareAcceleration() 
    {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
    	{
    		// The flag is read by reflection, and -1 marks it as not found, so the window flag is
    		// set only when the field exists and can be read.
    		int FLAG_HARDWARE_ACCELERATED = -1;
    		try
    		{
    			Field fld = WindowManager.LayoutParams.class.getField("FLAG_HARDWARE_ACCELERATED");
    			if (fld != null) 
    				FLAG_HARDWARE_ACCELERATED = fld.getInt(null);
    		}
    		catch (Exception e) {
    			Logger.logError("MainActivity", "enableHardwareAcceleration exception");
			}
    		
    		if (FLAG_HARDWARE_ACCELERATED != -1) 
        	{
        		// The flag is passed as both value and mask, so only that bit of the window flags
        		// changes.
        		getWindow().setFlags(FLAG_HARDWARE_ACCELERATED, FLAG_HARDWARE_ACCELERATED);
        	}    		        	
    	}
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Billing gets the result first, and only results it does not handle reach the superclass.
		Logger.logInfo("TFF", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
	    // Pass on the activity result to the helper for handling
	    if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
	        // not handled, so handle it ourselves (here's where you'd
	        // perform any handling of activity results not related to in-app
	        // billing...
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	    else {
	        Logger.logInfo("TFF", "onActivityResult handled by IABUtil.");
	    }
	}
    
    public CustomRelativeLayout getLayout() 
    {
    	return layout;
    }
    
	@Override
	protected void onRestart() 
	{
		super.onRestart();
	}
	
	@Override
	public void onStart() 
	{
		// GameUtils.onResume runs only once the view exists, while onStop calls GameUtils.onPause
		// in every case.
		if (glView != null)
				GameUtils.onResume();		
	    super.onStart();
	}
	
	@Override  
    protected void onResume()  
    {  
		Logger.logInfo("TFF", "onResume");
		// resumeEngine also runs whenever the window gains focus, so it can run more than once per
		// resume; AudioEngine.resume is called even while glView is null.
		resumeEngine();
		super.onResume();  
    }
	
	@Override  
    public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		if ((glView != null) && hasFocus) 
		{
			resumeEngine();
		}			
	}
	
	private void resumeEngine()
	{
		AudioEngine.resume();
		if (glView != null)
			glView.onResume();
	}
	
	@Override  
    protected void onPause()  
    {  
		Logger.logInfo("TFF", "onPause");
	    // Audio and the view are paused in separate try blocks so that a failure in one still
	    // pauses the other; nothing is paused while glView is null.
	    if (glView != null)
	      {
	    	try {
	    		AudioEngine.pause();	    		   	  
	    	} catch (Exception e) {
	    		Logger.logError("MainActivity", "pause exception");
	    	}
	    	
	    	try {
	    		glView.onPause();
	    	} catch (Exception e) {
	    		Logger.logError("MainActivity","m_glView.onPause exception");
	    	}    	  
	      }  
	    super.onPause();  
    } 
	
	@Override
	public void onStop() 
	{
		try {
			GameUtils.onPause();
		} catch (Exception e) {
			Logger.logError("MainActivity", "onStop exception");		
		}
	    super.onStop();
	}
	
	@Override  
    protected void onDestroy()  
    {
    	// Resources are released before super.onDestroy; billingHelper is disposed afterwards and
    	// set to null so that late billing callbacks return early.
    	releaseResources();
        super.onDestroy();  
        
        if (billingHelper != null)
        {
        	try {
        		
        		billingHelper.dispose();
        	} catch (Exception e) {
        		Logger.logError("IAB", "dispose exception.");
        	}
        	
        	billingHelper = null;
        }
        
        try {
        	// Called last, after billing has been disposed.
        	GameUtils.killSelf();	    		   	  
    	} catch (Exception e) {
    		Logger.logError("MainActivity", "killSelf exception");
    	}
     }
    
    private void releaseResources()
	{
    	try {
    		AudioEngine.purge();	    		   	  
    	} catch (Exception e) {
    		Logger.logError("MainActivity", "AudioEngine.purge exception");
    	}
    	
    	try {
    		GameUtils.purge();
    	} catch (Exception e) {
    		Logger.logError("MainActivity", "GameUtils.purge exception");
    	}
    	
    	// The static instance and view references are cleared only after the audio and GameUtils
    	// purges have run.
    	instance = null;
    	
    	glView = null;
    	layout = null;
    	
    	try {
          	// Removes every view from the first child of the decor view, the content root;
          	// detaching a GameSurfaceView there runs its onDetachedFromWindow. Any cast or lookup
          	// failure is logged.
          	ViewGroup rootView = (ViewGroup) (((ViewGroup)getWindow().getDecorView()).getChildAt(0));
        	rootView.destroyDrawingCache();
        	rootView.removeAllViews();
    	} catch (Exception e) {
    		Logger.logError("MainActivity", "releaseData rootView exception");
    	}
    	
    	System.gc();    	
    	
	}    
}
