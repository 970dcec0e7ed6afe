/*
 * Runs a timed bonus sequence over a 3D animation. A state machine steps through states 0 to 24,
 * and each state lasts the matching entry of stateDelays. update advances the animation, the
 * timers and the labels, and paint renders the world with a bonus frame or a row of skulls on top.
 * Labels are children 1 to 6 of the scene's root page, so those indices must match that page's
 * layout. When tries is zero or less the sequence stays in state 0 and ends once the animation
 * reaches 6666 ms.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.World;

public final class BonusRound
{
  /**
   * Duration in milliseconds of each state, indexed by state; the final 0 ends state 24 at once,
   * and setState ignores any state at or past the length of 25.
   */
  private static final int[] stateDelays =
  {
      1000, 500, 1000, 1500, 500, 500,
      500, 1000, 500, 1000, 1000, 1500,
      500, 500, 500, 1000, 500, 100,
      1500, 100, 500, 500, 1500, 500,
      0
  };

  private World world;
  /**
   * Elapsed animation time in milliseconds passed to world.animate, capped at 6666 in update.
   */
  private int animTime;

  private Container stage;

  private int state;

  /**
   * Milliseconds spent in the current state, clamped to that state's delay so the interpolations
   * in update end exactly on their target.
   */
  private int stateTime;

  /**
   * Target value for the counting animations of states 2, 10 and 15; the shown value runs from
   * prevScore to score.
   */
  private int score;

  private int prevScore;

  private int textColor;

  private Image skullImage;

  private Image bonusImage;

  private int skullFrameWidth;

  private int bonusFrameWidth;

  private Label scoreText;

  private Label messageText;

  /**
   * True when tries is zero or less; setState then shows a single header and update only plays the
   * animation.
   */
  private boolean freeTry;

  /**
   * Set once the state's delay has elapsed; the advance happens on the following update, so the
   * final interpolated value is shown for one frame first.
   */
  private boolean stateAdvance;

  /**
   * Frame index into bonus.png from offsetFor, or -1 for none.
   */
  private int bonusId;

  private int chapter;

  private int tries;

  /**
   * Amount added to the displayed total in states 15 and 17.
   */
  private int bonusBase;

  /**
   * True when the latest achieved count crossed into a new tenth of the total; only then are
   * states 20 to 23 shown.
   */
  private boolean partialStep;

  /**
   * Achieved count in tenths of the total, 0 to 10 while achieved does not exceed total; it picks
   * the rating string and the number of skulls.
   */
  private int multiplier;

  /**
   * Top of the 3D viewport band, just below child 5; the height stops 3 pixels above child 6.
   */
  private int viewportY;

  private int viewportHeight;

  /**
   * Cleared when the header text changes or invalidate is called, so paint clears the whole screen
   * once.
   */
  private boolean backgroundDrawn = false;

  public BonusRound(Scene scene, int chapter, int level, int bonusBase, int tries)
  {
    this.stage = scene.rootPage;
    this.chapter = chapter;
    this.tries = tries;
    this.bonusBase = bonusBase;
    this.animTime = 0;

    this.world = (World) ResourceLoader.load("fastbat.m3g", false);
    this.world.animate(this.animTime);

    this.bonusImage = (Image) ResourceLoader.load("bonus.png", false);
    // bonus.png holds three frames side by side, selected by bonusId.
    this.bonusFrameWidth = this.bonusImage.getWidth() / 3;

    this.scoreText = (Label) this.stage.getChild(3);
    this.messageText = (Label) this.stage.getChild(2);
    this.viewportY = this.stage.getChild(5).posY + 1;
    this.viewportHeight = this.stage.getChild(6).posY - this.viewportY - 3;

    this.freeTry = this.tries <= 0;
    this.partialStep = false;

    if (!this.freeTry)
    {
      int currentCount = GameState.getAchieved();
      int totalCount = GameState.getTotal();
      // Example: 5 achieved of 50 gives 50/50 = 1 while 4 of 50 gives 0, so partialStep is set; 6
      // of 50 gives 1 both ways and it stays false.
      this.multiplier = currentCount * 10 / totalCount;
      if ((currentCount - 1) * 10 / totalCount != this.multiplier)
      {
        this.partialStep = true;
      }
    }

    this.stateAdvance = false;
    setState(0);
  }

  // Calcular puntuación por celda.
  public static int scoreFor(int chapter, int level)
  {
    // Chapter 0 is worth 10 and each following chapter 10 more, scaled by multiplierFor of the
    // stored count; chapter 2 with count 2 gives 30 * 5 = 150.
    return (10 * (chapter + 1)) * multiplierFor(GameState.getCount(chapter, level));
  }

  /**
   * Enters a state, resets its timer and applies that state's one-time label changes; the
   * per-frame effects run in update.
   */
  private void setState(int state)
  {
    // Stops at state 25, the step after the last entry.
    if (state >= stateDelays.length)
    {
      return;
    }

    this.state = state;
    this.stateTime = 0;

    if (this.freeTry)
    {
      Label label = (Label) this.stage.getChild(1);
      label.setText(Localization.getString("P30"));
      label.visible = true;
      setVisibleRange(5, 6, true);
      return;
    }

    switch (state)
    {
      case 0:
        break;

      case 1:
        Label headerText = (Label) this.stage.getChild(1);
        setVisibleRange(5, 6, true);
        headerText.setText(Localization.getString("P31"));
        headerText.visible = true;
        this.backgroundDrawn = false;
        break;

      case 2:
        // Starts counting up from 0 to the chapter base score.
        this.prevScore = 0;
        // Base score grows in steps of 10 with the chapter; chapter 2 gives 30.
        this.score = (this.chapter + 1) * 10;
        setVisibleRange(1, 3, true);
        this.messageText.setText(Localization.getString("M11A" + this.chapter));
        break;

      case 3:
        this.scoreText.setText("" + this.score);
        break;

      case 4:
        this.textColor = this.stage.colorIndex;
        this.scoreText.setColorIndex(this.textColor);
        this.messageText.setColorIndex(this.textColor);
        break;

      case 5:
        setVisibleRange(1, 2, false);
        break;

      case 6:
        ((Label) this.stage.getChild(1)).setText(Localization.getString("P34"));
        this.backgroundDrawn = false;
        break;

      case 7:
        this.messageText.setText("");
        setVisibleRange(1, 3, true);
        break;

      case 8:
        this.messageText.setColorIndex(this.stage.colorIndex);
        if (this.tries == 1)
        {
          this.messageText.setText(Localization.getString("P35a"));
        }
        else
        {
          this.messageText.setText(Localization.getString("P35"));
          this.messageText.replacePlaceholder("" + this.tries);
        }
        break;

      case 9:
        if (this.tries > 3)
        {
          this.messageText.setText(Localization.getString("P39"));
        }
        break;

      case 10:
        this.prevScore = this.score;
        // Example: base 30 with 2 tries gives prevScore 30 and score 150, which update counts up
        // over 1000 ms.
        this.score *= multiplierFor(this.tries);
        this.bonusId = offsetFor(this.tries);
        setVisibleRange(1, 3, true);
        break;

      case 11:
        this.scoreText.setText("" + this.score);
        break;

      case 12:
        this.textColor = this.stage.colorIndex;
        this.scoreText.setColorIndex(this.textColor);
        this.messageText.setColorIndex(this.textColor);
        break;

      case 13:
        setVisibleRange(1, 2, false);
        break;

      case 14:
        ((Label) this.stage.getChild(1)).setText(Localization.getString("P33"));
        this.backgroundDrawn = false;
        break;

      case 15:
        this.prevScore = this.score;
        // The score drains to 0 while the bonus total shown in the message rises by the same
        // amount.
        this.score = 0;
        setVisibleRange(1, 3, true);
        break;

      case 16:
        this.scoreText.visible = false;
        break;

      case 17:
        // Shows the final total, bonusBase plus the points drained in state 15.
        this.scoreText.setText("" + (this.bonusBase + this.prevScore));
        this.scoreText.visible = true;
        this.messageText.setText("");
        break;

      case 18:
        break;

      case 19:
        this.scoreText.setColorIndex(this.stage.colorIndex);
        break;

      case 20:
        if (this.partialStep)
        {
          ((Label) this.stage.getChild(1)).setText(Localization.getString("P32"));
          this.backgroundDrawn = false;
          setVisibleRange(2, 3, false);
        }
        else
        {
          // Without a partial step, states 20 to 23 are skipped by jumping straight to the end
          // state; the timer was already reset above.
          this.state = 24;
        }
        break;

      case 21:
        this.scoreText.setFontSize(Font.SIZE_MEDIUM);
        // The rating string key is chosen by the tenths multiplier.
        this.scoreText.setText(Localization.getString("R" + this.multiplier));
        this.scoreText.visible = true;
        break;

      case 22:
        break;

      case 23:
        break;

      case 24:
        break;
    }
  }

  /**
   * Sets visibility on root page children from..to inclusive.
   */
  private void setVisibleRange(int from, int to, boolean visible)
  {
    for (int i = from; i <= to; i++)
    {
      this.stage.getChild(i).visible = visible;
    }
  }

  /**
   * Advances one frame by delta milliseconds and returns 0 to continue, -1 when the sequence is
   * done or skipped, or -2 when the menu key was pressed.
   */
  public final int update(int delta)
  {
    int result = 0;

    // Fire or cancel skips to the rating display at state 20 when partialStep is set, and
    // otherwise to the end with -1; clearing the keys handles the press only once.
    if (Controller.keys.fire || Controller.keys.cancel)
    {
      Controller.keys.clear();
      if (this.partialStep)
      {
        setState(20);
      }
      else
      {
        this.state = 24;
        result = -1;
      }
    }
    else
    {
      if (Controller.keys.menu)
      {
        Controller.keys.clear();
        // Menu returns -2 even when the rating states still follow.
        result = -2;
        if (this.partialStep)
        {
          setState(20);
        }
        else
        {
          this.state = 24;
        }
      }
      else
      {
        this.animTime += delta;
        if (this.animTime > 6666)
        {
          this.animTime = 6666;
        }
        this.world.animate(this.animTime);

        this.stateTime += delta;
        if (!this.freeTry)
        {
          // Each advance takes one more update call, so each state lasts at least its delay plus
          // one frame.
          if (this.stateAdvance)
          {
            setState(this.state + 1);
            if (this.state + 1 > stateDelays.length)
            {
              result = -1;
            }
            this.stateAdvance = false;
          }

          // Clamping stateTime to the delay makes the interpolations below land exactly on their
          // end value.
          if (this.stateTime > stateDelays[this.state])
          {
            this.stateTime = stateDelays[this.state];
            this.stateAdvance = true;
          }

          int value;
          switch (this.state)
          {
            // Actualizar contador
            case 2:
              // Linear count from prevScore to score; from 0 to 30 over 1000 ms, 500 ms shows 15.
              value = (this.score - this.prevScore) * this.stateTime / stateDelays[this.state] + this.prevScore;
              this.scoreText.setText("" + value);
              break;

            case 10:
              value = (this.score - this.prevScore) * this.stateTime / stateDelays[this.state] + this.prevScore;
              this.scoreText.setText("" + value);
              break;

            case 3:
              // Blinks with a 300 ms period: highlight for the first 150 ms, color 0 for the rest.
              this.textColor = this.stateTime % 300 < 150 ? this.stage.highlightColor : 0;
              this.scoreText.setColorIndex(this.textColor);
              this.messageText.setColorIndex(this.textColor);
              break;

            case 11:
              this.textColor = this.stateTime % 300 < 150 ? this.stage.highlightColor : 0;
              this.scoreText.setColorIndex(this.textColor);
              this.messageText.setColorIndex(this.textColor);
              break;

            case 15:
              // Example: bonusBase 200 and prevScore 150, halfway through 1000 ms, give value 75
              // and a message total of 275.
              value = (this.score - this.prevScore) * this.stateTime / stateDelays[this.state] + this.prevScore;
              this.scoreText.setText("" + value);
              this.messageText.setText(Localization.getString("P36"));
              this.messageText.replacePlaceholder("" + (this.bonusBase + (this.prevScore - value)));
              break;

            case 18:
              this.textColor = this.stateTime % 300 < 150 ? this.stage.highlightColor : 0;
              this.scoreText.setColorIndex(this.textColor);
              break;

            case 7:
              int tries = this.tries;
              // Local copy clamped to 1 so the divisions by tries below never divide by zero.
              if (tries < 1)
              {
                tries = 1;
              }
              // Counts the shown number of tries from 1 up to tries across the state's 1000 ms.
              value = (tries - 1) * this.stateTime / stateDelays[this.state] + 1;
              if (tries < 3 && tries != 0)
              {
                int color;
                // For one or two tries the message flashes tries times, and each period of
                // delay/tries is dark for its first 35 percent; with 2 tries the period is 500 ms,
                // dark while stateTime % 500 < 175.
                if (this.stateTime % (stateDelays[this.state] / tries) < stateDelays[this.state] * 35 / (tries * 100))
                {
                  color = 0;
                }
                else
                {
                  color = this.stage.colorIndex;
                }
                this.messageText.setColorIndex(color);
              }
              if (this.tries == 1)
              {
                this.messageText.setText(Localization.getString("P35a"));
              }
              else
              {
                this.messageText.setText(Localization.getString("P35"));
                this.messageText.replacePlaceholder("" + value);
              }
              break;

            case 24:
              result = -1;
              break;
          }
        }
        else
        {
          // A free try ends when the animation reaches its 6666 ms cap.
          if (this.animTime >= 6666)
          {
            result = -1;
          }
        }
      }
    }

    return result;
  }

  /**
   * Score multiplier for the number of tries: 1 or fewer gives 10, 2 gives 5, 3 gives 2, more
   * gives 1.
   */
  private static int multiplierFor(int tries)
  {
    int multiplier = tries;
    if (tries <= 1)
    {
      return 10;
    }
    if (multiplier == 2)
    {
      multiplier = 5;
    }
    else if (multiplier == 3)
    {
      multiplier = 2;
    }
    else
    {
      multiplier = 1;
    }

    return multiplier;
  }

  /**
   * Frame of bonus.png for the same tries: 0, 1 or 2, or -1 for more than three, which paint
   * skips.
   */
  private static int offsetFor(int tries)
  {
    int offset = tries;
    if (tries <= 1)
    {
      return 0;
    }
    if (offset == 2)
    {
      offset = 1;
    }
    else if (offset == 3)
    {
      offset = 2;
    }
    else
    {
      offset = -1;
    }
    
    return offset;
  }

  public final void invalidate()
  {
    this.backgroundDrawn = false;
  }

  /**
   * Clears the screen only when backgroundDrawn is false, renders the world into the viewport
   * band, then overlays a bonus frame or a skull row depending on the state.
   */
  public final void paint(Graphics graphics)
  {
    if (!this.backgroundDrawn)
    {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      this.backgroundDrawn = true;
    }

    Renderer.graphics3D.bindTarget(graphics); // Dibujar escena
    Renderer.graphics3D.setViewport(0, this.viewportY, 240, this.viewportHeight);
    try
    {
      Renderer.graphics3D.render(this.world); // Renderizar escena
    }
    finally
    {
      // Releasing in finally unbinds the Graphics even when rendering throws.
      Renderer.graphics3D.releaseTarget();
    }
    
    new StringBuffer().append("mCurrentState=").append(this.state).append(" mNumTimesTried=").append(this.tries).append(" mBonusId=").append(this.bonusId).toString();
    // States 9 to 12 show the bonus frame, here only for one or two tries, with its bottom-left
    // corner at the message's center x and the score label's y.
    if (this.state >= 9 && this.state < 13 && this.tries < 3 && this.bonusId >= 0)
    {
      int drawX = (this.messageText.posX + this.messageText.width / 2);
      int drawY = this.scoreText.posY;
      new StringBuffer().append("TUCUT\u00da! W=").append(this.bonusFrameWidth).append(" H=").append(this.bonusImage.getHeight()).append(" (").append(drawX).append(",").append(drawY).append(")").toString();
      Util.drawImageRegion(graphics, this.bonusImage, this.bonusId * this.bonusFrameWidth, 0, this.bonusFrameWidth, this.bonusImage.getHeight(), Sprite.TRANS_NONE, drawX, drawY, Graphics.BOTTOM | Graphics.LEFT);
      return;
    }

    if (this.state >= 22 && this.state < 24)
    {
      int skulls;
      if (this.state == 22)
      {
        // The skull count grows from 0 to multiplier over state 22's 1500 ms; at 750 ms with
        // multiplier 6 it shows 3.
        skulls = this.stateTime * this.multiplier / stateDelays[this.state];
      }
      else
      {
        skulls = this.multiplier;
      }
      
      if (this.skullImage == null)
      {
        // Loaded on first need; the image is a strip of 16 frames, and only the first is drawn.
        this.skullImage = (Image) ResourceLoader.load("skull.png", true);
        this.skullFrameWidth = this.skullImage.getWidth() / 16;
      }
      
      int width = this.skullFrameWidth * skulls;
      int increment = this.skullFrameWidth;
      // A row wider than 168 pixels gets tighter spacing: 10 skulls of 20 pixels would need 200,
      // so spacing becomes 16 and width 160; zero skulls keeps width 0 and skips the division.
      if (width > 168)
      {
        increment = 168 / skulls;
        width = skulls * increment;
      }
      
      for (int idx = 0; idx < skulls; idx++)
      {
        // The row is centered on the message label's x, and each skull is anchored bottom-center
        // at the label's y.
        Util.drawImageRegion(graphics, this.skullImage, 0, 0, this.skullFrameWidth, this.skullImage.getHeight(), Sprite.TRANS_NONE, this.messageText.posX - (width / 2) + (idx * increment), this.messageText.posY, Graphics.BOTTOM | Graphics.HCENTER);
      }      
    }
  }

  /**
   * Drops references and clears the camera and lights on the shared Renderer.graphics3D so they do
   * not carry into later rendering.
   */
  public final void release()
  {
    this.world = null;
    Renderer.graphics3D.setCamera(null, null);
    Renderer.graphics3D.resetLights();
    this.stage = null;
    this.skullImage = null;
    this.bonusImage = null;
    this.scoreText = null;
    this.messageText = null;
  }
}
