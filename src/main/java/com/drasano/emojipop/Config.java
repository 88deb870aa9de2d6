package com.drasano.emojipop;

/**
 * The game's settings. The server settings are plain statics so that a run can point them at
 * another server; they point at the SWaves server replacement of stubs/ on this machine.
 */
public class Config
{
   // Items a new player starts with (UserState.initState)
   public static final int    INITIAL_REVEAL_COUNT = 3;
   public static final int    INITIAL_REMOVE_COUNT = 3;
   public static final int    INITIAL_SKIP_COUNT = 1;

   // Language of the shipped quizzes; picks QuizQA's xxPrepare and xxRubbish
   public static final String QUIZ_LANG_CODE = "en";
   public static final String QUIZ_DATA_ASSET = "quizzes.json";

   // SWaves server: analytics events (RestAPIHelper) and the xsell app list (SideMenu)
   public static String       SWAVES_REST_API_URL = "http://localhost:8765/api/event";
   public static final int    SWAVES_REST_API_VERSION = 1;
   public static final String SWAVES_APPID = "emojipop";
   public static String       XSELL_APPS_URL = "http://localhost:8765/xsell/apps.json";

   public static final String FACEBOOK_PAGE_URL = "https://www.facebook.com/emojipop";

   // Debug player values (DebugState); off unless DEBUG_USER_STATE is switched on
   public static boolean      DEBUG_USER_STATE = false;
   public static final long   DEBUG_SOLVED = 0;
   public static final long   DEBUG_LEVEL = 1;
   public static final long   DEBUG_REVEAL_COUNT = 99;
   public static final long   DEBUG_REMOVE_COUNT = 99;
   public static final long   DEBUG_SKIP_COUNT = 99;
}
