/*
 * Runs a 208 by 220 game screen from one background thread. Each pass of the thread advances a
 * state machine and then repaints. The state lives mostly in static fields such as screenState,
 * halted and paused, which keyPressed also changes, so input and the loop steer the same flags.
 * Record 1 of a record store holds one int counting sent messages. The constructor creates or
 * reads that record, and refreshSaveState maps its values 2 and 3 to the starting screen. The
 * constructor must run before startGameThread, and stopGame ends the loop by clearing gameThread.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Acts as its own Runnable: run() is the loop, paint() draws, and keyPressed() handles input.
 * State is shared through static fields so that GameBoard code and these methods see the same
 * values.
 */
public class MainCanvas extends Canvas implements Runnable {

	// Screen state: -1 publisher logo, 0 title menu, 1 in game, 17 send prompt
	public static int screenState = -1;
	
	/**
	 * New games copy this into level, while the continue option keeps whatever level already
	 * holds.
	 */
	public static int defaultLevel = 1;
	
	public static int level = defaultLevel;
	
	public static int timeLimit = 20;
	/**
	 * Counts in-game paints, and drawScreen resets it at tickLimit, so the countdown drops by one
	 * about every 8 loop passes of 100 ms.
	 */
	public static int frameCount = 0;
	private static int tickLimit = 8;
	
	public static boolean paused = false;
	/**
	 * On the logo and title screens, true means the backdrop still has to be loaded. In play, true
	 * means the level is stopped by time up, game end or an exit prompt, and updateState then
	 * skips moving pieces.
	 */
	public static boolean halted = true;
	/**
	 * When set, the left soft key in play returns to the title menu instead of asking again.
	 */
	public static boolean confirmExit = false;
	private boolean showHelp = false;
	private boolean showIntro = true;
			 
	/**
	 * Cleared after the first in-game update, so the all-balls-gone check cannot move on to the
	 * next level during that first tick.
	 */
	public static boolean firstTick = true;
	/**
	 * Each showTimedMessage call decrements messageTimer, and it is reset to 35 when a level
	 * starts or time runs out, so a message lasts about 35 paints.
	 */
	public static int messageFrames = 35;
	public static int messageTimer = messageFrames;
	public static long startTime = 0L;
	public static long pauseTime = 0L;
	public static long elapsedTime = 0L;
	public GameBoard gameLevel;
    /**
     * Index into Board.cells, derived from the cursor position on every in-play key press.
     */
    public int selectedCell;
    /**
     * Kept between 0 and 3 by keyPressed: 0 new game, 1 continue, 2 help, 3 quit.
     */
    private int menuIndex;
    private int menuLimit;
    private static int menuX, menuY;
    public static Font font;
    /**
     * Clamped to 99 in drawScreen so the countdown never shows more than two digits.
     */
    public static int remainingTime = 0;
    private int counter = 0;
    /**
     * helpPage is the page drawn. nextHelpPage is the page the next left soft key shows, and it
     * cycles 2, 3, then back to 1.
     */
    private int helpPage = 1;
    private int nextHelpPage = 2;
    /**
     * Set from the sender after a send attempt, and reset to false once the new count is stored.
     */
    public static boolean messageSent = false;
    private Image introImage;
    private Image introImage2;
     /**
      * Counts intro paints, and drawIntro uses it to time the two logo frames.
      */
     private int introFrame = 0;	
     
     public static boolean hasSavedGame = false;
     /**
      * Set at the end of the constructor, and keyPressed ignores menu and game keys until then.
      */
     private static boolean ready = false;
     private final MousePanic2MIDlet midlet;
     /**
      * The loop in run keeps going only while this still refers to the running thread, so setting
      * it to null or to a new thread ends the old loop.
      */
     private volatile Thread gameThread;
     public RecordStore recordStore;
     /**
      * Counts update ticks on the logo screen; 35 ticks at about 100 ms each show the logo for
      * roughly 3.5 seconds.
      */
     private int logoTicks;

	// Number of billing messages sent, kept in record 1
	private int sentCount;
	public MessageSender sms;
	
	
	/**
	 * Opens or creates the record store, makes sure record 1 holds the sent count, loads the intro
	 * images and then chooses the start screen from the count. The exceptions from opening are
	 * only printed, so later steps may run without a store.
	 */
	public MainCanvas(MousePanic2MIDlet midlet) {
		try {
			this.recordStore = RecordStore.openRecordStore("/fvgb", true);
		}
		catch (RecordStoreFullException e2) {
			e2.printStackTrace();
		}
		catch (RecordStoreNotFoundException e2) {
			e2.printStackTrace();
		}
		catch (RecordStoreException e2) {
			e2.printStackTrace();
		}
		
	
		try {
			 // For a new store this writes the default count 0 as a 4-byte int. As the first
			 // record added, it gets id 1, which is where loadState and setRecord look.
			 if(recordStore.getNumRecords()==0)
			 {
			
			ByteArrayOutputStream byteOut=new ByteArrayOutputStream();
			DataOutputStream dataOut=new DataOutputStream(byteOut);
			dataOut.writeInt(sentCount);
			byte[] data9=byteOut.toByteArray();
			this.recordStore.addRecord(data9,0,data9.length);
			byteOut.close();
			dataOut.close();
			}
				else{
					     	// Loading first lets markSentComplete see the stored count. If that
					     	// changes 2 into 3, the second load brings sentCount in line with what
					     	// was written.
					     	loadState();
				     		markSentComplete();
				     		loadState();
				}
			 
			}
			catch (Exception e) {
			}
			// Takes the shared sender instance; the send thread in keyPressed fetches it again
			// before each send.
			this.sms = MessageSender.getInstance();
			
			// Full-screen mode lets the fixed 208 by 220 drawing use the whole display without a
			// title bar.
			setFullScreenMode(true);
		this.gameThread = null;
		this.menuIndex = 0;
		this.menuLimit = 3;
		this.logoTicks = 0;
		this.gameLevel = null;
	
		this.midlet = midlet;
		ready = true;
		
		try {
			// Both frames come from the same resource; drawIntro shows the first at frame 1 and
			// the second at frame 20.
			this.introImage = Image.createImage("/MoveLogo.png");
			this.introImage2 = Image.createImage("/MoveLogo.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// May override the initial screenState of -1: a stored count of 2 starts in play and 3
		// starts at the title menu.
		refreshSaveState();
		
	
		
	}
	
	/**
	 * Reads the 4-byte int in record 1 into sentCount. If any store or stream call throws, the
	 * error is printed and sentCount keeps its previous value.
	 */
	public void loadState()
	{
		 try {
     		
     		ByteArrayInputStream byteIn=new ByteArrayInputStream(recordStore.getRecord(1));
     		DataInputStream dataIn=new DataInputStream(byteIn);
     		sentCount=dataIn.readInt();
System.out.println(sentCount);
     		byteIn.close();
     		dataIn.close();
             }
             catch (RecordStoreNotOpenException e) {
            	 e.printStackTrace();
             }
             catch (InvalidRecordIDException e) {
            	 e.printStackTrace();
             }
             catch (RecordStoreException e) {
            	 e.printStackTrace();
             } 
             catch (IOException e) {
 				e.printStackTrace();
 			}
	}
	/**
	 * Changes only a count of exactly 2: it becomes 3 in memory and in record 1. Counts of 0, 1
	 * and 3 are left alone, and write errors are swallowed.
	 */
	public void markSentComplete()
	{
		try {
			if (sentCount == 2) {
			     sentCount = 3;
	     		ByteArrayOutputStream byteOut=new ByteArrayOutputStream();
	     		DataOutputStream dataOut=new DataOutputStream(byteOut);
	     		dataOut.writeInt(sentCount);
	     		byte[] data9=byteOut.toByteArray();
	     		this.recordStore.setRecord(1,data9,0,data9.length);
	     		byteOut.close();
				dataOut.close();
		 		
			   }
		}
		catch (Exception e) {
		}
	}
	/**
	 * Refreshes the start screen before the thread begins. gameLevel is assigned after start(),
	 * and updateState only calls it in state 1 with halted false.
	 */
	public synchronized void startGameThread()
	{
		this.refreshSaveState();
		gameThread=new Thread(this);
		gameThread.start();
		gameLevel=new GameBoard();
	}
	/**
	 * Clearing gameThread makes run's loop test fail on its next check. The shared images and font
	 * are also dropped so that they can be reloaded later.
	 */
	public synchronized void stopGame()
	{
		gameLevel=null;
		gameThread=null;
		GameBoard.backdropImage = null;
		GameBoard.sprites=null;	
		font = null;
	}
	/**
	 * Each pass updates unless paused, repaints the whole 208 by 220 area and waits for the paint
	 * to finish. It then sleeps out the rest of 100 ms; for example, a pass of 30 ms waits 70 ms,
	 * and a pass of 100 ms or more only yields.
	 */
	public void run() {
		Thread currentThread = Thread.currentThread();
		try {
			while (currentThread == this.gameThread) {

				long currentTimeMillis = System.currentTimeMillis();

			
				if (!paused) {
					 updateState();
				}
			
				
				
				if (isShown()) {
					repaint(0, 0, 208, 220);
					
					serviceRepaints();
				}
		long elapsed=System.currentTimeMillis()-currentTimeMillis;
				if ( elapsed< 100)
				   synchronized (this) {
						wait(100-elapsed);
				}else
				Thread.yield();
			
			}
		} catch (InterruptedException e) {
		}
		
	}
	  /**
	   * State machine tick. Logo, halted: load the logo and clear halted. Logo, running: after 35
	   * ticks go to the title halted. Title, halted: load the title backdrop. Play: move pieces
	   * only when no level name is showing, time is left and the level is not halted.
	   */
	  private synchronized void updateState(){
	if (screenState == -1 && halted) {
	  			GameBoard.backdropImage = null;
				try {
					GameBoard.backdropImage = Image.createImage("/PublisherLogo.png");
				}
				catch (IOException e) {
				}
				halted = false;	
		}else	if (screenState == -1 && !halted) {
	  			
	  		  logoTicks++;
	  		  if (logoTicks >= 35) {
				halted = true;		  	
			     screenState = 0;
			   }
			}else if (screenState == 0 && halted) {
		   		GameBoard.backdropImage = null;
		   		try {
		   			GameBoard.backdropImage = Image.createImage("/TitleScreen.png");
		   		}
		   		catch (IOException e) {
		   		}
		   		halted = false;
		   	}else    if (screenState == 1 && !GameBoard.showingTitle && !halted&&!GameBoard.timeUp) {	  		
			  		
			     this.gameLevel.moveAll();
			  		GameBoard.animate();
			  		// When none of the four balls is active or dying, the level counts as cleared
			  		// and GameBoard moves on.
			  		if(!GameBoard.ball1Active&&!GameBoard.ball1Dying&&!GameBoard.ball2Active&&
			  				!GameBoard.ball2Dying&&!GameBoard.ball3Active&&!GameBoard.ball3Dying&&
			  				!GameBoard.ball4Active&&!GameBoard.ball4Dying&&!firstTick)
			  	 GameBoard.nextLevel(); 
			  		
			  		firstTick=false;
			  
			  		}
		  	
		  }
	 
	 /**
	  * Help overrides every other view. State 17 draws the normal screen with the send prompt on
	  * top, and the intro plays once before the normal screen.
	  */
	 public void paint(Graphics graphics)
		{
		if (!showHelp) {
		   if (screenState == 17) {	  		 	
		  	  drawScreen(graphics);
		  	  drawSendPrompt(graphics);
		  	  if (screenState == 0) {
		  		  
			   drawScreen(graphics);
		  	}
		  }
		    else if (showIntro) {
				drawIntro(graphics);
			} else {
				drawScreen(graphics);
			}
		}else {
			drawHelp(graphics);
		}
		
		}
	 /**
	  * Reloads the count on each paint, so once the send thread stores a new value the next
	  * repaint shows the matching panel. Counts 0 and 1 each have their own panel, and 2 or more
	  * add nothing.
	  */
	 private void drawSendPrompt(Graphics graphics) {
		 loadState();
		 if (sentCount == 0) {
			 graphics.setColor(0, 0, 0);
			 graphics.fillRect(16, 133, 176, 87);
			 graphics.setColor(255, 255, 255);
			 graphics.drawString("\u53d1\u9001\u4e24\u6761\u4fe1\u606f", 61, 133, 0);
			 graphics.drawString("\u5373\u53ef\u514d\u8d39\u4f7f\u7528", 61, 148, 0);
			 graphics.drawString("\u4fe1\u606f\u6bcf\u67612\u5143", 61, 163, 0);
			 graphics.drawString("\u70b9\u51fb\u53d1\u9001\u540e\u8bf7", 61, 178, 0);
			 graphics.drawString("\u7b49\u5f85\u754c\u9762\u5237\u65b0", 61, 193, 0);
			 graphics.drawString("\u53d1\u9001", 16, 188, 0);
			 graphics.drawString("\u9000\u51fa", 161, 188, 0);
		}
		 if (sentCount == 1) {
			 graphics.setColor(0, 0, 0);
			 graphics.fillRect(16, 133, 176, 87);
			 graphics.setColor(255, 255, 255);
			 graphics.drawString("\u5df2\u53d1\u9001\u4e00\u6761\u7ee7", 61, 133, 0);
			 graphics.drawString("\u7eed\u53d1\u9001\u7b2c\u4e8c\u6761", 61, 148, 0);
			 graphics.drawString("\u6b64\u540e\u4e0d\u5728\u6536\u8d39", 61, 163, 0);
			 graphics.drawString("\u70b9\u51fb\u53d1\u9001\u540e\u8bf7", 61, 178, 0);
			 graphics.drawString("\u7b49\u5f85\u754c\u9762\u5237\u65b0", 61, 193, 0);
			 graphics.drawString("\u53d1\u9001", 16, 188, 0);
			 graphics.drawString("\u9000\u51fa", 161, 188, 0);
		  }
	  }
	 
	  private void drawIntro(Graphics graphics) {
			// Only frames 1 and 20 draw anything. The repaint calls keep paints coming so that
			// introFrame can pass 40 and end the intro.
			introFrame += 1;
		     if (introFrame == 1) {
				graphics.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				repaint();
			}
		     if (introFrame == 20) {
				graphics.setColor(255, 255, 255);
				graphics.fillRect(0, 0, getWidth(), getHeight());			
				graphics.drawImage(introImage2, 0, 0, Graphics.TOP | Graphics.LEFT);
				repaint();
			}
			if (introFrame > 40) {
				showIntro = false;
			}
		
		}
	/**
	 * Draws the page chosen by helpPage on a green background. The bottom bar puts its two labels
	 * at left and right to match the soft keys that keyPressed reads in help mode.
	 */
	private void drawHelp(Graphics graphics) {
		graphics.setColor(0, 0xFF, 0);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		graphics.setColor(0, 0, 0);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		graphics.setFont(font);
		switch (helpPage) {
		case 1:
			graphics.drawString("\u6e38\u620f\u5e2e\u52a9", 66, 0, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("\u6e38\u620f\u4ecb\u7ecd:", 20, 18, Graphics.TOP | Graphics.LEFT);
			  graphics.drawString("\u82b1\u56ed\u91cc\u6709\u51e0\u53ea\u5c0f\u8001\u9f20\u5728", 20, 36,
			  Graphics.TOP | Graphics.LEFT); graphics.drawString(
			  "\u6363\u4e71,\u5b83\u4eec\u603b\u662f\u7834\u574f\u82b1\u56ed", 20, 54, Graphics.TOP | Graphics.LEFT);
			  graphics.drawString("\u91cc\u7684\u82b1\u8349.\u4eba\u4eec\u4e0d\u80fd\u518d\u5bb9", 20, 72, Graphics.TOP |
			  Graphics.LEFT); graphics.drawString("\u5fcd\u5b83\u4eec\u4e86.\u806a\u660e\u7684\u82b1\u56ed\u4e3b", 20, 90, Graphics.TOP |
			  Graphics.LEFT); graphics.drawString("\u4eba\u51b3\u5b9a\u7528\u9999\u751c\u7684\u5976\u916a\u6765", 20, 108,
			  Graphics.TOP | Graphics.LEFT); graphics.drawString("\u628a\u8001\u9f20\u5f15\u8fdb\u9677\u9631\u91cc.", 20,
			  126, Graphics.TOP | Graphics.LEFT);
			 
			break;
		case 2:
			graphics.drawString("\u64cd\u4f5c\u4ecb\u7ecd:", 20, 23, Graphics.TOP | Graphics.LEFT);
		
			graphics.drawString("\u529f\u80fd\u952e\u5de6=\u6570\u5b57\u952e4=\u5de6\u79fb", 20, 41, Graphics.TOP
					| Graphics.LEFT);
		
			graphics.drawString("\u529f\u80fd\u952e\u53f3=\u6570\u5b57\u952e6=\u53f3\u79fb", 20, 59, Graphics.TOP | Graphics.LEFT);
		
			graphics.drawString("\u529f\u80fd\u952e\u4e0a=\u6570\u5b57\u952e2=\u4e0a\u79fb", 20, 80, Graphics.TOP | Graphics.LEFT);
			
			graphics.drawString("\u529f\u80fd\u952e\u4e0b=\u6570\u5b57\u952e8=\u4e0b\u79fb", 20, 98, Graphics.TOP | Graphics.LEFT);
			
			graphics.drawString("\u529f\u80fd\u952e\u4e2d=\u6570\u5b57\u952e5=\u653e\u5976", 20, 116, Graphics.TOP
					| Graphics.LEFT);
		
			graphics.drawString("\u916a,\u4e5f\u6539\u53d8\u5976\u916a\u653e\u7f6e\u65b9\u5411.", 20, 134, Graphics.TOP
					| Graphics.LEFT);
			
			break;
		case 3:
		
		
			graphics.drawString("\u5173\u4e8e:", 20, 20, Graphics.TOP | Graphics.LEFT);
		
			graphics.drawString("", 20, 35, Graphics.TOP | Graphics.LEFT);
		
			graphics.drawString("", 20, 50, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("", 20, 65, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("", 20, 80, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("", 20, 95, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("", 20, 110, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("", 20, 125, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("", 20, 140, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("", 20, 155, Graphics.TOP | Graphics.LEFT);
			break;
		}
		graphics.setColor(0, 255, 0);
		graphics.fillRect(16, 190, 176, 11);
		graphics.setColor(0, 0, 0);
		graphics.drawString("\u7ffb\u9875", 18, 190, Graphics.TOP | Graphics.LEFT);
		
		graphics.drawString("\u9000\u51fa", 156, 190, Graphics.TOP | Graphics.LEFT);
		
	}
	/**
	 * The clip is set first because drawTextColor and earlier calls may have left another clip.
	 * The backdrop is then drawn under whatever the state adds.
	 */
	private synchronized void drawScreen(Graphics graphics) {		
		graphics.setClip(0, 0, 208, 220);		
		if (GameBoard.backdropImage != null) {
			graphics.drawImage(GameBoard.backdropImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}	
		if (screenState == -1 && !halted) {
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			graphics.setFont(font);
		}
		// While the title screen is not halted, each paint reloads the title image and draws the
		// menu, so the menu only appears after updateState has loaded the backdrop once.
		if (screenState == 0 && !halted) {
			GameBoard.backdropImage = null;
			try {
				GameBoard.backdropImage = Image.createImage("/TitleScreen.png");
			}
			catch (IOException e) {
			}
			halted = false;
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			graphics.setFont(font);
			// Title menu
			menuX = 1;
			menuY = 144;
			// The highlight follows menuIndex in 14-pixel rows. For index 0, y is 144 - 1 + 0 - 14
			// = 129, one pixel above the first item at 130. Its x of 47 is shifted left 21 by
			// drawBox to 26, the item's x.
			drawBox(graphics, menuX + 30 + 16, menuY - 1 + menuIndex * 14 - 14, 75, 14);
			graphics.setColor(0x000000);
			graphics.drawString("\u5f00\u59cb\u6e38\u620f", menuX + 9 + 16, menuY - 14, 0);
			graphics.drawString("\u7ee7\u7eed\u6e38\u620f", menuX + 9 + 16, menuY + 0, 0);
			graphics.drawString("\u6e38\u620f\u5e2e\u52a9", menuX + 9 + 16, menuY + 14, 0);
			graphics.drawString("\u9000\u51fa\u6e38\u620f", menuX + 9 + 16, menuY + 28, 0);
		
			// The white copy sits one pixel right of and one pixel above the black one, so the
			// black shows as a shadow.
			graphics.setColor(0xFFFFFF);
			graphics.drawString("\u5f00\u59cb\u6e38\u620f", menuX + 10 + 16, menuY - 15, 0);
			graphics.drawString("\u7ee7\u7eed\u6e38\u620f", menuX + 10 + 16, menuY - 1, 0);
			graphics.drawString("\u6e38\u620f\u5e2e\u52a9", menuX + 10 + 16, menuY + 13, 0);
			graphics.drawString("\u9000\u51fa\u6e38\u620f", menuX + 10 + 16, menuY + 27, 0);
			
			
	    } else if (screenState == 1) {
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_SMALL);
			graphics.setFont(font);
	     	this.gameLevel.drawBoard(graphics);
			// Every tickLimit-th paint in play removes one unit of time, unless a level name is
			// showing, the game is paused, or time is already up. Reaching 0 stops the level and
			// restarts the message timer for the time-up text.
			frameCount += 1;
			if (remainingTime > 99) {
			remainingTime = 99;
			}
			if (frameCount == tickLimit) {
				frameCount = 0;
				if (!GameBoard.gameFinished) {
			    if (!GameBoard.showingTitle&&!paused&&!GameBoard.timeUp)
				remainingTime--;
			    }
				if (remainingTime <= 0) {
					remainingTime = 0;
					GameBoard.timeUp=true;
					messageTimer=messageFrames;
					halted=true;
					paused=false;
				}
			}
			drawCountdown(graphics);
			// A finished game overrides time up, so only the game-over message is shown below.
			if (GameBoard.gameFinished) {
				GameBoard.timeUp=false;
				halted=true;
				paused=false;
		    }
			// Level name shown at level start
			if (GameBoard.showingTitle && messageTimer > 0) {
				switch (level) {			
				case 1:
					showTimedMessage(graphics, "\u4f0a\u7538\u56ed");				
					break;
				case 2:
					showTimedMessage(graphics, "\u4e00\u4e2a\u63a5\u4e00\u4e2a");					
					break;
				case 3:
					showTimedMessage(graphics, "\u5411\u53f3\u8f6c");					
					break;		
				case 4:
					showTimedMessage(graphics, "\u56db\u4e2a\u50bb\u74dc");					
					break;
				case 5:
					showTimedMessage(graphics, "\u8001\u9f20\u9ebb\u70e6");					
					break;
				case 6:
					showTimedMessage(graphics, "\u87ba\u65cb\u59ff\u6001");					
					break;
				case 7:
					showTimedMessage(graphics, "\u57fa\u672c\u63a9\u4f53");					
					break;
				case 8:
					showTimedMessage(graphics, "\u8302\u5bc6\u6805\u680f");					
					break;
				case 9:
					showTimedMessage(graphics, "\u8001\u9152\u7a96 ");					
					break;
				case 10:
					showTimedMessage(graphics, "\u5b9a\u671f\u53d8\u5316");					
					break;
				case 11:
					showTimedMessage(graphics, "\u5ca9\u77f3\u5899\u58c1");					
					break;
				case 12:
					showTimedMessage(graphics, "\u5e72\u916a!");					
					break;
				case 13:
					showTimedMessage(graphics, "\u7ee7\u7eed\u8dd1");					
					break;															
				case 14:
					showTimedMessage(graphics, "\u6ca1\u6709\u8def?");					
					break;
				case 15:
					showTimedMessage(graphics, "\u8001\u9f20\u76d1\u72f1");					
					break;	
				case 16:
					showTimedMessage(graphics, "\u5b9a\u671f\u96be\u9898");					
					break;
				case 17:
					showTimedMessage(graphics, "\u684c\u5b50\u9876\u7aef");					
					break;
				case 18:
					showTimedMessage(graphics, "\u5371\u9669\u98df\u7269");					
					break;
				case 19:
					showTimedMessage(graphics, "\u7a81\u56f4!?");					
					break;
				case 20:
					showTimedMessage(graphics, "\u8001\u9f20\u4e4b\u5bb6");					
					break;
				case 21:
					showTimedMessage(graphics, "\u5de6\u53f3\u4e92\u6362");					
					break;
				case 22:
					showTimedMessage(graphics, "\u4f4e\u7ea7\u59a8\u788d");					
					break;
				case 23:
					showTimedMessage(graphics, "\u4ece\u91cc\u5916\u7ffb");					
					break;
				case 24:
					showTimedMessage(graphics, "\u6700\u7ec8\u5173\u5361");					
					break;
				}
			} else {
				GameBoard.showingTitle = false;
			}			
			// Shares messageTimer with the other timed messages. When the condition fails the
			// bonus flag is cleared, so the text shows only once per bonus.
			if (GameBoard.bonusCollected && !GameBoard.timeUp && !GameBoard.gameFinished
						&& !halted && messageTimer > 0) 
							showTimedMessage(graphics, "\u989d\u5916\u65f6\u95f4!");
			 else {
			GameBoard.bonusCollected = false;
		}	
			// Time-up and game-over both set confirmExit, so the next left soft key goes back to
			// the title menu.
			if (GameBoard.timeUp && !GameBoard.gameFinished) {
			showTimedMessage(graphics, "\u65f6\u95f4\u5230\u4e86!");
			confirmExit=true;
			}
			if(GameBoard.gameFinished && !GameBoard.timeUp)	{
				showTimedMessage(graphics, "\u6e38\u620f\u7ed3\u675f!");
				confirmExit=true;
					}
			
	
			// Soft key labels
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_LARGE);
			graphics.setFont(font);
				
			// While paused but still running, only the right label shows. Once halted, both soft
			// key labels show.
			if (!halted && !GameBoard.timeUp && paused)
		    drawOutlinedText(graphics, "\u6682\u505c", 141, 185);
		    if(halted) {
			drawOutlinedText(graphics, "\u9000\u51fa", 24, 185);
			drawOutlinedText(graphics, "\u7ee7\u7eed", 141, 185);}
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_SMALL);
			graphics.setFont(font);
		// Shown during normal play when an exit has been requested with the left soft key.
		if (!GameBoard.bonusCollected && !GameBoard.gameFinished&&!GameBoard.timeUp&&confirmExit)
			showTimedMessage(graphics, "\u9000\u51fa\u672c\u5173?");	
		
		
		}
	}
	/**
	 * The grey shadow starts one pixel right of and one pixel above the black box, and is 8 pixels
	 * narrower and 2 pixels taller. Both are drawn left of x by about 20 pixels.
	 */
	private static void drawBox(Graphics graphics, int x, int y, int width, int height) {
		// Shadow, then box
		graphics.setColor(0x444444);
		graphics.fillRect(x - 20, y, width - 8, height + 2);
		graphics.setColor(0x000000);
		graphics.fillRect(x - 21, y + 1, width, height);
	}
	/**
	 * Draws eight black copies one pixel around (104, 2) and then a white copy in the middle,
	 * giving an outlined number. With drawTextColor's +16 offset and centre anchor, it is centred
	 * at x 120.
	 */
	public static void drawCountdown(Graphics graphics) {
		drawTextColor(graphics, "" + remainingTime, 103, 1, 0);
		drawTextColor(graphics, "" + remainingTime, 104, 1, 0);
		drawTextColor(graphics, "" + remainingTime, 105, 1, 0);
		drawTextColor(graphics, "" + remainingTime, 103, 2, 0);
		drawTextColor(graphics, "" + remainingTime, 105, 2, 0);
		drawTextColor(graphics, "" + remainingTime, 103, 3, 0);
		drawTextColor(graphics, "" + remainingTime, 104, 3, 0);
		drawTextColor(graphics, "" + remainingTime, 105, 3, 0);
		drawTextColor(graphics, "" + remainingTime, 104, 2, 0xFFFFFF);
	}
	
	/**
	 * Same outlined drawing, centred at (120, 84). Each call also uses one unit of messageTimer,
	 * so the number of paints sets how long a message stays.
	 */
	public static void showTimedMessage(Graphics graphics, String text) {
		drawTextColor(graphics, text, 103, 83, 0);
		drawTextColor(graphics, text, 104, 83, 0);
		drawTextColor(graphics, text, 105, 83, 0);
		drawTextColor(graphics, text, 103, 84, 0);
		drawTextColor(graphics, text, 105, 84, 0);
		drawTextColor(graphics, text, 103, 85, 0);
		drawTextColor(graphics, text, 104, 85, 0);
		drawTextColor(graphics, text, 105, 85, 0);
		drawTextColor(graphics, text, 104, 84, 0xFFFFFF);
		messageTimer--;
	}

	/**
	 * Outline like drawCountdown but anchored at the top left, with x shifted right by 16 to line
	 * up with the other text.
	 */
	public static void drawOutlinedText(Graphics graphics, String text, int x, int y) {
		graphics.setColor(0);
		graphics.drawString(text, x - 1 + 16, y - 1, 0);
		graphics.drawString(text, x + 16, y - 1, 0);
		graphics.drawString(text, x + 1 + 16, y - 1, 0);
		graphics.drawString(text, x - 1 + 16, y, 0);
		graphics.drawString(text, x + 1 + 16, y, 0);
		graphics.drawString(text, x - 1 + 16, y + 1, 0);
		graphics.drawString(text, x + 16, y + 1, 0);
		graphics.drawString(text, x + 1 + 16, y + 1, 0);
		graphics.setColor(0xFFFFFF);
		graphics.drawString(text, x + 16, y, 0);
	}

	/**
	 * Resets the clip on every call, so the screen-wide clip is in force for any drawing that
	 * follows.
	 */
	public static void drawTextColor(Graphics graphics, String text, int x, int y,
			int color) {
		graphics.setColor(color);
		graphics.setClip(0, 0, 208, 220);
		graphics.drawString(text, x + 16, y, Graphics.TOP | Graphics.HCENTER);
	}
	
	/**
	 * Codes -6 and -7 go with the labels drawn at the left and right of the screen, and -1 to -5
	 * are used as up, down, left, right and centre. Help handling does not return, so the same key
	 * also reaches the state handling below.
	 */
	public void keyPressed(final int keyCode) {
		
		// The left key cycles pages 1 to 2 to 3 and back to 1, and the right key closes help.
		if (showHelp) {		
			// Next help page
			if (keyCode == -6) {
				if (nextHelpPage == 2) {
					helpPage = 2;
					repaint();
					nextHelpPage = 3;
				} else if (nextHelpPage == 3) {
					helpPage = 3;
					repaint();
					nextHelpPage = 4;
				} else {
					helpPage = 1;
					repaint();
					nextHelpPage = 2;
				}
			}			
			// Leave help
			if (keyCode == -7) {
				showHelp = false;			
				repaint();
			}
			
		}
		
		if (screenState == 17) {	
		
		    if (keyCode == -6) {
			  // The send runs on its own thread so the key handler returns at once. A count of 0
			  // or 1 sends one message, and a larger count sends none.
			  Thread thread = new Thread() {
			   public void run() {
			    String number="5550100";
			    String message="SMS_BILLING_CODE";
			    if(!messageSent) {
			     if(sentCount==0) {
			       sms = MessageSender.getInstance();
			       sms.send(number,message);
			       messageSent=sms.isSent();
			     } 
			     if(sentCount==1) {
			       sms = MessageSender.getInstance();
			       sms.send(number,message);
			       messageSent=sms.isSent();
			     }
			    }
			    
			    // After a send that succeeds, the count goes up by one and is written to record 1.
			    // refreshSaveState then runs, which moves to play when the count reaches 2. The
			    // repaint covers the prompt area so the next panel appears.
			    if(messageSent)
			    {
			    	try {
			    		sentCount++;
System.out.println(sentCount);			    	 
System.out.println("\u4fe1\u606f\u53d1\u9001\u6210\u529f");
			    	ByteArrayOutputStream byteOut=new ByteArrayOutputStream();
		     		DataOutputStream dataOut=new DataOutputStream(byteOut);
		     		dataOut.writeInt(sentCount);
		     		byte[] data=byteOut.toByteArray();
		     		recordStore.setRecord(1,data,0,data.length);
		     		byteOut.close();
		     		dataOut.close();
		     		refreshSaveState();
		     		messageSent=false;
		     		repaint(0, 0, 208,145);
		     		
			    }catch(Exception e)
			    {}		     
			   
			  
			   
		  }else{              
				 // When no message was sent, the sender reference is dropped and a collection is
				 // requested.
				 sms = null;
				System.gc();
			   }
		  }
		  };
		  thread.start();
	   }
		    
		    // The right key leaves the prompt for the title menu and clears the saved-game flag.
		    if (keyCode == -7) {				
			hasSavedGame = false;
			screenState = 0;
			repaint();
		    }
		}
		if (!ready)
			return;
	
		switch (screenState) {
			case 0:
				if (!showHelp) {
					// Menu up
					if (keyCode == Canvas.KEY_NUM2 || keyCode == -1) {
						menuIndex--;
					
					}
					if (menuIndex <= 0) {
						menuIndex = 0;
					}
					// Menu down
					if (keyCode == Canvas.KEY_NUM8 || keyCode == -2) {
						menuIndex++;
						
					}
					if (menuIndex >= 3) {
						menuIndex = 3;
					}
				}
				// The left soft key and the centre or 5 key do the same menu action. New game
				// resets level to defaultLevel, while continue restarts at the current level. Both
				// show the level name for messageFrames paints.
				if (keyCode == -6) {
					switch (menuIndex) {
					case 0:
						// New game from the first level
						screenState = 1;
						level = defaultLevel;
						GameBoard.startLevel();
						GameBoard.animate();								
						GameBoard.showingTitle = true;
						GameBoard.gameFinished=false;
						paused=false;
						halted=false;
						messageTimer=messageFrames;
						GameBoard.timeUp=false;
						
						break;
					case 1:
						screenState = 1;
						GameBoard.startLevel();
						GameBoard.animate();
						GameBoard.showingTitle = true;
						GameBoard.gameFinished=false;
						paused=false;
						halted=false;
						messageTimer=messageFrames;
						GameBoard.timeUp=false;
						break;
					case 2:
						if (showHelp) 
							return;
					
						showHelp = true;
						
						repaint();
						break;
					case 3:
						midlet.exitGame();
						
						break;
					case 4:
						try {
							midlet.platformRequest("http://3g.qq.com/forward.jsp?from=kjavagame&bid=4");
						} catch (Exception e) {
						}
						break;
					}
				}
				if (keyCode == Canvas.KEY_NUM5 || keyCode == -5) {
					switch (menuIndex) {
					case 0:
						// New game from the first level
						screenState = 1;
						level = defaultLevel;
						GameBoard.startLevel();
						GameBoard.animate();								
						GameBoard.showingTitle = true;
						GameBoard.gameFinished=false;
						paused=false;
						halted=false;
						messageTimer=messageFrames;
						GameBoard.timeUp=false;
						
						break;
					case 1:
						screenState = 1;
						GameBoard.startLevel();
						GameBoard.animate();
						GameBoard.showingTitle = true;
						GameBoard.gameFinished=false;
						paused=false;
						halted=false;
						messageTimer=messageFrames;
						GameBoard.timeUp=false;
						break;
					case 2:
						if (showHelp)
							return;
					
						showHelp = true;
						
						repaint();
						break;
					case 3:
						// Quit
						
						loadState();
				
				     	if (this.sentCount == 2) {
					     this.sentCount = 3;
			     		try {
			     		ByteArrayOutputStream byteOut=new ByteArrayOutputStream();
			     		DataOutputStream dataOut=new DataOutputStream(byteOut);
			     		dataOut.writeInt(sentCount);
			     		byte[] data=byteOut.toByteArray();
			     		this.recordStore.setRecord(1,data,0,data.length);
			     		byteOut.close();
			     		dataOut.close();
			     		}catch(Exception e) {}
				         }
					
						midlet.exitGame();
						
						break;
					}
				}
				break;
			case 1:
				// Cursor keys act only during live play. Each step is one 22-pixel cell, clamped
				// to 0 to 154, which is 7 steps across 8 cells.
				if (!paused && !halted && !GameBoard.gameFinished && !GameBoard.timeUp&&!GameBoard.showingTitle) {
					if (keyCode == Canvas.KEY_NUM2 || keyCode == -1) {
						GameBoard.cursorY -= 22;
						if (GameBoard.cursorY < 0) {
							GameBoard.cursorY = 0;
						}
						
						}
					
					if (keyCode == Canvas.KEY_NUM8 || keyCode == -2) {
						GameBoard.cursorY += 22;
						if (GameBoard.cursorY > 154) {
							GameBoard.cursorY = 154;
						}
						
					}
					// Move the cursor left or right
					if (keyCode == Canvas.KEY_NUM4 || keyCode == -3) {
						GameBoard.cursorX -= 22;
						if (GameBoard.cursorX < 0) {
							GameBoard.cursorX = 0;
						}
					
					}
					if (keyCode == Canvas.KEY_NUM6 || keyCode == -4) {
						GameBoard.cursorX += 22;
						if (GameBoard.cursorX > 154) {
							GameBoard.cursorX = 154;
						}
				
					}
					// Cells are 22 pixels, 8 per row
					selectedCell = (GameBoard.cursorY / 22 << 3)
					+ (GameBoard.cursorX / 22);
					// Cycle the cell through values 0 to 4
					if(keyCode == Canvas.KEY_NUM5||keyCode == -5)
					{
					// Cells holding 0 to 4 step through that range and wrap, so 4 becomes 5 and
					// then 0. Cells holding other values are left untouched.
					if (Board.cells[selectedCell] >= 0
							&& Board.cells[selectedCell] <= 4) {
						Board.cells[selectedCell] += 1;
						if (Board.cells[selectedCell] > 4)
							Board.cells[selectedCell] = 0;
					}
				}
					// Clear the cell
					if (keyCode == Canvas.KEY_NUM0) {
					// Key 0 resets a cell holding 0 to 4 back to 0.
					if (Board.cells[selectedCell]  >= 0
								&& Board.cells[selectedCell]  <= 4) {
							Board.cells[selectedCell]=0;
					}
				}
				}
				// While a level name is showing, the remaining keys are ignored.
				if (GameBoard.showingTitle)
					return;
				// The right key toggles pause during play. Resuming also clears halted and any
				// pending exit request.
				if (keyCode == -7 && !GameBoard.showingTitle&&!GameBoard.timeUp&&!GameBoard.gameFinished){
					if (paused) { 
						paused=false;
						halted=false;	
						 confirmExit=false;
					}
					
					else
					paused=true;	
		           
					
				}
				
				
				// After time runs out, the right key restarts the current level with a fresh name
				// display and message timer.
				if(keyCode == -7&&!GameBoard.showingTitle&&GameBoard.timeUp&&!GameBoard.gameFinished)
				{
					screenState = 1;
					GameBoard.startLevel();
					GameBoard.animate();
					GameBoard.showingTitle = true;
					GameBoard.gameFinished=false;
					paused=false;
					halted=false;
					confirmExit=false;
					messageTimer=messageFrames;
					GameBoard.timeUp=false;
				}
				// The first left key press halts, pauses and asks to confirm. A second press, or
				// one after time up or game over, returns to the title menu with halted set so
				// that updateState reloads its backdrop.
				if(keyCode == -6 && !GameBoard.showingTitle&&confirmExit)
				{
					halted=true;
					confirmExit=false;
					paused=false;
					screenState = 0;
				}
				else if(screenState==1 && keyCode == -6 && !GameBoard.showingTitle)
				{
					halted=true;
					 confirmExit=true;
					 paused=true;
				}
				
		        break;
		
		}
	

	}	
	/**
	 * Reloads the count and picks the screen: 2 goes to play and 3 to the title menu, and both
	 * mark a saved game. Counts 0 and 1 leave screenState unchanged.
	 */
	public void refreshSaveState() {
		loadState();
		if (sentCount == 2) {
			screenState = 1;
			hasSavedGame=true;
			}
		if (sentCount == 3) {
			screenState = 0;
			hasSavedGame=true;
		}
	}
}
