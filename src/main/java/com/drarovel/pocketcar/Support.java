/*
 * Loads AES-encrypted images from raw resources, builds the game's sprite bitmaps from them, and
 * saves and loads the settings and record files. All steps pass data through the single static
 * buffer Var.dataBuffer, so the order of calls matters. Saving fills the buffer with a fixed-width
 * text record, encrypts it in place, then writes it. Loading reads the file into the buffer,
 * decrypts it in place, then parses it. Var.context, Var.resources, Var.filesDir and the cipher
 * key and IV must be set before any of these methods run.
 */
package com.drarovel.pocketcar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Support {
	
	// Loads encrypted bitmap from raw resource to a new bitmap
	public static Bitmap loadEncryptedBitmap(int _resourceId)
	{
		// The whole resource is read into the shared buffer and decrypted in place, so this
		// overwrites whatever Var.dataBuffer held before.
		InputStream is = Var.resources.openRawResource(_resourceId);
		Bitmap bmImg = null;

		try {
			Var.dataBuffer = new byte[is.available()];
			is.read(Var.dataBuffer);
			is.close();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Decrypt Var.dataBuffer
		if (decryptData()) {
			bmImg = BitmapFactory.decodeByteArray(Var.dataBuffer, 0, Var.dataBuffer.length,null);
		}

		return bmImg;
	}
	
	// Return rotated bitmap
	public static Bitmap rotateBitmap(Bitmap _bitmap, float _rotationDegrees)
	{
		Matrix mat = new Matrix();
		// Bitmap.createBitmap sizes the result to the bounding box of the rotated image, so a 15
		// degree turn gives a slightly larger bitmap than the source.
		mat.postRotate(_rotationDegrees);
		return Bitmap.createBitmap(_bitmap, 0, 0, _bitmap.getWidth(), _bitmap.getHeight(), mat, true);
	}
	
	// Return flipped bitmap (vertically if true, else horizontally)
	public static Bitmap flipBitmap(Bitmap _bitmap, boolean _isVertical)
	{
		Matrix mat = new Matrix();
		
		if (_isVertical) {
			// A scale of -1 on Y mirrors top to bottom, and -1 on X in the other branch mirrors
			// left to right; the size stays the same.
			mat.preScale(1f,-1f);
		}
		else {
			mat.preScale(-1f,1f);
		}

		return Bitmap.createBitmap(_bitmap, 0, 0, _bitmap.getWidth(), _bitmap.getHeight(), mat, true);
	}
	
	// Save settings to file
	public static boolean saveSettings()
	{
		// Builds a 32-character record: music flag, sound flag, then 30 zeros. loadSettings
		// accepts only this exact length. For example, music on and sound off gives "10" followed
		// by 30 zeros.
		String s = "";

		// Is music on
		if (Var.musicEnabled) {
			s = "1";
		} else {
			s = "0";
		}

		// Is sound fx on
		if (Var.soundEnabled) {
			s += "1";
		} else {
			s += "0";
		}

		s += "00000000000000";
		s += "0000000000000000";

		Var.dataBuffer = s.getBytes();

		// The short-circuit means the file is written only after encryption succeeds. With 32
		// plaintext bytes, PKCS5 padding adds a full block, so 48 bytes are written.
		if (encryptData() && writeFile("settings.bin")) {
			return true;
		}

		return false;
	}
	
	// Write to file
	public static boolean writeFile(String _filename)
	{
		try {
			// MODE_PRIVATE replaces any existing file. Any exception is reported as false.
			FileOutputStream fos = Var.context.openFileOutput(_filename, Context.MODE_PRIVATE);
			BufferedOutputStream bos = new BufferedOutputStream(fos);

			bos.write(Var.dataBuffer);
			bos.flush();
			bos.close();

			return true;
		} catch (Exception e) {

		}

		return false;
	}
	
	// Read from file
	public static boolean readFile(String _filename, int _maxSize)
	{
		try {
			// The path is built by plain concatenation, so Var.filesDir must end with a separator
			// for the existence check to find the file that openFileInput opens.
			File fi = new File(Var.filesDir + _filename);

			if (fi.exists()) {

				FileInputStream fis = Var.context.openFileInput(_filename);
				BufferedInputStream bis = new BufferedInputStream(fis);
				long length = fi.length();
				// A _maxSize of 0 means no cap. Otherwise the buffer is the smaller of the cap and
				// the file size; a 48-byte file with a cap of 1024 gives a 48-byte buffer.
				int maxsize = (int) (_maxSize != 0 && _maxSize < length ? _maxSize : length);

				Var.dataBuffer = new byte[maxsize];
				bis.read(Var.dataBuffer);
				bis.close();

			} else {
				return false;
			}

			return true;
		} catch (Exception e) {
			return false;
		}

	}
	
	// Save game data (records / achievements) to file
	public static boolean saveGameData(boolean _onlineSubmit)
	{

		// Always zero, so saving continues
		if (Integer.parseInt("0000000000000000") != 0) {
			return false;
		}

		// The warning is only set when no other status message is showing. It is red and expires
		// after 5000 ms, and saving still goes on locally.
		if (Var.onlineMode != 0 && !Var.network.isConnected() && Var.statusMessage == null) {
			Var.statusMessagePaint.setARGB(255, 255, 0, 0);
			Var.statusMessage = "Connect to internet to save records/achievements.";
			Var.statusMessageExpiry = SystemClock.elapsedRealtime() + 5000L;
		}

		// Six flag characters in a fixed order: mode 1 low, mode 1 high, mode 2 low, mode 2 high,
		// mode 3 low, mode 3 high.
		String achievementsStr = "";
		
		if (Var.mode1AchievementLow) {
			achievementsStr = "1";
		} else {
			achievementsStr = "0";
		}
		if (Var.mode1AchievementHigh) {
			achievementsStr += "1";
		} else {
			achievementsStr += "0";
		}
		if (Var.mode2AchievementLow) {
			achievementsStr += "1";
		} else {
			achievementsStr += "0";
		}
		if (Var.mode2AchievementHigh) {
			achievementsStr += "1";
		} else {
			achievementsStr += "0";
		}
		if (Var.mode3AchievementLow) {
			achievementsStr += "1";
		} else {
			achievementsStr += "0";
		}
		if (Var.mode3AchievementHigh) {
			achievementsStr += "1";
		} else {
			achievementsStr += "0";
		}

		// Pad each field with leading zeros
		String mode1BestScoreStr = new String("0000000000000000" + String.valueOf(Var.mode1BestScore));
		String mode2BestScoreStr = new String("0000000000000000" + String.valueOf(Var.mode2BestScore));
		String mode3BestScoreStr = new String("0000000000000000" + String.valueOf(Var.mode3BestScore));
		// The current score is stored in quarter steps. 2.75 becomes 11, and loadGameData divides
		// by 4 to get 2.75 back. Anything finer than 0.25 is truncated.
		String currentScoreStr = new String("0000000000000000" + String.valueOf((int) (Var.currentScore * 4.0F)));
		String difficultyStr = new String("0000000000000000" + String.valueOf(Var.difficulty));
		// After padding and trimming to 16 characters, the six flags sit at offsets 10 to 15 of
		// this field. Those are the fixed offsets loadGameData reads.
		achievementsStr = new String("0000000000000000" + achievementsStr);
		// The player id survives a save and load unchanged only if it is exactly Var.fieldLength
		// characters. A shorter id comes back with leading zeros.
		String savedPlayerIdStr = new String("0000000000000000" + Var.savedPlayerId);
		// fill3 to fill19 are 17 all-zero fields. Together with the seven data fields they make
		// the 24 fields that loadGameData checks for by length.
		String fill3 = new String("0000000000000000" + String.valueOf(0));
		String fill4 = new String("0000000000000000" + String.valueOf(0));
		String fill5 = new String("0000000000000000" + String.valueOf(0));
		String fill6 = new String("0000000000000000" + String.valueOf(0));
		String fill7 = new String("0000000000000000" + String.valueOf(0));
		String fill8 = new String("0000000000000000" + String.valueOf(0));
		String fill9 = new String("0000000000000000" + String.valueOf(0));
		String fill10 = new String("0000000000000000" + String.valueOf(0));
		String fill11 = new String("0000000000000000" + String.valueOf(0));
		String fill12 = new String("0000000000000000" + String.valueOf(0));
		String fill13 = new String("0000000000000000" + String.valueOf(0));
		String fill14 = new String("0000000000000000" + String.valueOf(0));
		String fill15 = new String("0000000000000000" + String.valueOf(0));
		String fill16 = new String("0000000000000000" + String.valueOf(0));
		String fill17 = new String("0000000000000000" + String.valueOf(0));
		String fill18 = new String("0000000000000000" + String.valueOf(0));
		String fill19 = new String("0000000000000000" + String.valueOf(0));

		// Keep only the last Var.fieldLength characters of each field
		Var.dataBuffer = new String(
		"" + mode1BestScoreStr.subSequence(mode1BestScoreStr.length() - Var.fieldLength, mode1BestScoreStr.length()) + 
		mode2BestScoreStr.subSequence(mode2BestScoreStr.length() - Var.fieldLength, mode2BestScoreStr.length()) + 
		mode3BestScoreStr.subSequence(mode3BestScoreStr.length() - Var.fieldLength, mode3BestScoreStr.length()) + 
		currentScoreStr.subSequence(currentScoreStr.length() - Var.fieldLength, currentScoreStr.length()) + 
		difficultyStr.subSequence(difficultyStr.length() - Var.fieldLength, difficultyStr.length()) + 
		achievementsStr.subSequence(achievementsStr.length() - Var.fieldLength, achievementsStr.length()) + 
		savedPlayerIdStr.subSequence(savedPlayerIdStr.length() - Var.fieldLength, savedPlayerIdStr.length()) +		
		fill3.subSequence(fill3.length() - Var.fieldLength, fill3.length()) + 
		fill4.subSequence(fill4.length() - Var.fieldLength, fill4.length()) + 
		fill5.subSequence(fill5.length() - Var.fieldLength, fill5.length()) + 
		fill6.subSequence(fill6.length() - Var.fieldLength, fill6.length()) + 
		fill7.subSequence(fill7.length() - Var.fieldLength, fill7.length()) + 
		fill8.subSequence(fill8.length() - Var.fieldLength, fill8.length()) + 
		fill9.subSequence(fill9.length() - Var.fieldLength, fill9.length()) + 
		fill10.subSequence(fill10.length() - Var.fieldLength, fill10.length()) + 
		fill11.subSequence(fill11.length() - Var.fieldLength, fill11.length()) + 
		fill12.subSequence(fill12.length() - Var.fieldLength, fill12.length()) + 
		fill13.subSequence(fill13.length() - Var.fieldLength, fill13.length()) + 
		fill14.subSequence(fill14.length() - Var.fieldLength, fill14.length()) + 
		fill15.subSequence(fill15.length() - Var.fieldLength, fill15.length()) + 
		fill16.subSequence(fill16.length() - Var.fieldLength, fill16.length()) + 
		fill17.subSequence(fill17.length() - Var.fieldLength, fill17.length()) + 
		fill18.subSequence(fill18.length() - Var.fieldLength, fill18.length()) +
		fill19.subSequence(fill19.length() - Var.fieldLength, fill19.length())).getBytes();

		if (encryptData() && writeFile("data.dat")) {
			return true;
		}

		return false;
	}
	
	// Compute scaled bitmap sizes (X and Y)
	public static short[] computeScaledSize(short _pixelsX, short _pixelsY, float _scale)
	{
		short[] scaledSize = new short[2];

		// The shorter side of the image becomes multiplier times _scale, and the longer side keeps
		// the aspect ratio. With a multiplier of 20, a scale of 1.5 and a 100x200 image, the
		// result is 30x60.
		short multiplier = (short) (Var.spriteBaseSize / 6);

		// A square image takes the else branch, where both sides come out as multiplier times
		// _scale.
		if (_pixelsY > _pixelsX) {
			scaledSize[0] = (short) (multiplier * _scale);
			scaledSize[1] = (short) (multiplier * _scale * (_pixelsY / (float) _pixelsX));
		} else {
			scaledSize[0] = (short) (((float) _pixelsX / (float) _pixelsY) * (multiplier * _scale));
			scaledSize[1] = (short) (multiplier * _scale);
		}

		return scaledSize;
	}
	
	// Load settings
	public static boolean loadSettings()
	{
		// Default is music and sound fx on
		Var.musicEnabled = true;
		Var.soundEnabled = true;

		if (readFile("settings.bin", 1024) && decryptData()) {
			String sets = new String(Var.dataBuffer);

			if (sets.length() == 32) {
				// Only the character "0" turns a setting off; any other character leaves it
				// enabled.
				if (sets.subSequence(0, 1).equals("0")) {
					Var.musicEnabled = false;
				}

				if (sets.subSequence(1, 2).equals("0")) {
					Var.soundEnabled = false;
				}

				return true;
			}
		}

		return false;
	}
	
	// Load game data (records / achievements)
	public static boolean loadGameData()
	{
		String inData = "";
		
		if (readFile("data.dat", 1024) && decryptData()) {
			inData = new String(Var.dataBuffer);
			
			// Any length other than 24 fields is treated as a failure and falls through to the
			// reset below.
			if (inData.length() == Var.fieldLength * 24) {
				Var.mode1BestScore = Integer.parseInt(inData.substring(0, Var.fieldLength));
				Var.mode2BestScore = Integer.parseInt(inData.substring(Var.fieldLength, Var.fieldLength * 2));
				Var.mode3BestScore = Integer.parseInt(inData.substring(Var.fieldLength * 2, Var.fieldLength * 3));
				// This divides by 4 to undo the quarter-step encoding, so a stored 11 becomes
				// 2.75.
				Var.currentScore = ((float)Integer.parseInt(inData.substring(Var.fieldLength * 3, Var.fieldLength * 4))) / 4.0f;
				Var.difficulty = Byte.parseByte(inData.substring(Var.fieldLength * 4, Var.fieldLength * 5));
				
				// Only difficulties 1 to 3 set a label. Any other value leaves Var.difficultyLabel
				// as it was.
				if(Var.difficulty == 1) {
					Var.difficultyLabel = "Easy: ";
				}
				else if(Var.difficulty == 2){
					Var.difficultyLabel = "Norm: ";
				}
				else if(Var.difficulty == 3){
					Var.difficultyLabel = "Hard: ";
				}
					
				
				String flags = inData.substring(Var.fieldLength * 5, Var.fieldLength * 6);
				
				if (flags.subSequence(10, 11).equals("0")) {
					Var.mode1AchievementLow = false;
				} else {
					Var.mode1AchievementLow = true;
				}

				if (flags.subSequence(11, 12).equals("0")) {
					Var.mode1AchievementHigh = false;
				} else {
					Var.mode1AchievementHigh = true;
				}

				if (flags.subSequence(12, 13).equals("0")) {
					Var.mode2AchievementLow = false;
				} else {
					Var.mode2AchievementLow = true;
				}

				if (flags.subSequence(13, 14).equals("0")) {
					Var.mode2AchievementHigh = false;
				} else {
					Var.mode2AchievementHigh = true;
				}

				if (flags.subSequence(14, 15).equals("0")) {
					Var.mode3AchievementLow = false;
				} else {
					Var.mode3AchievementLow = true;
				}

				if (flags.subSequence(15, 16).equals("0")) {
					Var.mode3AchievementHigh = false;
				} else {
					Var.mode3AchievementHigh = true;
				}

				// The player id is restored with any leading padding zeros still attached.
				Var.savedPlayerId = inData.substring(Var.fieldLength * 6, Var.fieldLength * 7);
				
				return true;
			}
		}
		
		// This failure path resets records and achievements but does not touch savedPlayerId or
		// difficultyLabel.
		Var.mode1BestScore = 0;
		Var.mode2BestScore = 0;
		Var.mode3BestScore = 0;
		Var.currentScore = 0;
		Var.difficulty = 0;
		Var.mode1AchievementLow = false;
		Var.mode1AchievementHigh = false;
		Var.mode2AchievementLow = false;
		Var.mode2AchievementHigh = false;
		Var.mode3AchievementLow = false;
		Var.mode3AchievementHigh = false;

		return false;
	}
	
	// Load sprite bitmaps
	public static void loadSpriteBitmaps()
	{
		short drawX = 0;
		short drawY = 0;
		
		// For each sprite, the source size is read from the decoded resource, passed to
		// computeScaledSize with a sprite-specific factor, and the scaled result is stored in
		// Var.sprites.
		drawX = (short) loadEncryptedBitmap(R.drawable.car1821).getWidth();
		drawY = (short) loadEncryptedBitmap(R.drawable.car1821).getHeight();
		short[] size = computeScaledSize(drawX, drawY, 1.1f);
		Var.sprites[5][8] = Bitmap.createScaledBitmap(loadEncryptedBitmap(R.drawable.car1821), size[0], size[1], true);
		// Both slots hold the same Bitmap object, so changing one changes the other.
		Var.sprites[5][12] = Var.sprites[5][8];

		drawX = (short) loadEncryptedBitmap(R.drawable.obstackle24).getWidth();
		drawY = (short) loadEncryptedBitmap(R.drawable.obstackle24).getHeight();
		size = computeScaledSize(drawX, drawY, 1.3f);
		Var.sprites[14][12] = Bitmap.createScaledBitmap(loadEncryptedBitmap(R.drawable.obstackle24), size[0], size[1], true);
		
		drawX = (short) loadEncryptedBitmap(R.drawable.car1820).getWidth();
		drawY = (short) loadEncryptedBitmap(R.drawable.car1820).getHeight();
		size = computeScaledSize(drawX, drawY, 1.2f);
		Var.sprites[12][12] = Bitmap.createScaledBitmap(loadEncryptedBitmap(R.drawable.car1820), size[0], size[1], true);

		drawX = (short) loadEncryptedBitmap(R.drawable.stone1823).getWidth();
		drawY = (short) loadEncryptedBitmap(R.drawable.stone1823).getHeight();
		size = computeScaledSize(drawX, drawY, 0.6f);
		Var.sprites[20][12] = Bitmap.createScaledBitmap(loadEncryptedBitmap(R.drawable.stone1823), size[0], size[1], true);

		drawX = (short) loadEncryptedBitmap(R.drawable.sign1825).getWidth();
		drawY = (short) loadEncryptedBitmap(R.drawable.sign1825).getHeight();
		size = computeScaledSize(drawX, drawY, 1.35f);
		Var.sprites[22][12] = Bitmap.createScaledBitmap(loadEncryptedBitmap(R.drawable.sign1825), size[0], size[1], true);
		
		drawX = (short) loadEncryptedBitmap(R.drawable.trafficlight1826).getWidth();
		drawY = (short) loadEncryptedBitmap(R.drawable.trafficlight1826).getHeight();
		size = computeScaledSize(drawX, drawY, 0.95f);
		Var.sprites[23][12] = Bitmap.createScaledBitmap(loadEncryptedBitmap(R.drawable.trafficlight1826), size[0], size[1], true);
		
		// The fuel image is stretched to the full area width. Its height is 90, or areaHeight
		// divided by 9.6 on areas narrower than 600; an area height of 960 gives 100.
		size[0] = (short) Var.areaWidth;
		size[1] = 90;
		
		if(Var.areaWidth < 600){
			size[1] = (short)(Var.areaHeight / 9.6f);
		}
		
		Var.sprites[24][12] = Bitmap.createScaledBitmap(loadEncryptedBitmap(R.drawable.fuel1832), size[0], size[1], true);
		
		// This sprite's size comes only from the base size, not from its image. A base of 100
		// gives 80x32.
		size[0] = (short) (Var.spriteBaseSize / 1.25f);
		size[1] = (short) (size[0] / 2.5f);
		Var.sprites[25][12] = Bitmap.createScaledBitmap(loadEncryptedBitmap(R.drawable.cop2160), size[0], size[1], true);

		drawX = (short) loadEncryptedBitmap(R.drawable.bonusstar).getWidth();
		drawY = (short) loadEncryptedBitmap(R.drawable.bonusstar).getHeight();
		size = computeScaledSize(drawX, drawY, 1.35f);
		Var.sprites[26][12] = Bitmap.createScaledBitmap(loadEncryptedBitmap(R.drawable.bonusstar), size[0], size[1], true);
		
		drawX = (short) loadEncryptedBitmap(R.drawable.obstackle22).getWidth();
		drawY = (short) loadEncryptedBitmap(R.drawable.obstackle22).getHeight();
		size = computeScaledSize(drawX, drawY, 0.6f);
		Var.sprites[21][12] = Bitmap.createScaledBitmap(loadEncryptedBitmap(R.drawable.obstackle22), size[0], size[1], true);
		
		// Three variants of the same obstacle are built from slot 12: a vertical flip in slot 8
		// and turns of +15 and -15 degrees in slots 4 and 0.
		Var.sprites[21][8] = flipBitmap(Var.sprites[21][12], true);
		Var.sprites[21][4] = rotateBitmap(Var.sprites[21][12], 15.0f);
		Var.sprites[21][0] = rotateBitmap(Var.sprites[21][12], -15.0f);

		// This drops the last decrypted image bytes from the shared buffer and leaves a one-byte
		// array in its place.
		Var.dataBuffer = new byte[1];
	}
	
	// Encrypt data / file
	public static boolean encryptData()
	{
		boolean success = true;
		try {
			// Encrypting with the shared Var.cipherKey and Var.cipherIv makes the output readable
			// by decryptData. If any step throws, the buffer keeps the plaintext and the method
			// returns false.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE,
			new SecretKeySpec(Var.cipherKey, "AES"),
			new IvParameterSpec(Var.cipherIv));

			byte[] cipherText = cipher.doFinal(Var.dataBuffer);
			Var.dataBuffer = cipherText;
		} catch (Exception e) {
			success = false;
		}
		return success;
	}
	
	// Decrypt data / file
	public static boolean decryptData()
	{
		// The buffer is replaced only after doFinal succeeds. On a failure, such as bad padding
		// from a damaged file, it still holds the encrypted bytes and callers see false.
		boolean success = false;

		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, 
			new SecretKeySpec(Var.cipherKey, "AES"), 
			new IvParameterSpec(Var.cipherIv));

			byte[] cipherText = cipher.doFinal(Var.dataBuffer);
			Var.dataBuffer = cipherText;
			success = true;
		} catch (Exception e) {
		}
		
		return success;
	}
}
