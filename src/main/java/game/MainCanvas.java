package game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

// Game screen: holds the slide control and runs the game loop, one frame about every 50 ms
public class MainCanvas extends GameCanvas implements Runnable
{
	private final GameMidlet midlet;
	private final Hashtable labels = new Hashtable();

	public Graphics graphics;
	public int[] fontSizes = { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };
	public int keyState; /* bit 0 while LEFT is held, bit 1 while RIGHT is held */
	public SlideControl slide;

	public MainCanvas(GameMidlet midlet)
	{
		// With key events not suppressed, keyPressed and keyReleased below still receive LEFT and
		// RIGHT.
		super(false);
		this.midlet = midlet;
	}

	public void init()
	{
		this.graphics = getGraphics();
		this.loadLabels();
		this.slide = new SlideControl(this);
		this.slide.active = true;
	}

	// labels.txt holds one id=text a line, in UTF-8
	private void loadLabels()
	{
		try
		{
			InputStream in = getClass().getResourceAsStream("/labels.txt");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1)
				out.write(c);
			in.close();
			String text = new String(out.toByteArray(), "UTF-8");
			int start = 0;
			while (start < text.length())
			{
				int end = text.indexOf('\n', start);
				if (end < 0)
					end = text.length();
				// trim also drops the '\r' that CRLF files leave before each '\n'.
				String line = text.substring(start, end).trim();
				int equals = line.indexOf('=');
				// Lines with no '=' or starting with it are skipped; a non-numeric id throws
				// NumberFormatException, and a repeated id keeps the later text.
				if (equals > 0)
					this.labels.put(new Integer(Integer.parseInt(line.substring(0, equals))), line.substring(equals + 1));
				// Past the last line start exceeds the length, so a file without a final newline
				// still ends the loop.
				start = end + 1;
			}
		}
		catch (IOException e)
		{
			throw new RuntimeException(e.toString());
		}
	}

	public String label(int id)
	{
		// Null for an id not in labels.txt.
		return (String)this.labels.get(new Integer(id));
	}

	// style is a Font style, size an index into fontSizes, anchor Graphics bits where VCENTER
	// centres the text on y; a black copy is drawn shadow pixels down and right first
	public void drawText(String text, int x, int y, int style, int shadow, int colour, int size, int anchor)
	{
		Font font = Font.getFont(Font.FACE_SYSTEM, style, this.fontSizes[size]);
		this.graphics.setFont(font);
		if ((anchor & Graphics.VCENTER) != 0)
		{
			// Font height 14 and y 100 put the top at 93, so the text's middle sits on y.
			y -= font.getHeight() / 2;
			// drawString rejects VCENTER, so it is swapped for TOP after y is shifted.
			anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
		}
		this.graphics.setColor(0);
		// The shadow goes first so the coloured copy covers it.
		this.graphics.drawString(text, x + shadow, y + shadow, anchor);
		this.graphics.setColor(colour);
		this.graphics.drawString(text, x, y, anchor);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int red, int green, int blue)
	{
		this.graphics.setColor(red, green, blue);
		this.graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
	}

	private int keyBit(int keyCode)
	{
		int action = getGameAction(keyCode);
		// Other keys give 0, so pressing or releasing them leaves keyState as it was.
		return action == LEFT ? 1 << 0 : action == RIGHT ? 1 << 1 : 0;
	}

	protected void keyPressed(int keyCode)
	{
		this.keyState |= this.keyBit(keyCode);
	}

	protected void keyReleased(int keyCode)
	{
		this.keyState &= ~this.keyBit(keyCode);
	}

	// ends when destroyApp sets the MIDlet's state to 0
	public void run()
	{
		while (this.midlet.state != 0)
		{
			// Update, clear, paint, flush: each frame shows the state just computed on a blank
			// screen.
			this.slide.update();
			this.graphics.setColor(0);
			this.graphics.fillRect(0, 0, getWidth(), getHeight());
			this.slide.paint();
			flushGraphics();
			try
			{
				// The frame's own work adds to this, so frames come slightly less often than 20 a
				// second.
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
			}
		}
	}
}
