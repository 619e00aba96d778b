/*
 * Runs the game's top-level state machine: the static `state` number picks what update, render and
 * handleKey do on each frame, and most cases hand control on by writing a new `state` for the next
 * frame. A fresh start runs 1001, 1005, 1004, 1006 and 1007 to 1008: saved data is read, the menu
 * font is built, and then one sprite or image is loaded per frame. After that come the menu
 * (101–115), level play (1–18), the network link (201–210) and a low-memory error screen (1003).
 * The sprite, image, effect and gameData arrays are static and are shared by every drawing helper;
 * drawSpriteRaw serves empty sprite slots from other sheets. The static initializer fills
 * `strings` and `levelNames`, and every method that reads them depends on it having run first.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Cache extends Screen implements Callback {
   /**
    * Holds 54 slots indexed by sprite id, filled one per frame in state 1006. Slots that no name
    * table sets stay null, and drawSpriteRaw, spriteWidth, spriteHeight and getSpriteRange fall
    * back to other slots or fixed values for them.
    */
   private static AnimatedSprite[] sprites;
   /**
    * Holds three images loaded after the sprites, at loadIndex 54 to 56, from the names in
    * imageNames.
    */
   public static Image[] images;
   /**
    * Holds three sprites used only by drawLoading. They are loaded in state 1005 only when
    * gameData[7] is 0, and state 1009 drops them once the menu is reached.
    */
   public static AnimatedSprite[] loadingSprites;
   /**
    * Stores the resource name for each sprite slot. It is set by initSpritesFull or
    * initSpritesLite and released in state 1007 once loading ends.
    */
   private String[] spriteNames;
   /**
    * Stores, per slot, the second argument passed to AnimatedSprite.load. For slot 31 it is 6,
    * which matches the six frames that drawBackground cycles through.
    */
   private int[] spriteSizes;
   private String[] imageNames;
   /**
    * Starts at 1 in state 1005 and gains 175 on each frame of state 1006. drawLoading turns it
    * into a bar width, with 10000 standing for a full bar.
    */
   private static int loadProgress;
   /**
    * Holds the next slot state 1006 will load: 0 to 53 are sprites, 54 to 56 are images, and 57
    * ends loading.
    */
   private static int loadIndex;
   /**
    * Holds the level currently being played or shown behind the menu. It is null while the menu
    * has no background level, and update and render check it for null in those states.
    */
   public static Connection level;
   public static long timerA;
   public static long timerB;
   /**
    * Set by verifyAppProperties to the opposite of that method's result.
    */
   public static boolean demoMode;
   /**
    * Holds five level names, filled at the end of the static initializer and indexed by
    * levelIndex.
    */
   public static String[] levelNames;
   public static int levelIndex;
   /**
    * Holds the current state number. 1–18 cover play and the screens over it, 101–115 the menu,
    * 201–210 the network link, 1001–1010 startup and level loading, and 1003 the memory error
    * screen; -1 does nothing.
    */
   public static int state;
   /**
    * Holds a state to come back to, or -1 for none. rememberState sets it and restoreState
    * consumes it.
    */
   public static int pendingState;
   /**
    * Chooses what state 1009 builds: 0 a single-player level, 1 a networked level, and 2 the menu.
    * returnToMenu sets it to 2.
    */
   public static int errorState;
   /**
    * Picks this side's entry in the board's per-player arrays. It defaults to 1, and drawHud shows
    * the lives of the other index.
    */
   public static int playerIndex;
   static BitmapFont menu;
   /**
    * A fixed pool of 15 Effect objects. freeEffects holds the indices available to spawnEffect,
    * and update and render walk only the active ones.
    */
   static Effect[] effectPool;
   public static IntStack freeEffects;
   public static DatagramLink netLink;
   public static byte[] buffer;
   public static boolean paused;
   /**
    * Counts frames left before state 204 or 207 goes back to its sending state. It is reset to 400
    * each time it runs out.
    */
   public static int timeout;
   /**
    * Holds a task polled by state 114, where status 0 means keep waiting and 2 means it succeeded.
    */
   public static SmsSender currentTask;
   /**
    * When it is -1, the link screens list their option entries; any other value shows entry 45
    * instead.
    */
   public static int selection;
   public static String statusText;
   public static String subtitle;
   public static String deviceId = "";
   public static Image backBuffer;
   /**
    * Cleared when the back buffer cannot be created, or when the reduced sprite set is in use.
    * createBackBuffer does nothing while it is false.
    */
   public static boolean useBackBuffer;
   public static boolean backBufferDirty;
   /**
    * Keeps DatagramLink.errorFlags from the last failed attempt to open the link, because state
    * 202 then clears those flags.
    */
   public static int lastValue;
   /**
    * Holds 16 ints stored by saveGameData. Indices used here: 0 is the bitmask of won levels, 1
    * counts loads, 5 is the level in progress, 6 is the counter shown as MenuScreen.titleFont, 7
    * is 1 for the reduced sprite set, 12 is the column override (-1 means none), and 14 and 15
    * hold the timers.
    */
   public static int[] gameData;
   public static String versionText;
   public static String linkMessage;
   public static String saveData;
   public static long freeMemoryAtStart;
   public static String platformName;
   /**
    * Holds a value from 0 to 2 that advances every three days (see updateDayIndex).
    */
   public static int dayIndex;
   /**
    * Holds 85 entries built by the static initializer, used as record, property, resource and log
    * names by index.
    */
   private static String[] strings;

   /**
    * Builds the effect pool and loads settings only when verifyAppProperties returns true.
    * Otherwise it returns early, leaving effectPool, freeEffects and versionText unset. Setting
    * state to 1001 makes the first update start the loading sequence.
    */
   public Cache(GameCanvas canvas) {
      super(canvas);
      int guard = Config.mode;
      freeMemoryAtStart = Runtime.getRuntime().freeMemory();
      state = 1001;
      // This value does two jobs: first it is the verification result, then, after being reset to
      // 0, it becomes the loop counter for the pool.
      int index = verifyAppProperties() ? 1 : 0;
      if(guard == 0) {
         if(index == 0) {
            return;
         }

         effectPool = new Effect[15];
         freeEffects = new IntStack(15);
         index = 0;
      }

      // Creates 15 Effects and pushes each index onto freeEffects, so every pool slot starts free.
      // LicenseManager.loadSettings runs only after the pool is complete.
      while(true) {
         if(index < 15) {
            effectPool[index] = new Effect(index);
            freeEffects.push(index);
            ++index;
            if(guard != 0) {
               break;
            }
            continue;
         }

         LicenseManager.loadSettings();
         break;
      }

      versionText = getPlatformName();
   }

   // Sums the last six characters of an application property (expects 607) and requires a second property to be absent.
   private boolean verifyAppProperties() {
      int guard = Config.mode;
      // The result starts at 1. It stays 1 only if the suffix sum check passes and the second
      // property lookup returns null. A missing first property sets it to 0 at the bottom of the
      // loop.
      int result = 1;

      try {
         // The property key is assembled one character at a time from these codes; an empty array
         // leaves the key empty.
         int[] codes = {};
         String key = "";
         String value = "";
         int index = 0;

         lookup:
         while(true) {
            if(index < codes.length) {
               key = (new StringBuffer()).append(key).append((char)codes[index]).toString();
               ++index;
               if(guard == 0) {
                  if(guard == 0) {
                     continue;
                  }

                  value = GameMidlet.instance.getAppProperty(key);
               }
            } else {
               value = GameMidlet.instance.getAppProperty(key);
            }

            String suffix = value;
            missing: {
               if(guard == 0) {
                  if(suffix == null) {
                     break missing;
                  }

                  // Keeps only the last six characters of the property value. The loop below adds
                  // up their char codes.
                  suffix = value.substring(value.length() - 6, value.length());
               }

               String checked = suffix;
               int sum = 0;
               int position = 0;

               while(true) {
                  int matches;
                  summed: {
                     if(position < checked.length()) {
                        sum += checked.charAt(position);
                        ++position;
                        if(guard != 0) {
                           matches = 0;
                           break summed;
                        }
                        continue;
                     }

                     matches = sum;
                     if(guard == 0) {
                        if(matches == 607) {
                           matches = 1;
                        } else {
                           matches = 0;
                        }
                     }
                  }

                  // The result now reflects the sum check alone; the presence of the second
                  // property can still clear it below.
                  result = matches;
                  codes[7]++;
                  String otherKey = "";
                  int otherIndex = 0;

                  while(true) {
                     if(otherIndex < codes.length) {
                        otherKey = (new StringBuffer()).append(otherKey).append((char)codes[otherIndex]).toString();
                        ++otherIndex;
                        if(guard != 0) {
                           break;
                        }
                        continue;
                     }

                     value = GameMidlet.instance.getAppProperty(otherKey);
                     break;
                  }

                  // A present second property fails the check even if the sum matched.
                  if(value != null) {
                     result = 0;
                  }

                  if(guard != 0) {
                     break;
                  }

                  break lookup;
               }
            }

            // This line is reached when the first property is null, so an absent property makes
            // the method return false.
            result = 0;
            break;
         }
      } catch (Exception e) {
      }

      // Both outputs come from one value: demoMode is its inverse and the return value is the
      // value itself, so a failed check turns demo mode on.
      int inverted = result;
      if(guard == 0) {
         inverted = inverted == 0 ? 1 : 0;
      }

      demoMode = (inverted & 1) != 0;
      return (result & 1) != 0;
   }

   /**
    * Fills the 54-slot name and size tables for the full sprite set. Slots 4 and 16 are set by
    * neither table, so they are served from other sheets: id 4 from slots 5–8 (4 × 36 = 144
    * frames) and id 16 from slots 9–10 (2 × 24 = 48 frames), which matches getSpriteRange.
    */
   public void initSpritesFull() {
      int guard = Config.mode;
      this.spriteNames = new String[54];
      this.spriteSizes = new int[54];
      this.spriteNames[1] = strings[34];
      this.spriteSizes[1] = 4;
      this.spriteNames[0] = strings[19];
      this.spriteSizes[0] = 6;
      this.spriteNames[12] = strings[33];
      this.spriteSizes[12] = 12;
      this.spriteNames[13] = strings[37];
      this.spriteSizes[13] = 16;
      this.spriteNames[25] = strings[41];
      this.spriteSizes[25] = 18;
      this.spriteNames[31] = strings[53];
      this.spriteSizes[31] = 6;
      this.spriteNames[32] = strings[69];
      this.spriteSizes[32] = 8;
      this.spriteNames[34] = strings[40];
      this.spriteSizes[34] = 1;
      this.spriteNames[3] = strings[26];
      this.spriteSizes[3] = 2;
      this.spriteNames[28] = strings[43];
      this.spriteSizes[28] = 8;
      this.spriteNames[26] = strings[16];
      this.spriteSizes[26] = 8;
      this.spriteNames[29] = strings[38];
      this.spriteSizes[29] = 3;
      this.spriteNames[43] = strings[73];
      this.spriteSizes[43] = 4;
      this.spriteNames[45] = strings[75];
      this.spriteSizes[45] = 1;
      this.spriteNames[44] = strings[66];
      this.spriteSizes[44] = 1;
      this.spriteNames[11] = strings[14];
      this.spriteSizes[11] = 28;
      this.spriteNames[14] = strings[29];
      this.spriteSizes[14] = 12;
      this.spriteNames[15] = strings[28];
      this.spriteSizes[15] = 16;
      this.spriteNames[24] = strings[25];
      this.spriteSizes[24] = 16;
      this.spriteNames[18] = strings[20];
      this.spriteSizes[18] = 16;
      this.spriteNames[19] = strings[45];
      this.spriteSizes[19] = 12;
      this.spriteNames[40] = strings[72];
      this.spriteSizes[40] = 19;
      this.spriteNames[52] = strings[82];
      this.spriteSizes[52] = 3;
      this.spriteNames[53] = strings[78];
      this.spriteSizes[53] = 3;
      this.spriteNames[17] = strings[44];
      this.spriteSizes[17] = 16;
      this.spriteNames[33] = strings[36];
      this.spriteSizes[33] = 5;
      this.spriteNames[27] = strings[32];
      this.spriteSizes[27] = 8;
      this.spriteNames[39] = strings[76];
      this.spriteSizes[39] = 14;
      this.spriteNames[2] = strings[35];
      this.spriteSizes[2] = 6;
      this.spriteNames[46] = strings[71];
      this.spriteSizes[46] = 4;
      this.spriteNames[47] = strings[67];
      this.spriteSizes[47] = 8;
      this.spriteNames[41] = strings[81];
      this.spriteSizes[41] = 4;
      this.spriteNames[48] = strings[70];
      this.spriteSizes[48] = 1;
      this.spriteNames[42] = strings[74];
      this.spriteSizes[42] = 4;
      this.spriteNames[49] = strings[80];
      this.spriteSizes[49] = 1;
      this.spriteNames[20] = strings[84];
      this.spriteSizes[20] = 16;
      this.spriteNames[21] = strings[68];
      this.spriteSizes[21] = 16;
      this.spriteNames[22] = strings[65];
      this.spriteSizes[22] = 16;
      this.spriteNames[23] = strings[17];
      this.spriteSizes[23] = 16;
      this.spriteNames[35] = strings[79];
      this.spriteSizes[35] = 2;
      this.spriteNames[30] = strings[46];
      this.spriteSizes[30] = 2;
      this.spriteNames[36] = strings[21];
      this.spriteSizes[36] = 1;
      this.spriteNames[37] = strings[18];
      this.spriteSizes[37] = 4;
      this.spriteNames[38] = strings[15];
      this.spriteSizes[38] = 3;
      this.spriteNames[50] = strings[83];
      this.spriteSizes[50] = 1;
      this.spriteNames[51] = strings[77];
      this.spriteSizes[51] = 1;
      this.spriteNames[5] = strings[13];
      this.spriteSizes[5] = 36;
      this.spriteNames[6] = strings[27];
      this.spriteSizes[6] = 36;
      this.spriteNames[7] = strings[23];
      this.spriteSizes[7] = 36;
      this.spriteNames[8] = strings[39];
      this.spriteSizes[8] = 36;
      this.spriteNames[9] = strings[30];
      this.spriteSizes[9] = 24;
      this.spriteNames[10] = strings[42];
      this.spriteSizes[10] = 24;
      // These three image names are joined to the prefix strings[54] when state 1006 loads them.
      this.imageNames = new String[3];
      this.imageNames[0] = strings[31];
      this.imageNames[1] = strings[22];
      this.imageNames[2] = strings[24];
      if(guard != 0) {
         ++Screen.guardCounter;
      }

   }

   /**
    * Fills the reduced sprite set used when gameData[7] is 1. It leaves slots 20–22, 31, 32, 35
    * and 39–53 null. Ids 20, 21 and 22 are then drawn from slots 18, 13 and 17, id 40 from slot
    * 28, and ids 31 and 35 as black 36×36 squares; the other empty slots draw nothing.
    */
   public void initSpritesLite() {
      int guard = Config.mode;
      this.spriteNames = new String[54];
      this.spriteSizes = new int[54];
      this.spriteNames[1] = strings[34];
      this.spriteSizes[1] = 4;
      this.spriteNames[0] = strings[19];
      this.spriteSizes[0] = 6;
      this.spriteNames[2] = strings[35];
      this.spriteSizes[2] = 6;
      this.spriteNames[3] = strings[26];
      this.spriteSizes[3] = 2;
      this.spriteNames[11] = strings[14];
      this.spriteSizes[11] = 28;
      this.spriteNames[14] = strings[29];
      this.spriteSizes[14] = 12;
      this.spriteNames[15] = strings[28];
      this.spriteSizes[15] = 16;
      this.spriteNames[12] = strings[33];
      this.spriteSizes[12] = 12;
      this.spriteNames[13] = strings[37];
      this.spriteSizes[13] = 16;
      this.spriteNames[24] = strings[25];
      this.spriteSizes[24] = 16;
      this.spriteNames[18] = strings[20];
      this.spriteSizes[18] = 16;
      this.spriteNames[19] = strings[45];
      this.spriteSizes[19] = 12;
      this.spriteNames[17] = strings[44];
      this.spriteSizes[17] = 16;
      this.spriteNames[34] = strings[40];
      this.spriteSizes[34] = 1;
      this.spriteNames[28] = strings[43];
      this.spriteSizes[28] = 8;
      this.spriteNames[26] = strings[16];
      this.spriteSizes[26] = 8;
      this.spriteNames[29] = strings[38];
      this.spriteSizes[29] = 3;
      this.spriteNames[33] = strings[36];
      this.spriteSizes[33] = 5;
      this.spriteNames[27] = strings[32];
      this.spriteSizes[27] = 8;
      this.spriteNames[30] = strings[46];
      this.spriteSizes[30] = 2;
      this.spriteNames[36] = strings[21];
      this.spriteSizes[36] = 1;
      this.spriteNames[37] = strings[18];
      this.spriteSizes[37] = 4;
      this.spriteNames[38] = strings[15];
      this.spriteSizes[38] = 3;
      this.spriteNames[25] = strings[41];
      this.spriteSizes[25] = 18;
      this.spriteNames[23] = strings[17];
      this.spriteSizes[23] = 16;
      this.spriteNames[5] = strings[13];
      this.spriteSizes[5] = 36;
      this.spriteNames[6] = strings[27];
      this.spriteSizes[6] = 36;
      this.spriteNames[7] = strings[23];
      this.spriteSizes[7] = 36;
      this.spriteNames[8] = strings[39];
      this.spriteSizes[8] = 36;
      this.spriteNames[9] = strings[30];
      this.spriteSizes[9] = 24;
      this.spriteNames[10] = strings[42];
      this.spriteSizes[10] = 24;
      this.imageNames = new String[3];
      this.imageNames[0] = strings[31];
      this.imageNames[1] = strings[22];
      this.imageNames[2] = strings[24];
      if(Screen.guardCounter != 0) {
         ++guard;
         Config.mode = guard;
      }

   }

   /**
    * Runs once per frame. It processes queued input, checks the back buffer against the screen
    * size, resends the first queued datagram when a link exists, and then runs the case for the
    * current state. When Config.mode is zero, each case ends with a break, so only one state runs
    * per frame. GameBoard.tick runs afterwards whenever GameBoard.ready is set, whatever the
    * state.
    */
   public void update() {
      int guard = Config.mode;
      // Input is processed before the state switch, so key handlers that change `state` take
      // effect in the same frame.
      InputQueue.processInput();
      updateBackBuffer();
      DatagramLink link = netLink;
      if(guard == 0) {
         if(link != null) {
            link = netLink;
            link.resendFirst();
         }
      } else {
         link.resendFirst();
      }

      int flag = state;
      frame: {
         if(guard == 0) {
            switch(flag) {
            // Reads saved data, then picks 1002 if gameData[7] is already 1 and 1005 otherwise. On
            // its first run loadGameData clears gameData[7], so a fresh start goes straight to
            // 1005.
            case 1001: {
               MathUtil.vibrationEnabled = true;
               loadGameData();
               int mode = gameData[7];
               if(guard == 0) {
                  if(mode == 1) {
                     state = 1002;
                     if(guard != 0) {
                        mode = 1005;
                        state = mode;
                     }
                  } else {
                     mode = 1005;
                     state = mode;
                  }
               } else {
                  state = mode;
               }

               // A saved column count of 0 or more turns off automatic columns and is applied
               // before the screen mode is set to 96.
               int columns = gameData[12];
               if(guard == 0) {
                  if(columns >= 0) {
                     Screen.autoColumns = false;
                     Screen.columnCount = gameData[12];
                  }

                  columns = 96;
               }

               Screen.setScreenMode(columns);
               if(guard == 0) {
                  break;
               }
            }
            case 1002:
               // Release everything and reload with the reduced sprite set.
               MathUtil.vibrationEnabled = true;
               // Every large reference is cleared before System.gc, so the memory can be
               // reclaimed. loadIndex returns to 0 so that state 1006 starts again at slot 0. The
               // three-second pause happens before 1005 rebuilds the font and the name tables.
               menu = null;
               sprites = null;
               images = null;
               loadingSprites = null;
               level = null;
               backBuffer = null;
               useBackBuffer = false;
               spriteSizes = null;
               spriteNames = null;
               loadIndex = 0;
               System.gc();

               try {
                  Thread.sleep(3000L);
               } catch (Throwable e) {
               }

               state = 1005;
               if(guard == 0) {
                  break;
               }
            // Sets up the menu font and the progress counter. The loading sprites are loaded only
            // in full mode. Vibration is switched off for the rest of loading.
            case 1005: {
               updateDayIndex();
               MathUtil.debugLog(strings[57]);
               initMenu();
               loadProgress = 1;
               int mode = gameData[7];
               if(guard == 0) {
                  if(mode == 0) {
                     loadingSprites = new AnimatedSprite[3];
                     loadingSprites[0] = AnimatedSprite.load(strings[55], 1);
                     loadingSprites[1] = AnimatedSprite.load(strings[53], 6);
                     loadingSprites[2] = AnimatedSprite.load(strings[52], 3);
                  }

                  MathUtil.vibrationEnabled = false;
                  mode = 1004;
               }

               state = mode;
               MathUtil.debugLog(strings[51]);
               if(guard == 0) {
                  break;
               }
            }
            // Allocates fresh sprite and image arrays and picks the name table: the full set
            // unless gameData[7] is 1.
            case 1004:
               sprites = new AnimatedSprite[54];
               images = new Image[3];
               chosen: {
                  if(guard == 0) {
                     if(gameData[7] != 1) {
                        initSpritesFull();
                        break chosen;
                     }

                     initSpritesLite();
                  }

                  if(guard != 0) {
                     initSpritesFull();
                  }
               }

               state = 1006;
               if(guard == 0) {
                  break;
               }
            case 1006: {
               // Loads one sprite per frame, then the three images after the sprites.
               loadProgress += 175;
               // Sprite slots that are already loaded or have no name are passed over, but each
               // still uses one frame and one progress step.
               int current = loadIndex;
               int step = 54;
               if(guard == 0) {
                  sprite: {
                     if(current < step && sprites[loadIndex] == null) {
                        String name = spriteNames[loadIndex];
                        if(guard == 0) {
                           if(name == null) {
                              current = loadIndex;
                              break sprite;
                           }

                           name = spriteNames[loadIndex];
                        }

                        current = 0; // a hidden (empty) name loads a blank placeholder
                        if(guard == 0) {
                           if(current == 0) {
                              sprites[loadIndex] = AnimatedSprite.load(spriteNames[loadIndex], spriteSizes[loadIndex]);
                           }

                           current = loadIndex;
                        }
                     } else {
                        current = loadIndex;
                     }
                  }

                  step = 54;
               }

               if(guard == 0) {
                  image: {
                     // Image loading starts once loadIndex reaches 54. For example, loadIndex 56
                     // loads images[2], and at 57 the index 3 is out of range, so the state moves
                     // to 1007.
                     if(current >= step) {
                        int imageIndex = loadIndex - 54;
                        if(guard == 0) {
                           if(imageIndex < 3) {
                              try {
                                 images[loadIndex - 54] = Image.createImage((new StringBuffer()).append(strings[54]).append(imageNames[loadIndex - 54]).toString());
                                 break image;
                              } catch (Exception missing) {
                                 // Art named by a hidden string cannot be had: a blank placeholder stands in.
                                 images[loadIndex - 54] = Image.createRGBImage(new int[1], 1, 1, true);
                                 break image;
                              } catch (Throwable e) {
                                 // Errors that are not Exceptions, such as running out of memory,
                                 // go to handleOutOfMemory. That method moves to 1002 to reload
                                 // with the reduced set, or to 1003 if the reduced set is already
                                 // in use.
                                 handleOutOfMemory();
                                 if(guard == 0) {
                                    break image;
                                 }
                              }
                           }

                           imageIndex = 1007;
                        }

                        state = imageIndex;
                     }
                  }

                  current = loadIndex;
                  step = 1;
               }

               // Advances by one each frame. A full pass takes 58 frames (54 sprites, 3 images and
               // the frame that sees index 57), so loadProgress ends near 1 + 58 × 175 = 10151,
               // just over the full-bar value of 10000.
               loadIndex = current + step;
               if(guard == 0) {
                  break;
               }
            }
            case 1007: {
               // The name tables are needed only while loading, so they are released here.
               spriteNames = null;
               spriteSizes = null;
               imageNames = null;
               // The back buffer is created only in full mode; the reduced mode drops it and turns
               // off its use, to save memory.
               int mode = gameData[7];
               if(guard == 0) {
                  if(mode == 0) {
                     createBackBuffer();
                     if(guard != 0) {
                        backBuffer = null;
                        mode = 0;
                        useBackBuffer = (mode & 1) != 0;
                     }
                  } else {
                     backBuffer = null;
                     mode = 0;
                     useBackBuffer = (mode & 1) != 0;
                  }
               } else {
                  useBackBuffer = (mode & 1) != 0;
               }

               // Loads the stored save text and validates the game menu before state 1008 shows
               // its prompt. The screen mode drops to 24 here.
               loadSaveText();
               MenuScreen.gameMenu.validate();
               System.gc();
               state = 1008;
               Screen.setScreenMode(24);
               if(guard == 0) {
                  break;
               }
            }
            // State 1008 waits for a key. handleKey sends any key of 0 or more to returnToMenu.
            case 1008:
               if(guard == 0) {
                  break;
               }
            case 112:
            case 113:
            case 115:
               // In these menu states the background level is updated only while levelIndex is 0.
               if(levelIndex == 0) {
                  Connection current = level;
                  if(guard == 0) {
                     if(current != null) {
                        current = level;
                        current.update();
                     }
                  } else {
                     current.update();
                  }
               }

               MenuScreen.updateScroll();
               if(guard == 0) {
                  break;
               }
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111: {
               Connection current = level;
               if(guard == 0) {
                  if(current != null) {
                     current = level;
                     current.update();
                  }
               } else {
                  current.update();
               }

               MenuScreen.updateScroll();
               if(guard == 0) {
                  break;
               }
            }
            // Builds whatever errorState asks for. Case 0 loads levelNames[levelIndex] in mode 0,
            // records the index in gameData[5], saves, and goes to 1010. Case 1 loads the level in
            // mode 1 for the link and goes to 201. Case 2 builds the menu. Other values leave the
            // state unchanged.
            case 1009:
               load: {
                  try {
                     int next = errorState;
                     loadMenu: {
                        pick: {
                           if(guard == 0) {
                              switch(next) {
                              case 0:
                                 MathUtil.debugLog(strings[56]);
                                 level = null;
                                 level = new Connection(levelNames[levelIndex], 0);
                                 gameData[5] = levelIndex;
                                 saveGameData();
                                 MathUtil.debugLog(strings[58]);
                                 next = 1010;
                                 break;
                              case 1:
                                 break pick;
                              case 2:
                                 break loadMenu;
                              default:
                                 break load;
                              }
                           }

                           state = next;
                           if(guard == 0) {
                              break load;
                           }
                        }

                        level = new Connection(levelNames[levelIndex], 1); // the match that the network game plays on
                        state = 201;
                        if(guard == 0) {
                           break load;
                        }
                     }

                     // The loading sprites are no longer drawn once the menu is reached, so they
                     // are released before the background level is built.
                     if(loadingSprites != null) {
                        loadingSprites = null;
                        System.gc();
                     }

                     // In full mode the menu shows level 0 loaded in mode 2 and levelIndex resets
                     // to 0. The reduced mode shows no background level.
                     int mode = gameData[7];
                     background: {
                        if(guard == 0) {
                           if(mode != 0) {
                              level = null;
                              break background;
                           }

                           mode = 0;
                        }

                        levelIndex = mode;
                        level = new Connection(levelNames[levelIndex], 2);
                        if(guard != 0) {
                           level = null;
                        }
                     }

                     state = 101;
                     // Clears the menu history: the top goes back to 0, and every slot after the
                     // first is set to -1.
                     LicenseEntry.historyTop = 0;
                     int slot = 1;
                     while(slot < LicenseEntry.history.length) {
                        LicenseEntry.history[slot] = -1;
                        ++slot;
                        if(guard != 0 || guard != 0) {
                           break;
                        }
                     }
                  } catch (Throwable e) {
                     // A failure that is not out-of-memory goes back to the menu. returnToMenu
                     // sets errorState to 2, so the next frame tries to build the menu again.
                     // Out-of-memory goes to handleOutOfMemory instead.
                     if(guard == 0) {
                        if(!(e instanceof OutOfMemoryError)) {
                           returnToMenu();
                           break load;
                        }

                        handleOutOfMemory();
                     }

                     if(guard != 0) {
                        returnToMenu();
                     }
                  }
               }

               System.gc();
               if(guard == 0) {
                  break;
               }
            case 1010: {
               // Centres the camera on this player's start tile, with tiles 24 pixels square. For
               // example, start x 10 on a 176-wide screen gives left = 240 − 88 = 152, and the
               // cursor lands at 152 + 88 = 240.
               int left = level.board.starts[playerIndex].x * 24 - (Screen.width >> 1);
               int top = level.board.starts[playerIndex].y * 24 - (Screen.height >> 1);
               CursorController.resetCursor(left + (Screen.width >> 1), top + (Screen.height >> 1));
               Camera.setPosition(left, top, true);
               state = 1;
               if(guard == 0) {
                  break;
               }
            }
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
               MenuScreen.updateScroll();
               if(guard == 0) {
                  break;
               }
            // Polls currentTask. Status 0 keeps waiting and skips the rest of this case. Status 2
            // adds LicenseEntry.nextState to gameData[6] when it is above 1, resets it to 1, and
            // pauses for one second. Any nonzero status then pops the menu history into `state`.
            case 114: {
               MenuScreen.updateScroll();
               int result = currentTask.status;
               if(guard == 0) {
                  if(result == 0) {
                     break;
                  }

                  result = currentTask.status;
               }

               int step = 2;
               if(guard == 0) {
                  if(result == step) {
                     int bonus = LicenseEntry.nextState;
                     if(guard == 0) {
                        if(bonus > 1) {
                           gameData[6] += LicenseEntry.nextState;
                           bonus = 1;
                           LicenseEntry.nextState = bonus;
                        }
                     } else {
                        LicenseEntry.nextState = bonus;
                     }

                     try {
                        Thread.sleep(1000L);
                     } catch (InterruptedException e) {
                        e.printStackTrace();
                     }
                  }

                  currentTask = null;
                  state = LicenseEntry.history[LicenseEntry.historyTop];
                  result = LicenseEntry.historyTop;
                  step = 1;
               }

               LicenseEntry.historyTop = result - step;
               // The counter is shown as text by appending an empty string to it.
               MenuScreen.titleFont = (new StringBuffer()).append(gameData[6]).append("").toString();
               if(guard == 0) {
                  break;
               }
            }
            // Runs active play. Once board.winner is below playerCount, the game is decided: a win
            // by this player sets bit levelIndex in gameData[0] and shows state 10, any other
            // winner shows 11. gameData[5] is then cleared and saved. For example, a win on level
            // 3 ORs in 8.
            case 1:
            case 5: {
               int value = level.board.winner;
               if(guard == 0) {
                  if(value < level.board.playerCount) {
                     int winner = level.board.winner;
                     result: {
                        if(guard == 0) {
                           if(winner != playerIndex) {
                              state = 11;
                              if(guard == 0) {
                                 break result;
                              }
                           }

                           winner = 1;
                        }

                        gameData[0] |= winner << levelIndex;
                        state = 10;
                     }

                     gameData[5] = 0;
                     saveGameData();
                     if(guard == 0) {
                        break;
                     }
                  }

                  // Keys 15, 13, 12 and 14 are read from the held-key array each frame, so a key
                  // held down keeps moving the cursor.
                  value = keys[15] ? 1 : 0;
               }

               if(guard == 0) {
                  if(value != 0) {
                     CursorController.handleKey(15);
                  }

                  value = keys[13] ? 1 : 0;
               }

               if(guard == 0) {
                  if(value != 0) {
                     CursorController.handleKey(13);
                  }

                  value = keys[12] ? 1 : 0;
               }

               if(guard == 0) {
                  if(value != 0) {
                     CursorController.handleKey(12);
                  }

                  value = keys[14] ? 1 : 0;
               }

               if(guard == 0) {
                  if(value != 0) {
                     CursorController.handleKey(14);
                  }

                  CursorController.updateCursor();
                  level.update();
                  value = 0;
               }

               // Updates only the pool entries that are active; the pool is skipped if it was
               // never built.
               int index = value;
               while(effectPool != null && index < 15) {
                  Effect unit = effectPool[index];
                  if(guard == 0) {
                     flag = unit.active ? 1 : 0;
                     if(guard != 0) {
                        break frame;
                     }

                     if(flag != 0) {
                        unit = effectPool[index];
                        unit.update();
                     }
                  } else {
                     unit.update();
                  }

                  ++index;
                  if(guard != 0) {
                     break;
                  }
               }

               if(guard == 0) {
                  break;
               }
            }
            // The level keeps running behind the menu overlay in these states. Effect.stackOffset
            // counts down by one each frame until it reaches -1, and the effect loop starts at 0.
            case 2:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9: {
               MenuScreen.updateScroll();
               level.update();
               int offset = Effect.stackOffset;
               if(guard == 0) {
                  if(offset >= 0) {
                     --Effect.stackOffset;
                  }

                  offset = 0;
               }

               int index = offset;
               while(effectPool != null && index < 15) {
                  Effect unit = effectPool[index];
                  if(guard == 0) {
                     flag = unit.active ? 1 : 0;
                     if(guard != 0) {
                        break frame;
                     }

                     if(flag != 0) {
                        unit = effectPool[index];
                        unit.update();
                     }
                  } else {
                     unit.update();
                  }

                  ++index;
                  if(guard != 0) {
                     break;
                  }
               }

               if(guard == 0) {
                  break;
               }
            }
            case 1003:
               if(guard == 0) {
                  break;
               }
            // Collects garbage before state 202 allocates the datagram link.
            case 201:
               System.gc();
               state = 202;
               if(guard == 0) {
                  break;
               }
            // Opens the link. If construction fails, or DatagramLink.errorFlags is nonzero, the
            // flags are copied into lastValue and then cleared, and the game returns to the menu.
            // Otherwise the link is started and state 203 sends the first hello.
            case 202: {
               try {
                  netLink = new DatagramLink();
               } catch (Throwable e) {
                  netLink = null;
               }

               int status;
               if(netLink != null) {
                  status = DatagramLink.errorFlags;
                  if(guard == 0) {
                     if(status == 0) {
                        netLink.start();
                        state = 203;
                        if(guard == 0) {
                           break;
                        }
                     }

                     lastValue = DatagramLink.errorFlags;
                     netLink = null;
                     status = 0;
                  }
               } else {
                  lastValue = DatagramLink.errorFlags;
                  netLink = null;
                  status = 0;
               }

               DatagramLink.errorFlags = status;
               returnToMenu();
               System.gc();
               if(guard == 0) {
                  break;
               }
            }
            // Sends a hello and then waits in 204. When the timeout runs out, 204 resets it to 400
            // and comes back here, so a hello goes out about every 400 frames until something
            // outside this class changes the state.
            case 203:
               netLink.sendHello();
               state = 204;
               if(guard == 0) {
                  break;
               }
            case 204: {
               int remaining = timeout;
               if(guard == 0) {
                  if(remaining > 0) {
                     --timeout;
                     if(guard == 0) {
                        break;
                     }
                  }

                  state = 203;
                  remaining = 400;
               }

               timeout = remaining;
               if(guard == 0) {
                  break;
               }
            }
            // Uses the same countdown as 203 and 204, but state 206 only switches back to 207
            // without sending anything.
            case 206:
               state = 207;
               if(guard == 0) {
                  break;
               }
            case 207: {
               int remaining = timeout;
               if(guard == 0) {
                  if(remaining > 0) {
                     --timeout;
                     if(guard == 0) {
                        break;
                     }
                  }

                  state = 206;
                  remaining = 400;
               }

               timeout = remaining;
               if(guard == 0) {
                  break;
               }
            }
            case 205:
               if(guard == 0) {
                  break;
               }
            // Closes and clears the link if one exists. This case ends with an unconditional
            // break, so it never falls into the default.
            case 210: {
               DatagramLink closing = netLink;
               if(guard == 0) {
                  if(closing != null) {
                     closing = netLink;
                     closing.close();
                     netLink = null;
                  }
               } else {
                  closing.close();
                  netLink = null;
               }
               break;
            }
            default:
               break;
            }

            // The GameBoard overlay ticks after the state's case, whatever the state.
            flag = GameBoard.ready ? 1 : 0;
         }
      }

      if(flag != 0) {
         GameBoard.tick();
      }

   }

   /**
    * Draws one frame for the current state, and each case returns once it has drawn. The default
    * case and state -1 fall through to a full black fill. Menu states draw the level board or the
    * tiled background under the menu. Play states add the cursor, HUD, effects and footers. Link
    * states list menu entries 41–45.
    */
   public void render(Graphics graphics) {
      int guard = Config.mode;
      if(guard == 0) {
         switch(state) {
         // The loading states and the 1008 prompt share drawLoading, which picks its text from
         // `state`.
         case 1004:
         case 1006:
         case 1007:
         case 1008:
            drawLoading(graphics);
            if(guard == 0) {
               return;
            }
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
         case 15:
         case 16:
         case 17:
         case 18:
         case 101:
         case 102:
         case 103:
         case 104:
         case 105:
         case 106:
         case 107:
         case 108:
         case 109:
         case 110:
         case 111:
         case 112:
         case 113:
         case 114:
         case 115: {
            Connection current = level;
            drawn: {
               if(guard == 0) {
                  if(current == null) {
                     drawBackground(graphics);
                     break drawn;
                  }

                  current = level;
               }

               current.board.render(graphics);
               if(guard != 0) {
                  drawBackground(graphics);
               }
            }

            // The menu is painted over the board. The right footer with entry 81 is drawn in every
            // menu state except 101, 10, 11 and 15. The GameBoard overlay is painted last when it
            // is ready.
            MenuScreen.paint(graphics);
            int value = state;
            if(guard == 0) {
               if(value != 101) {
                  value = state;
                  if(guard == 0) {
                     if(value != 10) {
                        value = state;
                        if(guard == 0) {
                           if(value != 11) {
                              value = state;
                              if(guard == 0) {
                                 if(value != 15) {
                                    drawFooterRight(graphics, 81);
                                 }

                                 value = GameBoard.ready ? 1 : 0;
                              }
                           } else {
                              value = GameBoard.ready ? 1 : 0;
                           }
                        }
                     } else {
                        value = GameBoard.ready ? 1 : 0;
                     }
                  }
               } else {
                  value = GameBoard.ready ? 1 : 0;
               }
            }

            if(value == 0) {
               return;
            }

            GameBoard.paint(graphics);
            if(guard == 0) {
               return;
            }
         }
         case 1:
         case 5: {
            Connection current = level;
            int visible;
            // When level is null, the board, cursor, HUD and effects are skipped, but both footers
            // are still drawn.
            body: {
               missing: {
                  if(guard == 0) {
                     if(current == null) {
                        break missing;
                     }

                     current = level;
                  }

                  current.board.render(graphics);
                  CursorController.paint(graphics);
                  drawHud(graphics);
                  int index = 0;
                  while(effectPool != null && index < 15) {
                     Effect unit = effectPool[index];
                     if(guard == 0) {
                        visible = unit.active ? 1 : 0;
                        if(guard != 0) {
                           break body;
                        }

                        if(visible != 0) {
                           unit = effectPool[index];
                           unit.paint(graphics);
                        }
                     } else {
                        unit.paint(graphics);
                     }

                     ++index;
                     if(guard != 0) {
                        break;
                     }
                  }
               }

               drawFooterRight(graphics, 80);
               visible = Screen.screenMode;
            }

            // The left footer text follows the screen mode: entry 141 for 24, 142 for 48 and 143
            // for 96. Any other mode draws no left footer.
            if(guard == 0) {
               footer: {
                  large: {
                     switch(visible) {
                     case 24:
                        drawFooterLeft(graphics, 141);
                        if(guard != 0) {
                           break;
                        }
                        break footer;
                     case 48:
                        break;
                     case 96:
                        break large;
                     default:
                        break footer;
                     }

                     drawFooterLeft(graphics, 142);
                     if(guard == 0) {
                        break footer;
                     }
                  }

                  drawFooterLeft(graphics, 143);
               }

               visible = GameBoard.ready ? 1 : 0;
            }

            if(visible == 0) {
               return;
            }

            GameBoard.paint(graphics);
            if(guard == 0) {
               return;
            }
         }
         case 2:
         case 4:
         case 6:
         case 7:
         case 8:
         case 9: {
            // Order matters here: the board and its active effects are drawn first, then the menu,
            // the footer and the HUD on top. The HUD is drawn after the menu so it stays visible.
            level.board.render(graphics);
            int index = 0;
            while(true) {
               if(effectPool != null && index < 15) {
                  if(guard == 0) {
                     Effect unit = effectPool[index];
                     if(guard == 0) {
                        if(unit.active) {
                           unit = effectPool[index];
                           unit.paint(graphics);
                        }
                     } else {
                        unit.paint(graphics);
                     }

                     ++index;
                     if(guard == 0) {
                        continue;
                     }

                     MenuScreen.paint(graphics);
                     drawFooterRight(graphics, 81);
                     drawHud(graphics);
                  }
               } else {
                  MenuScreen.paint(graphics);
                  drawFooterRight(graphics, 81);
                  drawHud(graphics);
               }

               if(guard != 0) {
                  break;
               }

               return;
            }
         }
         case 203:
         case 204:
            drawBackground(graphics);
            // Link screens list entries down the left edge at y 5, 20, 35 and 50. Entry 41 heads
            // every one of them.
            menu.drawEntry(graphics, 41, 5, 5, -1, 2, 0);
            drawFooterRight(graphics, 81);
            if(guard == 0) {
               return;
            }
         case 206:
         case 207: {
            drawBackground(graphics);
            menu.drawEntry(graphics, 41, 5, 5, -1, 2, 0);
            int choice = selection;
            if(guard == 0) {
               // With no selection, 206 and 207 list entries 42 and 43 and 205 adds 44; once a
               // selection exists, only entry 45 is shown.
               if(choice == -1) {
                  menu.drawEntry(graphics, 42, 5, 20, -1, 2, 0);
                  menu.drawEntry(graphics, 43, 5, 35, -1, 2, 0);
                  if(guard != 0) {
                     menu.drawEntry(graphics, 45, 5, 20, -1, 2, 0);
                  }
               } else {
                  menu.drawEntry(graphics, 45, 5, 20, -1, 2, 0);
               }
            }

            drawFooterRight(graphics, 81);
            if(guard == 0) {
               return;
            }
         }
         case 205: {
            drawBackground(graphics);
            menu.drawEntry(graphics, 41, 5, 5, -1, 2, 0);
            int choice = selection;
            if(guard == 0) {
               if(choice == -1) {
                  menu.drawEntry(graphics, 42, 5, 20, -1, 2, 0);
                  menu.drawEntry(graphics, 43, 5, 35, -1, 2, 0);
                  menu.drawEntry(graphics, 44, 5, 50, -1, 2, 0);
                  if(guard != 0) {
                     menu.drawEntry(graphics, 45, 5, 20, -1, 2, 0);
                  }
               } else {
                  menu.drawEntry(graphics, 45, 5, 20, -1, 2, 0);
               }
            }

            drawFooterRight(graphics, 81);
            if(guard == 0) {
               return;
            }
         }
         case 210:
            drawBackground(graphics);
            menu.drawText(graphics, linkMessage, 5, 5, -1, 2, 0);
            drawFooterRight(graphics, 81);
            if(guard == 0) {
               return;
            }
         case 201:
         case 202:
         case 1009:
            drawBackground(graphics);
            if(guard == 0) {
               return;
            }
         // The memory error screen draws three fixed lines in red on black, 20 pixels apart.
         case 1003:
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, Screen.width, Screen.height);
            graphics.setColor(200, 0, 0);
            graphics.drawString(strings[64], 0, 0, 0);
            graphics.drawString(strings[63], 0, 20, 0);
            graphics.drawString(strings[62], 0, 40, 0);
            if(guard == 0) {
               return;
            }
         default:
            graphics.setColor(0, 0, 0);
         }
      }

      graphics.fillRect(0, 0, Screen.width, Screen.height);
   }

   /**
    * Routes a key by state. In state 1 the key goes to the overlay if it is ready, otherwise to
    * the cursor, and then keys 17 and 18 are checked. Menu states go to MenuScreen.handleKey, and
    * state 5 goes to the cursor only. Link states react only to key 18. State 1003 exits on any
    * key of 0 or more, and 1008 returns to the menu on such a key. Other states ignore keys.
    */
   public static void handleKey(int key) {
      int guard = Config.mode;
      int value = state;
      linkKeys: {
         menuKeys: {
            selectKeys: {
               errorKeys: {
                  gameKeys: {
                     if(guard == 0) {
                        switch(value) {
                        case 1:
                           break gameKeys;
                        case 2:
                        case 4:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 101:
                        case 102:
                        case 103:
                        case 104:
                        case 105:
                        case 106:
                        case 107:
                        case 108:
                        case 109:
                        case 110:
                        case 111:
                        case 112:
                        case 113:
                        case 115:
                           break menuKeys;
                        case 5:
                           break selectKeys;
                        case 203:
                        case 204:
                        case 205:
                        case 206:
                        case 207:
                        case 210:
                           break linkKeys;
                        case 1003:
                           break errorKeys;
                        case 1008:
                           value = key;
                           break;
                        default:
                           return;
                        }
                     }

                     if(value < 0) {
                        return;
                     }

                     returnToMenu();
                     if(guard == 0) {
                        return;
                     }
                  }

                  int overlay = GameBoard.ready ? 1 : 0;
                  if(guard == 0) {
                     if(overlay != 0) {
                        GameBoard.onKey(key);
                        if(guard != 0) {
                           CursorController.cooldown = 0;
                           overlay = key;
                           CursorController.handleKey(overlay);
                        }
                     } else {
                        // Resetting the cooldown before handleKey lets a fresh press act at once.
                        CursorController.cooldown = 0;
                        overlay = key;
                        CursorController.handleKey(overlay);
                     }
                  } else {
                     CursorController.handleKey(overlay);
                  }

                  int action = key;
                  other: {
                     restart: {
                        if(guard == 0) {
                           switch(action) {
                           case 17:
                              action = Screen.screenMode;
                              break;
                           case 18:
                              break restart;
                           default:
                              break other;
                           }
                        }

                        // Key 17 cycles the screen mode 24 -> 48 -> 96 -> 24.
                        cycled: {
                           fromLarge: {
                              fromMedium: {
                                 if(guard == 0) {
                                    switch(action) {
                                    case 24:
                                       action = 48;
                                       break;
                                    case 48:
                                       break fromMedium;
                                    case 96:
                                       break fromLarge;
                                    default:
                                       break cycled;
                                    }
                                 }

                                 Screen.setScreenMode(action);
                                 if(guard == 0) {
                                    break cycled;
                                 }
                              }

                              Screen.setScreenMode(96);
                              if(guard == 0) {
                                 break cycled;
                              }
                           }

                           Screen.setScreenMode(24);
                        }

                        if(guard == 0) {
                           return;
                        }
                     }

                     // Key 18 opens menu state 12 with cleared history, and the key is also passed
                     // to the overlay if it is ready.
                     state = 12;
                     LicenseEntry.historyTop = 0;
                     int slot = 1;
                     while(slot < LicenseEntry.history.length) {
                        LicenseEntry.history[slot] = -1;
                        ++slot;
                        if(guard != 0) {
                           return;
                        }

                        if(guard != 0) {
                           break;
                        }
                     }

                     int pending = GameBoard.ready ? 1 : 0;
                     if(guard == 0) {
                        if(pending == 0) {
                           return;
                        }

                        pending = key;
                     }

                     GameBoard.onKey(pending);
                     if(guard == 0) {
                        return;
                     }
                  }

                  if(guard == 0) {
                     return;
                  }
               }

               // Negative key codes are ignored on the error screen; any other key exits the
               // MIDlet.
               if(key < 0) {
                  return;
               }

               MenuScreen.exitMidlet();
               if(guard == 0) {
                  return;
               }
            }

            CursorController.cooldown = 0;
            CursorController.handleKey(key);
            if(guard == 0) {
               return;
            }
         }

         MenuScreen.handleKey(key);
         if(guard == 0) {
            return;
         }
      }

      // On the link screens only key 18 leaves, going back through returnToMenu so that the link
      // is closed.
      if(key == 18) {
         returnToMenu();
      }

   }

   public static void initMenu() {
      menu = new BitmapFont(strings[9], strings[12], strings[11], strings[10]);
      menu.initFont();
   }

   /**
    * Returns false during play and the in-play overlays (states 1, 2 and 4–9) and true in every
    * other state.
    */
   public boolean canAcceptInput() {
      int value = state;
      if(Config.mode == 0) {
         switch(value) {
         case 1:
         case 2:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
            return false;
         default:
            value = 1;
            break;
         }
      }

      return (value & 1) != 0;
   }

   public static void spawnEffect(int type) {
      // Takes a free pool index; nothing is spawned when the free stack is missing or hands back a
      // negative index.
      int slot = freeEffects == null ? -1 : freeEffects.pop();
      if(slot >= 0) {
         effectPool[slot].spawn(type, 1, 7, Screen.height >> 1);
      }

   }

   /**
    * Keeps an existing buffer and otherwise creates one the size of the screen. If creation
    * throws, the buffer is dropped and back-buffer use is turned off, so later calls do nothing.
    */
   public void createBackBuffer() {
      if(useBackBuffer) {
         try {
            Image image = backBuffer;
            if(Config.mode == 0) {
               if(image != null) {
                  return;
               }

               MathUtil.debugLog(strings[61]);
               image = Image.createImage(Screen.width, Screen.height);
            }

            backBuffer = image;
         } catch (Throwable e) {
            MathUtil.debugLog(strings[60]);
            backBuffer = null;
            useBackBuffer = false;
         }
      }

   }

   /**
    * Draws the footer text near the right edge, in a strip 18 pixels above the bottom. In full
    * mode, with a nonzero column count, sprites 35 and 31 are drawn behind it first. In the
    * reduced set those slots are black squares.
    */
   public void drawFooterRight(Graphics graphics, int textId) {
      int guard = Config.mode;
      int top = height - 18;
      int columns = Screen.columnCount;
      if(guard == 0) {
         if(columns != 0) {
            int mode = gameData[7];
            if(guard != 0) {
               return;
            }

            if(mode == 0) {
               drawSpriteRaw(graphics, 35, 0, width - 46, top);
               drawSpriteRaw(graphics, 31, 0, width - 30, top);
            }
         }

         menu.drawEntry(graphics, textId, Screen.width - 2, top + 1, -1, 2, 1);
      }
   }

   /**
    * Works like drawFooterRight but anchors the text at x 0. The backdrop is two frame-0 copies of
    * sprite 31 and frame 1 of sprite 35, at x −10, 26 and 62.
    */
   public void drawFooterLeft(Graphics graphics, int textId) {
      int guard = Config.mode;
      int top = height - 18;
      int columns = Screen.columnCount;
      if(guard == 0) {
         if(columns != 0) {
            int mode = gameData[7];
            if(guard != 0) {
               return;
            }

            if(mode == 0) {
               drawSpriteRaw(graphics, 31, 0, -10, top);
               drawSpriteRaw(graphics, 31, 0, 26, top);
               drawSpriteRaw(graphics, 35, 1, 62, top);
            }
         }

         menu.drawEntry(graphics, textId, 0, top + 1, -1, 2, 0);
      }
   }

   /**
    * Draws the top bar. Backdrop tiles, drawn only in full mode with columns above 0, sit at y −18
    * and so start above the screen edge. The player's gold goes at width − 40. Then come sprite 30
    * frame 1, the board's state level, separator entry 115, a fixed 25, and sprite 30 frame 0.
    * Last is the other player's lives.
    */
   public void drawHud(Graphics graphics) {
      int guard = Config.mode;
      int top = -18;
      int x = 0;
      int columns = Screen.columnCount;
      hud: {
         if(guard == 0) {
            if(columns > 0) {
               columns = gameData[7];
               if(guard != 0) {
                  break hud;
               }

               if(columns == 0) {
                  drawSpriteRaw(graphics, 31, 0, width - 36, top);
                  drawSpriteRaw(graphics, 31, 0, x, top);
                  int next = x + spriteWidth(31);
                  drawSpriteRaw(graphics, 31, 0, next, top);
                  drawSpriteRaw(graphics, 35, 1, next + spriteWidth(31), top);
                  drawSpriteRaw(graphics, 35, 0, width - 54, top);
               }
            }

            menu.drawAligned(graphics, level.board.gold[playerIndex], width - 40, 0, 1, 2);
            int left = 2;
            drawSpriteRaw(graphics, 30, 1, left, 0);
            // Each drawAligned call returns the width it drew, and that width sets where the next
            // item starts, so the items pack left to right.
            int textX = left + spriteWidth(30);
            int afterWave = textX + menu.drawAligned(graphics, level.board.state.level, textX, 0, 0, 2);
            menu.drawEntry(graphics, 115, afterWave, 0, 0, 1, 0);
            int afterSeparator = afterWave + menu.measureIndex(115);
            x = afterSeparator + (menu.drawAligned(graphics, 25, afterSeparator, 0, 0, 2) + 5);
            drawSpriteRaw(graphics, 30, 0, x, 0);
            x += 13;
            columns = 0;
         }
      }

      int other = columns;
      if(guard == 0) {
         // Picks the opponent's lives: index 1 when playerIndex is 0, and index 0 otherwise.
         if(playerIndex == 0) {
            other = 1;
         }

         menu.drawAligned(graphics, level.board.lives[other], x, 0, 0, 2);
      }
   }

   /**
    * Clears the screen to black, then tiles it with sprite 31. The frame starts at frameCount % 6
    * and advances per tile, wrapping after 5, and carries over from row to row, so the pattern
    * shifts as frames go by.
    */
   public void drawBackground(Graphics graphics) {
      int guard = Config.mode;
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, Screen.width, Screen.height);
      int y = 0;
      int tileWidth = spriteWidth(31);
      int tileHeight = spriteHeight(31);
      int frame = Screen.frameCount % 6;

      while(y < Screen.height) {
         int x = 0;

         while(true) {
            if(x < Screen.width) {
               drawSpriteRaw(graphics, 31, frame, x, y);
               x += tileWidth;
               if(++frame <= 5) {
                  continue;
               }

               frame = 0;
               if(guard != 0) {
                  break;
               }
               continue;
            }

            y += tileHeight;
            break;
         }

         if(guard != 0) {
            return;
         }
      }

   }

   /**
    * Puts back a remembered state if there is one (0 or more), then marks none remembered with -1.
    */
   public void restoreState() {
      int value = pendingState;
      if(Config.mode == 0) {
         if(value < 0) {
            return;
         }

         state = pendingState;
         value = -1;
      }

      pendingState = value;
   }

   /**
    * Only states 1 to 98 are affected. State 5 is kept in pendingState, and then any state in that
    * range switches to menu 12 with historyTop -1. For example, state 5 gives pending 5 and state
    * 12, while state 1 gives state 12 and leaves pending alone.
    */
   public void rememberState() {
      int guard = Config.mode;
      int value = state;
      if(guard == 0) {
         if(value <= 0) {
            return;
         }

         value = state;
      }

      int limit = 99;
      if(guard == 0) {
         if(value >= limit) {
            return;
         }

         value = state;
         if(guard != 0) {
            LicenseEntry.historyTop = value;
            return;
         }

         limit = 5;
      }

      if(value == limit) {
         pendingState = state;
      }

      state = 12;
      value = -1;
      LicenseEntry.historyTop = value;
   }

   /**
    * Runs its body once, because it returns as soon as gameData exists. It reads 16 ints from the
    * record named strings[1], four bytes each, and bumps the load counter in gameData[1]. With no
    * record, the defaults are set instead. gameData[7] is then cleared, 48 ints are read into
    * Screen.extraData, and the dependent fields are filled.
    */
   public void loadGameData() {
      int guard = Config.mode;
      MathUtil.debugLog(strings[2]);
      int[] data = gameData;
      if(guard == 0) {
         if(data != null) {
            return;
         }

         gameData = new int[16];
         data = new int[48];
      }

      Screen.extraData = data;
      if(guard == 0) {
         byte[] bytes = RecordSettings.readRecord(strings[1]);
         loaded: {
            if(guard == 0) {
               if(bytes != null) {
                  int offset = 0;
                  int index = 0;

                  while(true) {
                     parsed: {
                        if(index < 16) {
                           int value = MathUtil.bytesToInt(bytes[offset], bytes[offset + 1], bytes[offset + 2], bytes[offset + 3]);
                           gameData[index] = value;
                           offset += 4;
                           ++index;
                           if(guard != 0) {
                              break parsed;
                           }
                           continue;
                        }

                        // The load counter in gameData[1] goes up on every load of an existing
                        // record.
                        ++gameData[1];
                        MathUtil.debugLog((new StringBuffer()).append(strings[6]).append(gameData[2]).toString());
                        MathUtil.debugLog((new StringBuffer()).append(strings[5]).append(gameData[1]).toString());
                        MathUtil.debugLog(strings[8]);
                     }

                     if(guard != 0) {
                        break;
                     }

                     break loaded;
                  }
               }

               MathUtil.debugLog(strings[4]);
               // A fresh save gets a seed scrambled from the clock and level bit 1 in gameData[0],
               // so isFlagSet(1) is true from the start. gameData[3] starts at Integer.MAX_VALUE,
               // and the -1 values mark the selected entry and the column override as unset.
               gameData[2] = MathUtil.scramble((int)System.currentTimeMillis());
               MathUtil.debugLog((new StringBuffer()).append(strings[0]).append(gameData[2]).toString());
               gameData[0] = 1;
               gameData[3] = Integer.MAX_VALUE;
               gameData[1] = 1;
               gameData[6] = 1;
               gameData[8] = 0;
               gameData[9] = -1;
               gameData[10] = 0;
               gameData[13] = -1;
               gameData[12] = -1;
               gameData[14] = 0;
               gameData[15] = 0;
            }

            // The reduced-set flag is cleared on every first load, so each launch starts with the
            // full sprite set.
            gameData[7] = 0;
         }

         byte[] extraBytes = RecordSettings.readRecord(strings[7]);
         if(extraBytes != null) {
            int offset = 0;
            int index = 0;

            while(true) {
               if(index < Screen.extraData.length) {
                  int value = MathUtil.bytesToInt(extraBytes[offset], extraBytes[offset + 1], extraBytes[offset + 2], extraBytes[offset + 3]);
                  Screen.extraData[index] = value;
                  offset += 4;
                  ++index;
                  if(guard != 0) {
                     break;
                  }
                  continue;
               }

               MathUtil.debugLog(strings[3]);
               break;
            }
         }

         int flag = gameData[8];
         if(guard == 0) {
            flag = flag == 1 ? 1 : 0;
         }

         CodeEntryScreen.loaded = (flag & 1) != 0;
         timerA = gameData[14];
         timerB = gameData[15];
         LicenseManager.selectedEntry = gameData[9];
      }
   }

   /**
    * Writes gameData as 16 × 4 = 64 bytes to record strings[1] and Screen.extraData as 48 × 4 =
    * 192 bytes to record strings[7], each int split by MathUtil.intToBytes in its order.
    */
   public static void saveGameData() {
      int guard = Config.mode;
      MathUtil.debugLog(strings[59]);
      byte[] bytes = new byte[gameData.length * 4];
      int index = 0;

      while(true) {
         if(index < gameData.length) {
            byte[] word = MathUtil.intToBytes(gameData[index]);
            int offset = index * 4;
            bytes[offset++] = word[0];
            bytes[offset++] = word[1];
            bytes[offset++] = word[2];
            bytes[offset] = word[3];
            ++index;
            if(guard != 0) {
               break;
            }
            continue;
         }

         RecordSettings.writeRecord(strings[1], bytes);
         bytes = new byte[Screen.extraData.length * 4];
         break;
      }

      int extraIndex = 0;
      while(extraIndex < Screen.extraData.length) {
         byte[] word = MathUtil.intToBytes(Screen.extraData[extraIndex]);
         int offset = extraIndex * 4;
         bytes[offset++] = word[0];
         bytes[offset++] = word[1];
         bytes[offset++] = word[2];
         bytes[offset] = word[3];
         ++extraIndex;
         if(guard != 0) {
            return;
         }

         if(guard != 0) {
            break;
         }
      }

      RecordSettings.writeRecord(strings[7], bytes);
   }

   /**
    * Setting state to -1 makes update do nothing and render fill black, and the data is saved
    * first.
    */
   public void resetAndCollect() {
      state = -1;
      saveGameData();
      System.gc();
   }

   /**
    * Reads the property strings[50]. If that equals strings[49], it is treated as absent, and the
    * fallback property strings[48] is returned instead.
    */
   public static String getPlatformName() {
      int guard = Config.mode;
      try {
      String property = System.getProperty(strings[50]);
      String value = property;
      if(guard == 0) {
         if(value != null) {
            value = property;
            if(guard == 0) {
               if(value.equals(strings[49])) {
                  property = null;
               }

               value = System.getProperty(strings[48]);
            }
         } else {
            value = System.getProperty(strings[48]);
         }
      }

      String result = property;
      if(guard == 0) {
         result = result == null ? value : property;
      }

      return result;
      } catch (IllegalArgumentException empty) {
         return null; // the property name is a hidden (empty) string
      }
   }

   /**
    * Moves (x, y) by the sprite's own offset so its offset point lands on (x, y). Empty ids 16,
    * 20, 21 and 22 use the offset of the sheet they are drawn from (9, 18, 13 and 17). Other empty
    * ids are drawn without any shift.
    */
   public static void drawSpriteCentered(Graphics graphics, int id, int frame, int x, int y) {
      int guard = Config.mode;
      adjusted: {
         special: {
            if(guard == 0) {
               if(sprites[id] == null) {
                  break special;
               }

               x -= sprites[id].offsetX;
               y -= sprites[id].offsetY;
            }

            if(guard == 0) {
               break adjusted;
            }
         }

         int value = id;
         useSheet17: {
            useSheet13: {
               useSheet18: {
                  if(guard == 0) {
                     switch(value) {
                     case 16:
                        x -= sprites[9].offsetX;
                        value = y - sprites[9].offsetY;
                        break;
                     case 20:
                        break useSheet18;
                     case 21:
                        break useSheet13;
                     case 22:
                        break useSheet17;
                     default:
                        break adjusted;
                     }
                  }

                  y = value;
                  if(guard == 0) {
                     break adjusted;
                  }
               }

               x -= sprites[18].offsetX;
               y -= sprites[18].offsetY;
               if(guard == 0) {
                  break adjusted;
               }
            }

            x -= sprites[13].offsetX;
            y -= sprites[13].offsetY;
            if(guard == 0) {
               break adjusted;
            }
         }

         x -= sprites[17].offsetX;
         y -= sprites[17].offsetY;
      }

      drawSpriteRaw(graphics, id, frame, x, y);
   }

   /**
    * Draws a loaded sprite directly; ids 22 and 4 below show how empty slots are redirected.
    */
   public static void drawSpriteRaw(Graphics graphics, int id, int frame, int x, int y) {
      int guard = Config.mode;
      AnimatedSprite sprite = sprites[id];
      missing: {
         if(guard == 0) {
            if(sprite == null) {
               break missing;
            }

            sprite = sprites[id];
         }

         sprite.draw(graphics, frame, x, y);
         if(guard == 0) {
            return;
         }
      }

      // Missing sprites are drawn from the sheets that hold their frames.
      int value = id;
      useSheet13: {
         useSheet18: {
            useSheet28: {
               blank: {
                  splitSheet: {
                     if(guard == 0) {
                        switch(value) {
                        // For id 4 the frame number picks the sheet, 36 frames each: 0–35 slot 5,
                        // 36–71 slot 6, 72–107 slot 7, and above that slot 8. For example, frame
                        // 80 draws slot 7 frame 8.
                        case 4:
                           value = frame;
                           break;
                        case 16:
                           break splitSheet;
                        case 20:
                           break useSheet18;
                        case 21:
                           break useSheet13;
                        case 22:
                           sprites[17].draw(graphics, frame, x, y);
                           return;
                        case 31:
                        case 35:
                           break blank;
                        case 40:
                           break useSheet28;
                        default:
                           return;
                        }
                     }

                     int limit = 35;
                     firstSheet: {
                        if(guard == 0) {
                           if(value <= limit) {
                              break firstSheet;
                           }

                           value = frame;
                           limit = 71;
                        }

                        secondSheet: {
                           if(guard == 0) {
                              if(value <= limit) {
                                 break secondSheet;
                              }

                              value = frame;
                              limit = 107;
                           }

                           if(value > limit) {
                              sprites[8].draw(graphics, frame - 108, x, y);
                              if(guard == 0) {
                                 return;
                              }
                           }

                           sprites[7].draw(graphics, frame - 72, x, y);
                           if(guard == 0) {
                              return;
                           }
                        }

                        sprites[6].draw(graphics, frame - 36, x, y);
                        if(guard == 0) {
                           return;
                        }
                     }

                     sprites[5].draw(graphics, frame, x, y);
                     if(guard == 0) {
                        return;
                     }
                  }

                  // Id 16 splits its frames across two 24-frame sheets, so frame 30 draws slot 10
                  // frame 6.
                  if(frame > 23) {
                     sprites[10].draw(graphics, frame - 24, x, y);
                     if(guard == 0) {
                        return;
                     }
                  }

                  sprites[9].draw(graphics, frame, x, y);
                  if(guard == 0) {
                     return;
                  }
               }

               // Ids 31 and 35 fall back to a plain black 36×36 square; the size matches what
               // spriteWidth and spriteHeight report for them.
               graphics.setColor(0, 0, 0);
               graphics.fillRect(x, y, 36, 36);
               if(guard == 0) {
                  return;
               }
            }

            // Id 40 uses slot 28 and draws nothing for frames past that sheet's frame count.
            if(frame >= sprites[28].frameCount) {
               return;
            }

            sprites[28].draw(graphics, frame, x, y);
            if(guard == 0) {
               return;
            }
         }

         sprites[18].draw(graphics, frame, x, y);
         if(guard == 0) {
            return;
         }
      }

      sprites[13].draw(graphics, frame, x, y);
      if(guard == 0) {
         return;
      }

      sprites[17].draw(graphics, frame, x, y);
   }

   /**
    * Returns the loaded sprite's width. For an empty slot it returns a fixed size or the width of
    * the sheet the id is drawn from, and 0 for any other empty id.
    */
   public static int spriteWidth(int id) {
      int guard = Config.mode;
      AnimatedSprite sprite = sprites[id];
      if(guard == 0) {
         if(sprite == null) {
            int value = id;
            if(guard == 0) {
               switch(value) {
               case 16:
                  return 36;
               case 20:
                  return sprites[18].width;
               case 21:
                  return sprites[13].width;
               case 22:
                  return sprites[17].width;
               case 31:
                  return 36;
               case 35:
                  return 36;
               case 42:
                  return 48;
               case 49:
                  return 4;
               default:
                  value = 0;
                  break;
               }
            }

            return value;
         }

         sprite = sprites[id];
      }

      return sprite.width;
   }

   /**
    * Works like spriteWidth but for height; id 49's fallback is 64 high against 4 wide.
    */
   public static int spriteHeight(int id) {
      int guard = Config.mode;
      AnimatedSprite sprite = sprites[id];
      if(guard == 0) {
         if(sprite == null) {
            int value = id;
            if(guard == 0) {
               switch(value) {
               case 16:
                  return 36;
               case 20:
                  return sprites[18].height;
               case 21:
                  return sprites[13].height;
               case 22:
                  return sprites[17].height;
               case 31:
                  return 36;
               case 35:
                  return 36;
               case 42:
                  return 48;
               case 49:
                  return 64;
               default:
                  value = 0;
                  break;
               }
            }

            return value;
         }

         sprite = sprites[id];
      }

      return sprite.height;
   }

   /**
    * Returns the usable frame count. Empty ids 4 and 16 return the totals of their split sheets
    * (144 and 48), ids 20 to 22 return their sheet's count, and any other empty id returns 1.
    */
   public static int getSpriteRange(int id) {
      int guard = Config.mode;
      AnimatedSprite sprite = sprites[id];
      if(guard == 0) {
         if(sprite == null) {
            int value = id;
            if(guard == 0) {
               switch(value) {
               case 4:
                  return 144;
               case 16:
                  return 48;
               case 20:
                  return sprites[18].frameCount;
               case 21:
                  return sprites[13].frameCount;
               case 22:
                  return sprites[17].frameCount;
               default:
                  value = 1;
                  break;
               }
            }

            return value;
         }

         sprite = sprites[id];
      }

      return sprite.frameCount;
   }

   /**
    * On the first out-of-memory error in full mode, gameData[7] is set to 1 and the state moves to
    * 1002, which reloads with the reduced set. If the reduced set is already in use, the data is
    * saved and the state moves to the 1003 error screen.
    */
   public static void handleOutOfMemory() {
      int guard = Config.mode;
      int mode = gameData[7];
      if(guard == 0) {
         if(mode == 1) {
            saveGameData();
            state = 1003;
            if(guard == 0) {
               return;
            }
         }

         gameData[7] = 1;
         mode = 1002;
      }

      state = mode;
   }

   /**
    * The menu is built by state 1009 on the next update, not here.
    */
   public static void returnToMenu() {
      if(netLink != null) {
         netLink.close(); // every way back to the menu closes the link and ends its receiver
         netLink = null;
      }
      errorState = 2;
      state = 1009;
   }

   /**
    * Shows the animated tiles with a logo and spinner when the loading sprites exist, and plain
    * black otherwise. Once the menu font exists, entry 140 is drawn at one eighth of the height.
    * Below it comes either the progress bar with entry 32, or entry 31 in state 1008.
    */
   private void drawLoading(Graphics graphics) {
      int guard = Config.mode;
      int textY;
      int value;
      text: {
         background: {
            if(guard == 0) {
               if(loadingSprites != null) {
                  textY = 0;
                  int y = 0;
                  int tileWidth = 36;
                  int tileHeight = 36;
                  int frame = Screen.frameCount % 6;

                  while(true) {
                     if(y < Screen.height) {
                        value = 0;
                        if(guard != 0) {
                           break text;
                        }

                        textY = value;

                        while(true) {
                           if(textY < Screen.width) {
                              loadingSprites[1].draw(graphics, frame, textY, y);
                              textY += tileWidth;
                              if(++frame <= 5) {
                                 continue;
                              }

                              frame = 0;
                              if(guard != 0) {
                                 break;
                              }
                              continue;
                           }

                           y += tileHeight;
                           break;
                        }

                        if(guard == 0) {
                           continue;
                        }
                     }

                     if(loadingSprites[0] != null) {
                        // The spinner shows frames 0, 1 and 2 in turn, each for three ticks of
                        // Screen.animTick.
                        int spinner = Screen.animTick % 9 / 3;
                        int centerX = Screen.width >> 1;
                        int centerY = Screen.height >> 1;
                        loadingSprites[0].draw(graphics, 0, centerX - loadingSprites[0].offsetX, centerY - loadingSprites[0].offsetY);
                        loadingSprites[2].draw(graphics, spinner, centerX - loadingSprites[2].offsetX, centerY - loadingSprites[2].offsetY);
                     }

                     if(guard != 0) {
                        break;
                     }

                     break background;
                  }
               }

               graphics.setColor(0, 0, 0);
            }

            graphics.fillRect(0, 0, Screen.width, Screen.height);
         }

         if(menu == null || BitmapFont.entries == null) {
            return;
         }

         menu.drawEntry(graphics, 140, Screen.width >> 1, Screen.height >> 3, -1, 2, 2);
         textY = Screen.height - (Screen.height >> 3) - menu.getHeight();
         value = state;
      }

      if(guard == 0) {
         if(value != 1008) {
            int barWidth = menu.measureIndex(32);
            int centerX = Screen.width >> 1;
            if(guard == 0) {
               if(barWidth > 0) {
                  graphics.setColor(80, 120, 80);
                  // The bar width is loadProgress / (10000 / barWidth). For example, with barWidth
                  // 80 the step is 125, so after 30 loading frames (1 + 30 × 175 = 5251) the bar
                  // is 42 pixels wide.
                  int step = 10000 / barWidth;
                  graphics.fillRect(centerX - (barWidth >> 1), textY + 17, loadProgress / step, 3);
               }

               menu.drawEntry(graphics, 32, centerX, textY, -1, 2, 2);
            }

            if(guard == 0) {
               return;
            }
         }

         menu.drawEntry(graphics, 31, Screen.width >> 1, textY, -1, 2, 2);
      }
   }

   /**
    * Decodes the record strings[47] into saveData. If the record is missing, saveData keeps its
    * previous value.
    */
   public static void loadSaveText() {
      byte[] bytes = RecordSettings.readRecord(strings[47]);
      byte[] data = bytes;
      if(Config.mode == 0) {
         if(data == null) {
            return;
         }

         data = bytes;
      }

      saveData = DatagramLink.decodeString(data, 0, bytes.length, true);
   }

   /**
    * Stores the text and updates the cached copy, so saveData matches the record without reading
    * it again.
    */
   public static void writeSaveData(String text) {
      byte[] bytes = DatagramLink.encodeString(text, true);
      RecordSettings.writeRecord(strings[47], bytes);
      saveData = text;
   }

   /**
    * Tests bit index − 1 of gameData[0] and returns false when index is below 1. Winning level L
    * sets bit L, so isFlagSet(L + 1) then becomes true. For example, gameData[0] = 5 makes
    * isFlagSet(1) and isFlagSet(3) true.
    */
   public static boolean isFlagSet(int index) {
      int guard = Config.mode;
      int value = index;
      if(guard == 0) {
         if(value < 1) {
            return false;
         }

         value = 1;
      }

      int mask = value << index - 1;
      int bits = gameData[0] & mask;
      if(guard == 0) {
         if(bits == mask) {
            return true;
         }

         bits = 0;
      }

      return (bits & 1) != 0;
   }

   /**
    * Recreates the back buffer when its size no longer matches the screen, then re-binds the
    * camera to the current board if there is one. A buffer that already matches returns before
    * either step.
    */
   public void updateBackBuffer() {
      int guard = Config.mode;
      if(useBackBuffer) {
         Image image = backBuffer;
         if(guard == 0) {
            if(image == null) {
               return;
            }

            image = backBuffer;
         }

         int size = image.getWidth();
         resized: {
            if(guard == 0) {
               if(size == Screen.width) {
                  size = backBuffer.getHeight();
                  if(guard != 0) {
                     break resized;
                  }

                  if(size == Screen.height) {
                     return;
                  }
               }

               backBuffer = null;
               System.gc();
               createBackBuffer();
               size = 0;
            }
         }

         backBufferDirty = (size & 1) != 0;
         Connection current = level;
         if(guard == 0) {
            if(current == null) {
               return;
            }

            current = level;
         }

         Camera.setLevel(current.board);
      }

   }

   public void updateDayIndex() {
      // Divides the time by three days (3 × 86400000 ms) and takes the result modulo 3, so the
      // value steps 0, 1, 2 and repeats, each lasting three days.
      dayIndex = (int)(System.currentTimeMillis() / (3L * 86400000L)) % 3;
   }

   // Strings shorter than two characters get their first character masked with 0x52.
   private static char[] toXorChars(String text) {
      char[] chars = text.toCharArray();
      int length;

      do {
         length = chars.length;
         if(length != 1) {
            return chars;
         }
      } while(length == 0);

      chars[0] = (char)(chars[0] ^ 82);
      return chars;
   }

   // Removes the per-position XOR mask from the string table entries.
   private static String fromXorChars(char[] chars) {
      // Each character is XORed with the mask for its position modulo 5. Applying the same masks
      // again gives back the input. The result is interned.
      int index = 0;

      while(index < chars.length) {
         int mask;
         switch(index % 5) {
         case 0:
            mask = 21;
            break;
         case 1:
            mask = 12;
            break;
         case 2:
            mask = 66;
            break;
         case 3:
            mask = 68;
            break;
         default:
            mask = 82;
            break;
         }

         chars[index] = (char)(chars[index] ^ mask);
         ++index;
      }

      return new String(chars).intern();
   }

   static {
      // Walks `step` through the string table. The default case (step −1) fills slot 0, and steps
      // 0 to 83 fill slots 1 to 84. Step 83 then publishes `strings` and starts a new five-entry
      // table. Steps 84 to 88 fill the level names, and step 88 also sets the remaining field
      // defaults before leaving the loop.
      String[] table = new String[85];
      String[] target = table;
      int slot = 0;
      String encoded = "";
      int step = -1;

      decode:
      while(true) {
         String decoded = fromXorChars(toXorChars(encoded));
         switch(step) {
         case 0:
            target[slot] = decoded;
            target = table;
            slot = 2;
            encoded = "";
            step = 1;
            break;
         case 1:
            target[slot] = decoded;
            target = table;
            slot = 3;
            encoded = "";
            step = 2;
            break;
         case 2:
            target[slot] = decoded;
            target = table;
            slot = 4;
            encoded = "";
            step = 3;
            break;
         case 3:
            target[slot] = decoded;
            target = table;
            slot = 5;
            encoded = "";
            step = 4;
            break;
         case 4:
            target[slot] = decoded;
            target = table;
            slot = 6;
            encoded = "";
            step = 5;
            break;
         case 5:
            target[slot] = decoded;
            target = table;
            slot = 7;
            encoded = "";
            step = 6;
            break;
         case 6:
            target[slot] = decoded;
            target = table;
            slot = 8;
            encoded = "";
            step = 7;
            break;
         case 7:
            target[slot] = decoded;
            target = table;
            slot = 9;
            encoded = "";
            step = 8;
            break;
         case 8:
            target[slot] = decoded;
            target = table;
            slot = 10;
            encoded = "";
            step = 9;
            break;
         case 9:
            target[slot] = decoded;
            target = table;
            slot = 11;
            encoded = "";
            step = 10;
            break;
         case 10:
            target[slot] = decoded;
            target = table;
            slot = 12;
            encoded = "";
            step = 11;
            break;
         case 11:
            target[slot] = decoded;
            target = table;
            slot = 13;
            encoded = "";
            step = 12;
            break;
         case 12:
            target[slot] = decoded;
            target = table;
            slot = 14;
            encoded = "";
            step = 13;
            break;
         case 13:
            target[slot] = decoded;
            target = table;
            slot = 15;
            encoded = "";
            step = 14;
            break;
         case 14:
            target[slot] = decoded;
            target = table;
            slot = 16;
            encoded = "";
            step = 15;
            break;
         case 15:
            target[slot] = decoded;
            target = table;
            slot = 17;
            encoded = "";
            step = 16;
            break;
         case 16:
            target[slot] = decoded;
            target = table;
            slot = 18;
            encoded = "";
            step = 17;
            break;
         case 17:
            target[slot] = decoded;
            target = table;
            slot = 19;
            encoded = "";
            step = 18;
            break;
         case 18:
            target[slot] = decoded;
            target = table;
            slot = 20;
            encoded = "";
            step = 19;
            break;
         case 19:
            target[slot] = decoded;
            target = table;
            slot = 21;
            encoded = "";
            step = 20;
            break;
         case 20:
            target[slot] = decoded;
            target = table;
            slot = 22;
            encoded = "";
            step = 21;
            break;
         case 21:
            target[slot] = decoded;
            target = table;
            slot = 23;
            encoded = "";
            step = 22;
            break;
         case 22:
            target[slot] = decoded;
            target = table;
            slot = 24;
            encoded = "";
            step = 23;
            break;
         case 23:
            target[slot] = decoded;
            target = table;
            slot = 25;
            encoded = "";
            step = 24;
            break;
         case 24:
            target[slot] = decoded;
            target = table;
            slot = 26;
            encoded = "";
            step = 25;
            break;
         case 25:
            target[slot] = decoded;
            target = table;
            slot = 27;
            encoded = "";
            step = 26;
            break;
         case 26:
            target[slot] = decoded;
            target = table;
            slot = 28;
            encoded = "";
            step = 27;
            break;
         case 27:
            target[slot] = decoded;
            target = table;
            slot = 29;
            encoded = "";
            step = 28;
            break;
         case 28:
            target[slot] = decoded;
            target = table;
            slot = 30;
            encoded = "";
            step = 29;
            break;
         case 29:
            target[slot] = decoded;
            target = table;
            slot = 31;
            encoded = "";
            step = 30;
            break;
         case 30:
            target[slot] = decoded;
            target = table;
            slot = 32;
            encoded = "";
            step = 31;
            break;
         case 31:
            target[slot] = decoded;
            target = table;
            slot = 33;
            encoded = "";
            step = 32;
            break;
         case 32:
            target[slot] = decoded;
            target = table;
            slot = 34;
            encoded = "";
            step = 33;
            break;
         case 33:
            target[slot] = decoded;
            target = table;
            slot = 35;
            encoded = "";
            step = 34;
            break;
         case 34:
            target[slot] = decoded;
            target = table;
            slot = 36;
            encoded = "";
            step = 35;
            break;
         case 35:
            target[slot] = decoded;
            target = table;
            slot = 37;
            encoded = "";
            step = 36;
            break;
         case 36:
            target[slot] = decoded;
            target = table;
            slot = 38;
            encoded = "";
            step = 37;
            break;
         case 37:
            target[slot] = decoded;
            target = table;
            slot = 39;
            encoded = "";
            step = 38;
            break;
         case 38:
            target[slot] = decoded;
            target = table;
            slot = 40;
            encoded = "";
            step = 39;
            break;
         case 39:
            target[slot] = decoded;
            target = table;
            slot = 41;
            encoded = "";
            step = 40;
            break;
         case 40:
            target[slot] = decoded;
            target = table;
            slot = 42;
            encoded = "";
            step = 41;
            break;
         case 41:
            target[slot] = decoded;
            target = table;
            slot = 43;
            encoded = "";
            step = 42;
            break;
         case 42:
            target[slot] = decoded;
            target = table;
            slot = 44;
            encoded = "";
            step = 43;
            break;
         case 43:
            target[slot] = decoded;
            target = table;
            slot = 45;
            encoded = "";
            step = 44;
            break;
         case 44:
            target[slot] = decoded;
            target = table;
            slot = 46;
            encoded = "";
            step = 45;
            break;
         case 45:
            target[slot] = decoded;
            target = table;
            slot = 47;
            encoded = "";
            step = 46;
            break;
         case 46:
            target[slot] = decoded;
            target = table;
            slot = 48;
            encoded = "";
            step = 47;
            break;
         case 47:
            target[slot] = decoded;
            target = table;
            slot = 49;
            encoded = "";
            step = 48;
            break;
         case 48:
            target[slot] = decoded;
            target = table;
            slot = 50;
            encoded = "";
            step = 49;
            break;
         case 49:
            target[slot] = decoded;
            target = table;
            slot = 51;
            encoded = "";
            step = 50;
            break;
         case 50:
            target[slot] = decoded;
            target = table;
            slot = 52;
            encoded = "";
            step = 51;
            break;
         case 51:
            target[slot] = decoded;
            target = table;
            slot = 53;
            encoded = "";
            step = 52;
            break;
         case 52:
            target[slot] = decoded;
            target = table;
            slot = 54;
            encoded = "";
            step = 53;
            break;
         case 53:
            target[slot] = decoded;
            target = table;
            slot = 55;
            encoded = "";
            step = 54;
            break;
         case 54:
            target[slot] = decoded;
            target = table;
            slot = 56;
            encoded = "";
            step = 55;
            break;
         case 55:
            target[slot] = decoded;
            target = table;
            slot = 57;
            encoded = "";
            step = 56;
            break;
         case 56:
            target[slot] = decoded;
            target = table;
            slot = 58;
            encoded = "";
            step = 57;
            break;
         case 57:
            target[slot] = decoded;
            target = table;
            slot = 59;
            encoded = "";
            step = 58;
            break;
         case 58:
            target[slot] = decoded;
            target = table;
            slot = 60;
            encoded = "";
            step = 59;
            break;
         case 59:
            target[slot] = decoded;
            target = table;
            slot = 61;
            encoded = "";
            step = 60;
            break;
         case 60:
            target[slot] = decoded;
            target = table;
            slot = 62;
            encoded = "";
            step = 61;
            break;
         case 61:
            target[slot] = decoded;
            target = table;
            slot = 63;
            encoded = "";
            step = 62;
            break;
         case 62:
            target[slot] = decoded;
            target = table;
            slot = 64;
            encoded = "";
            step = 63;
            break;
         case 63:
            target[slot] = decoded;
            target = table;
            slot = 65;
            encoded = "";
            step = 64;
            break;
         case 64:
            target[slot] = decoded;
            target = table;
            slot = 66;
            encoded = "";
            step = 65;
            break;
         case 65:
            target[slot] = decoded;
            target = table;
            slot = 67;
            encoded = "";
            step = 66;
            break;
         case 66:
            target[slot] = decoded;
            target = table;
            slot = 68;
            encoded = "";
            step = 67;
            break;
         case 67:
            target[slot] = decoded;
            target = table;
            slot = 69;
            encoded = "";
            step = 68;
            break;
         case 68:
            target[slot] = decoded;
            target = table;
            slot = 70;
            encoded = "";
            step = 69;
            break;
         case 69:
            target[slot] = decoded;
            target = table;
            slot = 71;
            encoded = "";
            step = 70;
            break;
         case 70:
            target[slot] = decoded;
            target = table;
            slot = 72;
            encoded = "";
            step = 71;
            break;
         case 71:
            target[slot] = decoded;
            target = table;
            slot = 73;
            encoded = "";
            step = 72;
            break;
         case 72:
            target[slot] = decoded;
            target = table;
            slot = 74;
            encoded = "";
            step = 73;
            break;
         case 73:
            target[slot] = decoded;
            target = table;
            slot = 75;
            encoded = "";
            step = 74;
            break;
         case 74:
            target[slot] = decoded;
            target = table;
            slot = 76;
            encoded = "";
            step = 75;
            break;
         case 75:
            target[slot] = decoded;
            target = table;
            slot = 77;
            encoded = "";
            step = 76;
            break;
         case 76:
            target[slot] = decoded;
            target = table;
            slot = 78;
            encoded = "";
            step = 77;
            break;
         case 77:
            target[slot] = decoded;
            target = table;
            slot = 79;
            encoded = "";
            step = 78;
            break;
         case 78:
            target[slot] = decoded;
            target = table;
            slot = 80;
            encoded = "";
            step = 79;
            break;
         case 79:
            target[slot] = decoded;
            target = table;
            slot = 81;
            encoded = "";
            step = 80;
            break;
         case 80:
            target[slot] = decoded;
            target = table;
            slot = 82;
            encoded = "";
            step = 81;
            break;
         case 81:
            target[slot] = decoded;
            target = table;
            slot = 83;
            encoded = "";
            step = 82;
            break;
         case 82:
            target[slot] = decoded;
            target = table;
            slot = 84;
            encoded = "";
            step = 83;
            break;
         case 83:
            target[slot] = decoded;
            // The main table is published here, before any of the class's methods can run, because
            // they index into `strings`.
            strings = table;
            loadIndex = 0;
            timerA = 0L;
            timerB = 0L;
            demoMode = false;
            table = new String[5];
            target = table;
            slot = 0;
            encoded = "";
            step = 84;
            break;
         case 84:
            target[slot] = decoded;
            target = table;
            slot = 1;
            encoded = "";
            step = 85;
            break;
         case 85:
            target[slot] = decoded;
            target = table;
            slot = 2;
            encoded = "";
            step = 86;
            break;
         case 86:
            target[slot] = decoded;
            target = table;
            slot = 3;
            encoded = "";
            step = 87;
            break;
         case 87:
            target[slot] = decoded;
            target = table;
            slot = 4;
            encoded = "";
            step = 88;
            break;
         case 88:
            target[slot] = decoded;
            levelNames = table;
            levelIndex = 0;
            // These defaults give a startup with nothing remembered, state 1009 set to build the
            // menu, player 1, the 400-frame link timeout, no selection, and back-buffer use
            // requested.
            pendingState = -1;
            errorState = 2;
            playerIndex = 1;
            timeout = 400;
            selection = -1;
            currentTask = null;
            statusText = "";
            subtitle = "";
            useBackBuffer = true;
            backBufferDirty = false;
            lastValue = -1;
            saveData = "";
            platformName = fromXorChars(toXorChars(""));
            break decode;
         default:
            target[slot] = decoded;
            target = table;
            slot = 1;
            encoded = "";
            step = 0;
         }
      }
   }
}
