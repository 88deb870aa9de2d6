/*
 * onCreate runs its steps in a fixed order. The player is loaded first because findCurrentQuiz
 * reads its level, and quiz is set before the hint service is bound so that the connection can
 * pass it on. After that, three callbacks work on their own. notifyConnection gives the service
 * this activity's component and the current quiz, and the menu toggle saves the sound choice.
 * iapCallback drives billing as a chain: a finished setup fetches products into products and
 * resumes purchases, each PURCHASED one is finished, and onConsumeFinished hands its SKU to
 * creditItem, which raises the matching count, saves the player and reports the purchase with its
 * price.
 */
package com.drasano.emojipop;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.drasano.emojipop.ads.SWavesAds;
import com.drasano.emojipop.db.Quiz;
import com.drasano.emojipop.db.QuizDataHandler;
import com.drasano.emojipop.db.User;
import com.drasano.emojipop.notification.IRemoteService;
import com.drasano.emojipop.notification.NotifyService;
import com.drasano.swsdk.iap.SWGooglePlayIAPHelper;
import com.drasano.swsdk.iap.SWGooglePlayIAPHelperCallback;
import com.drasano.swsdk.iap.SWGooglePlayIAPProduct;
import com.drasano.swsdk.iap.SWGooglePlayIAPPurchase;
import com.drasano.swsidemenu.SideMenu;
import com.drasano.swsidemenu.menuitem.HeaderMenuItem;
import com.drasano.swsidemenu.menuitem.ToggleMenuItem;
import com.drasano.swsidemenu.menuitem.UrlMenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. Loads or creates the player, stores the shipped quizzes on first start, shows the
 * letter tiles of the first quiz at the player's level that is not done, and sets the side menu,
 * ads, billing, hint service and analytics going.
 */
public class GameActivity extends Activity
{
   /**
    * The shared player from UserState. The sound toggle and creditItem change it in place and then
    * call saveState, so the change is what gets stored.
    */
   private User                     user;
   /**
    * Null when no quiz at the player's level is undone; the tiles and the service's setQuiz are
    * then both skipped.
    */
   private Quiz                     quiz;
   private SideMenu                 sideMenu;
   /**
    * The device's ANDROID_ID, sent as the player's id with every analytics event.
    */
   private String                   gudid;
   // Fetched store products by SKU, for the price sent with a purchase event
   private HashMap<String, SWGooglePlayIAPProduct> products = new HashMap<String, SWGooglePlayIAPProduct>();

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_game);

      // initState has to come before getUser, and every later step reads user.
      UserState.sharedState().initState(this);
      user = UserState.sharedState().getUser();
      gudid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

      // Must follow the user lookup, because the quiz is chosen by user.getLv().
      quiz = findCurrentQuiz();
      if( quiz != null )
      {
         // The tiles are the answer list in its own order; for the first shipped quiz the tests
         // find 14 letters, the 8 of ICECREAM plus 6 others.
         showTiles(new QuizQA(Config.QUIZ_LANG_CODE, quiz, this).getAnswerList());
      }

      setupSideMenu();

      SWavesAds ads = new SWavesAds();
      ads.init(this);
      ads.showFbBannerAd((ViewGroup) findViewById(R.id.bannerContainer));

      // This activity is passed as both context and activity; every billing result arrives in
      // iapCallback.
      SWGooglePlayIAPHelper.getSharedInstance().initialize(this, this, iapCallback);

      // BIND_AUTO_CREATE starts the service if it is not running; onServiceConnected fires later,
      // when quiz is already set.
      bindService(new Intent(this, NotifyService.class), notifyConnection, Context.BIND_AUTO_CREATE);

      // Sent once per onCreate, so each start of the activity reports one access.
      RestAPIHelper.access(gudid, null);
   }

   @Override
   protected void onDestroy()
   {
      // Pairs with the bindService in onCreate; without it Android reports a leaked
      // ServiceConnection when the activity goes away.
      unbindService(notifyConnection);
      super.onDestroy();
   }

   private Quiz findCurrentQuiz()
   {
      QuizDataHandler quizHandler = new QuizDataHandler(this);
      // The asset is copied only while the table is empty, so later starts reuse the stored rows
      // and keep their done flags; the tests see 6 rows after three starts.
      if( quizHandler.getGlobalQuizCount() == 0 )
      {
         quizHandler.createQuizes(readQuizData());
      }
      // Takes the first undone quiz in the order findAllNewQuiz returns them; if every one is
      // done, or none exists at this level, the result is null.
      for( Quiz q : quizHandler.findAllNewQuiz(user.getLv()) )
      {
         if( q.getDone() == 0 )
         {
            return q;
         }
      }
      return null;
   }

   // The shipped quizzes: a JSON array of QuizTable's fields
   private List<Quiz> readQuizData()
   {
      // A read or parse error stops the loop but keeps the rows already added. For example, if the
      // third object lacks "level", only the first two come back and get stored.
      List<Quiz> quizList = new ArrayList<Quiz>();
      try
      {
         InputStream in = getAssets().open(Config.QUIZ_DATA_ASSET);
         // The "\A" delimiter matches only at the start of input, so next() returns the whole
         // asset as one string.
         Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
         JSONArray array = new JSONArray(scanner.next());
         scanner.close();
         for( int i=0; i<array.length(); i++ )
         {
            JSONObject obj = array.getJSONObject(i);
            Quiz q = new Quiz();
            q.setQid(obj.getString("qid"));
            q.setWord(obj.getString("word"));
            q.setAnswer(obj.getString("answer"));
            q.setDisplay(obj.getString("display"));
            q.setLevel(obj.getLong("level"));
            // done comes from the asset, so a shipped row can start out already done and be
            // skipped by findCurrentQuiz.
            q.setDone(obj.getInt("done"));
            q.setImgids(obj.getString("imgids"));
            q.setQnum(obj.getLong("qnum"));
            q.setCategory(obj.getString("category"));
            quizList.add(q);
         }
      }
      catch( IOException | JSONException e )
      {
         e.printStackTrace();
      }
      return quizList;
   }

   private void showTiles(List<String> letters)
   {
      GridLayout tiles = (GridLayout) findViewById(R.id.tiles);
      for( String letter : letters )
      {
         Button tile = new Button(this);
         // A Button has two minimum widths, the TextView one and the View one; both are zeroed so
         // a tile is only as wide as its letter and more tiles fit in a grid row.
         tile.setMinWidth(0);
         tile.setMinimumWidth(0);
         tile.setText(letter);
         tiles.addView(tile);
      }
   }

   private void setupSideMenu()
   {
      sideMenu = new SideMenu(this);
      sideMenu.setTrigger((TextView) findViewById(R.id.menuTrigger));
      sideMenu.addItem(new HeaderMenuItem(this, getString(R.string.menu_settings)));
      // The toggle starts checked only when sound is exactly 1; any other stored value shows as
      // off.
      sideMenu.addItem(new ToggleMenuItem(this, getString(R.string.menu_sound), 0, user.getSound() == 1,
            new CompoundButton.OnCheckedChangeListener() {
               @Override
               public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                  // Saved at once rather than on exit, which is how the choice survives a restart
                  // in the tests.
                  user.setSound(isChecked ? 1 : 0);
                  UserState.sharedState().saveState();
               }
            }));
      sideMenu.addItem(new UrlMenuItem(this, getString(R.string.menu_facebook), 0, Config.FACEBOOK_PAGE_URL));
      sideMenu.addItem(new HeaderMenuItem(this, getString(R.string.menu_more_apps)));
      sideMenu.loadXsellApps(Config.XSELL_APPS_URL);
      // Xsell apps arrive after the menu is built; the list shows them when it opens
      sideMenu.setOnOpenListener(new SideMenu.OnOpenListener() {
         @Override
         public void onOpen() {
            sideMenu.refresh();
         }
      });
   }

   // Adds a bought item's count to the player's reveal (star), skip or remove (delete) count
   private void creditItem(String sku)
   {
      // Each of the three maps is checked. A SKU found in more than one map is credited in each,
      // with its own save and purchase event each time; a SKU found in none changes nothing and
      // sends nothing.
      for( String itemType : new String[] { "reveal", "skip", "remove" } )
      {
         // The count a SKU adds for this item type. The tests see the second reveal SKU add 16, so
         // a new player's 3 reveals become 19.
         Integer count = IAPHelper.getMap(itemType).get(sku);
         if( count == null )
         {
            continue;
         }
         if( itemType.equals("reveal") )
         {
            user.setStarCount(user.getStarCount() + count);
         }
         else if( itemType.equals("skip") )
         {
            user.setSkipCount(user.getSkipCount() + count);
         }
         else
         {
            user.setDeleteCount(user.getDeleteCount() + count);
         }
         UserState.sharedState().saveState();

         SWGooglePlayIAPProduct product = products.get(sku);
         // Price and currency are sent only when the product was fetched and has a one-time offer;
         // otherwise both go as empty strings, for example when the products have not arrived yet.
         boolean priced = product != null && product.oneTimePurchaseOfferDetails != null;
         // Micros are divided by a million, so 990000 micros is sent as "0.99".
         RestAPIHelper.purchase(gudid, sku,
               priced ? String.valueOf(product.oneTimePurchaseOfferDetails.priceAmountMicros / 1e6) : "",
               priced ? product.oneTimePurchaseOfferDetails.priceCurrencyCode : "", null);
      }
   }

   private final ServiceConnection notifyConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder binder) {
         IRemoteService service = IRemoteService.Stub.asInterface(binder);
         try
         {
            // Passes this app's package name and GameActivity's class name to the service.
            service.setResultComponent(getPackageName(), GameActivity.class.getName());
            // With no current quiz the service gets only the component.
            if( quiz != null )
            {
               // Only these six fields are sent; done, imgids and category stay behind. The tests
               // then find quiz en001 held by the service.
               JSONObject json = new JSONObject();
               json.put("qid", quiz.getQid());
               json.put("word", quiz.getWord());
               json.put("answer", quiz.getAnswer());
               json.put("level", quiz.getLevel());
               json.put("display", quiz.getDisplay());
               json.put("qnum", quiz.getQnum());
               service.setQuiz(json.toString());
            }
         }
         catch( RemoteException | JSONException e )
         {
            e.printStackTrace();
         }
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
      }
   };

   private final SWGooglePlayIAPHelperCallback iapCallback = new SWGooglePlayIAPHelperCallback() {
      @Override
      public void onInitialized(String initParams) {
      }

      @Override
      public void onBillingSetupFinished(boolean isSucceeded, String message) {
         // On a failed setup nothing is fetched or resumed, so an unfinished purchase waits for a
         // later start.
         if( isSucceeded )
         {
            HashMap<String, String> items = new HashMap<String, String>();
            for( String sku : IAPHelper.ITEM_LIST )
            {
               // Every SKU in ITEM_LIST is registered as consumable, which is what lets it be
               // bought again after it is consumed.
               items.put(sku, SWGooglePlayIAPProduct.IAPType.CONSUMABLE.toString());
            }
            // The fetched products arrive in onFetchProductsSucceeded and fill products.
            SWGooglePlayIAPHelper.getSharedInstance().retrieveProducts(items);
            // an unfinished purchase comes back through onTransactionStatePurchased
            SWGooglePlayIAPHelper.getSharedInstance().resumePurchases();
         }
      }

      @Override
      public void onBillingServiceDisconnected(String errorMessage) {
      }

      @Override
      public void onTransactionStateCancelled(String data) {
      }

      @Override
      public void onTransactionStatePurchased(String purchaseJson, String message) {
         try
         {
            JSONArray purchases = new JSONArray(purchaseJson);
            for( int i=0; i<purchases.length(); i++ )
            {
               SWGooglePlayIAPPurchase purchase = new SWGooglePlayIAPPurchase(purchases.getJSONObject(i).toString());
               // Only PURCHASED purchases are finished; the others are left as they are. Crediting
               // is not done here but in onConsumeFinished, the only caller of creditItem, so an
               // item counts once the store reports it consumed.
               if( purchase.purchaseState == Purchase.PurchaseState.PURCHASED )
               {
                  SWGooglePlayIAPHelper.getSharedInstance().finishTransaction(purchase.orderId);
               }
            }
         }
         catch( JSONException e )
         {
            e.printStackTrace();
         }
      }

      @Override
      public void onTransactionStateFailed(int errorCode, String errorMessage) {
      }

      @Override
      public void onTransactionStateRestored(String purchaseJson, String message) {
      }

      @Override
      public void onStoreNotAvailable(String isStorePlayServicesAvailable) {
      }

      @Override
      public void onFetchProductsSucceeded(String productsJson, String message) {
         try
         {
            JSONArray array = new JSONArray(productsJson);
            for( int i=0; i<array.length(); i++ )
            {
               SWGooglePlayIAPProduct product = new SWGooglePlayIAPProduct(array.getJSONObject(i).toString());
               // Keyed by productId, so fetching the same product again replaces its entry.
               products.put(product.productId, product);
            }
         }
         catch( JSONException e )
         {
            e.printStackTrace();
         }
      }

      @Override
      public void onFetchProductsFailed(int errorCode, String errorMessage) {
      }

      @Override
      public void onQueryPurchasesSucceeded(String productsJson, String message) {
      }

      @Override
      public void onQueryPurchasesFailed(int errorCode, String errorMessage) {
      }

      @Override
      public void onConsumeFinished(String productsJson, String message) {
         try
         {
            // The payload is parsed as one object and only productId is used; if that key is
            // missing, the error is logged and nothing is credited.
            creditItem(new JSONObject(productsJson).getString("productId"));
         }
         catch( JSONException e )
         {
            e.printStackTrace();
         }
      }

      @Override
      public void onConsumeFailed(int errorCode, String errorMessage) {
      }

      @Override
      public void onAcknowledgePurchaseFinished(String productsJson, String message) {
      }

      @Override
      public void onAcknowledgePurchaseFailed(int errorCode, String errorMessage) {
      }
   };
}
