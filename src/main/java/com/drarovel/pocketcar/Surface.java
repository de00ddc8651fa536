package com.drarovel.pocketcar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The game's view of the road. Its own thread (Var.renderThread) renders each frame that
 * Program.run has waiting and then clears Var.frameWaiting so the game loop goes on, also when no
 * canvas can be had.
 */
public class Surface extends SurfaceView {
    public Surface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void run() {
        while (!Var.quit) {
            if (Var.frameWaiting) {
                SurfaceHolder holder = getHolder();
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) holder.unlockCanvasAndPost(canvas);
                Var.frameWaiting = false;
            }
            try { Thread.sleep(1); } catch (InterruptedException e) { }
        }
    }
}
