/*
 * Application entry point: builds the main canvas, runs it on its own thread, and shows it the
 * first time the platform starts the app.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet {

    public Display display;
    public MainCanvas canvas;
    public byte state = 1; // 1 => start, 2 => run, 0 => stop

    public GameMidlet() {
        this.display = Display.getDisplay(this);

        if (state == 1) {
            canvas = new MainCanvas(this);
            canvas.init();
            (new Thread(canvas)).start();
        }
    }

    public void startApp() {
        // The state moves from 1 to 2 here, so a later startApp, such as after a pause, does not
        // call setCurrent again.
        if (this.state == 1) {
            this.display.setCurrent(this.canvas);
            this.state = 2;
        }
		
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // stop game
        this.state = 0;
    }
}
