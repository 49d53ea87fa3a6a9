/*
 * A MIDlet that looks up crossword words matching a letter pattern, either in a local dictionary
 * or through an online search. The constructor shows a wait screen and starts a worker thread, and
 * run() picks its job from state: 0 shows the loading splash, 1 loads images and stored data and
 * builds every screen, 3 turns the latest search results into the results menu, and 4 shows the
 * exit splash. Menus, the pattern form and alerts call back into the handlers below, which switch
 * screens through display and set state before starting a fresh thread for background work.
 * Settings and favourite words are kept in the record store between runs.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * One run() serves every background job, so a job is chosen by the value state holds when the new
 * thread reads it; each caller sets state right before starting its thread.
 */
public class CrosswordExpert extends MIDlet implements Runnable {

   // 0 = initial splash, 1 = load resources, 3 = collect search results, 4 = exit splash
   private int state = 0;

   /**
    * Set once in the constructor; every screen change in this class goes through it.
    */
   public Display display;

   /**
    * Started in the constructor and stopped in destroyApp, so it is never null when destroyApp
    * runs.
    */
   public RepaintThread repaintThread;

   /**
    * Both searchers are created only at the end of the state 1 job; search(), the dictionary
    * toggle and the cancel path call into them and so must not run before that job has finished.
    */
   public WordDictionary localSearch;
   public OnlineSearch onlineSearch;

   /**
    * True from search() until a result, failure, empty or cancel branch clears it; it blocks a
    * second submit and decides whether Cancel aborts a search or just goes back.
    */
   public boolean searching = false;
   /**
    * Holds the normalised pattern built in search(): lowercase letters plus '*' for any letter.
    */
   public String searchPattern = "";
   /**
    * Set by the main menu choice and read by search(), the state 3 job and the cancel path to pick
    * which searcher to use.
    */
   public boolean online = false;
   /**
    * Lets the online notice appear once per run; it is not stored, so it shows again after a
    * restart.
    */
   public boolean onlineNoticeShown = false;

   /**
    * Created only by the state 4 job.
    */
   private SplashScreen splash;
   public LoadingSplash loadingSplash;
   /**
    * Shown while a worker thread is busy: at start-up, before the exit splash and while resources
    * reload.
    */
   public LoadingScreen waitScreen;

   /**
    * All five menus are built by the state 1 job and stay null until then.
    */
   public MenuList mainMenu;
   public MenuList settingsMenu;
   public MenuList wordLengthMenu;
   public MenuList resultsMenu;
   public MenuList favouritesMenu;

   public PatternForm patternForm;

   /**
    * Created only when games are enabled, and shown only from the games branch, which tests the
    * same flag.
    */
   public AlertScreen connectionAlert;
   public AlertScreen helpScreen;

   /**
    * Created in loadStoredData, so it exists even when no favourites were stored.
    */
   public FavouriteList favourites;

   /**
    * Raw strings from the last search, where a trailing '*' marks a regional word; the results
    * menu items share these indices.
    */
   public Vector results;

   /**
    * Every header except mainMenuHeader is dropped by releaseHeaders before the exit splash.
    */
   public javax.microedition.lcdui.Image mainMenuHeader;
   public javax.microedition.lcdui.Image settingsHeader;
   public javax.microedition.lcdui.Image resultsHeader;
   public javax.microedition.lcdui.Image wordLengthHeader;
   public javax.microedition.lcdui.Image patternHeader;
   public javax.microedition.lcdui.Image helpHeader;
   public javax.microedition.lcdui.Image favouritesHeader;

   public javax.microedition.lcdui.Image ukFlag;
   public javax.microedition.lcdui.Image usFlag;
   public javax.microedition.lcdui.Image speakerOn;
   public javax.microedition.lcdui.Image speakerOff;
   public javax.microedition.lcdui.Image wordIcon;
   public javax.microedition.lcdui.Image ukWordIcon;
   public javax.microedition.lcdui.Image usWordIcon;
   public javax.microedition.lcdui.Image wordLengthIcon;

   /**
    * These icons are only used while building the main menu, so they stay private.
    */
   private javax.microedition.lcdui.Image wordSearchIcon;
   private javax.microedition.lcdui.Image onlineSearchIcon;
   private javax.microedition.lcdui.Image settingsIcon;
   private javax.microedition.lcdui.Image helpIcon;
   private javax.microedition.lcdui.Image exitIcon;
   private javax.microedition.lcdui.Image gmgIcon;
   private javax.microedition.lcdui.Image favouritesIcon;
   private javax.microedition.lcdui.Image aboutIcon;

   /**
    * Empty because all set-up happens in the constructor and the worker thread.
    */
   public void startApp() {
   }

   public void pauseApp() {
   }

   /**
    * Stops the repaint thread; nothing is saved here, since settings and favourites are written
    * when they change.
    */
   public void destroyApp(boolean unconditional) {
      repaintThread.requestStop();
   }

   /**
    * Shows the wait screen at once and hands the slow start-up work to a worker thread so the
    * constructor returns quickly.
    */
   public CrosswordExpert() {
      display = Display.getDisplay(this);

      repaintThread = new RepaintThread(display);
      repaintThread.start();

      waitScreen = new LoadingScreen();
      display.setCurrent(waitScreen);

      // Must be set before t.start() so the new thread runs the start-up job.
      state = 0;
      Thread t = new Thread(this);
      t.start();
   }

   /**
    * Any exception in a job ends it silently, leaving whatever screen was current.
    */
   public void run() {
      try {
         if (state == 0) {
            // Application properties are read first because the splash and later steps read
            // GameConfig values.
            GameConfig.readAppProperties(this);

            loadingSplash = new LoadingSplash(this);
            loadingSplash.loadSplash();
            display.setCurrent(loadingSplash);
         } else if (state == 1) {
            // Images and sound set up here come before the menus, which use the loaded icons and
            // the sound flags.
            GameConfig.loadImages();

            GameConfig.initSound();

            // Stored favourites and settings are loaded before the menus are built, because the
            // settings menu and the searchers below read GameConfig.soundEnabled and
            // GameConfig.usDictionary.
            loadStoredData();

            // loadingSplash may be null when this job runs again, so the check keeps the unload
            // from failing.
            if (loadingSplash != null)
               loadingSplash.unloadSplash();

            mainMenuHeader = ResourceLoader.loadImage("/headers/mainmenu.png");
            settingsHeader = ResourceLoader.loadImage("/headers/settings.png");
            resultsHeader = ResourceLoader.loadImage("/headers/results.png");
            wordLengthHeader = ResourceLoader.loadImage("/headers/wordlen.png");
            patternHeader = ResourceLoader.loadImage("/headers/pattern.png");
            helpHeader = ResourceLoader.loadImage("/headers/help.png");
            favouritesHeader = ResourceLoader.loadImage("/headers/favs.png");

            ukFlag = ResourceLoader.loadImage("/ukflag.png");
            usFlag = ResourceLoader.loadImage("/usflag.png");
            speakerOn = ResourceLoader.loadImage("/speaker_on.png");
            speakerOff = ResourceLoader.loadImage("/speaker_off.png");
            wordIcon = ResourceLoader.loadImage("/word.png");
            usWordIcon = ResourceLoader.loadImage("/word_us.png");
            ukWordIcon = ResourceLoader.loadImage("/word_uk.png");
            wordLengthIcon = ResourceLoader.loadImage("/wordlen.png");
            wordSearchIcon = ResourceLoader.loadImage("/mm0.png");

            // When GameConfig.onlineSearchDisabled is set, online search is left out entirely. Its
            // icon here, its menu entry below and its help text all test the same flag, so they
            // must stay in step.
            if (!GameConfig.onlineSearchDisabled) {
               onlineSearchIcon = ResourceLoader.loadImage("/mm1.png");
            }

            settingsIcon = ResourceLoader.loadImage("/mm2.png");
            helpIcon = ResourceLoader.loadImage("/mm3.png");
            exitIcon = ResourceLoader.loadImage("/mm4.png");
            favouritesIcon = ResourceLoader.loadImage("/favs.png");
            aboutIcon = ResourceLoader.loadImage("/about.png");

            // The main menu handler matches on item text, so every label added here must match a
            // string tested in onMenuActionWithIndex.
            mainMenu = new MenuList();
            mainMenu.addLeftOption("Select");
            mainMenu.headerImage = mainMenuHeader;
            mainMenu.listener = this;
            mainMenu.addItem("Word Search", wordSearchIcon);

            if (!GameConfig.onlineSearchDisabled) {
               mainMenu.addItem("Online Search", onlineSearchIcon);
            }

            mainMenu.addItem("Settings", settingsIcon);
            mainMenu.addItem("Favourite Words", favouritesIcon);

            // The alert and the games entry are built together so the games branch always has an
            // alert to show on failure.
            if (GameConfig.gamesEnabled) {
               connectionAlert = new AlertScreen();
               connectionAlert.addLeftOption("OK");
               connectionAlert.listener = this;
               connectionAlert.setTitle("Connection Error");
               connectionAlert.setText(GameConfig.connectionErrorMessage);

               gmgIcon = ResourceLoader.loadImage("/gmg.png");
               mainMenu.addItem(GameConfig.gamesLabel, gmgIcon);
            }

            mainMenu.addItem("About", aboutIcon);
            mainMenu.addItem("Help", helpIcon);
            mainMenu.addItem("Exit", exitIcon);

            // Item 0 is the dictionary and item 1 the sound setting; the settings handler relies
            // on these positions.
            settingsMenu = new MenuList();
            settingsMenu.addLeftOption("Change");
            settingsMenu.addRightOption("Save");
            settingsMenu.listener = this;
            settingsMenu.headerImage = settingsHeader;

            // usDictionary true selects the US dictionary (label 0, US flag) and false selects
            // the UK one (label 1, UK flag). The same mapping is used when toggling in settings
            // and when marking result icons.
            if (GameConfig.usDictionary) {
               settingsMenu.addItem(TextUtil.dictionaryLabels[0], this.usFlag);
            } else {
               settingsMenu.addItem(TextUtil.dictionaryLabels[1], ukFlag);
            }

            // The sound entry is added only when sound is available. Without it the settings menu
            // has a single item, so selected 1 never occurs.
            if (GameConfig.soundAvailable) {
               if (GameConfig.soundEnabled) {
                  settingsMenu.addItem(TextUtil.soundLabels[0], speakerOn);
               } else {
                  settingsMenu.addItem(TextUtil.soundLabels[1], speakerOff);
               }
            }

            // The loop adds ten entries for 3 to 12 letters, so item index plus 3 is the word
            // length; for example, item 4 gives 7 letters.
            wordLengthMenu = new MenuList();
            wordLengthMenu.addRightOption("Back");
            wordLengthMenu.addLeftOption("Select");
            wordLengthMenu.listener = this;
            wordLengthMenu.headerImage = wordLengthHeader;

            for (int i = 3; i < 13; i++) {
               wordLengthMenu.addItem(i + " letters", wordLengthIcon);
            }

            // The results handler treats left option 0 as a return to the pattern form and 1 as
            // Add Favourite, matching the order added here.
            resultsMenu = new MenuList();
            resultsMenu.addRightOption("Main Menu");
            resultsMenu.addLeftOption("Back");
            resultsMenu.addLeftOption("Add Favourite");
            resultsMenu.headerImage = resultsHeader;
            resultsMenu.listener = this;

            patternForm = new PatternForm();
            patternForm.addRightOption("Back");
            patternForm.addLeftOption("Search");
            patternForm.listener = this;
            patternForm.backgroundImage = patternHeader;
            patternForm.setText("Use the left/right keys to select a letter, and up/down to cycle through letters. Leave blank to match any letter.");
            // Loaded after the text and options are set, as the last step of building the form.
            patternForm.loadResources();

            // A null title leaves the header image and help text as the only content.
            helpScreen = new AlertScreen();
            helpScreen.addLeftOption("Back");
            helpScreen.listener = this;
            helpScreen.setTitle(null);

            // The help text is the base file, then the online part when online search is on, then
            // the settings part that matches whether sound is available.
            String help = ResourceLoader.loadText("/help.txt");

            if (!GameConfig.onlineSearchDisabled) {
               help += ResourceLoader.loadText("/help_online.txt");
            }

            String helpSettings;

            if (GameConfig.soundAvailable) {
               helpSettings = help + ResourceLoader.loadText("/help_settings.txt");
            } else {
               helpSettings = help + ResourceLoader.loadText("/help_settings_ns.txt");
            }

            helpScreen.setText(helpSettings);
            helpScreen.setImage(helpHeader);

            favouritesMenu = new MenuList();
            favouritesMenu.addRightOption("Back");
            favouritesMenu.addLeftOption("Delete");
            favouritesMenu.listener = this;
            favouritesMenu.headerImage = favouritesHeader;

            // The stored dictionary choice is applied to both searchers so local and online
            // searches agree.
            localSearch = new WordDictionary();
            onlineSearch = new OnlineSearch();

            if (GameConfig.usDictionary) {
               localSearch.useUsDictionary();
               onlineSearch.useUsDictionary();
            } else {
               localSearch.useUkDictionary();
               onlineSearch.useUkDictionary();
            }

            // The main menu only appears once every screen it can lead to has been built.
            display.setCurrent(mainMenu);
         } else if (state == 3) {
            // The splash reference is dropped here, as the splash is not needed after start-up.
            loadingSplash = null;

            if (online) {
               results = onlineSearch.getResultVector();

               // A cancelled online search returns with no changes, because the cancel path has
               // already reset the form and shown the main menu.
               if (onlineSearch.cancelled) {
                  return;
               }

               // Each failure branch restores the form to its idle state, Back and Search with no
               // lock or busy mark, and then shows the message on the form.
               if (onlineSearch.tooManyMatches) {
                  searching = false;
                  patternForm.locked = false;
                  patternForm.networkBusy = false;
                  patternForm.clearOptions();
                  patternForm.addRightOption("Back");
                  patternForm.addLeftOption("Search");
                  patternForm.showMessage("Too Many Matches", "Sorry, your search returned too many matches. Try refining your search with more letters.");
                  return;
               }

               if (onlineSearch.fetchFailed) {
                  searching = false;
                  patternForm.locked = false;
                  patternForm.networkBusy = false;
                  patternForm.clearOptions();
                  patternForm.addRightOption("Back");
                  patternForm.addLeftOption("Search");
                  patternForm.showMessage("Connection Error", "Sorry, there was a problem obtaining the search results online.");
                  return;
               }
            } else {
               // Unlike the online branch, a cancelled local search resets the form here and
               // returns to the main menu.
               results = this.localSearch.getResultVector();

               if (localSearch.cancelled) {
                  searching = false;
                  patternForm.locked = false;
                  patternForm.networkBusy = false;
                  patternForm.clearOptions();
                  patternForm.addRightOption("Back");
                  patternForm.addLeftOption("Search");
                  display.setCurrent(mainMenu);
                  return;
               }

               if (localSearch.tooManyMatches) {
                  searching = false;
                  patternForm.locked = false;
                  patternForm.networkBusy = false;
                  patternForm.clearOptions();
                  patternForm.addRightOption("Back");
                  patternForm.addLeftOption("Search");
                  patternForm.showMessage("Too Many Matches", "Sorry, your search returned too many matches. Try refining your search with more letters.");
                  return;
               }
            }

            // Reached by both searchers once no failure branch applied.
            if (results.size() == 0) {
               searching = false;
               patternForm.locked = false;
               patternForm.networkBusy = false;
               patternForm.clearOptions();
               patternForm.addRightOption("Back");
               patternForm.addLeftOption("Search");
               patternForm.showMessage("No Matches Found", "Sorry, your search returned no matches.");
               return;
            }

            // Items are added in the same order as results, so resultsMenu.selected can look
            // up the raw entry, including its '*' marker.
            resultsMenu.reset();
            resultsMenu.clearItems();

            // Each entry must be non-empty, since its last character is read. For example,
            // "colour*" with the UK dictionary becomes "colour" with the UK icon, and "cat" keeps
            // the plain icon.
            for (int i = 0; i < results.size(); i++) {
               String item = (String)results.elementAt(i);

               // a trailing '*' marks a word specific to the selected regional dictionary
               if (item.charAt(item.length() - 1) == '*') {
                  item = item.substring(0, item.length() - 1);

                  if (GameConfig.usDictionary) {
                     resultsMenu.addItem(item, this.usWordIcon);
                  } else {
                     resultsMenu.addItem(item, this.ukWordIcon);
                  }
               } else {
                  resultsMenu.addItem(item, this.wordIcon);
               }
            }

            // The form is reset after the results show, so choosing Back from the results returns
            // to an idle form.
            display.setCurrent(resultsMenu);

            searching = false;
            patternForm.locked = false;
            patternForm.networkBusy = false;
            patternForm.clearOptions();
            patternForm.addRightOption("Back");
            patternForm.addLeftOption("Search");
         } else if (state == 4) {
            // Headers are freed before the splash loads, so its resources have room.
            releaseHeaders();

            splash = new SplashScreen(this, 5000);
            splash.loadResources();
            display.setCurrent(splash);
         }
      } catch (Exception ex) {
      }
   }

   /**
    * mainMenuHeader is kept; the others are nulled so the garbage collector can reclaim them.
    */
   public final void releaseHeaders() {
      settingsHeader = null;
      resultsHeader = null;
      wordLengthHeader = null;
      patternHeader = null;
      helpHeader = null;
      favouritesHeader = null;
      System.gc();
   }

   /**
    * The same thread hand-off as the constructor, now running the exit splash job.
    */
   public final void showSplash() {
      display.setCurrent(waitScreen);
      state = 4;
      Thread t = new Thread(this);
      t.start();
   }

   /**
    * Cleans the pattern, marks the form busy and starts the state 3 job that gathers the results.
    */
   public final void search(String pattern) {
      searching = true;
      searchPattern = pattern.toLowerCase();

      String newPattern = "";

      // keep letters, turn blanks and '*' into wildcards, drop everything else
      for (int i = 0; i < searchPattern.length(); i++) {
         // Characters outside a to z, space and '*' are dropped, which makes the pattern shorter;
         // for example, "Ca T?" becomes "ca*t".
         if (searchPattern.charAt(i) >= 'a' && searchPattern.charAt(i) <= 'z') {
            newPattern += searchPattern.charAt(i);
         } else if (searchPattern.charAt(i) == ' ' || searchPattern.charAt(i) == '*') {
            newPattern += '*';
         }
      }

      this.searchPattern = newPattern;
      this.patternForm.clearOptions();

      // The old options are replaced by Cancel alone, so the only key left during a search aborts
      // it.
      this.patternForm.addRightOption("Cancel");

      // The online search marks the form network-busy and the local one locks it; each result
      // branch clears both flags.
      if (online) {
         patternForm.networkBusy = true;
         onlineSearch.setSearch(searchPattern);
      } else {
         patternForm.locked = true;
         localSearch.setSearch(searchPattern);
      }

      // state is set only after the searcher has its pattern, so the state 3 job reads results for
      // this search.
      state = 3;
      Thread t = new Thread(this);
      t.start();
   }

   /**
    * Calls destroyApp itself before notifyDestroyed, so the repaint thread is stopped on this path
    * too.
    */
   public final void exit() {
      destroyApp(true);
      notifyDestroyed();
   }

   /**
    * Shows the wait screen and reruns the state 1 job, which rebuilds every menu and reloads
    * stored data.
    */
   public final void reloadResources() {
      display.setCurrent(waitScreen);
      state = 1;
      Thread t = new Thread(this);
      t.start();
   }

   public final void quit() {
      exit();
   }

   /**
    * Rebuilds the list from the favourites each time, so it matches the stored items after any add
    * or delete.
    */
   public final void showFavourites() {
      favouritesMenu.clearItems();

      // A word that is neither US nor UK gets the plain icon.
      for (int i = 0; i < favourites.size(); i++) {
         String word = favourites.getItem(i);

         if (favourites.isUsWord(i)) {
            favouritesMenu.addItem(word, this.usWordIcon);
         } else if (favourites.isUkWord(i)) {
            favouritesMenu.addItem(word, ukWordIcon);
         } else {
            favouritesMenu.addItem(word, wordIcon);
         }
      }

      favouritesMenu.clearOptions();

      // The labels were cleared above; Delete is set only when there is at least one favourite.
      if (favourites.size() > 0) {
         favouritesMenu.addLeftOption("Delete");
      }

      favouritesMenu.addRightOption("Back");
      display.setCurrent(favouritesMenu);
   }

   /**
    * Passes index -1, so the results menu branches that need left option 0 or 1 are never reached
    * by this path.
    */
   public final void onMenuAction(MenuList menu, int action) {
      onMenuActionWithIndex(menu, action, -1);
   }

   public final void onMenuActionWithIndex(MenuList menu, int action, int index) {
      if (menu == mainMenu) {
         // The handler matches on the trimmed item text, not its position, because the entries
         // vary with the online and games flags.
         if (action == MenuList.ACT_OK || action == MenuList.ACT_SELECT) {
            String selection = mainMenu.getSelectedText().trim();

            if (selection.equals("Word Search")) {
               this.online = false;
               searching = false;
               GameConfig.playSoundEffect("clicka");
               // The selection goes back to the first entry, so each search starts at 3 letters.
               wordLengthMenu.setSelected(0);
               this.wordLengthMenu.resetSelection();
               display.setCurrent(wordLengthMenu);
            } else if (selection.equals("Online Search")) {
               this.online = true;
               searching = false;

               // The online notice is shown over the word length menu the first time only.
               if (!onlineNoticeShown) {
                  wordLengthMenu.showHelp("Online Search", "The online search provides a much larger dictionary so you can get even better results!");
                  onlineNoticeShown = true;
               }

               GameConfig.playSoundEffect("clicka");
               wordLengthMenu.setSelected(0);
               this.wordLengthMenu.resetSelection();

               display.setCurrent(wordLengthMenu);
            } else if (selection.equals("Settings")) {
               GameConfig.playSoundEffect("clicka");
               display.setCurrent(settingsMenu);
            } else if (selection.equals("Help")) {
               GameConfig.playSoundEffect("clicka");
               helpScreen.resetScroll();
               display.setCurrent(helpScreen);
            } else if (GameConfig.gamesEnabled && selection.equals(GameConfig.gamesLabel)) {
               GameConfig.playSoundEffect("clicka");

               try {
                  // platformRequest returns true when the MIDlet must exit before the request can
                  // be served; ignoreExitRequest lets the app keep running anyway.
                  boolean exit = this.platformRequest(GameConfig.gamesUrl);

                  if (exit && !GameConfig.ignoreExitRequest) {
                     exit();
                  }
               } catch (Exception ex) {
                  display.setCurrent(connectionAlert);
               }
            } else if (selection.equals("Favourite Words")) {
               GameConfig.playSoundEffect("clicka");
               showFavourites();
            } else if (selection.equals("About")) {
               GameConfig.playSoundEffect("clicka");
               mainMenu.showHelp("Crossword Expert", "Brought to you by Example Games.\n\nFor more information visit www.games.example or email info@games.example");
            } else if (selection.equals("Exit")) {
               GameConfig.playSoundEffect("clicka");
               // Exit runs through the exit splash instead of calling exit() here.
               showSplash();
            }
         }
      } else if (menu == settingsMenu) {
         if (action == MenuList.ACT_OK || action == MenuList.ACT_SELECT) {
            // Toggling updates GameConfig, the menu item and both searchers together, so they
            // never disagree.
            if (settingsMenu.selected == 0) {
               // The choice is only stored when the menu is left with Save, through
               // saveSettings().
               if (GameConfig.usDictionary) {
                  GameConfig.usDictionary = false;
                  settingsMenu.setItem(0, TextUtil.dictionaryLabels[1], ukFlag);
                  localSearch.useUkDictionary();
                  onlineSearch.useUkDictionary();
               } else {
                  GameConfig.usDictionary = true;
                  settingsMenu.setItem(0, TextUtil.dictionaryLabels[0], usFlag);
                  localSearch.useUsDictionary();
                  onlineSearch.useUsDictionary();
               }
            } else if (settingsMenu.selected == 1) {
               // Only reachable when the sound item was added to the menu.
               if (GameConfig.soundEnabled) {
                  GameConfig.soundEnabled = false;
                  settingsMenu.setItem(1, TextUtil.soundLabels[1], speakerOff);
               } else {
                  GameConfig.soundEnabled = true;
                  settingsMenu.setItem(1, TextUtil.soundLabels[0], speakerOn);
               }
            }
         } else if (action == MenuList.ACT_BACK || action == AlertScreen.ACT_BACK) {
            // Leaving the settings menu is the one place that writes both settings to storage.
            saveSettings();
            GameConfig.playSoundEffect("clicka");
            display.setCurrent(mainMenu);
         }
      } else if (menu == resultsMenu) {
         if (action == MenuList.ACT_BACK || action == AlertScreen.ACT_BACK) {
            GameConfig.playSoundEffect("clicka");
            display.setCurrent(mainMenu);
         } else if (action == MenuList.ACT_LEFT_OPTION && index == 1) {
            // The raw entry keeps the '*' marker, while the menu text is the cleaned word; each is
            // used for a different purpose below.
            String selection = (String)results.elementAt(resultsMenu.selected);
            String text = resultsMenu.getSelectedText();

            GameConfig.playSoundEffect("clicka");

            // The duplicate check uses the shown word, so a word can be stored only once, whatever
            // its type.
            if (!favourites.contains(text)) {
               // 0 = common word, 1 = US word, 2 = UK word
               if (selection.charAt(selection.length() - 1) == '*') {
                  if (GameConfig.usDictionary) {
                     favourites.addItem(text, 1);
                  } else {
                     favourites.addItem(text, 2);
                  }
               } else {
                  favourites.addItem(text, 0);
               }

               saveFavourites();
               resultsMenu.showHelp("Favourite Added", TextUtil.replacePlaceholder("Added '$0' to your list of favourite words.", text));
            } else {
               resultsMenu.showHelp("Favourite Exists", TextUtil.replacePlaceholder("You already have '$0' in your list of favourite words.", text));
            }
         } else if (action == MenuList.ACT_LEFT_OPTION && index == 0) {
            GameConfig.playSoundEffect("clicka");
            display.setCurrent(patternForm);
         }
      } else if (menu == wordLengthMenu) {
         if (action == MenuList.ACT_BACK || action == AlertScreen.ACT_BACK) {
            GameConfig.playSoundEffect("clicka");
            display.setCurrent(mainMenu);
         } else if (action == MenuList.ACT_OK || action == MenuList.ACT_SELECT) {
            // The menu index maps to a letter count, so item 0 gives 3 cells.
            patternForm.setCellCount(wordLengthMenu.selected + 3);
            GameConfig.playSoundEffect("clicka");
            patternForm.clearOptions();
            patternForm.addRightOption("Back");
            patternForm.addLeftOption("Search");
            display.setCurrent(patternForm);
         }
      } else if (menu == favouritesMenu) {
         if (action == MenuList.ACT_BACK || action == AlertScreen.ACT_BACK) {
            GameConfig.playSoundEffect("clicka");
            display.setCurrent(mainMenu);
         } else if (action == MenuList.ACT_OK) {
            // The label is captured before removal so the message can still name the deleted word.
            String selectedLabel = favouritesMenu.getSelectedText();
            favourites.removeItem(favouritesMenu.selected);

            // The selection moves up one so it stays in range; deleting item 2 of 3 leaves item 1
            // selected.
            if (favouritesMenu.selected > 0) {
               favouritesMenu.setSelected(favouritesMenu.selected - 1);
            }

            saveFavourites();
            GameConfig.playSoundEffect("clicka");
            showFavourites();
            favouritesMenu.showHelp("Favourite Deleted", TextUtil.replacePlaceholder("Deleted '$0' from your favourite words list.", selectedLabel));
         }
      }
   }

   /**
    * Same delegation as the menu callbacks.
    */
   public final void onFormAction(PatternForm form, int action) {
      handleFormAction(form, action);
   }

   public final void handleFormAction(PatternForm form, int action) {
      if (form == patternForm) {
         if (action == PatternForm.ACTION_SUBMIT) {
            // A submit that arrives while a search runs is ignored.
            if (!searching) {
               GameConfig.playSoundEffect("clicka");

               // The message below says at least two letters are needed; shorter patterns never
               // reach search().
               if (patternForm.hasEnoughLetters()) {
                  searchPattern = patternForm.getAnswer();

                  search(searchPattern);
               } else {
                  patternForm.showMessage("Pattern too short", "Sorry, you must specify at least two letters in your search pattern to perform a dictionary search.");
               }
            }
         } else if (action == PatternForm.ACTION_CANCEL || action == AlertScreen.ACT_BACK) {
            // Without a search running, Cancel goes back to the word length menu; during one, it
            // cancels the active searcher, restores the idle form and returns to the main menu.
            if (!searching) {
               GameConfig.playSoundEffect("clicka");
               display.setCurrent(wordLengthMenu);
            } else {

               if (online) {
                  onlineSearch.cancel();
               } else {
                  localSearch.cancel();
               }

               searching = false;
               patternForm.locked = false;
               patternForm.networkBusy = false;
               patternForm.clearOptions();
               patternForm.addRightOption("Back");
               patternForm.addLeftOption("Search");
               display.setCurrent(mainMenu);
            }
         }
      }
   }

   /**
    * Same delegation as the menu and form callbacks.
    */
   public final void onAlertAction(AlertScreen alert, int action) {
      handleAlertAction(alert, action);
   }

   public final void handleAlertAction(AlertScreen alert, int action) {
      // The connection alert only needs OK; the help screen also accepts Back.
      if (alert == connectionAlert) {
         if (action == AlertScreen.ACT_OK) {
            GameConfig.playSoundEffect("clicka");
            display.setCurrent(mainMenu);
         }
      } else if (alert == helpScreen) {
         if (action == AlertScreen.ACT_OK || action == AlertScreen.ACT_BACK) {
            GameConfig.playSoundEffect("clicka");
            display.setCurrent(mainMenu);
         }
      }
   }

   /**
    * Writes both settings under the keys "sound" and "dict" that loadStoredData reads; any
    * exception is dropped, so the values then stay only in memory for this run.
    */
   public static void saveSettings() {
      try {
         RecordStoreHelper.saveBoolean(GameConfig.soundEnabled, "sound");
         RecordStoreHelper.saveBoolean(GameConfig.usDictionary, "dict");
      } catch (Exception ex) {
      }
   }

   /**
    * Stored under "favs", the key loadStoredData reads back.
    */
   public final void saveFavourites() {
      try {
         RecordStoreHelper.saveRecord(favourites.serialize(), "favs");
      } catch (Exception ex) {
      }
   }

   /**
    * Each record is read only when its store exists, or the GameConfig value stays as it was.
    * Because one try covers all three reads, a failure on favourites also skips loading the sound
    * and dictionary settings.
    */
   public final void loadStoredData() {
      try {
         // Created before any read, so favourites is never null afterwards, even when loading
         // fails.
         favourites = new FavouriteList();


         if (RecordStoreHelper.hasRecordStore("favs")) {
            favourites.deserialize(RecordStoreHelper.loadRecord("favs"));
         }

         if (RecordStoreHelper.hasRecordStore("sound")) {
            GameConfig.soundEnabled = RecordStoreHelper.readBoolean(RecordStoreHelper.loadRecord("sound"));
         }

         if (RecordStoreHelper.hasRecordStore("dict")) {
            GameConfig.usDictionary = RecordStoreHelper.readBoolean(RecordStoreHelper.loadRecord("dict"));
         }

      } catch (Exception ex) {
      }
   }
}
