/*
 * Runs the game's single activity. It sizes a full-screen RelativeLayout from the display metrics
 * and stacks the game Surface, eight menu controls and a banner ad in it, then loads assets and
 * starts the game thread, the render thread and its own run loop. Every menu click arrives at
 * onMenuButton with a numeric id from the listener classes, and state is shared through static Var
 * fields that other threads also read. Touch events update touchState and tapCount, which decide
 * when showControlsWhenReady reopens the menu, while run() idles, injects a back key after five
 * idle minutes and steers entity 5 toward the touch point.
 */
package com.drarovel.pocketcar;

import android.app.Instrumentation;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.Games;
import com.google.games.basegameutils.BaseGameActivity;

public class Main extends BaseGameActivity implements Runnable {
    /**
     * Called at the end of every onTouchEvent, after touchState and tapCount have been updated for
     * that event.
     */
    public void showControlsWhenReady() {
        // Opens the menu at most once: it needs gameState 1, a released touch and a tap count of
        // exactly 0, and menuShown then blocks repeats.
        if ((Var.gameState == 1) && (Var.menuShown != 1) && (Var.touchState == 1) && (Var.tapCount == 0)) {
            setControlsVisible(true);
            Var.menuShown = 1;
        }
    }
    /**
     * Value 0 pauses, 1 resumes and 2 toggles. Any other value leaves the flag as it is but still
     * sets the music to follow it and plays the sound.
     */
    public void setPaused(byte value) {
        switch (value) {
            case 0: Var.paused = true; break;
            case 1: Var.paused = false; break;
            case 2: Var.paused = !Var.paused; break;
        }
        Program.playTrack(1);
        Program.playSound((short)103);
        // The keep-screen-on flag follows the paused flag, so a running game keeps the display
        // awake and a paused one lets it sleep.
        if (!Var.paused) Var.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else Var.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    /**
     * Single dispatcher for every menu control. Ids 1 to 3 start a game, 4 applies the sound
     * checkbox, 5 signs in, 6 signs out, 7 opens achievements and 8 opens leaderboards. Any other
     * id only runs the three common steps at the top.
     */
    public void onMenuButton(View v, byte id) {
        // Resetting lastInputTime restarts the 300000 ms idle countdown in run(), and tapCount 0
        // clears any tap sequence in progress.
        Var.lastInputTime = SystemClock.elapsedRealtime();
        Var.tapCount = 0;
        Program.playSound((short)9);
        
        if ((id >= 1) && (id <= 3)) {
            // speedFactor is a base value plus the height-to-width ratio. On a 1080x1920 screen
            // the ratio is about 1.7778, giving about 4.7278 for Easy, 5.2528 for Norm and 5.6628
            // for Hard.
            Var.difficulty = id;
            switch (id) {
                //id 1 -> Easy, id 2 -> Norm, id 3 -> Hard
                
                case 1: Var.speedFactor = (2.95f+((float)Var.areaHeight/Var.areaWidth)); Var.difficultyLabel = "Easy: "; Var.scoreText = String.valueOf((int)(Var.mode1BestScore/4.0f)); break;
                // The shown best score is the stored value divided by 4 and truncated toward zero,
                // so a stored 1003 displays as "250".
                case 2: Var.speedFactor = (3.475f+((float)Var.areaHeight/Var.areaWidth)); Var.difficultyLabel = "Norm: "; Var.scoreText = String.valueOf((int)(Var.mode2BestScore/4.0f)); break;
                case 3: Var.speedFactor = (3.885f+((float)Var.areaHeight/Var.areaWidth)); Var.difficultyLabel = "Hard: "; Var.scoreText = String.valueOf((int)(Var.mode3BestScore/4.0f)); break;
            }
            // Resuming also plays sound 103 and track 1 and sets keep-screen-on before the game
            // starts, and the menu is hidden only after startGame returns.
            setPaused((byte)1);
            Program.startGame();
            Var.gameStarted = true;
            setControlsVisible(false);
        } else if (id == 4) {
            // The checkbox has already flipped by the time its click listener runs, so isChecked
            // gives the new state. The extra sound 9 plays only when sound is being turned on.
            if (Var.soundCheckBox.isChecked()) {
                Var.soundEnabled = true;
                Program.playSound((short)9);
            } else {
                Var.soundEnabled = false;
            }
        } else if (id == 5) {
            // The result comes back through the onSignInSucceeded or onSignInFailed callback of
            // BaseGameActivity.
            mHelper.beginUserInitiatedSignIn();
        } else if (id == 6) {
            mHelper.signOut();
            // Calling onSignInFailed reuses its menu refresh, so an open menu swaps to the
            // signed-out layout with only the sign-in button.
            onSignInFailed();
        } else if (id == 7) {
            // Taps while signed out do nothing. The request codes let activity results from the
            // two screens be told apart.
            if (mHelper.isSignedIn()) startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()),Var.achievementsRequest);
        } else if (id == 8) {
            if (mHelper.isSignedIn()) startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()),Var.leaderboardsRequest);
        }
    }
    /**
     * With true it shows and enables the sound checkbox and the three difficulty buttons, plus
     * either sign-in alone or sign-out, achievements and leaderboards, depending on
     * mHelper.isSignedIn(). With false it hides and disables all eight controls.
     */
    public void setControlsVisible(boolean controlState) {
        if (controlState) {
            Var.soundCheckBox.setEnabled(true); Var.soundCheckBox.setVisibility(View.VISIBLE);
            Var.easyButton.setEnabled(true); Var.easyButton.setVisibility(View.VISIBLE);
            Var.normButton.setEnabled(true); Var.normButton.setVisibility(View.VISIBLE);
            Var.hardButton.setEnabled(true); Var.hardButton.setVisibility(View.VISIBLE);
            // Sign-in and sign-out share the same layout params and position, so exactly one of
            // them is shown.
            if (!mHelper.isSignedIn()) {
                Var.signInButton.setEnabled(true); Var.signInButton.setVisibility(View.VISIBLE);
                Var.signOutButton.setVisibility(View.GONE); Var.signOutButton.setEnabled(false);
                Var.achievementsButton.setVisibility(View.GONE); Var.achievementsButton.setEnabled(false);
                Var.leaderboardsButton.setVisibility(View.GONE); Var.leaderboardsButton.setEnabled(false);
            } else {
                Var.signOutButton.setEnabled(true); Var.signOutButton.setVisibility(View.VISIBLE);
                Var.signInButton.setVisibility(View.GONE); Var.signInButton.setEnabled(false);
                Var.achievementsButton.setEnabled(true); Var.achievementsButton.setVisibility(View.VISIBLE);
                Var.leaderboardsButton.setEnabled(true); Var.leaderboardsButton.setVisibility(View.VISIBLE);
            }
        } else {
            Var.soundCheckBox.setVisibility(View.GONE); Var.soundCheckBox.setEnabled(false);
            Var.easyButton.setVisibility(View.GONE); Var.easyButton.setEnabled(false);
            Var.normButton.setVisibility(View.GONE); Var.normButton.setEnabled(false);
            Var.hardButton.setVisibility(View.GONE); Var.hardButton.setEnabled(false);
            Var.signInButton.setVisibility(View.GONE); Var.signInButton.setEnabled(false);
            Var.signOutButton.setVisibility(View.GONE); Var.signOutButton.setEnabled(false);
            Var.achievementsButton.setVisibility(View.GONE); Var.achievementsButton.setEnabled(false);
            Var.leaderboardsButton.setVisibility(View.GONE); Var.leaderboardsButton.setEnabled(false);
        }
    }
    /**
     * Every key, consumed or not, resets the idle timer and tapCount.
     */
    public boolean consumeKey(int keyCode, KeyEvent msg) {
        Var.lastInputTime = SystemClock.elapsedRealtime();
        Var.tapCount = 0;
        boolean keyStatus = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                keyStatus = false; break;
            // These three keys fall through with keyStatus still true, so they are reported as
            // consumed. Every other listed key and the default case return false.
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_SEARCH:
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                keyStatus = false; break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                keyStatus = false; break;
            case KeyEvent.KEYCODE_POWER:
                keyStatus = false; break;
            case KeyEvent.KEYCODE_MENU:
                keyStatus = false; break;
            default:
                keyStatus = false; break;
        }
        return keyStatus;
    }
    @Override
    public void onSignInFailed() {
        // The buttons are refreshed only while the menu is already on screen, so a late sign-in
        // result does not pop the menu up during play.
        if ((Var.gameState == 1) && (Var.menuShown == 1)) setControlsVisible(true);
    }
    @Override
    public void onSignInSucceeded() {
        // Left-pads the id with zeros and keeps the last fieldLength characters. With length
        // 16, "123" becomes "0000000000000123". A longer id keeps only its tail.
        Var.currentPlayerId = ("0000000000000000" + Games.Players.getCurrentPlayerId(getApiClient()));
        // fieldLength must not exceed the padded length, or the start index goes negative.
        Var.currentPlayerId = (String) Var.currentPlayerId.subSequence((Var.currentPlayerId.length() - Var.fieldLength), Var.currentPlayerId.length());
        if (Var.savedPlayerId.equals("0000000000000000")) Var.savedPlayerId = Var.currentPlayerId;
        if ((Var.gameState == 1) && (Var.menuShown == 1)) setControlsVisible(true);
        SC.syncProgress(true);
    }
    /**
     * Called from onDestroy after the game has been paused.
     */
    public void releaseResources() {
        if (Var.adView != null) Var.adView.destroy();
        if (mHelper.isSignedIn()) mHelper.signOut();
        // quit is set last, so the run() loop stops only after the music is stopped and the
        // sound pool is released.
        Program.playTrack(0);
        Var.soundPool.release();
        Var.quit = true;
    }
    /**
     * Called at the end of run(), after quit is set, so the activity's loop thread outlives the
     * game thread.
     */
    public void joinGameThread() {
        // Waits for the game thread to end; joining the current thread would never return.
        Thread t = Var.gameThread;
        while (t != null) {
            try {
                t.join();
                // Clearing t ends the loop after a successful join. An interrupted join leaves t
                // set, so the wait is retried.
                t = null;
            } catch (InterruptedException e) { }
        }
    }
    /**
     * Builds all eight menu controls in the shared layout, each with a listener that passes its
     * own id to onMenuButton, and leaves them hidden. On a 1080x1920 screen the difficulty row
     * sits at y 960, the sound checkbox at y 1828 and the account row at y 1536.
     */
    public void buildControls() {
        // Menu buttons are a quarter of the width, at aspect 2.1875. For 1080 wide: wr 270, lr
        // 123, wallWidth 90, right column at x 720.
        final int wr = (int)(Var.areaWidth/4.0f);
        final int lr = (int)(wr/2.1875f);
        
        /* LEFT buttons */
        RelativeLayout.LayoutParams lL = new RelativeLayout.LayoutParams(wr,lr);
        // Easy sits one wall width in from the left edge, at x 90 for a 1080-wide screen.
        lL.setMargins(Var.wallWidth, (Var.areaHeight/2), 0, 0);
        Var.easyButton = new Button(Var.context);
        Var.easyButton.setClickable(true);
        Var.easyButton.setOnClickListener(new EasyButtonListener(this));
        Var.easyButton.setFocusable(true);
        Var.easyButton.setBackgroundResource(R.drawable.button_easy);
        Var.easyButton.setText("Easy");
        Var.layout.addView(Var.easyButton,lL);
        
        /* CENTER buttons */
        RelativeLayout.LayoutParams cL = new RelativeLayout.LayoutParams(wr,lr);
        cL.setMargins(0, (int)(Var.areaHeight/2.0f), 0, 0);
        cL.addRule(RelativeLayout.CENTER_HORIZONTAL);
        Var.normButton = new Button(Var.context);
        Var.normButton.setClickable(true);
        Var.normButton.setOnClickListener(new NormButtonListener(this));
        Var.normButton.setFocusable(true);
        Var.normButton.setBackgroundResource(R.drawable.button_norm);
        Var.normButton.setText("Norm");
        Var.layout.addView(Var.normButton,cL);
        
        /* RIGHT buttons */
        RelativeLayout.LayoutParams rL = new RelativeLayout.LayoutParams(wr,lr);
        rL.setMargins((Var.areaWidth-Var.wallWidth)-wr, (int)(Var.areaHeight/2.0f), 0, 0);
        Var.hardButton = new Button(Var.context);
        Var.hardButton.setClickable(true);
        Var.hardButton.setOnClickListener(new HardButtonListener(this));
        Var.hardButton.setFocusable(true);
        Var.hardButton.setBackgroundResource(R.drawable.button_hard);
        Var.hardButton.setText("Hard");
        Var.layout.addView(Var.hardButton,rL);
        
        /* CHECKBOX's */
        RelativeLayout.LayoutParams sL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The checkbox is sized to its content and centred horizontally near the bottom. Its text
        // size is textUnit times 1.5 pixels, 33 px when textUnit is 22.
        sL.setMargins(0,(int)(Var.areaHeight/1.05f),0,0);
        sL.addRule(RelativeLayout.CENTER_HORIZONTAL);
        Var.soundCheckBox = new CheckBox(Var.context);
        Var.soundCheckBox.setText("Sound"); Var.soundCheckBox.setClickable(true); Var.soundCheckBox.setEnabled(true);
        Var.soundCheckBox.setOnClickListener(new SoundCheckBoxListener(this));
        Var.soundCheckBox.setTypeface(Var.typeface); 
        Var.soundCheckBox.setLayoutParams(sL);
        Var.soundCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_PX,Var.textUnit*1.5f);
        Var.layout.addView(Var.soundCheckBox,sL);
        
        /* Submenu buttons */
        RelativeLayout.LayoutParams aL = new RelativeLayout.LayoutParams(wr,lr);
        aL.setMargins(Var.wallWidth, (int)(Var.areaHeight/1.25f), 0, 0);
        Var.signInButton = new Button(Var.context);
        Var.signInButton.setClickable(true);
        Var.signInButton.setOnClickListener(new SignInButtonListener(this));
        Var.signInButton.setFocusable(true);
        Var.signInButton.setBackgroundResource(R.drawable.button_sign_in);
        Var.signInButton.setText("Sign in");
        Var.layout.addView(Var.signInButton,aL);
        
        // Reuses aL, so sign-out is stacked exactly on top of sign-in.
        Var.signOutButton = new Button(Var.context);
        Var.signOutButton.setClickable(true);
        Var.signOutButton.setOnClickListener(new SignOutButtonListener(this));
        Var.signOutButton.setFocusable(true);
        Var.signOutButton.setBackgroundResource(R.drawable.button_sign_out);
        Var.signOutButton.setText("Sign out");
        Var.layout.addView(Var.signOutButton,aL);
        
        // Achievements is a square lr by lr button against the right wall: x = 1080 - 90 - 123 =
        // 867 on a 1080-wide screen.
        RelativeLayout.LayoutParams hL = new RelativeLayout.LayoutParams(lr,lr);
        hL.setMargins((Var.areaWidth-Var.wallWidth)-lr, (int)(Var.areaHeight/1.25f), 0, 0);
        Var.achievementsButton = new Button(Var.context);
        Var.achievementsButton.setClickable(true);
        Var.achievementsButton.setOnClickListener(new AchievementsButtonListener(this));
        Var.achievementsButton.setFocusable(true);
        Var.achievementsButton.setBackgroundResource(R.drawable.button_achievements);
        Var.achievementsButton.setText("Ach");
        Var.layout.addView(Var.achievementsButton,hL);
        
        RelativeLayout.LayoutParams pL = new RelativeLayout.LayoutParams(lr,lr);
        // Leaderboards is also lr wide but is offset by wr, so it sits at x 720 and ends at 843,
        // left of the achievements button.
        pL.setMargins((Var.areaWidth-Var.wallWidth)-wr, (int)(Var.areaHeight/1.25f), 0, 0);
        Var.leaderboardsButton = new Button(Var.context);
        Var.leaderboardsButton.setClickable(true);
        Var.leaderboardsButton.setOnClickListener(new LeaderboardsButtonListener(this));
        Var.leaderboardsButton.setFocusable(true);
        Var.leaderboardsButton.setBackgroundResource(R.drawable.button_leaderboards);
        Var.leaderboardsButton.setText("Top");
        Var.layout.addView(Var.leaderboardsButton,pL);
        
        
        /* Set all menu-items' visibility and enablement to false */
        setControlsVisible(false);
    }
    /*******************************************************
    **              Activity State Methods                **
    ********************************************************/
    
    public void onContentChanged() { super.onContentChanged(); }
    public void onCreate(Bundle sid) {
        // requestWindowFeature has to run before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(sid);
        
        /*** Configure the game helper ***/
        getGameHelper().enableDebugLog(false);
        // Zero automatic attempts means sign-in happens only from the sign-in button.
        getGameHelper().setMaxAutoSignInAttempts(0);
        
        /* Initialize Variables */
        if (mHelper.isSignedIn()) mHelper.signOut();
        Var.activity = this;
        Var.context = this;
        // Assign views, files and dimensions
        Var.filesDir = (Var.context.getFilesDir().getPath() + "/");
        Var.resources = getResources();
        Var.window = getWindow();
        // The metrics must be filled before the size fields below are derived from them.
        this.getWindowManager().getDefaultDisplay().getMetrics(Var.metrics);
        Var.gameHelper = mHelper;
        
        Var.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Var.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Var.window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        Var.window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        
        /* Basic Surface & Screen properties */
        Var.displayHeight = Var.metrics.heightPixels; Var.displayWidth = Var.metrics.widthPixels;
        // The play area is the whole display with its origin at 0,0.
        Var.areaWidth = Var.displayWidth; Var.areaHeight = Var.displayHeight; Var.areaLeft = 0; Var.areaTop = 0;
        // Integer layout units: for 1080 wide, wallWidth 90 and textUnit 22.
        Var.wallWidth = Var.areaWidth/12;
        // Centre point for 1080x1920 is 540, 960.
        Var.areaCenterX = Var.areaLeft+Var.areaWidth/2;
        Var.centerY = Var.areaTop+Var.areaHeight/2;
        Var.textUnit = Var.areaWidth/48;
        
        /* Construct/Initialize Views and add to relative layout */
        Var.layout = new RelativeLayout(Var.context);
        
        Var.adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        Var.adView = new AdView(Var.context);
        Var.adView.setAdUnitId(Var.adUnitId);
        Var.adView.setAdSize(AdSize.BANNER);	
        Var.adView.setAdListener(new MyAdListener(this));
        Var.adView.setLayoutParams(Var.adLayoutParams);
        
        // RelativeLayout draws children in the order they are added, so the surface goes first and
        // the controls and ad draw above it.
        Var.surface = new Surface(Var.context,null);
        Var.layout.addView(Var.surface);
        buildControls();
        Var.layout.addView(Var.adView);
        Var.adView.loadAd(Var.adRequest);
        
        setContentView(Var.layout);
        
        /* Load game resources and start the worker threads */
        Program.loadAssets();
        // Each thread is started only when it is not already alive.
        if (!Var.gameThread.isAlive()) Var.gameThread.start();
        if (!Var.renderThread.isAlive()) Var.renderThread.start();
        // Runs this activity's run() loop on its own worker thread.
        new Thread(this).start();
        // The menu is shown once setup is done, ready for the first difficulty choice.
        setControlsVisible(true);
    }
    public void onRestart() {
        super.onRestart();        
    }
    public void onStart() {
        super.onStart();        
    }
    /**
     * Replaces the default back handling with just an idle-timer reset, so this callback never
     * closes the activity.
     */
    public void onBackPressed() {
        Var.lastInputTime = SystemClock.elapsedRealtime();
        Var.tapCount = 0;
    }
    /**
     * Leaving the activity always pauses the game. The ad is paused or resumed only when adStatus
     * is 0, which MyAdListener sets on a successful load.
     */
    public void onPause() {
        if (!Var.paused) setPaused((byte)0);
        if (Var.adStatus == 0) Var.adView.pause();
        super.onPause();
    }
    public void onResume() {
        super.onResume();            
        if (Var.adStatus == 0) Var.adView.resume();
    }
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
    }
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state); 
    }
    /**
     * Settings are saved each time the activity stops.
     */
    public void onStop() {
        Support.saveSettings();
        super.onStop();
    }
    public void onDestroy() {
        if (!Var.paused) setPaused((byte)0);
        releaseResources();
        super.onDestroy();            
    }
    
    /*******************************************************
    **          Input and Activity Events                 **
    ********************************************************/
    public boolean onTouchEvent(MotionEvent tEvent) {
        // touchState is first set to the masked action code, then remapped below.
        Var.touchState = (tEvent.getAction() & MotionEvent.ACTION_MASK);
        Var.lastInputTime = SystemClock.elapsedRealtime();
        // The pointer index is taken from the action bits, so for pointer-up and pointer-down
        // events the coordinates belong to the pointer that changed.
        int index = ((tEvent.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT);
        Var.touchX = (int)tEvent.getX(index);
        Var.touchY = (int)tEvent.getY(index);            
        
        // 1 means released and 0 means pressed or moving. Any other action, such as cancel, keeps
        // its raw masked code.
        switch(Var.touchState) {
            case MotionEvent.ACTION_UP:             Var.touchState = 1; break;
            case MotionEvent.ACTION_POINTER_UP:     Var.touchState = 1; break;
            case MotionEvent.ACTION_DOWN:           Var.touchState = 0; break;
            case MotionEvent.ACTION_MOVE:           Var.touchState = 0; break;
            case MotionEvent.ACTION_POINTER_DOWN:   Var.touchState = 0; break;
        }
        // Counts quick releases while running. The first release sets tapCount to 1 and stamps
        // tapStartTime, and any press or move that finds tapCount at 0 turns it to -1.
        if ((Var.touchState == 1) && !Var.paused) {
            if (Var.tapCount <= 0) { Var.tapCount = 1; Var.tapStartTime = Var.lastInputTime; }
            else {
                // Releases within 425 ms of the first one add to the count. A slower release
                // resets tapCount to 0: start at 1000 and release at 1300 gives 2, then a release
                // at 1500 (500 ms later) gives 0.
                if (425 > (Var.lastInputTime-Var.tapStartTime)) Var.tapCount++;
                else { Var.tapCount = 0; Var.tapStartTime = 0; }                    
            }
        } else if (Var.tapCount == 0) Var.tapCount = -1;
        
        // A release that has just reset tapCount to 0 meets the tapCount == 0 test in
        // showControlsWhenReady, so that release can reopen the menu.
        showControlsWhenReady();
        return true;
    }
    /* Captures key events; returns true (consumed) for the back, camera and search keys, false otherwise. */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (consumeKey(keyCode,keyEvent)) return true;
        return super.onKeyDown(keyCode,keyEvent);
    }
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // A back release toggles pause before consumeKey runs. The back key that run() injects
        // after idling arrives here too.
        if (keyCode == KeyEvent.KEYCODE_BACK) setPaused((byte)2);
        if (consumeKey(keyCode,keyEvent)) return true;
        return super.onKeyUp(keyCode,keyEvent);
    }
    /* Called by system on windowFocusGained/Lost event.  Restores the fullscreen window flags and the content view */
    /* when the window regains focus.                                                                              */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus reapplies the full-screen flags and the content view. Keep-screen-on is
        // added only while the game is running, as in setPaused.
        if (hasFocus) {
            Var.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (!Var.paused) Var.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Var.window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            Var.window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            setContentView(Var.layout);
        }
    }
    /**
     * Loop for the worker thread started in onCreate. It ends once releaseResources sets quit.
     */
    public void run() {
        // Instrumentation's synchronous key injection may not be called from the main thread,
        // which is why it is used on this worker thread.
        Instrumentation mInst = new Instrumentation();
        while (!Var.quit) {
            // Sleeps in 40 ms steps while gameState is not 0 or the game is paused.
            while ((!Var.quit) && ((Var.gameState != 0) || (Var.paused))) {
                try { Thread.sleep(40); } catch (InterruptedException e) { }
                // 300000 ms is five minutes with no input while running. The injected back key
                // reaches onKeyUp and toggles pause on, which then stops this check from firing
                // again.
                if (((SystemClock.elapsedRealtime()-Var.lastInputTime) > 300000) && (!Var.paused)) mInst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
            }
            // Only in gameState 0 with currentScene -1: entity 5 is nudged one unit per pass
            // toward touchX when containsPoint holds for it and its type is 5.
            if (Var.currentScene == -1) {
                if ((Program.containsPoint((short)5)) && (Var.entityType[5] == 5)) {
                    // Centre is x plus half the width. With x 100 and width 40 the centre is 120,
                    // so a touch at 150 moves x to 101.
                    short carCenterX = (short)(Var.entityX[5]+(Var.entityWidth[5]/2));
                    if (carCenterX > ((short)Var.touchX)) Var.entityX[5]--;
                    else if (carCenterX < ((short)Var.touchX)) Var.entityX[5]++;
                }
                // Only one overlap is resolved per pass: entity 7 against 5 first, and entity 8
                // only when 7 does not collide.
                if (Program.collisionFlags((short)7,(short)5) != 0) Program.separateEntities((short)7,(short)5);
                else if (Program.collisionFlags((short)8,(short)5) != 0) Program.separateEntities((short)8,(short)5);
            }
        }
        // Reached only after quit is set.
        joinGameThread();
    }
}
