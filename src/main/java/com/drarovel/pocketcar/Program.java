/*
 * Runs a single-screen driving game in which the player's car in slot 5 dodges drops falling
 * through three lanes while its energy and timer run down. All state lives in static fields of
 * Var, mostly parallel arrays indexed by 47 entity slots, where type 999 marks a free slot; the
 * methods read and write those arrays directly instead of passing objects. loadAssets must run
 * before startGame or resetGame, which fill the slots for a round. run() is the game thread's
 * loop: it ticks a countdown and then calls updateWorld on 40 ms frames, which spawns entities,
 * moves and collides each slot and drives the player's speed. Sounds are queued per slot in
 * entitySound and played once per frame by processSounds, and endRound stops a round by setting
 * gameState to 1.
 */
package com.drarovel.pocketcar;

import android.app.Application;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.SystemClock;

public class Program extends Application implements Runnable
{
	/**
	 * Keeps at most one music MediaPlayer in Var.musicPlayer. ID 1 only brings the existing player
	 * in line with Var.paused, 0 releases it, and an ID above 1 swaps to that track if it differs
	 * and starts it when it is not playing. With music disabled, every ID other than 1 releases
	 * the player and nothing is started.
	 */
	public static void playTrack(int trackID)
	{
		// track 1 keeps the current track and only follows the pause state:
		if (trackID == 1)
		{
			if (Var.musicEnabled)
			{
				if (Var.musicPlayer != null)
				{
					if ((Var.paused) && (Var.musicPlayer.isPlaying()))
					{
						Var.musicPlayer.pause();
					}
					else if ((!Var.paused) && (!Var.musicPlayer.isPlaying()))
					{
						Var.musicPlayer.start();	
					}
				}
			}
		}
		else if ((Var.currentTrack != trackID) || (trackID == 0) || (!Var.musicEnabled))
		{
			// Reached for IDs other than 1. A repeated request for the current track keeps its
			// player, so a track that is still playing is not restarted.
			if (Var.musicPlayer != null)
			{
				if (Var.musicPlayer.isPlaying())
				{
					Var.musicPlayer.stop();
				}
				
				Var.musicPlayer.release();
				Var.musicPlayer = null;
			}
		}
		
		// start the requested track:
		if (Var.musicEnabled)
		{
			// IDs 0 and 1 never create a player here.
			if (trackID > 1)
			{
				// create the player for the track:
				if (Var.musicPlayer == null)
				{
					Var.currentTrack = trackID;
					// The track ID is passed to MediaPlayer.create as the resource ID, and
					// currentTrack is recorded only when a player is created.
					Var.musicPlayer = MediaPlayer.create(Var.context, trackID);
				}
				
				// play track:
				if (!Var.musicPlayer.isPlaying())
				{
					Var.musicPlayer.setLooping(false);
					Var.musicPlayer.setVolume(1.0F, 1.0F);
					Var.musicPlayer.start();
				
					// Starting and at once pausing leaves the new track loaded at its beginning
					// while the game is paused; a later playTrack(1) after unpausing starts it.
					if (Var.paused)
					{
						Var.musicPlayer.pause();
					}
				}
			}
		}
	}
	
	/**
	 * Tests whether the entity could step one pixel in direction (1 left, 2 right, 4 up, 8 down)
	 * without being blocked by a wall or drop. It shifts the entity's position in the shared
	 * arrays, checks it against the other slots, then shifts it back, so the net position is
	 * unchanged; an empty slot gives false.
	 */
	public static boolean canMove(short entityID, byte direction)
	{
		boolean bCanMove = false;
		
		// check if the entity is part of the "active entities":
		if (Var.entityType[entityID] == 999)
		{
			return bCanMove;
		}
		else
		{
			// movement is possible by default:
			bCanMove = true;
		}
		
		// move the entity one step for the test:
		switch (direction)
		{
			case 0:
			{
				break;
			}
			case 1:
			{
				Var.entityX[entityID]--;
				break;
			}
			case 2:
			{
				Var.entityX[entityID]++;
				break;
			}
			case 4:
			{
				Var.entityY[entityID]--;
				break;
			}
			case 8:
			{
				Var.entityY[entityID]++;
				break;
			}
		}
		
		// see if the entity can move
		short other = 47;
		// Starting at 47 and decrementing before the test covers slots 46 down to 0; setting other
		// to 0 on the first block ends the scan.
		while (other > 0)
		{
			other--;
			
			if (other != entityID)
			{
				if (isTargetType(other, (byte) 2))
				{
					// The moving entity is the target here, so the bits tell which of its edges
					// lie inside the other box after the shift; moving right (2) is refused once
					// the shifted entity's right edge lies inside a wall or drop, which sets bit
					// 2.
					if ((collisionFlags(other, entityID) & direction) == direction)
					{
						other = 0;
						bCanMove = false;
					}
				}
			}
		}
		
		// move the entity back:
		switch (direction)
		{
			// Undoing the shift restores the exact starting position; between the two switches the
			// arrays hold the shifted position.
			case 0:
			{
				break;
			}
			case 1:
			{
				Var.entityX[entityID]++;
				break;
			}
			case 2:
			{
				Var.entityX[entityID]--;
				break;
			}
			case 4:
			{
				Var.entityY[entityID]++;
				break;
			}
			case 8:
			{
				Var.entityY[entityID]--;
				break;
			}
		}
		
		return (bCanMove);
	}
	
	/**
	 * Returns bits telling which edges of targetID's box lie inside entityID's box: 1 its left
	 * edge, 2 its right edge, 4 its top edge, 8 its bottom edge, with y growing downward. It gives
	 * 0 when either slot is empty or the boxes don't overlap; the overlap test is strict, so boxes
	 * that only share an edge give 0.
	 */
	public static byte collisionFlags(short entityID, short targetID)
	{
		byte cFlags = 0;
		
		if (Var.entityType[entityID] == 999)
		{
			return (cFlags);
		}
		
		if (Var.entityType[targetID] == 999)
		{
			return (cFlags);
		}
		
		// first check if they are actually colliding:
		if ((Var.entityX[entityID] + Var.entityWidth[entityID] > Var.entityX[targetID]) && (Var.entityX[entityID] < Var.entityX[targetID] + Var.entityWidth[targetID]) && (Var.entityY[entityID] + Var.entityHeight[entityID] > Var.entityY[targetID]) && (Var.entityY[entityID] < Var.entityY[targetID] + Var.entityHeight[targetID]))
		{
			// is target touching entity from the left?
			if ((Var.entityX[targetID] < Var.entityX[entityID] + Var.entityWidth[entityID]) && (Var.entityX[entityID] < Var.entityX[targetID]))
			{
				// Example: entity at x 0 width 10, target at x 5 width 10; 5 < 10 and 0 < 5 set
				// bit 1, while 10 > 15 fails the right test, so only 1 is set. A target narrower
				// than the entity and inside it sets both 1 and 2.
				cFlags = 1;
			}
			
			// is target touching entity from the right?
			if ((Var.entityX[targetID] + Var.entityWidth[targetID] > Var.entityX[entityID]) && (Var.entityX[entityID] + Var.entityWidth[entityID] > Var.entityX[targetID] + Var.entityWidth[targetID]))
			{
				cFlags |= 2;
			}
			
			// is target touching entity from below?
			if ((Var.entityY[targetID] < Var.entityY[entityID] + Var.entityHeight[entityID]) && (Var.entityY[entityID] < Var.entityY[targetID]))
			{
				cFlags |= 4;
			}
			
			// is target touching entity from above?
			if ((Var.entityY[targetID] + Var.entityHeight[targetID] > Var.entityY[entityID]) && (Var.entityY[entityID] + Var.entityHeight[entityID] > Var.entityY[targetID] + Var.entityHeight[targetID]))
			{
				cFlags |= 8;
			}
		}
		
		return (cFlags);
	}
	
	/**
	 * Any other entity type, and any targetType other than 0, 1 or 2, gives false.
	 */
	public static boolean isTargetType(short entityID, byte targetType)
	{
		// 0 = walls (types 7 to 10), 1 = drops (types 14 to 19), 2 = either
		if (((targetType == 0) || (targetType == 2)) && (Var.entityType[entityID] >= 7) && (Var.entityType[entityID] <= 10))
		{
			return (true);
		}
		else if (((targetType == 1) || (targetType == 2)) && (Var.entityType[entityID] >= 14) && (Var.entityType[entityID] <= 19))
		{
			return (true);	
		}
		
		return (false);
	}
	
	/**
	 * Pushes targetID one pixel at a time away from entityID until collisionFlags reports no
	 * overlap or no push rule applies. Vertical pushes are tried first and depend on the target's
	 * entityState; sideways pushes move it away on the axis where only one of its edges is inside.
	 * Each step stays within limits derived from the play area and the target's size, so the loop
	 * ends at a limit even if the boxes still overlap.
	 */
	public static void separateEntities(short entityID, short targetID)
	{
		if (Var.entityType[entityID] == 999)
		{
			return;
		}
		
		if (Var.entityType[targetID] == 999)
		{
			return;
		}
		
		short minXBoundary = (short) (Var.areaLeft - Var.entityHeight[targetID] / 4);
		short maxXBoundary = (short) (Var.areaLeft + Var.areaWidth - Var.entityWidth[targetID] / 4);
		short minYBoundary = (short) (Var.areaTop - Var.entityHeight[targetID] / 2);
		short maxYBoundary = (short) (Var.areaTop + Var.areaHeight - Var.entityHeight[targetID] / 4);
		
		boolean bConflictSolved = false;
		byte colFlags = collisionFlags(entityID, targetID);
		
		// loop it until not colliding anymore:
		while ((colFlags != 0) && (!bConflictSolved))
		{
			// pushed from above:
			if (((colFlags & 8) == 8) && ((colFlags & 4) != 4) && (Var.entityState[targetID] != 2) && (Var.entityY[targetID] > minYBoundary))
			{
				// Only the target's bottom edge is inside, so it is lifted; a target in state 2 is
				// not lifted.
				Var.entityY[targetID] -= 1;
				
				if (Var.entityState[targetID] == 3)
				{
					canMove(targetID, (byte) 8);
				}
			}
			// pushed from below:
			else if (((colFlags & 4) == 4) && ((colFlags & 8) != 8) && (Var.entityState[targetID] == 2) && (Var.entityY[targetID] < maxYBoundary) && (canMove(targetID, (byte) 8)))
			{
				// A target in state 2 whose top edge is inside is pushed down, but only while
				// canMove allows a downward step past walls and drops.
				Var.entityY[targetID] += 1;
				colFlags = collisionFlags(entityID, targetID);
			}
			// pushed from the sides:
			else if (((colFlags & 1) == 1) && ((colFlags & 2) != 2) && (Var.entityX[targetID] < maxXBoundary))
			{
				// The target's left edge is inside, so it moves right; the next branch is the
				// mirror case.
				Var.entityX[targetID] += 1;
			}
			else if (((colFlags & 2) == 2) && ((colFlags & 1) != 1) && (Var.entityX[targetID] > minXBoundary))
			{
				Var.entityX[targetID] -= 1;
			}
			else
			{
				// Reached when no branch applies, for example when the target spans both edges of
				// an axis or sits at a limit; this ends the loop even though the boxes may still
				// overlap.
				bConflictSolved = true;
			}
			
			// refresh flags:
			colFlags = collisionFlags(entityID, targetID);
		}
		
		return;
	}
	
	/**
	 * Loads sounds, the font, saved settings and game data, then creates the per-slot Paint
	 * objects and derives sprite sizes from the play area. The Paints must exist before resetGame
	 * colours them, and areaHeight and wallWidth must already be set, because the sizes are
	 * computed from them. It leaves gameState 1, so run() does not advance the world until a round
	 * sets it to 0.
	 */
	public static void loadAssets()
	{
		// SoundPool.load returns a sample ID that playSound later passes to play; the last
		// argument is the priority, 1 for every sample.
		Var.tickSound = Var.soundPool.load(Var.context, R.raw.tick, 1);
		Var.goSound = Var.soundPool.load(Var.context, R.raw.go, 1);
		Var.startSound = Var.soundPool.load(Var.context, R.raw.start, 1);
		Var.hitSound = Var.soundPool.load(Var.context, R.raw.hit, 1);
		Var.passSound = Var.soundPool.load(Var.context, R.raw.pass, 1);
		Var.pickupSound = Var.soundPool.load(Var.context, R.raw.pickup, 1);
		Var.dropSound = Var.soundPool.load(Var.context, R.raw.drop, 1);
		
		Var.typeface = Typeface.createFromAsset(Var.context.getAssets(), "fonts/Montserrat-Regular.ttf");
		Var.textPaint.setTypeface(Var.typeface);
				
		// If loadSettings reports failure, saveSettings is called with the values then held in
		// Var; game data follows the same pattern below.
		if(!Support.loadSettings())
		{
			Support.saveSettings();
		}
		
		if(!Support.loadGameData())
		{
			Support.saveGameData(true);
		}
		
		SC.syncProgress(true);
		
		// togglebutton reflects the audio variable as a result of the loadSettings() call:
		if(Var.soundEnabled)
		{
			Var.soundCheckBox.setChecked(true);
		}
		else
		{
			Var.soundCheckBox.setChecked(false);
		}
		
		// Creates one Paint for each of the 47 slots, walking 46 down to 0; slot 0 is included
		// because the decrement comes before the assignment. The overlay paint uses the same loop
		// shape with index 0 only.
		short slot = 47;
		while (slot > 0)
		{
			slot--;
			Var.entityPaint[slot] = new Paint();
			Var.entityPaint[slot].setDither(false);
		}
		
		short index = 1;
		while (index > 0)
		{
			index--;
			Var.overlayPaint[index] = new Paint();
			Var.overlayPaint[index].setDither(false);
		}
		
		// calculate sizes from the play area:
		Var.spawnOffset = (short) ((float) Var.areaHeight / 2.5F);
		// For an areaHeight of 800, spawnOffset is 320 and spriteBaseSize 88, as 88.9 is truncated
		// by the short cast; a wallWidth of 55 gives a paneWidth of 10.
		Var.spriteBaseSize = (short) ((float) Var.areaHeight / 9F);
		Var.paneWidth = (short) ((float) Var.wallWidth / 5.5F);
		
		Support.loadSpriteBitmaps();
		
		Var.startTime = SystemClock.elapsedRealtime();
		Var.actionDelay = 0;
		Var.paused = false;
		Var.frameWaiting = false;
		// gameState 1 keeps run() from ticking the countdown or updating the world.
		Var.gameState = 1;
		Var.lastGameState = Var.gameState;
		Var.speedMeter = 125;
		Var.entityEnergy[5] = 125;
		
		return;
	}
	
	/**
	 * touchState 1 never hits; the test is strict, so a touch on the border is outside.
	 */
	public static boolean containsPoint(short entityID)
	{
		if (Var.touchState == 1)
		{
			return (false);
		}
		
		if ((Var.touchX > Var.entityX[entityID]) && (Var.touchX < Var.entityX[entityID] + Var.entityWidth[entityID]) && (Var.touchY > Var.entityY[entityID]) && (Var.touchY < Var.entityY[entityID] + Var.entityHeight[entityID]))
		{
			return (true);
		}
		else
		{
			return (false);
		}
	}
	
	/**
	 * Starts a round; the menu may open again once it ends.
	 */
	public static void startGame()
	{
		// resetGame runs first and sets gameState 0, so the game thread starts the countdown on
		// its next pass.
		resetGame();
		Var.menuShown = 0;
	}
	
	/**
	 * Prepares a fresh round: clears every slot, places the player in slot 5 and the two side
	 * walls in slots 7 and 8, and sets gameState 0 with a countdown of 4. Slots 0 to 4, 6 and 9 to
	 * 11 stay empty, and 12 to 46 are left for spawned entities. It needs the paints made by
	 * loadAssets and the sprites read by measureSprite.
	 */
	public static void resetGame()
	{
		Var.progressLevel = 0;
		Var.currentScore = 0;
		Var.pointsSinceDodge = 0;
		Var.paused = false;
		Var.gameState = 0;
		Var.lastGameState = Var.gameState;
		// run() decrements this once a second from 4: the values 3, 2 and 1 each play a tick, 0
		// plays the go and start sounds, and at -1 frames switch to 40 ms and updateWorld starts.
		Var.countdown = 4;
		Var.speedMeter = 125;
		Var.startTime = SystemClock.elapsedRealtime();
		
		// Every slot becomes free (type 999) with opaque black paint, and pending sounds, frames,
		// directions and timers are cleared; positions, sizes and states keep their old values
		// until a slot is filled again.
		for (short slot = 0; slot < 47; slot++)
		{
			Var.entityPaint[slot].setARGB(255, 0, 0, 0);
			Var.entityType[slot] = 999;
			Var.entitySound[slot] = 0;
			Var.entityFrame[slot] = 0;
			Var.entityDirection[slot] = 0;
			Var.entityTimer[slot] = 0;
		}
		
		// player:
		Var.entityType[5] = 5;
		Var.entityFrame[5] = 0;
		Var.entityDirection[5] = 2;
		// Direction 2 selects frame 8 in measureSprite; the size must be known before the position
		// below, which is computed from it.
		measureSprite((short) 5);
		
		Var.entityState[5] = 0;
		// The cap on scroll speed is this value times speedFactor; an areaHeight of 900 gives 10.
		Var.entitySpeed[5] = (float) Var.areaHeight / 90;
		
		Var.entityX[5] = (short) (Var.areaLeft + Var.areaWidth / 2 - Var.entityWidth[5] / 2);
		// Centred horizontally, with the bottom a quarter of a sprite height above the area's
		// bottom: areaTop 0, areaHeight 800 and a height of 80 give y 700 and a bottom at 780.
		Var.entityY[5] = (short) ((float)(Var.areaTop + Var.areaHeight) - (float)Var.entityHeight[5] * 1.25F);
		Var.entityTimer[5] = 125;
		Var.entityEnergy[5] = 125;
		
		Var.scrollIndex = 0;
		Var.scrollPosition[Var.scrollIndex] = Var.areaHeight;
		Var.scrollSpeed[Var.scrollIndex] = 0;
		
		// left wall:
		Var.entityPaint[7].setARGB(0, 255, 255, 255);
		// Alpha 0 hides the walls while their types still make them count as walls in
		// isTargetType; each is wallWidth wide and spans the full area height.
		Var.entityType[7] = 7;
		Var.entityWidth[7] = (short) Var.wallWidth;
		Var.entityHeight[7] = (short) Var.areaHeight;
		Var.entityX[7] = (short) Var.areaLeft;
		Var.entityY[7] = (short) Var.areaTop;
		
		// right wall:
		Var.entityPaint[8].setARGB(0, 255, 255, 255);
		Var.entityType[8] = 8;
		Var.entityWidth[8] = (short) Var.wallWidth;
		Var.entityHeight[8] = (short) Var.areaHeight;
		Var.entityX[8] = (short) (Var.areaLeft + Var.areaWidth - Var.wallWidth);
		Var.entityY[8] = (short) Var.areaTop;
		
		// slots 9 and 10 stay empty:
		Var.entityPaint[9].setARGB(0, 255, 255, 255);
		Var.entityType[9] = 999;
		Var.entityPaint[10].setARGB(0, 255, 255, 255);
		Var.entityType[10] = 999;
		
		return;
	}
	
	/**
	 * Plays a sound by code: 1 to 9 are one-shot SoundPool samples, and 100 to 103 start, set the
	 * volume of, stop, and pause or resume the looping engine MediaPlayer; 0 and unknown codes do
	 * nothing. Every code, the engine controls included, is ignored while soundEnabled is false.
	 */
	public static void playSound(short soundID)
	{
		if (Var.soundEnabled)
		{
			float fVolume = 1.0F;
			
			switch (soundID)
			{
				case 1:
				{
					// SoundPool.play takes left and right volume, priority, loop count (0 plays
					// once) and rate; a rate of 0.75 plays the pickup slower and lower.
					Var.soundPool.play(Var.tickSound, fVolume, fVolume, 1, 0, 1.0F);
					break;
				}
				case 2:
				{
					Var.soundPool.play(Var.goSound, fVolume, fVolume, 1, 0, 1.0F);
					break;
				}
				case 3:
				{
					Var.soundPool.play(Var.pickupSound, fVolume, fVolume, 1, 0, 0.75F);
					break;
				}
				case 4:
				{
					Var.soundPool.play(Var.startSound, fVolume, fVolume, 1, 0, 1.0F);
					break;
				}
				case 5:
				{
					Var.soundPool.play(Var.hitSound, fVolume, fVolume, 1, 0, 1.0F);
					break;
				}
				case 6:
				{
					Var.soundPool.play(Var.passSound, fVolume, fVolume, 1, 0, 1.0F);
					break;
				}
				case 7:
				{
					// the same sound, quieter and faster:
					Var.soundPool.play(Var.passSound, fVolume / 2, fVolume / 2, 1, 0, 2.0F);
					break;
				}
				case 8:
				{
					// the hit sound, quieter and faster:
					Var.soundPool.play(Var.hitSound, fVolume / 2.5F, fVolume / 2.5F, 1, 0, 2.0F);
					break;
				}
				case 9:
				{
					Var.soundPool.play(Var.dropSound, fVolume, fVolume, 1, 0, 1.0F);
					break;
				}
				case 100:
				{
					// start the looping engine sound, muted:
					if (Var.enginePlayer == null)
					{
						// Created at zero volume and left running; code 101 turns it up as speed
						// rises and 102 releases it.
						Var.enginePlayer = MediaPlayer.create(Var.context, R.raw.engine);
						Var.enginePlayer.setLooping(true);
						Var.enginePlayer.setVolume(0, 0);
						Var.enginePlayer.start();
					}
					
					break;
				}
				case 101:
				{
					// the engine volume follows the speed:
					if (Var.enginePlayer != null)
					{
						// speedMeter 125 gives volume 0, 50 gives (75 * 100 / 125) / 100 = 0.6,
						// and 0 gives full volume 1.
						float v = (float) ((125 - Var.speedMeter) * 100 / 125) / 100;
						Var.enginePlayer.setVolume(v, v);
					}
					
					break;
				}
				case 102:
				{
					if (Var.enginePlayer != null)
					{
						Var.enginePlayer.stop();
						Var.enginePlayer.release();
						Var.enginePlayer = null;
					}
					
					break;
				}
				case 103:
				{
					// pause or resume the engine sound:
					if (Var.enginePlayer != null)
					{
						// Code 103 toggles rather than setting a state, so two calls restore the
						// original playing state.
						if (Var.enginePlayer.isPlaying())
						{
							Var.enginePlayer.pause();
						}
						else
						{
							Var.enginePlayer.start();
						}
					}
					
					break;
				}
				default:
				{
					break;
				}
			}
		}
		
		return;
	}
	
	/**
	 * Each sprite type has four frames per direction stored in a row, so direction 3 with frame 1
	 * reads bitmap 13. updateWorld calls this every frame, so an entity's box follows the bitmap
	 * of its current frame.
	 */
	public static boolean measureSprite(short entityID)
	{
		if (Var.entityType[entityID] == 999)
		{
			return (false);
		}
		
		// four frames per direction:
		byte frame = (byte) (Var.entityFrame[entityID] + Var.entityDirection[entityID] * 4);
		Var.entityWidth[entityID] = (short) Var.sprites[Var.entityType[entityID]][frame].getWidth();
		Var.entityHeight[entityID] = (short) Var.sprites[Var.entityType[entityID]][frame].getHeight();
		
		return (true);
	}
	
	/**
	 * Returns the first free slot from 12 upward when fromUp is true, or from 46 downward
	 * otherwise, and 999 when slots 12 to 46 are all occupied; slots below 12 are never returned.
	 */
	public short findFreeSlot(boolean fromUp)
	{
		for (short slot = (short)(fromUp ? 12 : 46); ((slot < 47) && (fromUp) || ((slot >= 12) && (!fromUp))); slot = (short)(fromUp ? slot + 1 : slot - 1))
		{
			if (Var.entityType[slot] == 999)
			{
				return (slot);
			}
		}
		
		return (999);
	}
	
	/**
	 * Called each frame by updateWorld while running; does nothing unless gameState and
	 * scrollIndex are 0. It adds score, accelerates the scroll toward the player's top speed while
	 * energy lasts, decelerates and ends the round once energy is gone, and scrolls the
	 * background, charging energy per wrap.
	 */
	public void updatePlayerCharge()
	{
		if ((Var.gameState == 0) && (Var.running) && (Var.scrollIndex == 0))
		{
			// At one call per 40 ms frame this is 2.5 points a second.
			Var.currentScore += 0.1F;
			Var.pointsSinceDodge += 0.1F;
			
			if (Var.entityEnergy[5] > 0)
			{
				if (Var.scrollSpeed[Var.scrollIndex] < Var.entitySpeed[5] * Var.speedFactor)
				{
					// start the engine sound:
					playSound((short) 100);
					
					// Each frame adds one 125th of the top speed, so reaching it from rest takes
					// 125 frames, about 5 seconds; the clamp below stops the last step from
					// passing it.
					Var.scrollSpeed[Var.scrollIndex] += Var.entitySpeed[5] * Var.speedFactor / 125.0F;
					
					if (Var.scrollSpeed[Var.scrollIndex] > Var.entitySpeed[5] * Var.speedFactor)
					{
						Var.scrollSpeed[Var.scrollIndex] = Var.entitySpeed[5] * Var.speedFactor;
					}
					
					// speedMeter counts the steps still missing to top speed, 125 at rest and 0 at
					// top speed; a top speed of 10 and a scroll speed of 4 give 6 / 0.08 = 75.
					Var.speedMeter = (int) ((Var.entitySpeed[5] * Var.speedFactor - Var.scrollSpeed[Var.scrollIndex]) / (Var.entitySpeed[5] * Var.speedFactor / 125.0F));
					
					// change the engine volume according to the speed:
					playSound((short) 101);
				}
			}
			else if (Var.entityEnergy[5] <= 0)
			{
				Var.entityEnergy[5] = 0;
				// With no energy the car loses one step per frame, so from top speed it stops
				// after about 125 frames, and endRound(false) then ends the round without
				// scattering bags.
				Var.scrollSpeed[Var.scrollIndex] -= Var.entitySpeed[5] * Var.speedFactor / 125.0F;
				
				// out of energy: the round ends once the car has stopped
				if (Var.scrollSpeed[Var.scrollIndex] <= 0)
				{
					endRound(false);
				}
				
				Var.speedMeter = (int) ((Var.entitySpeed[5] * Var.speedFactor - Var.scrollSpeed[Var.scrollIndex]) / (Var.entitySpeed[5] * Var.speedFactor / 125.0F));
					
				// change the engine volume according to the speed:
				playSound((short) 101);
			}
			
			// The scroll moves by the truncated speed, so speeds under 1 leave the background
			// still. Each wrap past 0 restarts near areaHeight and costs 2 energy: at areaHeight
			// 800 and speed 10 a wrap comes about every 80 frames, and energy 125 reaches 0 or
			// below on the 63rd wrap.
			Var.scrollPosition[Var.scrollIndex] = (int) (Var.scrollPosition[Var.scrollIndex] - (short) Var.scrollSpeed[Var.scrollIndex]);
			
			if (Var.scrollPosition[Var.scrollIndex] < 0)
			{
				Var.scrollPosition[Var.scrollIndex] = Var.areaHeight - (short) Var.scrollSpeed[Var.scrollIndex];
				Var.entityEnergy[5] -= 2;
			}
		}
	}
	
	/**
	 * Counts an entity's life down by amount; a timer of 0 means it has none or has already
	 * expired, and then nothing happens. At 0 or below, the player's slot ends the round normally
	 * and any other slot is freed. Slots 5 and 6 are frozen once gameState is 6 or more.
	 */
	public void decreaseTimer(short entityID, short amount)
	{
		if (Var.entityTimer[entityID] != 0) // non-zero only for certain entities
		{
			if ((Var.gameState >= 6) && ((entityID == 5) || (entityID == 6)))
			{
				return;
			}
			
			// For the player, starting at 125, each drop hit costs 31, leaving 94, 63, 32 and 1,
			// so the fifth hit ends the round; each type 21 hit costs 12, so the eleventh ends it.
			Var.entityTimer[entityID] -= amount;
			
			// a value above the maximum counts as expired:
			if (Var.entityTimer[entityID] > 125)
			{
				Var.entityTimer[entityID] = 0;
			}
			
			// whenever the timer is at its end (or went over)...
			if (Var.entityTimer[entityID] <= 0)
			{
				Var.entityTimer[entityID] = 0;
				
				// the player ends the round:
				if (entityID == 5)
				{
					// endRound can run in the middle of updateWorld; later slots in the same pass
					// still see running as true.
					endRound(true);
				}
				// other entities just disappear:
				else
				{
					Var.entityType[entityID] = 999;
				}
			}
		}
		
		return;
	}
	
	/**
	 * Moves one non-wall entity for the frame by its type and queues a passing sound when it
	 * crosses the player's vertical span. Returns true only for types 12, 13 and 20; updateWorld
	 * ignores the result.
	 */
	public boolean updateEntity(short entityID)
	{
		if ((Var.entityType[entityID] == 999) || (isTargetType(entityID, (byte) 0)))
		{
			return (false);
		}
		
		if (Var.entityType[entityID] == 5)
		{
			if (Var.entityTimer[entityID] > 0)
			{
				if (Var.entityState[entityID] != 0)
				{
					byte playerState = Var.entityState[entityID];
				}
			}
		}
		
		if (isTargetType(entityID, (byte) 1))
		{
			if (Var.running)
			{
				// Drops fall with the scroll by its truncated speed; while a drop's top is
				// strictly inside the player's vertical span, sound 6 is queued each frame for
				// processSounds.
				Var.entityY[entityID] += (short) Var.scrollSpeed[Var.scrollIndex];
				
				// check if its near the position of the player:
				if ((Var.entityY[entityID] > Var.entityY[5]) && (Var.entityY[entityID] < Var.entityY[5] + Var.entityHeight[5]))
					Var.entitySound[entityID] = 6;
			}
		}
		// type 21:
		else if (Var.entityType[entityID] == 21)
		{
			// Direction 3 makes this type fall with the scroll like a drop; directions 0 to 2 are
			// set when the player knocks it and move it up against the scroll.
			if ((Var.running) && (Var.entityDirection[entityID] == 3))
			{
				Var.entityY[entityID] += (short) Var.scrollSpeed[Var.scrollIndex];
				
				// check if its near the position of the player:
				if ((Var.entityY[entityID] > Var.entityY[5]) && (Var.entityY[entityID] < Var.entityY[5] + Var.entityHeight[5]))
				{
					Var.entitySound[entityID] = 7;
				}
			}
			else
			{
				switch (Var.entityDirection[entityID])
				{
					case 0:
					{
						// north-west:
						Var.entityY[entityID] -= (short) Var.scrollSpeed[Var.scrollIndex] / 3.5F;
						// The cast binds to scrollSpeed only, and the float result is truncated
						// back when stored: a speed of 7 moves it 2 up and 14 left per frame.
						Var.entityX[entityID] -= (short) Var.scrollSpeed[Var.scrollIndex] * 2F;
						
						break;
					}
					case 1:
					{
						// north-east:
						Var.entityY[entityID] -= (short) Var.scrollSpeed[Var.scrollIndex] / 3.5F;
						Var.entityX[entityID] += (short) Var.scrollSpeed[Var.scrollIndex] * 2F;
						
						break;
					}
					case 2:
					{
						// north:
						Var.entityY[entityID] -= (short) Var.scrollSpeed[Var.scrollIndex] * 2F;
						
						break;
					}
				}
			}
		}
		// type 20:
		else if (Var.entityType[entityID] == 20)
		{
			if (Var.running)
			{
				// Unlike the other types this adds the float speed, and the sum is truncated
				// toward zero when stored back into entityY.
				Var.entityY[entityID] += Var.scrollSpeed[Var.scrollIndex];
				
				// check if its near the position of the player:
				if ((Var.entityY[entityID] > Var.entityY[5]) && (Var.entityY[entityID] < Var.entityY[5] + Var.entityHeight[5]))
				{
					Var.entitySound[entityID] = 6;
					return (true);
				}
			}
			
			return (true);
		}
		// bags (types 12 and 13):
		else if ((Var.entityType[entityID] == 12) || (Var.entityType[entityID] == 13))
		{
			if (Var.running)
			{
				Var.entityY[entityID] += (short) Var.scrollSpeed[Var.scrollIndex];
			}
			
			// Bags start with a timer of 125, so the first call leaves 1 and the second takes it
			// below 0 and frees the slot: a bag lives for two updates.
			decreaseTimer(entityID, (short) 124);
			
			return (true);
		}
		
		return (false);
	}
	
	/**
	 * Places a new entity of type entityID on an edge of launcherID chosen by spawnFlags, using
	 * the same edge bits as collisionFlags. Fails when spawnFlags is 0, when no slot in 12 to 46
	 * is free, or when four or more bags are already out, whatever type is being spawned.
	 */
	public boolean spawnEntity(short launcherID, short entityID, byte spawnFlags, short soundID)
	{
		if (spawnFlags == 0)
		{
			return (false);
		}
		
		short slot;
		short freeSlot = (short) 999;
		short playerBags = (short) 0;
		
		// find the last free slot and count the bags already out:
		for (slot = (short) 12; slot < 47; slot++)
		{
			// Bags are counted, and every free slot overwrites freeSlot, so the highest free slot
			// is used, the opposite end from spawnEnemies.
			if ((!(Var.entityType[slot] == 12)) && (!(Var.entityType[slot] == 13)))
			{
				if (Var.entityType[slot] == 999)
				{
					freeSlot = slot;
				}
			}
			else
			{
				playerBags++;
			}
		}
		
		// cancel the operation if (theres no free slot) or (there are too many bags):
		if ((playerBags < 4) && (freeSlot != 999))
		{
			// The sound is queued on the new slot and played by processSounds later in the same
			// pass of run(); alpha 192 draws it slightly see-through.
			Var.entitySound[freeSlot] = soundID;
			Var.entityPaint[freeSlot].setARGB(192, 255, 255, 255);
			
			Var.entityType[freeSlot] = entityID;
			Var.entityFrame[freeSlot] = 0;
			Var.entityDirection[freeSlot] = 3;
			measureSprite(freeSlot);
			Var.entityTimer[freeSlot] = 125;
			Var.entitySpeed[freeSlot] = Var.scrollSpeed[Var.scrollIndex];
			
			Var.entityState[freeSlot] = 3;
			
			Var.entityX[freeSlot] = 0;
			Var.entityY[freeSlot] = 0;
			
			// centre it on the launcher:
			short launcherHalfWidth = (short) (Var.entityWidth[launcherID] / 2);
			short launcherHalfHeight = (short) (Var.entityHeight[launcherID] / 2);
			short bombHalfWidth = (short) (Var.entityWidth[freeSlot] / 2);
			short bombHalfHeight = (short) (Var.entityHeight[freeSlot] / 2);
			
			// Centres the new box on the launcher: a launcher at x 100 with width 40 and a 20-wide
			// bag gives 100 + 20 - 10 = 110.
			Var.entityX[freeSlot] = (short) (launcherHalfWidth + Var.entityX[launcherID] - bombHalfWidth);
			Var.entityY[freeSlot] = (short) (launcherHalfHeight + Var.entityY[launcherID] - bombHalfHeight);
			
			// move it to the launcher's edge given by the flags:
			if (((spawnFlags & 1) == 1) && ((spawnFlags & 2) != 2))
			{
				// Bit 1 alone centres it on the launcher's left edge, x 90 in that example; bit 2
				// alone uses the right edge, 130, and with both or neither x stays centred. Bits 4
				// and 8 work the same way on the top and bottom edges.
				Var.entityX[freeSlot] = (short) (Var.entityX[launcherID] - bombHalfWidth);
			}
			else if (((spawnFlags & 2) == 2) && ((spawnFlags & 1) != 1))
			{
				Var.entityX[freeSlot] = (short) (Var.entityX[launcherID] + Var.entityWidth[launcherID] - bombHalfWidth);
			}
			
			if (((spawnFlags & 4) == 4) && ((spawnFlags & 8) != 8))
			{
				Var.entityY[freeSlot] = (short) (Var.entityY[launcherID] - bombHalfHeight);
			}
			else if (((spawnFlags & 8) == 8) && ((spawnFlags & 4) != 4))
			{
				Var.entityY[freeSlot] = (short) (Var.entityY[launcherID] + Var.entityHeight[launcherID] - bombHalfHeight);
			}
			
			return (true);
		}
		
		return (false);
	}
	
	/**
	 * Spawns at most one entity per frame into the lowest free slot from 12, and only while
	 * running with gameState 0. It first counts drops and types 20 and 21 and finds the highest of
	 * them, then spawns only when fewer than six drops exist and that highest one has fallen far
	 * enough. The new slot starts as a drop in a random lane and may be turned into type 20 or 21.
	 */
	public void spawnEnemies()
	{
		// we start looking from back to front:
		short freeSlot = findFreeSlot(true);
		short topmostSlot = 999;
		short slot;
		short aimedEnemies = 0;
		short slowEnemies = 0;
		short bombs = 0;
		
		// freeze the spawner:
		if (freeSlot == 999)
		{
			return;
		}
		
		// Bags are skipped, so they neither count nor hold back spawning; types 14 to 21 compete
		// for topmostSlot, the one with the smallest y.
		for (slot = (short) 12; slot < 47; slot++)
		{
			switch (Var.entityType[slot])
			{
				// player bags:
				case 12:
				case 13:
				{
					break;
				}
				// regular drops:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				{
					bombs++;
					
					if (topmostSlot == 999)
					{
						topmostSlot = slot;
					}
					else if (Var.entityY[slot] < Var.entityY[topmostSlot])
					{
						topmostSlot = slot;
					}
					
					break;
				}
				// slow enemies:
				case 20:
				{
					slowEnemies++;
					
					if (topmostSlot == 999)
					{
						topmostSlot = slot;
					}
					else if (Var.entityY[slot] < Var.entityY[topmostSlot])
					{
						topmostSlot = slot;
					}
					break;
				}
				// aimed enemies:
				case 21:
				{
					aimedEnemies++;
					
					if (topmostSlot == 999)
					{
						topmostSlot = slot;
					}
					else if (Var.entityY[slot] < Var.entityY[topmostSlot])
					{
						topmostSlot = slot;
					}
					break;
				}
				default:
				{
					break;
				}
			}
		}
		
		if ((!Var.running) || (Var.gameState != 0))
		{
			// do not spawn anything while the game isn't running:
			
			return;
		}
		
		// only spawn once the highest enemy has moved far enough from the spawn line:
		short distanceThreshold = (short) ((float) Var.areaHeight / 0.75F);
		short topmostDistance = 0;
		
		// topmostDistance is how far the topmost entity is below the spawn line areaTop -
		// spawnOffset. With areaHeight 800 the threshold is 1066 and spawnOffset is 320, so with
		// areaTop 0 the next spawn waits until that entity passes y 746.
		if (topmostSlot != 999)
		{
			topmostDistance = (short) ((Var.areaTop - Var.spawnOffset) - Var.entityY[topmostSlot]);
			topmostDistance = (short) -topmostDistance;
		}
		
		// With no drop or enemy out, spawning is immediate; the cap of six counts drops only, not
		// types 20 and 21.
		if ((bombs < 6) && ((topmostSlot == 999) || (topmostDistance > distanceThreshold)))
		{
			Var.entityY[freeSlot] = (short) Var.areaTop;
			// regular spawn:
			Var.entityY[freeSlot] -= Var.spawnOffset;
			
			Var.entityPaint[freeSlot].setARGB(255, 255, 255, 255);
			
			Var.entityType[freeSlot] = 14;
			Var.entityFrame[freeSlot] = 0;
			Var.entityDirection[freeSlot] = 3;
			measureSprite(freeSlot);
			Var.entitySpeed[freeSlot] = Var.scrollSpeed[Var.scrollIndex];
			
			Var.entityState[freeSlot] = 3;
			
			Var.entityTimer[freeSlot] = 125;
			
			int randPosition = Var.random.nextInt(3);
			// Half the width of one of three lanes between the walls: with areaLeft 0, areaWidth
			// 480 and wallWidth 60, (480 - 120) / 3 / 2 = 60, so the left lane centre is 0 + 60 +
			// 60 = 120 and the right one 480 - 60 - 60 = 360.
			int halfLaneWidth = (int) ((float) (Var.areaWidth - Var.areaLeft - (float) Var.wallWidth * 2.0F) / 3 / 2);
			
			switch (randPosition)
			{
				// left:
				case 0:
				{
					Var.entityX[freeSlot] = (short) (Var.areaLeft + Var.wallWidth + halfLaneWidth - Var.entityWidth[freeSlot] / 2);
					
					break;
				}
				// middle:
				case 1:
				{
					Var.entityX[freeSlot] = (short) (Var.areaCenterX - Var.entityWidth[freeSlot] / 2);
					
					break;
				}
				// right:
				case 2:
				{
					Var.entityX[freeSlot] = (short) (Var.areaLeft + Var.areaWidth - Var.wallWidth - halfLaneWidth - Var.entityWidth[freeSlot] / 2);
					
					break;
				}
			}
			
			// only one active slow enemy is allowed, and only while the energy is low:
			if ((slowEnemies < 1) && (Var.entityEnergy[5] < 20))
			{
				// Replaces the drop with type 20 when none is out and the player's energy is under
				// 20; the sprite is measured again and the lane x recomputed with the new width.
				Var.entityType[freeSlot] = 20;
				Var.entityFrame[freeSlot] = 0;
				Var.entityDirection[freeSlot] = 3;
				measureSprite(freeSlot);
				Var.entitySpeed[freeSlot] = Var.scrollSpeed[Var.scrollIndex];
				
				Var.entityState[freeSlot] = 3;
				
				Var.entityTimer[freeSlot] = 125;
				
				switch (randPosition)
				{
					// left:
					case 0:
					{
						Var.entityX[freeSlot] = (short) (Var.areaLeft + Var.wallWidth + halfLaneWidth - Var.entityWidth[freeSlot] / 2);
						
						break;
					}
					// middle:
					case 1:
					{
						Var.entityX[freeSlot] = (short) (Var.areaCenterX - Var.entityWidth[freeSlot] / 2);
						
						break;
					}
					// right:
					case 2:
					{
						Var.entityX[freeSlot] = (short) (Var.areaLeft + Var.areaWidth - Var.wallWidth - halfLaneWidth - Var.entityWidth[freeSlot] / 2);
						
						break;
					}
				}
			}
			else if ((aimedEnemies < 1) && (Var.currentScore > 150) && (Var.random.nextInt(8) == 7))
			{
				// one active aimed enemy at most, and only after enough points:
				Var.entityType[freeSlot] = 21;
				Var.entityFrame[freeSlot] = 0;
				Var.entityDirection[freeSlot] = 3;
				measureSprite(freeSlot);
				Var.entitySpeed[freeSlot] = Var.scrollSpeed[Var.scrollIndex];
				
				Var.entityState[freeSlot] = 3;
				
				Var.entityTimer[freeSlot] = 125;
				
				switch (randPosition)
				{
					// left:
					case 0:
					{
						Var.entityX[freeSlot] = (short) (Var.areaLeft + Var.wallWidth + halfLaneWidth - Var.entityWidth[freeSlot] / 2);
						
						break;
					}
					// middle:
					case 1:
					{
						Var.entityX[freeSlot] = (short) (Var.areaCenterX - Var.entityWidth[freeSlot] / 2);
						
						break;
					}
					// right:
					case 2:
					{
						Var.entityX[freeSlot] = (short) (Var.areaLeft + Var.areaWidth - Var.wallWidth - halfLaneWidth - Var.entityWidth[freeSlot] / 2);
						
						break;
					}
				}
			}
		}
		
		return;
	}
	
	/**
	 * Stops the round: resets the speed meter, scatters three bags when the player's timer ran
	 * out, stops the scroll and the engine sound, and sets gameState 1 so run() stops calling
	 * updateWorld. Called with false when energy ran out and the car stopped.
	 */
	public void endRound(boolean normalEnding)
	{
		Var.speedMeter = 125;
		
		if (normalEnding)
		{
			// scatter three bags around the player:
			for (short count = 3; count > 0; --count)
			{
				// nextInt(3) + 4 gives flags 4, 5 or 6: the player's top edge centred, its
				// top-left corner or its top-right corner. spawnEntity's limit of four bags still
				// applies, so fewer than three may appear.
				spawnEntity((short) (5), (short) (12), (byte) (Var.random.nextInt(3) + 4), (short) 5);
			}
		}
		
		Var.scrollSpeed[Var.scrollIndex] = 0;
		
		playSound((short) 102);
		
		Var.gameState = 1;
		SC.syncProgress(false);
	}
	
	/**
	 * Handles one slot's collision with the player and its leaving the area. Empty slots and bags
	 * return false at once, and types 5 and 6 skip the collision part. When another entity
	 * overlaps a player whose timer is not 0, walls push the player back, drops and type 21 cost
	 * time and speed and are pushed off, and type 20 refills energy. Then the entity is clamped to
	 * or removed at the area's borders, and true is returned.
	 */
	public boolean updateEntityPhysics(short entityID)
	{
		if (Var.entityType[entityID] == 999)
		{
			return (false);
		}
		else if ((Var.entityType[entityID] == 12) || (Var.entityType[entityID] == 13))
		{
			return (false);
		}
		
		if ((Var.entityType[entityID] != 5) && (Var.entityType[entityID] != 6))
		{
			byte shieldFlags;
			
			// The bits tell which edges of the player's box lie inside this entity; bit 1, the
			// player's left edge inside it, means the entity is on the player's left.
			shieldFlags = collisionFlags(entityID, (short) 5);
			
			if ((shieldFlags != 0) && (Var.entityType[5] == 5) && (Var.entityTimer[5] != 0))
			{
				isTargetType(entityID, (byte) 2);
				
				// walls push the player back:
				if (isTargetType(entityID, (byte) 0))
				{
					// For a wall the player is the target, so separateEntities moves the player,
					// not the wall, one pixel at a time.
					separateEntities(entityID, (short) 5);
				}
				// drops hitting the player:
				else if (isTargetType(entityID, (byte) 1))
				{
					// The bag appears on the player's edge that lies inside the drop, then the
					// drop is pushed off the player and the hit costs 31 timer units.
					spawnEntity((short) (5), (short) (12), shieldFlags, (short) 5);
					separateEntities((short) 5, entityID);
					
					// damage:
					decreaseTimer((short) 5, (short) (31));
					// Takes 12 acceleration steps off the scroll speed, 0.96 with a top speed of
					// 10.
					Var.scrollSpeed[Var.scrollIndex] -= Var.entitySpeed[5] * Var.speedFactor / 125.0F * 12;
					// change the engine volume according to the speed:
					playSound((short) 101);
				}
				else if (Var.entityType[entityID] == 21)
				{
					spawnEntity((short) (5), (short) (12), shieldFlags, (short) 8);
					separateEntities((short) 5, entityID);
					
					// Only a falling enemy is deflected: bit 1 sends it north-west and bit 2
					// north-east. Bit 4 chooses at random between straight north and a direction
					// from the player's centre against areaCenterX: left of it gives north-west,
					// right north-east, exactly on it north.
					if ((Var.entityDirection[entityID] == 3))
					{
						if ((shieldFlags & 1) == 1)
						{
							Var.entityDirection[entityID] = 0;
						}
						else if ((shieldFlags & 2) == 2)
						{
							Var.entityDirection[entityID] = 1;
						}
						else if ((shieldFlags & 4) == 4)
						{
							// pick a direction from the player's position:
							if (Var.random.nextBoolean())
							{
								if ((Var.entityX[5] + Var.entityWidth[5] / 2) < Var.areaCenterX)
								{
									Var.entityDirection[entityID] = 0;
								}
								else if ((Var.entityX[5] + Var.entityWidth[5] / 2) > Var.areaCenterX)
								{
									Var.entityDirection[entityID] = 1;
								}
								else
								{
									Var.entityDirection[entityID] = 2;
								}
							}
							else
							{
								Var.entityDirection[entityID] = 2;
							}
						}
						else
						{
							Var.entityDirection[entityID] = 3;
						}
					}
					
					// damage:
					decreaseTimer((short) 5, (short) (12));
					Var.scrollSpeed[Var.scrollIndex] -= Var.entitySpeed[5] * Var.speedFactor / 125.0F * 5;
					// change the engine volume according to the speed:
					playSound((short) 101);
				}
				
				// type 20 refills the player's energy:
				if ((Var.entityType[entityID] == 20) && (Var.entityTimer[entityID] != 0))
				{
					// A type 20 is consumed once: 62 energy is added, and spending its whole timer
					// makes decreaseTimer free the slot, while the timer check in the condition
					// stops a second pickup. The pickup sound is queued on the player's slot.
					Var.entityEnergy[5] += 62;
					decreaseTimer(entityID, Var.entityTimer[entityID]);
					Var.entitySound[5] = 3;
					Var.progressLevel += 1;
					SC.syncProgress(false);
				}
			}
			
			if ((shieldFlags != 0) && (Var.entityType[5] == 5) && (Var.entityTimer[5] == 0))
			{
			}
		}
		
		// keep inside the borders
		
		short minXBoundary = (short) (Var.areaLeft - Var.entityHeight[entityID]);
		short maxXBoundary = (short) (Var.areaLeft + Var.areaWidth);
		
		// Sideways exit: an entity moving in any direction but 3 expires through its timer, while
		// falling entities and the player are clamped to the limit.
		if (Var.entityX[entityID] < minXBoundary)
		{
			if ((Var.entityDirection[entityID] != 3) && (Var.entityType[entityID] != 5))
			{
				decreaseTimer(entityID, Var.entityTimer[entityID]);
			}
			else
			{
				Var.entityX[entityID] = minXBoundary;
			}
		}
		else if (Var.entityX[entityID] > maxXBoundary)
		{
			if ((Var.entityDirection[entityID] != 3) && (Var.entityType[entityID] != 5))
			{
				decreaseTimer(entityID, Var.entityTimer[entityID]);
			}
			else
			{
				Var.entityX[entityID] = maxXBoundary;
			}
		}
		
		short minYBoundary = (short) (Var.areaTop - Var.entityHeight[entityID]);
		short maxYBoundary = (short) (Var.areaTop + Var.areaHeight);
		
		// Below the area's bottom, a type 14 drop scores and expires, type 20 is freed directly,
		// and any other type expires through its timer if it has one.
		if (Var.entityY[entityID] > maxYBoundary)
		{
			// a dodged drop gives points:
			if (Var.entityType[entityID] == 14)
			{
				// Tops the points earned since the previous dodge up to 16: if 4.0 points accrued
				// over 40 frames, this adds 12. Drop types 15 to 19 expire without points.
				Var.currentScore += 16 - Var.pointsSinceDodge;
				Var.pointsSinceDodge = 0;
				decreaseTimer(entityID, Var.entityTimer[entityID]);
			}
			else
			{
				if (Var.entityType[entityID] != 20)
				{
					decreaseTimer(entityID, Var.entityTimer[entityID]);
				}
				else
				{
					// A refill passed unused is freed, so that the next one can come.
					Var.entityTimer[entityID] = 0;
					Var.entityType[entityID] = 999;
				}
			}
		}
		else if (Var.entityY[entityID] < minYBoundary)
		{
			// An entity knocked upward past the top comes back: direction 3 makes type 21 fall
			// with the scroll again.
			if ((Var.entityDirection[entityID] != 3) && (Var.entityType[entityID] != 5))
			{
				Var.entityDirection[entityID] = 3;
			}
		}
		
		return (true);
	}
	
	/**
	 * Plays each occupied slot's queued sound, walking 46 down to 0, and clears every queue,
	 * including those of slots freed this frame, so a queued sound plays once or not at all.
	 * Countdown sounds follow.
	 */
	public void processSounds()
	{
		short slot = 47;
		while (slot > 0)
		{
			slot--;
			
			if (Var.entityType[slot] != 999)
			{
				playSound(Var.entitySound[slot]);
			}
			
			Var.entitySound[slot] = 0;
		}
		
		// handle global sounds independently from any particular entity:
		
		if (Var.countdown == 0)
		{
			// At countdown 0 the go and start sounds both play; each positive value plays a tick,
			// and -1, while the round runs, plays nothing.
			playSound((short) 2);
			playSound((short) 4);
		}
		else if (Var.countdown > 0)
		{
			playSound((short) 1);
		}
	}
	
	/**
	 * Returns false for empty slots and walls and whenever gameState is not 0; any other slot
	 * gives true, whatever its type or state.
	 */
	public boolean canAct(short entityID)
	{
		if (Var.entityType[entityID] == 999)
		{
			return (false);
		}
		else if (isTargetType(entityID, (byte) 0))
		{
			return (false);
		}
		
		// nothing acts outside the running state:
		if (Var.gameState != 0)
		{
			return (false);
		}
		
		if (Var.entityType[entityID] == 5)
		{
			if (Var.actionDelay <= 0)
			{
				if (Var.entityState[entityID] != 0)
				{
					switch (Var.entityState[entityID])
					{
						case 1:
						case 2:
						case 3:
						{
							break;
						}
					}
				}
			}
		}
		else
		{
			switch (Var.entityType[entityID])
			{
				case 1:
				{
					break;
				}
				case 2:
				{
					break;
				}
				case 3:
				{
					break;
				}
				default:
				{
					break;
				}
			}
		}
		
		return (true);
	}
	
	/**
	 * Advances the world one frame: spawns first, so a new entity moves in the same frame, then
	 * updates every slot in index order, and finally the player's speed and score.
	 */
	public void updateWorld()
	{
		spawnEnemies();
		
		// the world only moves while the game is running:
		Var.running = false;
		// If endRound runs during the pass, running stays true for the remaining slots, but
		// updatePlayerCharge then sees gameState 1 and does nothing.
		if (Var.gameState == 0)
		{
			Var.running = true;
		}
		
		for (short slot = 0; slot < 47; slot++)
		{
			// active sprites only:
			if (Var.entityType[slot] == 999)
			{
				continue;
			}
			
			// Walls go through physics only, where their overlap with the player pushes the player
			// back; the player in slot 5 is handled before the walls in 7 and 8.
			if (!isTargetType(slot, (byte) 0))
			{
				canAct(slot);
				updateEntity(slot);
				// keep measurements refreshed:
				measureSprite(slot);
			}
			
			// Physics runs after measureSprite, so collisions use the box measured this frame.
			updateEntityPhysics(slot);
		}
		
		if (Var.running)
		{
			updatePlayerCharge();
		}
	}
	 
	/**
	 * Blocks the calling thread until the game thread ends; on the game thread itself, or when
	 * Var.gameThread is null, it returns at once.
	 */
	public void joinGameThread()
	{
		// The game thread itself does not wait: joining itself would never return.
		Thread t = (Thread.currentThread() == Var.gameThread) ? null : Var.gameThread;
		
		while (t != null)
		{
			try
			{
				t.join();
				t = null;
			}
			catch (InterruptedException ie)
			{
				// An interrupt doesn't end the wait; join is called again until the game thread
				// has ended.
				continue;
			}
		}
		
		return;
	}
	
	/**
	 * The game thread's loop, running until Var.quit is set. Each pass waits while frameWaiting is
	 * true; then, when not paused and gameState is 0, it either steps the countdown once a second
	 * or calls updateWorld on a 40 ms frame, plays the queued sounds, and sleeps for what is left
	 * of the frame. Paused or stopped passes still sleep the last frame length, and at the end
	 * joinGameThread returns at once on this thread.
	 */
	@Override
	public void run()
	{
		short t;
		
		t = 1000;
		
		while (Var.quit == false)
		{
			Var.frameStart = SystemClock.elapsedRealtime();

			// handle thread pausing:
			while (Var.frameWaiting == true)
			{
				try
				{
					Thread.sleep(1);
				}
				catch (InterruptedException ie)
				{
					continue;
				}
			}
			
			if (!Var.paused)
			{
				if (Var.gameState == 0)
				{				
					// count down one step per second, then run at 40 ms per frame:
					if (Var.countdown > -1)
					{
						Var.countdown--;
						// The frame length becomes 40 ms in the pass where countdown reaches -1,
						// so the first world update follows 40 ms later rather than a second.
						t = (Var.countdown == -1) ? (short)40 : (short)1000;
					}
					else
					{
						updateWorld();
						t = 40;
					}
					
					// handle sounds:
					processSounds();
				}
			}
			
			// Subtracts the time this pass took: a 12 ms update on a 40 ms frame sleeps 28 ms, and
			// a pass longer than the frame skips sleeping.
			Var.sleepTime = t - (SystemClock.elapsedRealtime() - Var.frameStart);

			if (Var.sleepTime > 0)
			{
				// frameWaiting is set before sleeping, and the wait loop at the top of the next
				// pass holds until it is false again.
				Var.frameWaiting = true;
				try
				{
					Thread.sleep(Var.sleepTime);
				}
				catch (InterruptedException ie)
				{
					// An interrupted sleep restarts the loop, which checks quit before anything
					// else.
					continue;
				}
			}
		}
		
		// end the thread running:
		joinGameThread();
		
		return;
	}
}
