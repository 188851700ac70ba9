/*
 * Shows the splash layout for about 2.7 seconds, then resets AppState to its default start and
 * opens MainActivity.
 */
package com.brasafen.iplgameplay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.brasafen.iplgameplay.utils.AppState;

import java.util.Timer;
import java.util.TimerTask;

public class Splash extends AppCompatActivity {

    Timer timer;
    int tickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_view);
        TickTask tickTask = new TickTask();
        timer = new Timer();
        // The first tick comes after 700 ms and then every 500 ms, so tick 5 fires at 700 + 4 ×
        // 500 = 2700 ms, on the timer's own thread.
        timer.scheduleAtFixedRate(tickTask, 700, 500);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks if the screen is left before the fifth one.
        timer.cancel();
    }

    class TickTask extends TimerTask {
        @Override
        public void run() {
            tickCount++;
            Log.d("timer", "count " + tickCount);
            if (tickCount == 5) {
                timer.cancel();
                AppState.currentPage = 0;
                AppState.startAction = "no";
                Intent intent = new Intent(Splash.this, MainActivity.class);

                startActivity(intent);
                finish();
            }
        }
    }
}
