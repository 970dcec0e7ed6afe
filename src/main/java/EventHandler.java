/*
 * Routes UI events by scene index and screen id. handleEvent reacts to activated elements, and
 * handleEventWithData to selection changes. handleKeyAction and remapKey rewrite action codes, and
 * buildScreen fills screens with runtime content as they are built. buildScreen stores url on the
 * more-games screens, and handleKeyAction opens it when action 100 arrives. The boolean methods
 * return false on every path except four pause-screen cases in handleEvent.
 */
import javax.microedition.lcdui.Graphics;

public final class EventHandler {
   public String url = null;
   private Game midlet;

   public EventHandler(Game midlet) {
      this.midlet = midlet;
   }

   /**
    * Elements with no root container are ignored. In scene 0, elements 0 and 1 of screen 0 prepare
    * a game, a linked item on screen 1 sets the chapter from its group's selection, and screen 5
    * goes to handleSelection.
    */
   public final boolean handleEvent(Element element) {
      Container screen;
      if((screen = element.getRoot()) != null) {
         int sceneIndex = screen.owner.sceneIndex;
         int screenId = screen.getElementId();
         int elementId;
         if(sceneIndex == 0) {
            elementId = element.getElementId();
            if(screenId == 0) {
               if(elementId == 0 || elementId == 1) {
                  GameState.prepareGame();
               }
            } else if(screenId == 1) {
               if(element instanceof LinkedItem) {
                  GameState.setChapter(((LinkedItem)element).group.selectedIndex);
               }
            } else if(screenId == 5) {
               handleSelection(element);
            }
         } else if(sceneIndex == 1) {
            if(screenId == 1) {
               switch(elementId = element.getElementId()) {
               // Pause screen: -2 and 0 both unpause and resume the music, but set game state 1
               // and 5 respectively. 1 resets the board and 4 resets the screens. These four cases
               // return true to mark the event as handled.
               case -2:
                  this.midlet.unpauseGame();
                  this.midlet.gameScene.setState(1);
                  this.midlet.gameScene.resumeMusic();
                  return true;
               case 0:
                  this.midlet.unpauseGame();
                  this.midlet.gameScene.setState(5);
                  this.midlet.gameScene.resumeMusic();
                  return true;
               case 1:
                  this.midlet.gameScene.resetBoard();
                  this.midlet.unpauseGame();
                  this.midlet.gameScene.resumeMusic();
                  return true;
               case 4:
                  this.midlet.resetScreens(true);
                  return true;
               }
            } else if(screenId == 6) {
               switch(elementId = element.getElementId()) {
               case -2:
                  GameState.setTutorialMode(2);
                  this.midlet.resumeGame();
                  break;
               // Each press turns one page of label child 2. The game resumes only once the last
               // page is showing. Case 2 applies the same rule to the pressed label itself.
               case -1:
                  TextLabel label;
                  if((label = (TextLabel)element.getRoot().getChild(2)).hasNextPage()) {
                     label.nextPage();
                     break;
                  }

                  this.midlet.resumeGame();
                  break;
               case 2:
                  if(!((TextLabel)element).hasNextPage()) {
                     this.midlet.resumeGame();
                  }
               }
            }
         }
      }

      return false;
   }

   public final boolean handleEventWithData(Element element, Object data) {
      Container screen = element.getRoot();
      if(screen.owner.sceneIndex == 0) {
         int screenId;
         if((screenId = screen.getElementId()) == 1) {
            // Keeps the counter group, child 7, on the same index as the chapter group. This works
            // because buildScreen adds one counter per chapter in the same order.
            if(element.getElementId() == 2) {
               ItemGroup group = (ItemGroup)element;
               ((ItemGroup)element.getRoot().getChild(7)).selectIndex(group.selectedIndex);
            }
         } else if(screenId == 2 && element.getElementId() == 2 && data instanceof Element) {
            GameState.setLevel(((Element)data).getElementId());
            this.midlet.menuScene.overlay.start(GameState.getChapter(), GameState.getLevel());
         }
      }

      return false;
   }

   public final int handleKeyAction(int sceneIndex, int screenId, int action) {
      if(sceneIndex == 0) {
         // On screen 2, confirming a locked level becomes action 8. Action 100 opens url if one is
         // set, ignores any failure of the request, and then quits. In every case action 100 is
         // returned as -1.
         if(screenId == 2 && action == 3 && GameState.isLevelLocked()) {
            action = 8;
         } else if(action == 100) {
            if(this.url != null) {
               try {
                  this.midlet.platformRequest(this.url);
               } catch (Exception e) {
                  ;
               }
               this.midlet.quit();
            }

            action = -1;
         }
      }

      return action;
   }

   public final int remapKey(int sceneIndex, int action) {
      // With moreGamesMode 2, action 16 is replaced by 17, which is the screen case that sets up
      // the URL-only button.
      if(sceneIndex == 0 && action == 16 && Game.moreGamesMode == 2) {
         action = 17;
      }

      return action;
   }

   public final boolean buildScreen(Container screen) {
      int sceneIndex = screen.owner.sceneIndex;
      int screenId = screen.getElementId();
      int index;
      Button button;
      if(sceneIndex == 0) {
         switch(screenId) {
         case 0:
            // Button 6 extends the step from child 4 to child 5 once more. Example: child 4 at
            // (120, 100) and child 5 at (120, 120) place it at (120, 140).
            if(Game.moreGamesMode != 0) {
               String label = Localization.getString("M7");
               int x5 = screen.getChild(5).posX;
               int y5 = screen.getChild(5).posY;
               int x4 = screen.getChild(4).posX;
               int y4 = screen.getChild(4).posY;
               button = new Button(6, screen, x5 + x5 - x4, y5 + y5 - y4, label);
               button.state.set(1, 13);
               screen.addChild(button);
            }
            break;
         case 1:
            ItemGroup chapters;
            int chapterCount = (chapters = (ItemGroup)screen.getChild(2)).itemCount();
            ItemGroup counters;
            int counterX = (counters = (ItemGroup)screen.getChild(7)).posX;

            // One counter button per chapter shows solved/total, for example "3/10". Its index
            // matches the chapter index.
            for(index = 0; index < chapterCount; ++index) {
               int levelCount = GameState.getLevelCount(index);
               button = new Button(index, counters.getRoot(), counterX, 0, new StringBuffer().append(GameState.getSolvedCount(index)).append("/").append(levelCount).toString());
               counters.addItem(button);
            }

            chapters.selectIndex(0);
            counters.selectIndex(0);
            GameState.setChapter(0);
            break;
         case 2:
            index = GameState.getChapter();
            Label title = (Label)screen.getChild(1);
            // The chapter title comes from key "M11A" followed by the chapter number, in upper
            // case.
            title.replacePlaceholder(Localization.getString(new StringBuffer().append("M11A").append(index).toString()).toUpperCase());

            ItemGroup levels = (ItemGroup)screen.getChild(2);
            int levelX = levels.posX;
            int chapterLevels = GameState.getLevelCount(index);
            ItemBag icons = screen.getSection(0);

            for(int level = 0; level < chapterLevels; ++level) {
               IconItem item = new IconItem(level, levels.getRoot(), levelX, 0, Board.loadName(index, level), icons, 172);
               int status = GameState.getStatus(index, level);
               // Status -1 gives icon index 1 and an extra colour, and every other status is
               // shifted up by 2.
               item.iconIndex = status + 2;
               if(status == -1) {
                  item.setColorIndex(9086136);
               }

               levels.addItem(item);
            }

            levels.selectIndex(GameState.getLevel());
            break;
         case 3:
            new GameContext(screen);
            break;
         default:
            break;
         case 5:
            refreshScores(screen);
            break;
         case 7:
            CodeEntry entry = (CodeEntry)screen.getChild(2);
            entry.setEvent(Event.current);
            break;
         case 10:
            // Integer arithmetic gives tenths of a percent. Example: 37 of 50 achieved gives
            // permille 740, shown as "74.0%", with rank key "R7". Rank text longer than 20
            // characters switches to font size 8.
            index = GameState.getAchieved();
            int total = GameState.getTotal();
            int permille = index * 1000 / total;
            String rank;
            if((rank = Localization.getString("R" + index * 10 / total)).length() > 20) {
               ((Label)screen.getChild(1)).setFontSize(8);
            }

            ((Label)screen.getChild(1)).setText(rank);
            StringBuffer percentText = new StringBuffer();
            ((Label)screen.getChild(4)).setText(percentText.append("").append(permille / 10).append(".").append(permille % 10).append("%").toString());
            StringBuffer scoreText = new StringBuffer();
            ((Label)screen.getChild(6)).replacePlaceholder(scoreText.append("").append(GameState.getScore()).toString());
            break;
         case 13:
            // Screens 13 to 15 store their URL only in mode 2. The check after the switch then
            // adds the open button only when that URL is not null.
            if(Game.moreGamesMode != 2) {
               break;
            }

            this.url = this.midlet.getAppProperty("MoreGames_URL1");
            break;
         case 14:
            if(Game.moreGamesMode != 2) {
               break;
            }

            this.url = this.midlet.getAppProperty("MoreGames_URL2");
            break;
         case 15:
            if(Game.moreGamesMode != 2) {
               break;
            }

            this.url = this.midlet.getAppProperty("MoreGames_URL3");
            break;
         case 17:
            // Unlike screens 13 to 15, this screen sets url in any mode.
            this.url = this.midlet.getAppProperty("MoreGames_URLT");
            String moreLabel = Localization.getString("MOREGAMES051");
            int anchorY = screen.getChild(2).posY;
            // Places the button two font heights below the anchor child, centred at x 120 by
            // anchor TOP | HCENTER.
            int spacing = screen.font.getHeight() * 2;
            Button moreButton = new Button(3, screen, 120, anchorY + spacing, moreLabel);
            moreButton.setAnchor(Graphics.TOP | Graphics.HCENTER);
            moreButton.state.set(1, 18);
            screen.addChild(moreButton);
            screen.select(3);
         }

         // The new button has id 4, so select(4) searches forward from 4 and stops on it when it
         // is selectable.
         if(Game.moreGamesMode == 2 && (screenId == 13 || screenId == 14 || screenId == 15) && this.url != null) {
            String openLabel = Localization.getString("MOREGAMES04");
            int openY = screen.getChild(3).posY;
            int openSpacing = screen.font.getHeight() * 2;
            Button openButton = new Button(4, screen, 120, openY + openSpacing, openLabel);
            openButton.setAnchor(Graphics.TOP | Graphics.HCENTER);
            openButton.state.set(1, 18);
            screen.addChild(openButton);
            screen.select(4);
         }
      } else if(sceneIndex == 1) {
         switch(screenId) {
         case 2:
            ((Label)screen.getChild(2)).replacePlaceholder(Localization.getString("M11A" + GameState.getChapter()));
            ((Label)screen.getChild(4)).replacePlaceholder(Board.loadName(GameState.getChapter(), GameState.getLevel()));
            ((Label)screen.getChild(8)).replacePlaceholder("" + GameState.getScore());
            String bestLabel;
            // index is reused to hold the level's count. -1 picks label P25 and leaves the number
            // out, while any other count picks P26 and then fills the second placeholder with the
            // count.
            if((index = GameState.getCount(GameState.getChapter(), GameState.getLevel())) == -1) {
               bestLabel = Localization.getString("P25");
            } else {
               bestLabel = Localization.getString("P26");
            }

            ((Label)screen.getChild(6)).replacePlaceholder(bestLabel);
            if(index == -1) {
               break;
            }

            ((Label)screen.getChild(6)).replacePlaceholder("" + index);
         // Case 2 falls through to here and stops.
         default:
            break;
         case 9:
            ((Label)screen.getChild(1)).replacePlaceholder("" + GameState.getScore());
         }
      }

      return false;
   }

   /**
    * Copies the stored sound and tutorial modes into groups 2 and 3, resets their scroll, and
    * leaves the tutorial group released.
    */
   private static void refreshScores(Container screen) {
      ItemGroup soundGroup;
      (soundGroup = (ItemGroup)screen.getChild(2)).selectIndex(GameState.getSoundMode());
      soundGroup.resetScroll();
      ItemGroup tutorialGroup;
      (tutorialGroup = (ItemGroup)screen.getChild(3)).selectIndex(GameState.getTutorialMode());
      tutorialGroup.resetScroll();
      tutorialGroup.release();
   }

   private static void handleSelection(Element element) {
      int option;
      // Only element ids 4 and 5 pass, giving options 2 and 3. Each option reads the group at that
      // same child index. Example: element 4 reads group 2's selection, sets the sound option and
      // applies the volume.
      if((option = element.getElementId() - 2) >= 2 && option <= 3) {
         int selected = ((ItemGroup)element.getRoot().getChild(option)).selectedIndex;
         if(option == 2) {
            GameState.setSoundOption(selected);
            MusicTrack.setVolume(GameState.getVolume());
         } else if(option == 3) {
            GameState.setTutorialMode(selected);
         }
      }

   }
}
