/*
 * Runs the game's front end: a splash, an intro cutscene, the main menu and its sub-screens. These
 * include a no-save prompt, a music toggle, help, an information page, an exit prompt and a link
 * page, all selected by the integer field scene. The host calls paintScene each frame and
 * handleKey for each key press. Both branch on scene, and handleKey switches screens by assigning
 * scene, so the next paint draws the new one. Starting or continuing a game hands control to Game
 * through Game.changeState(3). Text screens share Game's scrollText, so scenes that show text
 * clear or replace it when they open or close.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameScreen
{
	  Game game;
	  Cutscene cutscene;
	  /**
	   * Paints the splash and, once it reports finished, moves to the cutscene (scene 9), picks
	   * the title music file if music is on, and disposes of the splash; it returns false in every
	   * case. handleKey reads splash only while scene is 7, and this is the step that leaves scene
	   * 7 as it drops the splash.
	   */
	  public boolean drawSplash(Graphics g)
	  {
	    splash.paint(g);
	    if (splash.finished)
	    {
	      scene = 9;
	      if (MathUtil.musicOn) {
	        MathUtil.musicFile = "Fz_.mid";
	      }
	      splash.dispose();
	      splash = null;
	    }
	    return false;
	  }
	  
	  // key codes: 50/1 up, 56/6 down, 52/2 left, 54/5 right, 53/-6/8 confirm, -7 back
	  public void handleKey(int keyCode)
	  {
		    if (this.scene != 6) {
		      if (this.scene == 7)
		      {
		        // The tick guard ignores keys during the first 16 splash ticks; a confirm accepted
		        // while the splash state is 0 turns music on.
		        if ((this.splash.state == 0) && (this.splash.ticks > 15) && 
		          (this.splash.confirmKey(keyCode, -6, -7, 53, 8))) {
		          MathUtil.musicOn = true;
		        }
		      }
		      else if (this.scene == 11) {
		        // In confirm state 0, -6 advances to the next state and -7 returns to the menu; in
		        // any later state the key goes to SplashScreen and the midlet quits whatever that
		        // call returns.
		        if (SplashScreen.confirmState == 0)
		        {
		          if (keyCode == -6)
		          {
		            SplashScreen.confirmState = 1;
		          }
		          else if (keyCode == -7)
		          {
		            this.scene = 0;
		          }
		        }
		        else {
		           SplashScreen.handleMenuKey(keyCode, -6, -7, 8, 53,  this.game.midlet);
		           this.game.midlet.quit();
		        }
		      }
		    } else if (SplashScreen.handleMenuKey(keyCode, -6, -7, 8, 53,  this.game.midlet) == 0) {
		      this.scene = 0;
		    } else {
		       this.game.midlet.quit();
		    }
		    // Until the title animation has finished (paintScene sets introDone), all keys on the
		    // menu are ignored; other scenes fall through.
		    if ((this.scene == 0) && (!this.introDone)) {
		      return;
		    }
		    // Up moves one page back in the info text, one entry up in the help list, or one menu
		    // item back. Help and menu indexes wrap: help entry 0 goes to 5, and with 7 menu
		    // images item 0 goes to 6. Moving in the menu also clears scrollText.
		    if ((keyCode == 50) || (keyCode == 1))
		    {
		      if (this.scene == 4)
		      {
		        if (this.game.scrollText.hasPrevious()) {
		          this.game.scrollText.previousPage();
		        }
		      }
		      else if (this.scene == 3)
		      {
		        // helpPage changes even while a help text is open (pageIndex non-zero); the shown
		        // text stays until back returns to the list.
		        this.helpPage -= 1;
		        if (this.helpPage < 0) {
		          this.helpPage = 5;
		        }
		      }
		      else if (this.scene == 0)
		      {
		         this.game.scrollText.clear();
		        this.menuIndex -= 1;
		        if (this.menuIndex < 0) {
		          this.menuIndex =  this.game.menuItemImages.length - 1;
		        }
		      }
		    }
		    else if ((keyCode == 56) || (keyCode == 6))
		    {
		      // Down mirrors up: the next info page, the next help entry with 5 wrapping to 0, or
		      // the next menu item with the last wrapping to 0.
		      if (this.scene == 4)
		      {
		        if ( this.game.scrollText.hasNext()) {
		           this.game.scrollText.nextPage();
		        }
		      }
		      else if (this.scene == 3)
		      {
		        this.helpPage += 1;
		        if (this.helpPage > 5) {
		          this.helpPage = 0;
		        }
		      }
		      else if (this.scene == 0)
		      {
		        this.menuIndex += 1;
		         this.game.scrollText.clear();
		        // The limit comes from menuItemImages.length, so the wrap follows the number of
		        // menu images rather than the entry indexes tested on confirm.
		        if (this.menuIndex > this.game.menuItemImages.length - 1) {
		          this.menuIndex = 0;
		        }
		      }
		    }
		    else if ((keyCode == 52) || (keyCode == 2))
		    {
		      // Left and right also step the menu, and in scene 2 they move subIndex between 0 and
		      // 1; paintMusicToggle does not read subIndex.
		      if (this.scene == 0)
		      {
		         this.game.scrollText.clear();
		        this.menuIndex -= 1;
		        if (this.menuIndex < 0) {
		          this.menuIndex =  this.game.menuItemImages.length - 1;
		        }
		      }
		      else if ((this.scene == 2) && (this.subIndex == 1)) {
		        this.subIndex = 0;
		      }
		    }
		    else if ((keyCode == 54) || (keyCode == 5))
		    {
		      if (this.scene == 0)
		      {
		         this.game.scrollText.clear();
		        this.menuIndex += 1;
		        if (this.menuIndex > this.game.menuItemImages.length - 1) {
		          this.menuIndex = 0;
		        }
		      }
		      else if ((this.scene == 2) && (this.subIndex == 0)) {
		        this.subIndex = 1;
		      }
		    }
		    else if ((keyCode == 53) || (keyCode == -6) || (keyCode == 8))
		    {
		      // Confirm on scene 10 replaces its text with the music prompt and shows the prompt
		      // image (scene 8). Confirm there turns music on with the title file and starts the
		      // cutscene.
		      if (this.scene == 10)
		      {
		         this.game.scrollText.setText(this.musicPrompt, Game.screenWidth / 2 - Game.font.stringWidth(this.musicPrompt) / 2, 30, false, 0, 0xFFFFFF);
		        this.scene = 8;
		      }
		      else if (this.scene == 8)
		      {
		        MathUtil.musicOn = true;
		        MathUtil.musicFile = "Fz_.mid";
		        this.scene = 9;
		      }
		      else if ((this.scene == 3) && (this.pageIndex == 0))
		      {
		         // Opening a help entry loads its text into scrollText at width screenWidth - 20
		         // and sets pageIndex to helpPage + 1. So entry 0 opens page 1 and entry 5 opens
		         // page 6; paintHelp draws every page 1..6 the same way from scrollText.
		         this.game.scrollText.clear();
		        if (this.helpPage == 0) {
		           this.game.scrollText.setText(this.controlsText, Game.screenWidth - 20, 300, false, 0, 0x0FFFFF);
		        } else if (this.helpPage == 1) {
		           this.game.scrollText.setText(this.characterText, Game.screenWidth - 20, 300, false, 0, 0x0FFFFF);
		        } else if (this.helpPage == 2) {
		           this.game.scrollText.setText(this.weaponText, Game.screenWidth - 20, 300, false, 0, 0x0FFFFF);
		        } else if (this.helpPage == 3) {
		           this.game.scrollText.setText(this.gemText, Game.screenWidth - 20, 300, false, 0, 0x0FFFFF);
		        } else if (this.helpPage == 4) {
		           this.game.scrollText.setText(this.inlayText, Game.screenWidth - 20, 300, false, 0, 0x0FFFFF);
		        } else if (this.helpPage == 5) {
		           this.game.scrollText.setText(this.healText, Game.screenWidth - 20, 300, false, 0, 0x0FFFFF);
		        }
		        this.pageIndex = this.helpPage + 1;
		      }
		      else if (this.scene == 0)
		      {
		        // The extended menu maps entries 0..6 to new game, continue and scenes 6, 2, 3, 4
		        // and 11. The plain menu maps 0..5 to new game, continue, scenes 2, 3 and 4, and
		        // quitting directly.
		        if (Game.extendedMenu) {
		          if (this.menuIndex == 0)
		          {
		             // A new game resets Game, starts at level 0 with stateCounter 0 and switches
		             // Game to state 3.
		             this.game.resetGame();
		             this.game.currentLevel = 0;
		             this.game.stateCounter = 0;
		             Game.changeState((byte)3);
		          }
		          else if (this.menuIndex == 1)
		          {
		            if ( this.game.hasSave)
		            {
		              // Continuing sets the static continueRequested flag before changing to state 3.
		              // With no save, the no-save prompt (scene 1) is shown instead.
		              continueRequested = true;
		              Game.changeState((byte)3);
		            }
		            else
		            {
		              this.scene = 1;
		              // Only the extended menu sets newGameConfirm before showing the no-save
		              // prompt.
		              this.newGameConfirm = true;
		            }
		          }
		          else if (this.menuIndex == 2)
		          {
		            this.scene = 6;
		          }
		          else if (this.menuIndex == 3)
		          {
		            this.scene = 2;
		          }
		          else if (this.menuIndex == 4)
		          {
		            this.scene = 3;
		          }
		          else if (this.menuIndex == 5)
		          {
		            this.scene = 4;
		          }
		          else if (this.menuIndex == 6)
		          {
		            this.scene = 11;
		          }
		        }
		        else if (this.menuIndex == 0)
		        {
		           this.game.resetGame();
		           this.game.currentLevel = 0;
		           this.game.stateCounter = 0;
		           Game.changeState((byte)3);
		        }
		        else if (this.menuIndex == 1)
		        {
		          if ( this.game.hasSave)
		          {
		             // The plain menu's continue also clears player.initialized before setting
		             // continueRequested.
		             this.game.player.initialized = false;
		            continueRequested = true;
		             Game.changeState((byte)3);
		          }
		          else
		          {
		            this.scene = 1;
		          }
		        }
		        else if (this.menuIndex == 2)
		        {
		          this.scene = 2;
		        }
		        else if (this.menuIndex == 3)
		        {
		          this.scene = 3;
		        }
		        else if (this.menuIndex == 4)
		        {
		          this.scene = 4;
		        }
		        else if (this.menuIndex == 5)
		        {
		           this.game.midlet.quit();
		        }
		      }
		      else if (this.scene == 2)
		      {
		        // Confirm toggles music; turning it on also selects the title music file, and
		        // turning it off leaves musicFile as it was.
		        if (MathUtil.musicOn) {
		          MathUtil.musicOn = false;
		        } else {
		          MathUtil.musicOn = true;
		          MathUtil.musicFile = "Fz_.mid";
		        }
		      }
		      else if (this.scene == 1)
		      {
		         // Confirm on the no-save prompt starts a new game exactly as menu entry 0 does.
		         this.game.resetGame();
		         this.game.currentLevel = 0;
		         this.game.stateCounter = 0;
		         Game.changeState((byte)3);
		      }
		    }
		    else if (keyCode == -7)
		    {
		      // Back (-7) quits from scene 10, skips the music prompt straight to the cutscene,
		      // and returns to the menu from scenes 1, 2 and 4. In help it first closes an open
		      // text back to the list at entry 0, and only a second back leaves help.
		      if (this.scene == 10)
		      {
		         this.game.midlet.quit();
		      }
		      else if (this.scene == 8)
		      {
		        this.scene = 9;
		      }
		      else if (this.scene == 1)
		      {
		        this.scene = 0;
		      }
		      else if (this.scene == 2)
		      {
		        this.scene = 0;
		      }
		      else if (this.scene == 3)
		      {
		        if (this.pageIndex != 0)
		        {
		          this.helpPage = 0;
		          this.pageIndex = 0;
		        }
		        else
		        {
		           this.game.scrollText.clear();
		          this.scene = 0;
		        }
		      }
		      else if (this.scene == 4)
		      {
		         this.game.scrollText.clear();
		        this.scene = 0;
		      }
		    }
		}
	  
	  /**
	   * Starts on the splash (7); paintScene then moves it to 9 and 0 without any key.
	   */
	  int scene = 7;
	  int count = 0;
	  /**
	   * Static, so all instances share it; this class only ever sets it to true, just before
	   * switching Game to state 3.
	   */
	  static boolean continueRequested = false;
	  boolean newGameConfirm = false;
	  int menuIndex = 0;
	  boolean introDone = false;
	  /**
	   * While busy is true the menu items stay hidden even after the intro ends.
	   */
	  boolean busy = false;
	  boolean dirty = false;
	  /**
	   * Selection in scene 2, either 0 or 1, changed by left and right.
	   */
	  byte subIndex = 0;
	  /**
	   * Counts paints in scene 9 so the cutscene advances once every third paint.
	   */
	  int frameTick = 0;
	  String infoText;
	  SplashScreen splash;
	  /**
	   * 0 shows the help list; 1..6 shows the text for entry pageIndex - 1.
	   */
	  int pageIndex = 0;
	  /**
	   * Help entry under the cursor, 0..5, selecting controlsText, characterText, weaponText,
	   * gemText, inlayText and healText in that order.
	   */
	  int helpPage = 0;
	  byte lineHeight = 30;
	  String controlsText = "方向键和数字键2、4、6、8#r控制角色移动,#r5号键为攻击,数字键#r1、3、7、9、*、0、#号键#r可以设置快捷技能和药品";
	  String characterText = "角色每把武器固定有#r3个攻击技能以及8个被动技能，#r每个技能能够升级到5级，#r角色攻击技能每个技能升级满后，#r才会开启下一个技能。#r当角色3个攻击技能都#r升级满5级后会开启隐藏技能。#r8个角色被动技能，可以任意升级。";
	  String weaponText = "游戏中提供3把武器供角色选择，#r玩家可以在菜单中更换武器。#r每把武器可以升级，武器一共能够升级9级，#r每升一级提升武器攻击力";
	  String gemText = "合成：#r游戏中怪物身上会掉落3种颜色的宝石碎片，#r用这些碎片能够合成3种颜色的宝石。#r每种颜色宝石分为初级，中级，高级。也可合成#r多彩宝石和钻石，每种#r合成出的宝石镶嵌后#r会相应的增加角色属性。";
	  String inlayText = "镶嵌：#r角色菜单中有一个镶嵌图谱，#r合成出的宝石可以镶嵌在图中，#r固定位置能够镶嵌固定的宝石，#r满足条件后会开启镶嵌下一个宝石。#r镶嵌后的宝石不能够删除，但是可以替换。";
	  String healText = "自动回血：#r在角色信息栏中选择设置#r可以设置角色回血和回蓝的多少，#r设置完后，角色在游戏中自动恢复。#r装备更换：#r角色背包物品菜单中能够装备防具，#r装备后的防具不能够拿下来，但是能替换。";
	  String musicPrompt = "是否开启音乐？";
	  byte auxState = 0;
	  /**
	   * Scene 7's background is white while fadeLevel is 0 or 1 and black above that; this class
	   * never changes fadeLevel.
	   */
	  byte fadeLevel = 0;
	  
	  /**
	   * Creates the splash sized to the screen, then loads 15 cutscene frames, the cutscene data
	   * and its preparation. An exception during loading is printed and construction still
	   * completes.
	   */
	  public GameScreen(Game game)
	  {
		  this.game = game;
		  this.cutscene = new Cutscene();
	    this.splash = new SplashScreen(Game.screenWidth, Game.screenHeight, 3, true, true);
	    // load the intro cutscene frames
	    try
	    {
	      this.cutscene.loadFrames("/flash/m", 15);
	      this.cutscene.loadData("/flash/fz.dat");
	      this.cutscene.prepare();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	  }
	
	  public void paintScene(Graphics g)
	  {
	    g.setColor(0);
	    g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
	    g.setColor(0xFFFFFF);
	    switch (this.scene)
	    {
	    case 7: 
	    	if ( this.fadeLevel <= 1) {
		        g.setColor(255, 255, 255);
		      } else {
		        g.setColor(0);
		      }
		      g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		      g.setColor(0xFFFFFF);
		      drawSplash(g);
	      break;
	    case 0: 
	      g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
	      g.drawImage(this.game.menuBackground, 0, 0, 0);
	      // The title animation plays over the background; when play reports true, the frame delay
	      // becomes 55 and the menu starts taking keys.
	      if (this.game.titleAnimation.play(g))
	      {
	        this.game.frameDelay = 55;
	        this.introDone = true;
	      }
	      if ((!this.busy) && (this.introDone))
	      {
	        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
	        // The frame sits on the bottom edge, the button 63 pixels above the bottom and the
	        // current item image 50 above it, each centred horizontally.
	        g.drawImage(this.game.menuFrameImage, Game.screenWidth / 2 - this.game.menuFrameImage.getWidth() / 2, Game.screenHeight - this.game.menuFrameImage.getHeight(), 0);
	        g.drawImage(this.game.buttonImage, Game.screenWidth / 2 - this.game.buttonImage.getWidth() / 2, Game.screenHeight - 63, 0);
	        g.drawImage(this.game.menuItemImages[this.menuIndex], Game.screenWidth / 2 - this.game.menuItemImages[this.menuIndex].getWidth() / 2, Game.screenHeight - 50, 0);
	      }
	      break;
	    case 10: 
	      g.setColor(0);
	      g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
	      g.setColor(0xFFFFFF);
	      g.drawString("版权声明", Game.screenWidth >> 1, 10, Graphics.TOP | Graphics.HCENTER);
	      String notice = "您正在使用的应用程序由星河游戏工作室开发，并拥有其全部知识产权和版权。此应用程序为演示版本，只提供于合作伙伴演示使用，任何未经本公司授权的传播和使用行为，本公司都将追究其相关的法律责任。";
	      // The notice is wrapped only while scrollText is empty, so paging survives later frames.
	      // Page height (screenHeight - 50) / 25 * 25 rounds down to a multiple of 25: for a
	      // height of 320, 270 / 25 = 10, giving 250.
	      if (this.game.scrollText.isEmpty()) {
	        this.game.scrollText.setText(notice, Game.screenWidth - 20, (Game.screenHeight - 50) / 25 * 25, false, 0, 0xFFFFFF);
	      }
	      this.game.scrollText.paint(g, 10, 30);
	      if (this.game.scrollText.pageCount() > 1) {
	        g.drawString(this.game.scrollText.currentPage() + " / " + this.game.scrollText.pageCount(), Game.screenWidth / 2, Game.screenHeight - 25, Graphics.TOP | Graphics.HCENTER);
	      }
	      // The soft key image holds two halves. The left half is clipped to the bottom-left
	      // corner. For the right corner, the image is drawn one full width left of the edge so
	      // only its right half falls in the clip; an 80-pixel image on a 240-pixel screen gets
	      // clip 200..240 and starts at 160.
	      g.setClip(0, Game.screenHeight - this.game.softKeyImage.getHeight(), this.game.softKeyImage.getWidth() / 2, this.game.softKeyImage.getHeight());
	      g.drawImage(this.game.softKeyImage, 0, Game.screenHeight - this.game.softKeyImage.getHeight(), 0);
	      g.setClip(Game.screenWidth - this.game.softKeyImage.getWidth() / 2, Game.screenHeight - this.game.softKeyImage.getHeight(), this.game.softKeyImage.getWidth() / 2, this.game.softKeyImage.getHeight());
	      g.drawImage(this.game.softKeyImage, Game.screenWidth - this.game.softKeyImage.getWidth() / 2 * 2, Game.screenHeight - this.game.softKeyImage.getHeight(), 0);
	      break;
	    case 1: 
	      g.setColor(24, 120, 210);
	      // The band spans screenHeight / 2 - 50 with height 100, at alpha 200.
	      MathUtil.fillAlphaRect(g, 0, Game.screenHeight / 2 - 50, Game.screenWidth, 100, 200);
	      g.setColor(255, 255, 255);
	      // The first line sits at screenHeight / 2 - 70, above the band, and the second inside
	      // it; at height 320 the band covers 110..210 and the lines start at 90 and 153.
	      g.drawString("目前没有存档", Game.screenWidth / 2 - Game.font.stringWidth("目前没有存档") / 2, Game.screenHeight / 2 - 70, 0);
	      g.drawString("是否开启新游戏", Game.screenWidth / 2 - Game.font.stringWidth("是否开启新游戏") / 2, Game.screenHeight / 2 - 7, 0);
	      g.setClip(0, Game.screenHeight - this.game.softKeyImage.getHeight(), this.game.softKeyImage.getWidth() / 2, this.game.softKeyImage.getHeight());
	      g.drawImage(this.game.softKeyImage, 0, Game.screenHeight - this.game.softKeyImage.getHeight(), 0);
	      g.setClip(Game.screenWidth - this.game.softKeyImage.getWidth() / 2, Game.screenHeight - this.game.softKeyImage.getHeight(), this.game.softKeyImage.getWidth() / 2, this.game.softKeyImage.getHeight());
	      g.drawImage(this.game.softKeyImage, Game.screenWidth - this.game.softKeyImage.getWidth() / 2 * 2, Game.screenHeight - this.game.softKeyImage.getHeight(), 0);
	      break;
	    case 2: 
	      paintMusicToggle(g);
	      break;
	    case 4: 
	      g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
	      g.setColor(0);
	      g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
	      if ( Game.customPublisher)
	      {
	        // The publisher and contact fields come from MathUtil.appProperties entries 2, 3 and
	        // 8; infoText is rebuilt and handed to setText on every paint of this scene.
	        this.infoText = "游戏名称：#r圣殿龙骑士#r代理发行：#r" + MathUtil.appProperties[2] + "#r内容提供：#r星河游戏工作室" + "#r客服电话：" + MathUtil.appProperties[3] + "#r客服邮箱：" + MathUtil.appProperties[8];
	      }
	      else
	      {
	        this.infoText = "游戏名称：#r圣殿龙骑士-仙境传说#r发行商：远航数娱#r客服电话：000-00000000#r客服邮箱：service@publisher.example#r开发商：#r星河游戏工作室#r公司网址:www.studio.example";
	      }
	      // The page counter is drawn before the text, from whatever paging state scrollText holds
	      // at that moment.
	      if ( this.game.scrollText.pageCount() > 1) {
	        g.drawString( this.game.scrollText.currentPage() + " / " +  this.game.scrollText.pageCount(), Game.screenWidth / 2, Game.screenHeight - 25, Graphics.TOP | Graphics.HCENTER);
	      }
	       this.game.scrollText.setText(this.infoText, Game.screenWidth - 20, Game.screenHeight - 30, false, 0, 0x0FFFFF);
	       this.game.scrollText.paint(g, 10, 30);
	      // Only the right soft key half is drawn here.
	      g.setClip(Game.screenWidth - this.game.softKeyImage.getWidth() / 2, Game.screenHeight - this.game.softKeyImage.getHeight(), this.game.softKeyImage.getWidth() / 2, this.game.softKeyImage.getHeight());
	      g.drawImage(this.game.softKeyImage, Game.screenWidth - this.game.softKeyImage.getWidth() / 2 * 2, Game.screenHeight - this.game.softKeyImage.getHeight(), 0);
	      break;
	    case 6: 
	       SplashScreen.paintLinkPage(g);
	      break;
	    case 8: 
	      g.setClip(0, Game.screenHeight - this.game.softKeyImage.getHeight(), this.game.softKeyImage.getWidth() / 2, this.game.softKeyImage.getHeight());
	      g.drawImage(this.game.softKeyImage, 0, Game.screenHeight - this.game.softKeyImage.getHeight(), 0);
	      g.setClip(Game.screenWidth - this.game.softKeyImage.getWidth() / 2, Game.screenHeight - this.game.softKeyImage.getHeight(), this.game.softKeyImage.getWidth() / 2, this.game.softKeyImage.getHeight());
	      g.drawImage(this.game.softKeyImage, Game.screenWidth - this.game.softKeyImage.getWidth() / 2 * 2, Game.screenHeight - this.game.softKeyImage.getHeight(), 0);
	      g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
	      g.drawImage(this.game.musicPromptImage, Game.screenWidth / 2 - this.game.musicPromptImage.getWidth() / 2, Game.screenHeight / 2 - this.game.musicPromptImage.getHeight() / 2, 0);
	      break;
	    case 9: 
	      // During frames 10..16, a white band 120 pixels tall, starting 50 above the centre, lies
	      // behind the cutscene, which is drawn centred on screen.
	      if ((this.cutscene.frame > 9) && (this.cutscene.frame < 17))
	      {
	        g.setColor(255, 255, 255);
	        g.fillRect(0, Game.screenHeight / 2 - 50, Game.screenWidth, 120);
	      }
	      this.cutscene.draw(g, Game.screenWidth / 2, Game.screenHeight / 2);
	      // The post-increment compares the old value, so ticks 0 and 1 pass and tick 2 advances
	      // the cutscene and resets, one step per three paints.
	      if (this.frameTick++ > 1)
	      {
	        this.frameTick = 0;
	        // When advance reports the end, the screen is flashed white and the menu becomes
	        // current with frame delay 10. The cutscene is then released and this frame's overlays
	        // are skipped.
	        if (this.cutscene.advance())
	        {
	          g.setColor(255, 255, 255);
	          g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
	          this.scene = 0;
	          this.game.frameDelay = 10;
	          this.cutscene.release();
	          return;
	        }
	      }
	      // Black bars mask the cutscene above and below: the top bar is 100 pixels tall before
	      // frame 17 and 80 from then on, and the bottom bar starts 60 below the centre.
	      if (this.cutscene.frame < 17)
	      {
	        g.setColor(0);
	        g.fillRect(0, 0, Game.screenWidth, 100);
	        g.setColor(0);
	        g.fillRect(0, Game.screenHeight / 2 + 60, Game.screenWidth, Game.screenHeight - Game.screenHeight / 2 + 60);
	      }
	      else
	      {
	        g.setColor(0);
	        g.fillRect(0, 0, Game.screenWidth, 80);
	        g.setColor(0);
	        g.fillRect(0, Game.screenHeight / 2 + 60, Game.screenWidth, Game.screenHeight - Game.screenHeight / 2 + 60);
	      }
	      // Frame 46 overlays image 5 at the top-left; frames 47..49 overlay image 6 and vibrate
	      // on each paint.
	      if (this.cutscene.frame == 46) {
	        g.drawImage(this.cutscene.images[5], 0, 0, 0);
	      } else if ((this.cutscene.frame > 46) && (this.cutscene.frame < 50))
	      {
	         this.game.vibrate(1);
	        g.drawImage(this.cutscene.images[6], 0, 0, 0);
	      }
	      break;
	    case 11: 
	       SplashScreen.paintExitPrompt(g);
	      break;
	    case 3: 
	      paintHelp(g);
	    }
	  }
	  
	  /**
	   * Draws both soft key halves and a label that ends at the screen centre, with the on or off
	   * word 3 pixels right of it, chosen by MathUtil.musicOn.
	   */
	  public void paintMusicToggle(Graphics g)
	  {
	    g.setClip(0, Game.screenHeight - this.game.softKeyImage.getHeight(), this.game.softKeyImage.getWidth() / 2, this.game.softKeyImage.getHeight());
	    g.drawImage(this.game.softKeyImage, 0, Game.screenHeight - this.game.softKeyImage.getHeight(), 0);
	    g.setClip(Game.screenWidth - this.game.softKeyImage.getWidth() / 2, Game.screenHeight - this.game.softKeyImage.getHeight(), this.game.softKeyImage.getWidth() / 2, this.game.softKeyImage.getHeight());
	    g.drawImage(this.game.softKeyImage, Game.screenWidth - this.game.softKeyImage.getWidth() / 2 * 2, Game.screenHeight - this.game.softKeyImage.getHeight(), 0);
	    g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
	    g.drawString("音乐：", Game.screenWidth / 2 - Game.font.stringWidth("音乐："), Game.screenHeight / 2 - 10, 0);
	    if (MathUtil.musicOn) {
	      g.drawString("开", Game.screenWidth / 2 + 3, Game.screenHeight / 2 - 10, 0);
	    } else {
	      g.drawString("关", Game.screenWidth / 2 + 3, Game.screenHeight / 2 - 10, 0);
	    }
	  }
	  
	  /**
	   * pageIndex 0 draws six title buttons from y 17, spaced by button height plus 8, with each
	   * title 10 pixels below its button's top. Pages 1..6 paint scrollText at (10, 10) with only
	   * the right soft key half.
	   */
	  public void paintHelp(Graphics g)
	  {
	    switch ( this.pageIndex)
	    {
	    case 0: 
	      g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
	      g.drawImage(this.game.menuBackground, 0, 0, 0);
	      for (int m = 0; m < 6; m++)
	      {
	        g.drawImage(this.game.buttonImage, Game.screenWidth / 2 - this.game.buttonImage.getWidth() / 2, 17 + m * (this.game.buttonImage.getHeight() + 8), 0);
	        g.drawString(this.game.helpTitles[m], Game.screenWidth / 2 - Game.font.stringWidth(this.game.helpTitles[m]) / 2, 27 + m * (this.game.buttonImage.getHeight() + 8), 0);
	      }
	      g.setClip(0, Game.screenHeight - this.game.softKeyImage.getHeight(), this.game.softKeyImage.getWidth() / 2, this.game.softKeyImage.getHeight());
	      g.drawImage(this.game.softKeyImage, 0, Game.screenHeight - this.game.softKeyImage.getHeight(), 0);
	      g.setClip(Game.screenWidth - this.game.softKeyImage.getWidth() / 2, Game.screenHeight - this.game.softKeyImage.getHeight(), this.game.softKeyImage.getWidth() / 2, this.game.softKeyImage.getHeight());
	      g.drawImage(this.game.softKeyImage, Game.screenWidth - this.game.softKeyImage.getWidth() / 2 * 2, Game.screenHeight - this.game.softKeyImage.getHeight(), 0);
	      g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
	      // The marker sits left of the buttons at 31 + helpPage * (button height + 8), 14 pixels
	      // below its button's top; with 30-pixel buttons, entry 2's button is at 93 and its
	      // marker at 107.
	      g.drawImage(this.game.iconImages[3], Game.screenWidth / 2 - this.game.buttonImage.getWidth() / 2 - this.game.iconImages[3].getWidth() - 3, 31 + this.helpPage * (this.game.buttonImage.getHeight() + 8), 0);
	      break;
	    case 1: 
	      g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
	      g.setColor(0);
	      g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
	       this.game.scrollText.paint(g, 10, 10);
	      g.setClip(Game.screenWidth - this.game.softKeyImage.getWidth() / 2, Game.screenHeight - this.game.softKeyImage.getHeight(), this.game.softKeyImage.getWidth() / 2, this.game.softKeyImage.getHeight());
	      g.drawImage(this.game.softKeyImage, Game.screenWidth - this.game.softKeyImage.getWidth() / 2 * 2, Game.screenHeight - this.game.softKeyImage.getHeight(), 0);
	      break;
	    case 2: 
	      g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
	      g.setColor(0);
	      g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
	       this.game.scrollText.paint(g, 10, 10);
	      g.setClip(Game.screenWidth - this.game.softKeyImage.getWidth() / 2, Game.screenHeight - this.game.softKeyImage.getHeight(), this.game.softKeyImage.getWidth() / 2, this.game.softKeyImage.getHeight());
	      g.drawImage(this.game.softKeyImage, Game.screenWidth - this.game.softKeyImage.getWidth() / 2 * 2, Game.screenHeight - this.game.softKeyImage.getHeight(), 0);
	      break;
	    case 3: 
	      g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
	      g.setColor(0);
	      g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
	       this.game.scrollText.paint(g, 10, 10);
	      g.setClip(Game.screenWidth - this.game.softKeyImage.getWidth() / 2, Game.screenHeight - this.game.softKeyImage.getHeight(), this.game.softKeyImage.getWidth() / 2, this.game.softKeyImage.getHeight());
	      g.drawImage(this.game.softKeyImage, Game.screenWidth - this.game.softKeyImage.getWidth() / 2 * 2, Game.screenHeight - this.game.softKeyImage.getHeight(), 0);
	      break;
	    case 4: 
	      g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
	      g.setColor(0);
	      g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
	       this.game.scrollText.paint(g, 10, 10);
	      g.setClip(Game.screenWidth - this.game.softKeyImage.getWidth() / 2, Game.screenHeight - this.game.softKeyImage.getHeight(), this.game.softKeyImage.getWidth() / 2, this.game.softKeyImage.getHeight());
	      g.drawImage(this.game.softKeyImage, Game.screenWidth - this.game.softKeyImage.getWidth() / 2 * 2, Game.screenHeight - this.game.softKeyImage.getHeight(), 0);
	      break;
	    case 5: 
	      g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
	      g.setColor(0);
	      g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
	       this.game.scrollText.paint(g, 10, 10);
	      g.setClip(Game.screenWidth - this.game.softKeyImage.getWidth() / 2, Game.screenHeight - this.game.softKeyImage.getHeight(), this.game.softKeyImage.getWidth() / 2, this.game.softKeyImage.getHeight());
	      g.drawImage(this.game.softKeyImage, Game.screenWidth - this.game.softKeyImage.getWidth() / 2 * 2, Game.screenHeight - this.game.softKeyImage.getHeight(), 0);
	      break;
	    case 6: 
	      g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
	      g.setColor(0);
	      g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
	       this.game.scrollText.paint(g, 10, 10);
	      g.setClip(Game.screenWidth - this.game.softKeyImage.getWidth() / 2, Game.screenHeight - this.game.softKeyImage.getHeight(), this.game.softKeyImage.getWidth() / 2, this.game.softKeyImage.getHeight());
	      g.drawImage(this.game.softKeyImage, Game.screenWidth - this.game.softKeyImage.getWidth() / 2 * 2, Game.screenHeight - this.game.softKeyImage.getHeight(), 0);
	    }
	  }
}
