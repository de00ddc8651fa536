package com.drarovel.pocketcar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The game's view of the road. Its own thread (Var.renderThread) renders each frame that
 * Program.run has waiting and then clears Var.frameWaiting so the game loop goes on, also when no
 * canvas can be had.
 */
public class Surface extends SurfaceView {
    private final Paint roadPaint = new Paint();
    private final Paint wallPaint = new Paint();
    private final Paint lanePaint = new Paint();

    public Surface(Context context, AttributeSet attrs) {
        super(context, attrs);
        roadPaint.setARGB(255, 70, 70, 70);
        wallPaint.setARGB(255, 40, 110, 40);
        lanePaint.setARGB(255, 240, 240, 240);
        Var.textPaint.setARGB(255, 255, 255, 255);
        Var.textPaint.setTextSize(Var.textUnit * 2);
        Var.messagePaint.setTextSize(Var.textUnit * 2);
        Var.messagePaint.setTextAlign(Paint.Align.CENTER);
        Var.statusMessagePaint.setTextSize(Var.textUnit * 1.5f);
        Var.statusMessagePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void run() {
        while (!Var.quit) {
            if (Var.frameWaiting) {
                SurfaceHolder holder = getHolder();
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    drawFrame(canvas);
                    holder.unlockCanvasAndPost(canvas);
                }
                Var.frameWaiting = false;
            }
            try { Thread.sleep(1); } catch (InterruptedException e) { }
        }
    }

    /**
     * Draws one frame: the road with its lanes, the entities, the score line, the countdown, the
     * messages and, while paused, a veil over it all.
     */
    public void drawFrame(Canvas canvas) {
        long now = SystemClock.elapsedRealtime();
        int left = Var.areaLeft, top = Var.areaTop, right = Var.areaLeft + Var.areaWidth, bottom = Var.areaTop + Var.areaHeight;
        canvas.drawRect(left, top, right, bottom, wallPaint);
        canvas.drawRect(left + Var.wallWidth, top, right - Var.wallWidth, bottom, roadPaint);

        // Lane marks between the three lanes, moving down as the road scrolls.
        float lane = (Var.areaWidth - 2 * Var.wallWidth) / 3f;
        int period = Var.areaHeight / 4;
        int offset = (Var.areaHeight - Var.scrollPosition[Var.scrollIndex]) % period;
        for (int mark = 1; mark <= 2; mark++) {
            float x = left + Var.wallWidth + lane * mark - Var.paneWidth / 2f;
            for (int y = offset - period; y < Var.areaHeight; y += period)
                canvas.drawRect(x, top + y, x + Var.paneWidth, top + y + period / 2, lanePaint);
        }

        for (int slot = 0; slot < 47; slot++) {
            if (Var.entityType[slot] == 999) continue;
            Bitmap sprite = Var.sprites[Var.entityType[slot]][Var.entityFrame[slot] + 4 * Var.entityDirection[slot]];
            if (sprite != null) canvas.drawBitmap(sprite, Var.entityX[slot], Var.entityY[slot], Var.entityPaint[slot]);
        }

        // The score line sits on the fuel bar, below the ad.
        Bitmap bar = Var.sprites[24][12];
        float lineTop = top + Var.adView.getHeight();
        canvas.drawBitmap(bar, left, lineTop, null);
        canvas.drawText("Score: " + (int) Var.currentScore + "   " + Var.difficultyLabel + Var.scoreText + "   Energy: " + Var.entityEnergy[5],
            left + Var.wallWidth, lineTop + bar.getHeight() / 2f + Var.textPaint.getTextSize() / 3, Var.textPaint);

        if (Var.countdown > 0) {
            Bitmap light = Var.sprites[23][12];
            canvas.drawBitmap(light, Var.areaCenterX - light.getWidth() / 2f, Var.centerY - light.getHeight() / 2f, null);
            canvas.drawText(String.valueOf(Var.countdown), Var.areaCenterX + light.getWidth(), Var.centerY, Var.textPaint);
        }

        if ((Var.messageText != null) && (now < Var.messageEndTime))
            canvas.drawText(Var.messageText, Var.areaCenterX, Var.centerY - Var.areaHeight / 8, Var.messagePaint);

        // Support.saveGameData shows a new status message only while none is showing.
        if (Var.statusMessage != null) {
            if (now < Var.statusMessageExpiry) canvas.drawText(Var.statusMessage, Var.areaCenterX, Var.centerY + Var.areaHeight / 8, Var.statusMessagePaint);
            else Var.statusMessage = null;
        }

        if (Var.paused) {
            Var.overlayPaint[0].setARGB(160, 0, 0, 0);
            canvas.drawRect(left, top, right, bottom, Var.overlayPaint[0]);
        }
    }
}
