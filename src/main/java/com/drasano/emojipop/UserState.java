/*
 * Keeps the app's single in-memory User behind a lazily created singleton and syncs it with the
 * database through UserDataHandler. initState must run first: it creates the handler, loads the
 * stored user or inserts a default one, applies any debug override, then closes the handler.
 * Callers change the object from getUser and then call saveState, which reopens the handler and
 * writes the fields back.
 */
package com.drasano.emojipop;

import android.content.Context;

import com.drasano.emojipop.db.User;
import com.drasano.emojipop.db.UserDataHandler;

import java.util.Random;

public class UserState
{
   private User                        user;
   
   // *****************************************************
   // singleton & singleton & singleton & singleton
   // ***************************************************** 
   private static UserState            sharedState;
   private UserDataHandler             uHandler;
   /**
    * synchronized so that concurrent first calls still create only one instance.
    */
   public static synchronized UserState sharedState() {
      if( sharedState == null ) { sharedState = new UserState(); }
      return sharedState;
   }
   private UserState() { } // Singleton pattern for UserState
   // *****************************************************
   // singleton & singleton & singleton & singleton
   // ***************************************************** 
   
   public void initState(Context context)
   {
      // Kept in a field because saveState reuses it, so calling saveState before initState would
      // hit a null handler.
      uHandler = new UserDataHandler(context);
      uHandler.open();
      
      // create default user
      user = uHandler.findUser();
      // On first run only, builds a default user with the starting counts from Config.
      if( user == null ) 
      {
         user = new User();
         user.setSolved(0L);
         user.setLv(1L);
         
         // initial bonus
         user.setStarCount(Config.INITIAL_REVEAL_COUNT);
         user.setDeleteCount(Config.INITIAL_REMOVE_COUNT);
         user.setSkipCount(Config.INITIAL_SKIP_COUNT);
         user.setSound(1L);
         
         // random (0-9)
         Random random = new Random();
         // nextInt(10) yields 0 through 9 inclusive.
         user.setKeyHash(random.nextInt(10));
         
         // fb
         user.setFbAward(0L);
         user.setPaidUser(0L);
         
         // Stores the id returned by createUser so later updates target this row.
         user.setId(uHandler.createUser(user));
      }

      // Override user states with debug data
      User debugUser = DebugState.sharedState().getUserState();
      // Debug values replace only the solved count, the level and the three item counters, then
      // are written at once; sound, keyHash, fbAward and paidUser keep their current values.
      if( debugUser != null )
      {
         user.setSolved(   debugUser.getSolved() );
         user.setLv(       debugUser.getLv() );
         user.setStarCount(debugUser.getStarCount() );
         user.setDeleteCount(debugUser.getDeleteCount()  );
         user.setSkipCount( debugUser.getSkipCount() );
         
         uHandler.updateUser(user);
      }
      
      uHandler.close();
   }
   
   /**
    * Copies all nine tracked fields from the in-memory user onto the stored row, or inserts the
    * in-memory user when no row is found.
    */
   public void saveState()
   {
      User u;
      uHandler.open();
      u = uHandler.findUser();
      if( u == null ) 
      {
         uHandler.createUser(user);
      }
      else
      {
         u.setSolved(   user.getSolved() );
         u.setLv(       user.getLv() );
         u.setStarCount(user.getStarCount() );
         u.setDeleteCount(user.getDeleteCount()  );
         u.setSkipCount( user.getSkipCount() );
         u.setSound( user.getSound() );
         u.setKeyHash( user.getKeyHash() );
         u.setFbAward( user.getFbAward() );
         u.setPaidUser( user.getPaidUser() );
         
         uHandler.updateUser(u);
      }
      uHandler.close();
   }
   
   /**
    * Returns the live object, so changes made through it reach the database only when saveState
    * runs.
    */
   public User getUser() { return user; }
}
