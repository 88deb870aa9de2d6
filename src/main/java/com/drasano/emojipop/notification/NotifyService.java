/*
 * Runs a bound service whose background thread wakes once a day and posts escalating hint
 * notifications for a quiz that a client hands it. Clients call setQuiz with quiz JSON, which
 * stores the quiz and its start time, and setResultComponent, which names the activity a tapped
 * notification opens. The thread and setQuiz share mQuiz and mQuizStartTime under the mBinder
 * lock. On each wake the thread compares the elapsed time with day thresholds, masks the word with
 * getHint and posts it through showNotification. The thread ends on interrupt or once more than
 * seven days have passed, and a later setQuiz restarts it.
 */
package com.drasano.emojipop.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.drasano.emojipop.GameActivity;
import com.drasano.emojipop.R;
import com.drasano.emojipop.db.Quiz;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyService extends Service {
  private String resultPackageName = "";
  private String resultClassName = "";

  private static final long ONE_HOUR = 3600000L;
  private static final long ONE_DAY = ONE_HOUR * 24L;
  private static final int HINT_REVEAL_ALL_MASK = 0x01;
  private static final int HINT_REVEAL_TAIL_MASK = 0x02;
  private static final int HINT_REVEAL_HEAD_MASK = 0x04;

  private Date mQuizStartTime;
  private Quiz mQuiz;

  /**
   * Static so that a later service instance can interrupt the thread its predecessor left running;
   * setQuiz assumes onCreate has already assigned it.
   */
  private static Thread thread;

  /**
   * Class for interacting with the main interface of the service.
   */
  private final IRemoteService.Stub mBinder = new IRemoteService.Stub() {
    @Override
    public void setResultComponent(String packageName, String className) {
      resultPackageName = packageName;
      resultClassName = className;
    }
    @Override
    public int getPid() throws RemoteException {
      return android.os.Process.myPid();
    }
    @Override
    public synchronized void setQuiz(String qjson) throws RemoteException {
      Quiz quiz = new Quiz();
      try {
        JSONObject jsonObject = new JSONObject(qjson);
        quiz.setQid(jsonObject.getString("qid"));
        quiz.setWord(jsonObject.getString("word"));
        quiz.setAnswer(jsonObject.getString("answer"));
        quiz.setLevel(jsonObject.getLong("level"));
        quiz.setDisplay(jsonObject.getString("display"));
        quiz.setQnum(jsonObject.getLong("qnum"));
      
        // Fields are published only after every key parses; a missing or mistyped key lands in the
        // catch, which clears both fields so the thread only logs a heartbeat.
        mQuiz = quiz;
        // Each new quiz restarts the hint schedule from now.
        mQuizStartTime = new Date();
      } catch (JSONException e) {
        e.printStackTrace();
        mQuiz = null;
        mQuizStartTime = null;
      }
      
      // if thread is terminated, restart the thread.
      if (thread.getState() == Thread.State.TERMINATED) {
        startThread();
      }     
    }
  };

  @Override
  public void onCreate()
  {
    // Interrupting wakes the old thread from its sleep, which makes its loop break, before a fresh
    // thread replaces it in the static field.
    if (thread != null) {
      thread.interrupt();
    }
    startThread();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    Log.i("NotifyService", "Service Start");
    // START_STICKY asks the system to recreate the service if it is killed; onCreate then starts a
    // new thread.
    return START_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return mBinder;
  }

  @Override
  public void onDestroy()
  {
    Log.i("NotifyService", "Service Done");
  }

  private void startThread() {
    thread = new Thread(new Runnable(){
      public void run() {
        while (true) {
          try {
            Thread.sleep(ONE_DAY);
          } catch (InterruptedException e) {
            Log.i("NotifyService", "i'm dead");
            break;
          }

          // setQuiz locks mBinder too, so the quiz can't be cleared between the check and the post.
          synchronized (mBinder) {
            if (mQuiz == null || mQuizStartTime == null) {
              Log.i("NotifyService", "heartbeat");
              continue;
            }

            long timeDiff = new Date().getTime() - mQuizStartTime.getTime();
            String msgTemplate = "";
            int hintMask = 0;

            // Masks accumulate while the template is overwritten, so the last match wins. At 30 h
            // only the head is shown with puzzle_hint; from 47 h to 167 h each wake reposts the
            // head and tail with puzzle_hint2; past 167 h the full word comes with puzzle_answer.
            if (timeDiff > 23L * ONE_HOUR) {
              msgTemplate = getString(R.string.puzzle_hint);
              hintMask |= HINT_REVEAL_HEAD_MASK;
            }

            if (timeDiff > ONE_DAY + 23L * ONE_HOUR) {
              msgTemplate = getString(R.string.puzzle_hint2);
              hintMask |= HINT_REVEAL_TAIL_MASK;
            }

            if (timeDiff > 6L * ONE_DAY + 23L * ONE_HOUR) {
              msgTemplate = getString(R.string.puzzle_answer);
              hintMask |= HINT_REVEAL_ALL_MASK;
            }

            if (hintMask > 0) {
              String hint = getHint(hintMask);
              String msg = String.format(msgTemplate, hint);
              showNotification(msg);
              Log.i("NotifyService", "Hint: " + hint);
              Log.i("send notification", "Build.VERSION.SDK_INT: "+Build.VERSION.SDK_INT);
            }

            // Checked after this pass has already posted the answer, so the full word goes out
            // before the thread ends and its state becomes TERMINATED.
            if (timeDiff > 7 * ONE_DAY) {
              Log.i("NotifyService", "i'm done");
              break;
            }
          }
        }
      }
    });
    thread.start();
  }

  private void showNotification(String msg) {

    NotificationCompat.Builder mBuilder;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      Bitmap picture = BitmapFactory.decodeResource(getResources(), R.drawable.notification_logo);

      mBuilder = new NotificationCompat.Builder(this)
      .setContentTitle(getText(R.string.app_name))
      .setContentText(msg)
      .setSmallIcon(R.drawable.ic_launcher)
      .setStyle(new NotificationCompat.BigPictureStyle()
        .bigPicture(picture)
        .setBigContentTitle(getText(R.string.app_name))
        .setSummaryText(msg));
    }else {
      mBuilder = new NotificationCompat.Builder(this)
      .setSmallIcon(R.drawable.ic_launcher)
      .setContentTitle(getText(R.string.app_name))
      .setContentText(msg);
    }

    // start the result component when user taps the notification
    Intent resultIntent = new Intent();
    resultIntent.setClassName(resultPackageName, resultClassName);
    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
    
    // the parent stack is optional; failures adding it are ignored
    try {
      stackBuilder.addParentStack(GameActivity.class);
    }catch (Throwable e) {
    }
    stackBuilder.addNextIntent(resultIntent);
    // With request code 0 and FLAG_UPDATE_CURRENT, each post updates one shared PendingIntent
    // rather than creating a new one.
    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

    mBuilder.setContentIntent(resultPendingIntent);
    NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    // Deriving the id from the clock generally gives hints posted a day apart different ids, so
    // they stack instead of replacing each other.
    int notificationId = (int) new Date().getTime() / 1000;
    mNotificationManager.notify(notificationId, mBuilder.build());
  }

  private String getHint(int mask) {
    String hint;
    if (mQuiz == null) {
      hint = null;
    } else {
      // Upper-casing makes the revealed letters capitals; the reveal-all mask returns the whole
      // word, spaces included, without consulting the display pattern.
      String word = mQuiz.getWord().toUpperCase();
      if ((mask & HINT_REVEAL_ALL_MASK) > 0) {
        hint = word;
      } else {
        String[] terms = word.split(" ");
        String[] tokens = mQuiz.getDisplay().split(" ");
        hint = "";

        // A "{n}" display token stands for term n of the space-separated word and becomes one "_ "
        // per letter; other tokens are copied. For example, "ice cream" with "{0} {1}" and
        // HEAD|TAIL gives "I _ _  _ _ _ _ M  ".
        for (int i = 0; i < tokens.length; i++) {
          String token = tokens[i];
          if (token.matches("\\{[0-9]+\\}")) {
            int t = Integer.parseInt(token.substring(1, token.length() - 1));
            String term = terms[t];
            for (int j = 0; j < term.length(); j++) {
              // The head is the first letter of term 0 and the tail is the last letter of the
              // final term. A one-letter, one-term word with both masks shows that letter once,
              // because the head branch is tested first. An index past the last term throws
              // ArrayIndexOutOfBoundsException.
              if (t == 0 && j == 0 && (mask & HINT_REVEAL_HEAD_MASK) > 0) {
                hint = hint + term.charAt(j) + " ";
              } else if (t == terms.length - 1 && j == term.length() -1 && (mask & HINT_REVEAL_TAIL_MASK) > 0) {
                hint = hint + term.charAt(j) + " ";
              } else {
                hint += "_ ";
              }
            }
          } else {
            // Tokens that are not placeholders are copied unchanged.
            hint += token;
          }

          hint += " ";
        }

      }
    }

    return hint;
  }
}
