package com.drasano.emojipop;

import com.drasano.emojipop.db.User;

/**
 * Debug values that UserState.initState writes over the stored player. There are none unless
 * Config.DEBUG_USER_STATE is switched on.
 */
public class DebugState
{
   private static DebugState           sharedState;
   public static synchronized DebugState sharedState() {
      if( sharedState == null ) { sharedState = new DebugState(); }
      return sharedState;
   }
   private DebugState() { }

   /**
    * A User holding Config's debug progress and counts, or null when debugging is off.
    */
   public User getUserState()
   {
      if( !Config.DEBUG_USER_STATE )
      {
         return null;
      }
      User user = new User();
      user.setSolved(Config.DEBUG_SOLVED);
      user.setLv(Config.DEBUG_LEVEL);
      user.setStarCount(Config.DEBUG_REVEAL_COUNT);
      user.setDeleteCount(Config.DEBUG_REMOVE_COUNT);
      user.setSkipCount(Config.DEBUG_SKIP_COUNT);
      return user;
   }
}
