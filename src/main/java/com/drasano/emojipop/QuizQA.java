/*
 * Builds the tile set for one quiz: the answer's characters mixed with filler characters and
 * shuffled for display. The first getter call runs prepare. It strips whitespace from the answer,
 * records its characters in answerSet and answerArray, then uses reflection to call a public
 * method named langCode plus "Prepare", falling back to latinPrepare when none exists. The latin
 * path pads the letters up to a line-based count with picks from the langCode plus "Rubbish"
 * method. The chinesePrepare path draws fillers from database word maps and reshuffles until no
 * two answer characters touch. Both paths set answerList and rubbishList.
 */
package com.drasano.emojipop;

import android.content.Context;

import com.drasano.emojipop.db.Quiz;
import com.drasano.emojipop.db.WordsMap;
import com.drasano.emojipop.db.WordsMapHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class QuizQA
{
   /**
    * Shuffled tiles holding the answer characters plus fillers, built by whichever prepare path
    * runs.
    */
   private ArrayList<String>  answerList;
   private String                   normalizedAnswer;
   /**
    * Only the filler characters that were added to answerList.
    */
   private ArrayList<String>  rubbishList;
   private int                      answerLength;
   private Quiz                     quiz;
   private String                   langCode;
   /**
    * Language-specific filler picker, resolved once in the constructor; it stays null if QuizQA
    * has no public method with that name.
    */
   private Method                   rubbish;
   
   /**
    * Makes prepare run once; answerSet and answerArray only grow, so a second run would duplicate
    * every answerArray entry.
    */
   private Boolean                  prepared = false;
   private static int               kAnswersPerLine = 7;
   /**
    * Tile layout of at most three lines of seven.
    */
   private static int               kMaxAnswersAvailable = 21; // 7 per line x 3 lines
   
   private Context                  context;
   /**
    * Distinct answer characters, used to strip answer characters from the filler pool and to test
    * neighbours in strictShuffleForAnswer.
    */
   private HashSet<String>          answerSet;
   /**
    * Answer characters in order with duplicates kept, so a repeated character gets one tile per
    * occurrence.
    */
   private ArrayList<String>        answerArray;
   
   public QuizQA(String langcode, Quiz quizObj, Context androidContext)
   {
      langCode = langcode;
      quiz = quizObj;
      context = androidContext;
      
      answerSet = new HashSet<String>();
      answerArray = new ArrayList<String>();
      
      // 不确定，有可能遇到没有的方法
      try
      {
         // getMethod finds only public methods, so filler pickers must be public; for example
         // langCode "fr" resolves frRubbish.
         rubbish = QuizQA.class.getMethod(langCode + "Rubbish");
      }
      catch( NoSuchMethodException e )
      {
         e.printStackTrace();
      }
   }

   /**
    * Each getter triggers prepare on first use, so any of them may be called first.
    */
   public ArrayList<String> getRubbishList()
   {
      if( !prepared )
      {
         prepare();
      }
      return rubbishList;
   }
   
   public ArrayList<String> getAnswerList()
   {
      if( !prepared )
      {
         prepare();
      }
      return answerList;
   }

   public String getNormalizedAnswer()
   {
      if( !prepared )
      {
         prepare();
      }
      return normalizedAnswer;
   }
   
   private void prepare()
   {
      // remove whitespace
      normalizedAnswer = quiz.getAnswer().replaceAll("\\s","");
      answerLength = normalizedAnswer.length();
      for( int i=0; i<answerLength; i++ )
      {
         String ch = normalizedAnswer.substring(i, i+1);
         answerSet.add(ch);
         answerArray.add(ch); 
      }

      // Call public method xxPrepare() by langCode
      Method prepare;
      try
      {
         // For example langCode "hk" calls hkPrepare, while "en" has no enPrepare, so the catch
         // below runs latinPrepare.
         prepare = QuizQA.class.getMethod(langCode + "Prepare");
         try
         {
            // Exceptions thrown inside the invoked method are printed and swallowed here.
            prepare.invoke(this);
         }
         catch( IllegalArgumentException e )
         {
            e.printStackTrace();
         }
         catch( IllegalAccessException e )
         {
            e.printStackTrace();
         }
         catch( InvocationTargetException e )
         {
            e.printStackTrace();
         }
      }
      catch( NoSuchMethodException e )
      {
         latinPrepare(); // default
      }
      
      prepared = true;
   }
   
   private void latinPrepare()
   {
      // Lines needed at seven per line, capped at three: 10 letters gives ceil(10/7) = 2, and 25
      // letters gives 4, capped to 3.
      float lines = (float) Math.min(Math.ceil((float)normalizedAnswer.length() / kAnswersPerLine), 3.0);
      // Three lines means 21 tiles, otherwise at least 14: 3 letters gives max(7, 14) = 14. An
      // answer longer than 21 gets no fillers because the loop below never runs.
      int numberOfElements = (int)(lines == 3.0f ? kMaxAnswersAvailable : Math.max(lines * kAnswersPerLine, 14));
      
      ArrayList<String> localAnswerList = new ArrayList<String>(Arrays.asList(normalizedAnswer.split("")));
      // split("") can yield an empty leading element; this drops any empty strings so only real
      // letters count.
      localAnswerList.removeAll(Arrays.asList("", null));
      
      ArrayList<String> localRubbishList = new ArrayList<String>();
      
      while( localAnswerList.size() < numberOfElements )
      {
         String invokedChar;
         try
         {
            // If the constructor found no picker, rubbish is null, so invoke throws and the catch
            // uses English letters. Picks are random and may repeat or match answer letters.
            invokedChar = (String) rubbish.invoke(this); // language-specific xxRubbish()
         }
         catch( Exception e )
         {
            e.printStackTrace();
            invokedChar = enRubbish(); // english rubbish
         }
         localRubbishList.add(invokedChar);
         localAnswerList.add(invokedChar);
      }
      
      // Seeding from nanoTime gives a different order on each call.
      Collections.shuffle(localAnswerList, new Random(System.nanoTime()));
      
      answerList = localAnswerList;
      rubbishList = localRubbishList;
   }
   
   /**
    * Public so prepare can find it by reflection; the string passed is the last-resort filler pool
    * for this language.
    */
   public void twPrepare()
   {
      chinesePrepare("死火夠字加多些先好玩無臭蟲一係就用我眼不見為潔");
   }
   
   public void hkPrepare()
   {
      chinesePrepare("死火啦唔夠字加多些咁先好玩無臭蟲一係就用我眼不見為潔");
   }
   
   public void cnPrepare()
   {
      chinesePrepare("死火够字加多些先好玩无臭蟲一係就用我眼不见为洁");
   }
   
   public void jpPrepare()
   {
      chinesePrepare("アイウエオカガキギクグケゲコゴサザシジスズセゼソゾタダチヂッツヅテデトドナニヌネノハバパヒビピフブプヘベペホボポマミムメモャヤユヨラリルレロワあいうえおかがきぎくぐけげこごさざしじすずせぜそぞただちぢつづてでとどなにぬねのはばぱひびぴふぶぷへべぺほぼぽまみむめもやゆよらりるれろわ");
   }
   
   /**
    * Fills the pool in three stages until it holds enough distinct characters: words mapped to the
    * quiz images, then words for the quiz category, then every character of chars.
    */
   private void chinesePrepare(String chars)
   {
      int charsLength = chars.length();
      WordsMapHandler wHandler = new WordsMapHandler(context);
      
      Set<String> wordSet = new HashSet<String>();
      String[] imageMappingArray = quiz.getImgIdArray();
      for( String imgId : imageMappingArray )
      {
         WordsMap wMap = wHandler.findByMapping(imgId);
         if( wMap != null )
         {
            union(wordSet, wMap.getWordSet());
         }
      }

      // 把重复字都从Set里删掉
      for( String answerChar : answerSet )
      {
         // Answer characters are removed before the count check, so the image words do not
         // duplicate answer tiles.
         wordSet.remove(answerChar);
      }
      
      // 計算是否足夠
      int neededCount = kMaxAnswersAvailable - answerLength;
      if( wordSet.size() < neededCount )
      {
         // More chars needed, load words by category
         WordsMap wMap = wHandler.findByMapping(quiz.getCategory());
         if( wMap != null )
         {
            union(wordSet, wMap.getWordSet());
         }
         // Still not enough, load chars from the fallback string
         if( wordSet.size() < neededCount )
         {
            for( int i=0; i<charsLength; i++ ) 
            {
               // The set drops characters already present.
               wordSet.add(chars.substring(i, i+1));
            }
         }
      }

      // --------
      // Shuffle & Collect return words
      // --------
      ArrayList<String> unionList = new ArrayList<String>();
      ArrayList<String> choiceList = new ArrayList<String>();
      for( String word: wordSet )
      {
         unionList.add(word);
      }
      
      // shuffle and pick up X chars
      Collections.shuffle(unionList, new Random(System.nanoTime()));
      // Drops entries from the end after shuffling, leaving a random neededCount; if the pool
      // stayed smaller, all entries are kept and fewer than 21 tiles result.
      for( int i=unionList.size()-1; i>=neededCount; i-- )
      {
         unionList.remove(i);
      }

      // 加入答案
      for( String word : answerArray )
      {
         choiceList.add(word);
      }
      for( String word : unionList )
      {
         choiceList.add(word);
      }
      
      answerList = choiceList;
      rubbishList = unionList;
      // Runs after answerList is assigned because it shuffles that list in place.
      strictShuffleForAnswer();
   }
   
   /**
    * Has the same effect as wordSet.addAll(newWords).
    */
   private void union(Set<String> wordSet, Set<String> newWords)
   {
      for( String word: newWords )
      {
         wordSet.add(word);
      }
   }
   
   /**
    * Shuffles and recurses until no two neighbours are both answer characters; with answer "AB",
    * any order that places A beside B is reshuffled. It reads index 0, so answerList must not be
    * empty.
    */
   private void strictShuffleForAnswer()
   {
      Collections.shuffle(answerList, new Random(System.nanoTime()));
      
      Boolean ok = true;
      String last = answerList.get(0);
      for( int i=1; i<answerList.size(); i++ )
      {
         String current = answerList.get(i);
         // Once a pair of answer characters is found, ok stays false for the rest of the scan.
         ok = answerSet.contains(last) && answerSet.contains(current) ? false : ok;
         last = current;
      }
      
      if( !ok )
      {
         strictShuffleForAnswer();
      }
   }
   
   public String twRubbish()
   {
      // The nextInt bound must not exceed the string length, or substring goes out of range.
      int idx = new Random().nextInt(23);
      return "死火夠字加多些先好玩無臭蟲一係就用我眼不見為潔".substring(idx, idx+1); // 23 ch rubbish string
   }
   
   public String cnRubbish()
   {
      int idx = new Random().nextInt(23);
      return "死火够字加多些先好玩无臭蟲一係就用我眼不见为洁".substring(idx, idx+1); // 23 ch rubbish string
   }
   
   public String hkRubbish()
   {
      int idx = new Random().nextInt(26);
      return "死火啦唔夠字加多些咁先好玩無臭蟲一係就用我眼不見為潔".substring(idx, idx+1); // 26 ch rubbish string
   }

   public String jpRubbish()
   {
      int idx = new Random().nextInt(140);
      return "アイウエオカガキギクグケゲコゴサザシジスズセゼソゾタダチヂッツヅテデトドナニヌネノハバパヒビピフブプヘベペホボポマミムメモャヤユヨラリルレロワあいうえおかがきぎくぐけげこごさざしじすずせぜそぞただちぢつづてでとどなにぬねのはばぱひびぴふぶぷへべぺほぼぽまみむめもやゆよらりるれろわ".substring(idx, idx+1); // 140 ch rubbish string
   }
   
   /**
    * Also the filler source for latinPrepare whenever the language picker is missing or its call
    * throws.
    */
   public String enRubbish()
   {
      int idx = new Random().nextInt(26);
      return "SUNGLAEBOKWRMTVCHPIXYFDJZQ".substring(idx, idx+1); // unique 26
   }
   
   public String frRubbish()
   {
      int idx = new Random().nextInt(35);
      return "JUSDEPOMHTGLÂACRIFNKWYBVÉXQZÔÇÈËÊÏÀ".substring(idx, idx+1); // unique 35
   }
   
   public String deRubbish()
   {
      int idx = new Random().nextInt(29);
      return "ERDBISMLCHKUFTANPGWÜOJÖXZVÄYß".substring(idx, idx+1); // unique 29
   }
   
   public String itRubbish()
   {
      int idx = new Random().nextInt(28);
      return "REGINADCUOTMPLSBVHÀFZWXKQYÈJ".substring(idx, idx+1); // unique 28
   }
   
   public String esRubbish()
   {
      int idx = new Random().nextInt(32);
      return "PLAYESÑCFÉNGROUMIÍTDBÚKHJVÁWÓZQX".substring(idx, idx+1); // unique 32
   }
   
   public String ptRubbish()
   {
      int idx = new Random().nextInt(35);
      return "BOLICHESAMRFUTNDPZÉJÃÓVÁGÔQÇYKXÍÕÚÊ".substring(idx, idx+1); // unique 35
   }
}
