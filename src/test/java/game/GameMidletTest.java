package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the game in MicroEmulator with no window, as the phone does, and drives it with key events
public class GameMidletTest
{
	private GameMidlet midlet;
	private MainCanvas canvas;

	private static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Ten seconds at most, polled every 10 ms.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			assertTrue("condition not met in time", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}
	}

	// each test starts a new game
	@Before
	public void start() throws InterruptedException
	{
		// MIDletBridge still returns the last test's MIDlet until the new one starts, so the wait
		// needs a different one.
		Object previous = MIDletBridge.getCurrentMIDlet();
		// With the system class loader the MIDlet class is the test's own, so the instanceof and
		// the cast below match.
		Headless.main(new String[] { "--usesystemclassloader", "game.GameMidlet" });
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != previous && MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
		this.midlet = (GameMidlet)MIDletBridge.getCurrentMIDlet();
		this.canvas = this.midlet.canvas;
		// The canvas only becomes current once startApp has shown it.
		waitFor(() -> this.midlet.display.getCurrent() == this.canvas);
	}

	private static boolean loopRuns()
	{
		// The test has no handle on the loop's thread, so it looks for any thread with
		// MainCanvas.run on its stack.
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(frame -> frame.getClassName().equals("game.MainCanvas") && frame.getMethodName().equals("run"));
	}

	// each test waits for its loop to end: the next start destroys this MIDlet again and stops its
	// display, and a frame still flushing then would wait in MicroEmulator forever
	@After
	public void stop() throws InterruptedException
	{
		this.midlet.destroyApp(true);
		waitFor(() -> !loopRuns());
	}

	@Test
	public void startShowsTheSlideControlOnce()
	{
		assertEquals(2, this.midlet.state);
		assertTrue(this.canvas.slide.active);
		// A second startApp must not start a second game or change the screen.
		this.midlet.startApp();
		assertEquals(2, this.midlet.state);
		assertSame(this.canvas, this.midlet.display.getCurrent());
	}

	@Test
	public void heldKeysSlideAndHideTheControl() throws InterruptedException
	{
		// UP sets no bit.
		this.canvas.keyPressed(this.canvas.getKeyCode(Canvas.UP));
		assertEquals(0, this.canvas.keyState);
		this.canvas.keyReleased(this.canvas.getKeyCode(Canvas.UP));

		this.canvas.keyPressed(this.canvas.getKeyCode(Canvas.RIGHT));
		waitFor(() -> this.canvas.slide.offset > 0);
		this.canvas.keyReleased(this.canvas.getKeyCode(Canvas.RIGHT));
		this.canvas.keyPressed(this.canvas.getKeyCode(Canvas.LEFT));
		waitFor(() -> !this.canvas.slide.active);
	}

	// with RIGHT held the offset moves until the loop, the only thing that moves it, has ended
	@Test
	public void destroyAppStopsTheLoop() throws InterruptedException
	{
		this.canvas.keyPressed(this.canvas.getKeyCode(Canvas.RIGHT));
		waitFor(() -> this.canvas.slide.offset > 0);
		// RIGHT is still held, so a loop that kept running would keep moving the offset.
		this.midlet.destroyApp(true);
		waitFor(() -> !loopRuns());
	}
}
